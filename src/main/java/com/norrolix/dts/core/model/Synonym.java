/*
 * Models a database synonym: its own name, schema and catalog come from TransformObject, and the
 * fields here record the target object's catalog, schema and name plus an optional database link.
 * mappingDestObject builds a new destination synonym, copyPropertyTo fills an existing one, and
 * clear resets the target fields. isFilled reports whether a target object name has been set.
 */
package com.norrolix.dts.core.model;

public class Synonym extends TransformObject {
    private static final long serialVersionUID = 575479320508979270L;
    private String objectCatalogName;/**objectCatalogName对应数据库catalogName,而不是schemaName.**/
    private String objectSchemaName;/*不是catalogName*/
    private String objectName;
    private String id;
    private String dbLink;//数据库连接字符串
    //SYN类型标记，使用通用标志
    private int type = 8;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectSchemaName() {
        return objectSchemaName;
    }

    public void setObjectSchemaName(String objectSchemaName) {
        this.objectSchemaName = objectSchemaName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectCatalogName() {
        return objectCatalogName;
    }

    public void setObjectCatalogName(String objectCatalogName) {
        this.objectCatalogName = objectCatalogName;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDbLink() {
        return dbLink;
    }

    public void setDbLink(String dbLink) {
        this.dbLink = dbLink;
    }

    @Override
    public String toString() {
        // A null or empty schema gives the bare name; otherwise schema and name are joined by a
        // dot, so "HR" and "EMP_SYN" give "HR.EMP_SYN".
        if (schemaName == null || schemaName.length() == 0) {
            return name;
        }

        return new StringBuilder(schemaName).append('.').append(name).toString();
    }

    @Override
    public TransformObject mappingDestObject() {
        // Copies the name, location and target fields, plus type and link, but not id, which
        // copyPropertyTo does copy.
        Synonym destSynonym = new Synonym();
        destSynonym.setName(this.name);
        destSynonym.setCatalogName(this.catalogName);
        destSynonym.setSchemaName(this.schemaName);
        destSynonym.setObjectName(this.objectName);
        destSynonym.setObjectSchemaName(this.objectSchemaName);
        destSynonym.setObjectCatalogName(this.objectCatalogName);
        destSynonym.setType(type);
        destSynonym.setDbLink(dbLink);
        return destSynonym;
    }

    @Override
    public void clear() {
        // After the base reset, only the target fields and link are cleared; id and type keep
        // their values.
        super.clear();
        setObjectName(null);
        setObjectSchemaName(null);
        setObjectCatalogName(null);
        setDbLink(null);
    }

    @Override
    public boolean isFilled() {
        // Only objectName decides; target schema, catalog and link are not checked.
        if (objectName != null) {
            return true;
        }
        return false;
    }

    @Override
    protected TransformObject create() {
        return new Synonym();
    }

    @Override
    public void copyPropertyTo(TransformObject to) {
        super.copyPropertyTo(to);
        // The target must be a Synonym, or this cast throws ClassCastException.
        Synonym synonym = (Synonym) to;
        synonym.setObjectCatalogName(objectCatalogName);
        synonym.setObjectSchemaName(objectSchemaName);
        synonym.setObjectName(objectName);
        synonym.setId(this.id);
        synonym.setDbLink(this.dbLink);
        synonym.setType(this.type);
    }


}
