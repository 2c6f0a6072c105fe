/*
 * Holds one pair of database objects, a source and its destination counterpart, plus per-item
 * settings used when processing that pair. Every typed source setter also records the object kind
 * in itemType. getSourceObject, getDestObject and setDestObject switch on itemType to pick the
 * matching field pair, so a source should be set before a destination is placed through
 * setDestObject or createDestObject. Strategy settings live in a list read and edited through
 * ObjectStrategyConfigs helpers. Column mappings, per-task warnings and task counters sit beside
 * them, and copyTo builds a copy through copyProperty.
 */
package com.norrolix.dts.core.model;

import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.convert.ConvertItem;
import com.norrolix.dts.core.model.estimate.EstimateItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 基本元素
 * 
 */
public class BaseItem extends BaseModel implements ICopy {

    private static final long         serialVersionUID      = -4327296385744582415L;

    /**
     * Chooses which field pair the generic accessors use; it stays ItemType.NONE until a source
     * setter or setItemType runs, and each source setter overwrites it, so the last one called
     * decides.
     */
    private int                       itemType              = ItemType.NONE;

    // 源对象模式和目标对象模式
    private String                    sourceSchema;
    /**
     * Read by createDestObject as the schema given to a newly mapped destination object.
     */
    private String                    destSchema;

    // 源表和目标表
    private Table                     sourceTable;
    private Table                     destTable;

    // 源物化视图和目标物化视图
    private MView                     sourceMView;
    private MView                     destMView;
    // 源存储过程/函数和目标存储过程/函数
    private Procedure                 sourceProc;
    private Procedure                 destProc;
    // 源包和目标包
    private DMPackage                 sourcePackage;
    private DMPackage                 destPackage;
    // 源类和目标类
    private DMClass                   sourceClass;
    private DMClass                   destClass;
    // 源类型和目标类型
    private DMType                    sourceType;
    private DMType                    destType;
    // 源序列和目标序列
    private Sequence                  sourceSequence;
    private Sequence                  destSequence;
    // 源同义词和目标同义词
    private Synonym                   sourceSynonym;
    private Synonym                   destSynonym;
    // 源触发器和目标触发器
    private Trigger                   sourceTrigger;
    private Trigger                   destTrigger;
    // 源Directory和目标Directory
    private Directory                 sourceDirectory;
    private Directory                 destDirectory;
    // 源Context和目标Context
    private Context                   sourceContext;
    private Context                   destContext;
    // 源Job和目标Job
    private Job                       sourceJob;
    private Job                       destJob;

    // 源Program和目标Program
    private Program                   sourceProgram;
    private Program                   destProgram;
    // 源Schedule和目标Schedule
    private Schedule                  sourceSchedule;
    private Schedule                  destSchedule;
    // 源Tablespace和目标Tablespace
    private TableSpace                sourceTableSpace;
    private TableSpace                destTableSpace;
    // 源Role和目标Role
    private Role                      sourceRole;
    private Role                      destRole;
    // 源User和目标User
    private User                      sourceUser;
    private User                      destUser;
    // 源Profile和目标Profile
    private Profile                   sourceProfile;
    private Profile                   destProfile;

    /**
     * Transient, so it is dropped on serialization, and copyProperty does not carry it over
     * either.
     */
    private transient Object          data;

    // 该对象是否被选中
    private boolean                   checked               = false;

    /**
     * Carried over by copyProperty but not used by equals.
     */
    private long                      id;

    // 开始任务总数
    private long                      taskCount             = 0l;
    // 已结束任务数
    private long                      endTaskCount          = 0l;

    /**
     * Stays null until set; reset puts it back to null, and copyProperty copies each value with
     * copyTo while keeping the Long keys.
     */
    private Map<Long, TransformObject> editedTabPropertyMap;

    /**
     * Null until addStrategy or setStrategys supplies a list; the ObjectStrategyConfigs helpers
     * are handed this reference even when it is still null.
     */
    private List<StrategyConfig>           strategys;

    /**
     * LinkedHashMap keeps the order in which column pairs were added; reset empties it in every
     * case, clear only when customColumnMap is false.
     */
    private Map<Column, Column>       columnsMap            = new LinkedHashMap<Column, Column>();

    /**
     * When true, clear() leaves columnsMap untouched so a user-defined mapping survives a refresh
     * of the objects.
     */
    private boolean                   customColumnMap       = false;

    /**
     * Warning lists keyed by task type; a list is created on the first addWarning for that type
     * and all are dropped by clearWarnings.
     */
    private Map<Integer, List<String>> warningsMap           = new HashMap<Integer, List<String>>();

    public Table getSourceTable() {
        return sourceTable;
    }

    /**
     * The kind comes from the table itself rather than a constant; a null table throws
     * NullPointerException after the field has already been assigned.
     */
    public void setSourceTable(Table sourceTable) {
        this.sourceTable = sourceTable;
        this.itemType = sourceTable.getType();
    }

    public Sequence getSourceSequence() {
        return sourceSequence;
    }

    /**
     * Each source setter replaces itemType, so after calling two of them the earlier source field
     * can no longer be reached through getSourceObject.
     */
    public void setSourceSequence(Sequence sourceSequence) {
        this.sourceSequence = sourceSequence;
        this.itemType = ItemType.SEQUENCE;
    }

    public Sequence getDestSequence() {
        return destSequence;
    }

    /**
     * Destination setters leave itemType unchanged; the destination is read back through
     * getDestObject only when itemType selects this field.
     */
    public void setDestSequence(Sequence destSequence) {
        this.destSequence = destSequence;
    }

    public Table getDestTable() {
        return destTable;
    }

    public void setDestTable(Table destTable) {
        this.destTable = destTable;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Switches which stored pair the generic accessors read without clearing any field;
     * copyProperty uses it to restore the type after setSourceSchema has forced SCHEMA.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getSourceSchema() {
        return sourceSchema;
    }

    /**
     * Marks the item as schema-level, so equals and getSourceObjectName use this string instead of
     * a source object.
     */
    public void setSourceSchema(String sourceSchema) {
        this.sourceSchema = sourceSchema;
        this.itemType = ItemType.SCHEMA;
    }

    public String getDestSchema() {
        return destSchema;
    }

    public void setDestSchema(String destSchema) {
        this.destSchema = destSchema;
    }

    public Procedure getDestProc() {
        return destProc;
    }

    public void setDestProc(Procedure destProc) {
        this.destProc = destProc;
    }

    public Procedure getSourceProc() {
        return sourceProc;
    }

    /**
     * Takes the kind from the procedure, so it can come out as PROCEDURE or FUNCTION; both cases
     * read sourceProc in getSourceObject.
     */
    public void setSourceProc(Procedure sourceProc) {
        this.sourceProc = sourceProc;
        this.itemType = sourceProc.getType();
    }

    public DMPackage getSourcePackage() {
        return sourcePackage;
    }

    public void setSourcePackage(DMPackage sourcePackage) {
        this.sourcePackage = sourcePackage;
        this.itemType = ItemType.PACKAGE;
    }

    public DMPackage getDestPackage() {
        return destPackage;
    }

    public void setDestPackage(DMPackage destPackage) {
        this.destPackage = destPackage;
    }

    public DMClass getSourceClass() {
        return sourceClass;
    }

    public void setSourceClass(DMClass sourceClass) {
        this.sourceClass = sourceClass;
        this.itemType = ItemType.CLASS;
    }

    public DMClass getDestClass() {
        return destClass;
    }

    public void setDestClass(DMClass destClass) {
        this.destClass = destClass;
    }

    public DMType getSourceType() {
        return sourceType;
    }

    public void setSourceType(DMType sourceType) {
        this.sourceType = sourceType;
        this.itemType = ItemType.TYPE;
    }

    public DMType getDestType() {
        return destType;
    }

    public void setDestType(DMType destType) {
        this.destType = destType;
    }

    public Object getData() {
        return data;
    }

    /**
     * Arbitrary attachment that is neither compared, copied nor serialized.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public Synonym getSourceSynonym() {
        return sourceSynonym;
    }

    /**
     * The synonym supplies its own kind, so private and public synonyms both end up in
     * sourceSynonym.
     */
    public void setSourceSynonym(Synonym sourceSynonym) {
        this.sourceSynonym = sourceSynonym;
        this.itemType = sourceSynonym.getType();
    }

    public Synonym getDestSynonym() {
        return destSynonym;
    }

    public void setDestSynonym(Synonym destSynonym) {
        this.destSynonym = destSynonym;
    }

    public MView getSourceMView() {
        return sourceMView;
    }

    public void setSourceMView(MView sourceMView) {
        this.sourceMView = sourceMView;
        this.itemType = ItemType.MVIEW;
    }

    public MView getDestMView() {
        return destMView;
    }

    public void setDestMView(MView destMView) {
        this.destMView = destMView;
    }

    public Trigger getSourceTrigger() {
        return sourceTrigger;
    }

    public void setSourceTrigger(Trigger sourceTrigger) {
        this.sourceTrigger = sourceTrigger;
        this.itemType = ItemType.TRIGGER;
    }

    public Trigger getDestTrigger() {
        return destTrigger;
    }

    public void setDestTrigger(Trigger destTrigger) {
        this.destTrigger = destTrigger;
    }

    public Directory getSourceDirectory() {
        return sourceDirectory;
    }

    public void setSourceDirectory(Directory sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
        this.itemType = ItemType.DIRECTORY;
    }

    public Directory getDestDirectory() {
        return destDirectory;
    }

    public void setDestDirectory(Directory destDirectory) {
        this.destDirectory = destDirectory;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Context getSourceContext() {
        return sourceContext;
    }

    public void setSourceContext(Context sourceContext) {
        this.sourceContext = sourceContext;
        this.itemType = ItemType.CONTEXT;
    }

    public Context getDestContext() {
        return destContext;
    }

    public void setDestContext(Context destContext) {
        this.destContext = destContext;
    }

    /**
     * The branch is chosen by this item's itemType. For the listed object kinds two items are
     * equal when their source objects give the same "schema.name" text, e.g. HR.EMP against
     * HR.EMP, even when they are different instances with different destinations. Schema items
     * compare schema strings. Any other kind, or a missing source on either side, falls back to
     * BaseModel, which does not override equals, so Object identity decides.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof BaseItem) {
            BaseItem compare = (BaseItem) obj;

            switch (itemType) {
                case ItemType.TABLE:
                case ItemType.VIEW:
                case ItemType.SEQUENCE:
                case ItemType.PROCEDURE:
                case ItemType.FUNCTION:
                case ItemType.PACKAGE:
                case ItemType.SYNONYM_PRIVATE:
                case ItemType.CLASS:
                case ItemType.SYNONYM_PUBLIC:
                case ItemType.TYPE:
                case ItemType.DIRECTORY:
                case ItemType.CONTEXT:
                case ItemType.JOB:
                case ItemType.PROGRAM:
                case ItemType.SCHEDULE:
                case ItemType.TABLE_SAPCE:
                case ItemType.USER:
                case ItemType.ROLE:
                case ItemType.PROFILE:
                    // Without this check the name building below would throw NullPointerException
                    // on an item with no source object.
                    if ((compare.getSourceObject() == null || this.getSourceObject() == null)) {
                        return super.equals(obj);
                    }
                    // StringBuilder.append writes "null" for a null schema name, so two objects
                    // both lacking a schema still compare by name as "null.X".
                    StringBuilder sourceObjectName = new StringBuilder();
                    sourceObjectName.append(this.getSourceObject().getSchemaName());
                    sourceObjectName.append(".");
                    sourceObjectName.append(this.getSourceObject().getName());

                    StringBuilder sourceCompareObjectName = new StringBuilder();
                    sourceCompareObjectName.append(compare.getSourceObject().getSchemaName());
                    sourceCompareObjectName.append(".");
                    sourceCompareObjectName.append(compare.getSourceObject().getName());
                    return sourceObjectName.toString().equals(sourceCompareObjectName.toString());
                // Schema items carry no object, only the schema string, so that string is compared
                // directly.
                case ItemType.SCHEMA:
                    if (compare.getSourceSchema() == null || this.getSourceSchema() == null) {
                        return super.equals(obj);
                    }
                    return this.getSourceSchema().equals(compare.getSourceSchema());
            }
        }
        return super.equals(obj);
    }

    /**
     * QUERY, TABLE and VIEW share sourceTable and PROCEDURE and FUNCTION share sourceProc; an
     * itemType matched by no case, such as the initial NONE, yields null.
     */
    public TransformObject getSourceObject() {
        switch (itemType) {
            case ItemType.QUERY:
            case ItemType.TABLE:
            case ItemType.VIEW:
                return sourceTable;
            case ItemType.SEQUENCE:
                return sourceSequence;
            case ItemType.MVIEW:
                return sourceMView;
            case ItemType.TRIGGER:
                return sourceTrigger;
            case ItemType.PROCEDURE:
            case ItemType.FUNCTION:
                return sourceProc;
            case ItemType.PACKAGE:
                return sourcePackage;
            case ItemType.CLASS:
                return sourceClass;
            case ItemType.TYPE:
                return sourceType;
            case ItemType.SYNONYM_PRIVATE:
            case ItemType.SYNONYM_PUBLIC:
                return sourceSynonym;
            case ItemType.DIRECTORY:
                return sourceDirectory;
            case ItemType.CONTEXT:
                return sourceContext;
            case ItemType.JOB:
                return sourceJob;
            case ItemType.SCHEDULE:
                return sourceSchedule;
            case ItemType.PROGRAM:
                return sourceProgram;
            case ItemType.TABLE_SAPCE:
                return sourceTableSpace;
            case ItemType.USER:
                return sourceUser;
            case ItemType.ROLE:
                return sourceRole;
            case ItemType.PROFILE:
                return sourceProfile;
        }
        return null;
    }

    /**
     * Schema items return the schema string, which may be null; other items return "" when
     * getSourceObject finds nothing.
     */
    public String getSourceObjectName() {
        if (itemType == ItemType.SCHEMA) {
            return sourceSchema;
        } else {
            TransformObject object = getSourceObject();
            if (object == null)
                return "";
            return object.getName();
        }

    }
    /**
     * Mirrors getSourceObject case for case, so a destination is reachable only under the same
     * itemType that selected its source.
     */
    public TransformObject getDestObject() {
        switch (itemType) {
            case ItemType.QUERY:
            case ItemType.TABLE:
            case ItemType.VIEW:
                return destTable;
            case ItemType.SEQUENCE:
                return destSequence;
            case ItemType.MVIEW:
                return destMView;
            case ItemType.TRIGGER:
                return destTrigger;
            case ItemType.PROCEDURE:
            case ItemType.FUNCTION:
                return destProc;
            case ItemType.PACKAGE:
                return destPackage;
            case ItemType.CLASS:
                return destClass;
            case ItemType.TYPE:
                return destType;
            case ItemType.SYNONYM_PRIVATE:
            case ItemType.SYNONYM_PUBLIC:
                return destSynonym;
            case ItemType.DIRECTORY:
                return destDirectory;
            case ItemType.CONTEXT:
                return destContext;
            case ItemType.JOB:
                return destJob;
            case ItemType.SCHEDULE:
                return destSchedule;
            case ItemType.PROGRAM:
                return destProgram;
            case ItemType.TABLE_SAPCE:
                return destTableSpace;
            case ItemType.USER:
                return destUser;
            case ItemType.ROLE:
                return destRole;
            case ItemType.PROFILE:
                return destProfile;
        }
        return null;
    }

    /**
     * The object is cast to the field type chosen by itemType, so a mismatched kind throws
     * ClassCastException; null clears that field, and a type matched by no case leaves every field
     * unchanged.
     */
    public void setDestObject(TransformObject destObject) {
        switch (itemType) {
            case ItemType.QUERY:
            case ItemType.TABLE:
            case ItemType.VIEW:
                this.destTable = destObject == null ? null : (Table) destObject;
                break;
            case ItemType.SEQUENCE:
                this.destSequence = destObject == null ? null : (Sequence) destObject;
                break;
            case ItemType.MVIEW:
                this.destMView = destObject == null ? null : (MView) destObject;
                break;
            case ItemType.TRIGGER:
                this.destTrigger = destObject == null ? null : (Trigger) destObject;
                break;
            case ItemType.PROCEDURE:
            case ItemType.FUNCTION:
                this.destProc = destObject == null ? null : (Procedure) destObject;
                break;
            case ItemType.PACKAGE:
                this.destPackage = destObject == null ? null : (DMPackage) destObject;
                break;
            case ItemType.CLASS:
                this.destClass = destObject == null ? null : (DMClass) destObject;
                break;
            case ItemType.TYPE:
                this.destType = destObject == null ? null : (DMType) destObject;
                break;
            case ItemType.SYNONYM_PRIVATE:
            case ItemType.SYNONYM_PUBLIC:
                this.destSynonym = destObject == null ? null : (Synonym) destObject;
                break;
            case ItemType.DIRECTORY:
                this.destDirectory = destObject == null ? null : (Directory) destObject;
                break;
            case ItemType.CONTEXT:
                this.destContext = destObject == null ? null : (Context) destObject;
                break;
            case ItemType.JOB:
                this.destJob = destObject == null ? null : (Job) destObject;
                break;
            case ItemType.SCHEDULE:
                this.destSchedule = destObject == null ? null : (Schedule) destObject;
                break;
            case ItemType.PROGRAM:
                this.destProgram = destObject == null ? null : (Program) destObject;
                break;
            case ItemType.TABLE_SAPCE:
                this.destTableSpace = destObject == null ? null : (TableSpace) destObject;
                break;
            case ItemType.USER:
                this.destUser = destObject == null ? null : (User) destObject;
                break;
            case ItemType.ROLE:
                this.destRole = destObject == null ? null : (Role) destObject;
                break;
            case ItemType.PROFILE:
                this.destProfile = destObject == null ? null : (Profile) destObject;
                break;
        }
    }

    /**
     * Null is ignored and leaves the current source in place. Each match goes through the typed
     * setter so itemType is updated as well; an object of none of the tested classes is not
     * stored.
     */
    public void setSourceObject(TransformObject source) {
        if (source == null)
            return;
        if (source instanceof Table) {
            setSourceTable((Table) source);
        } else if (source instanceof Sequence) {
            setSourceSequence((Sequence) source);
        } else if (source instanceof MView) {
            setSourceMView((MView) source);
        } else if (source instanceof Trigger) {
            setSourceTrigger((Trigger) source);
        } else if (source instanceof Procedure) {
            setSourceProc((Procedure) source);
        } else if (source instanceof DMPackage) {
            setSourcePackage((DMPackage) source);
        } else if (source instanceof DMType) {
            setSourceType((DMType) source);
        } else if (source instanceof DMClass) {
            setSourceClass((DMClass) source);
        } else if (source instanceof Synonym) {
            setSourceSynonym((Synonym) source);
        } else if (source instanceof Context) {
            setSourceContext((Context) source);
        } else if (source instanceof Directory) {
            setSourceDirectory((Directory) source);
        } else if (source instanceof Job) {
            setSourceJob((Job) source);
        } else if (source instanceof Program) {
            setSourceProgram((Program) source);
        } else if (source instanceof Schedule) {
            setSourceSchedule((Schedule) source);
        } else if (source instanceof TableSpace) {
            setSourceTableSpace((TableSpace) source);
        } else if (source instanceof User) {
            setSourceUser((User) source);
        } else if (source instanceof Role) {
            setSourceRole((Role) source);
        } else if (source instanceof Profile) {
            setSourceProfile((Profile) source);
        }
    }

    /**
     * Returns "" when no destination is stored for the current itemType.
     */
    public String getDestObjectName() {
        TransformObject object = getDestObject();
        if (object == null)
            return "";
        return object.getName();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * A stored destination is reused as is, without resetting its catalog or schema. Otherwise the
     * source builds one through mappingDestObject, it is stored through setDestObject by itemType,
     * and it gets destCatalog and the destSchema field. With destSchema "HR2" and a mapped object
     * named emp, passing true yields a destination named EMP in schema HR2.
     */
    public TransformObject createDestObject(String destCatalog, boolean isDestObjectNameToUpperCase) {
        TransformObject destObject = getDestObject();
        if (destObject == null) {
            TransformObject sourceObject = getSourceObject();
            if (sourceObject != null) {
                destObject = sourceObject.mappingDestObject();
                setDestObject(destObject);
            }
            // Checked separately because there may be no source, or mappingDestObject may return
            // null; the method then returns null.
            if (destObject != null) {
                destObject.setCatalogName(destCatalog);
                destObject.setSchemaName(destSchema);
            }
        }
        // Upper-casing also runs on a destination that already existed, and a null name with the
        // flag set throws NullPointerException.
        if (destObject != null && isDestObjectNameToUpperCase) {
            destObject.setName(destObject.getName().toUpperCase());
        }
        return destObject;
    }

	public void setSourceJob(Job sourceJob) {
		this.sourceJob = sourceJob;
        this.itemType = ItemType.JOB;
	}

	public Job getSourceJob() {
		return sourceJob;
	}

	public void setDestJob(Job destJob) {
		this.destJob = destJob;
	}

	public Job getDestJob() {
		return destJob;
	}

	public Program getSourceProgram() {
		return sourceProgram;
	}

	public void setSourceProgram(Program sourceProgram) {
		this.sourceProgram = sourceProgram;
        this.itemType = ItemType.PROGRAM;
	}

	public Program getDestProgram() {
		return destProgram;
	}

	public void setDestProgram(Program destProgram) {
		this.destProgram = destProgram;
	}

	public Schedule getSourceSchedule() {
		return sourceSchedule;
	}

	public void setSourceSchedule(Schedule sourceSchedule) {
		this.sourceSchedule = sourceSchedule;
        this.itemType = ItemType.SCHEDULE;
	}

	public Schedule getDestSchedule() {
		return destSchedule;
	}

	public void setDestSchedule(Schedule destSchedule) {
		this.destSchedule = destSchedule;
	}

	public TableSpace getSourceTableSpace() {
		return sourceTableSpace;
	}

	public void setSourceTableSpace(TableSpace sourceTableSpace) {
		this.sourceTableSpace = sourceTableSpace;
        this.itemType = ItemType.TABLE_SAPCE;
	}

	public TableSpace getDestTableSpace() {
		return destTableSpace;
	}

	public void setDestTableSpace(TableSpace destTableSpace) {
		this.destTableSpace = destTableSpace;
	}

	public Role getSourceRole() {
		return sourceRole;
	}

	public void setSourceRole(Role sourceRole) {
		this.sourceRole = sourceRole;
        this.itemType = ItemType.ROLE;
	}

	public Role getDestRole() {
		return destRole;
	}

	public void setDestRole(Role destRole) {
		this.destRole = destRole;
	}

	public User getSourceUser() {
		return sourceUser;
	}

	public void setSourceUser(User sourceUser) {
		this.sourceUser = sourceUser;
        this.itemType = ItemType.USER;
	}

	public User getDestUser() {
		return destUser;
	}

	public void setDestUser(User destUser) {
		this.destUser = destUser;
	}

	public Profile getSourceProfile() {
		return sourceProfile;
	}

	public void setSourceProfile(Profile sourceProfile) {
		this.sourceProfile = sourceProfile;
        this.itemType = ItemType.PROFILE;
	}

	public Profile getDestProfile() {
		return destProfile;
	}

	public void setDestProfile(Profile destProfile) {
		this.destProfile = destProfile;
	}

    /**
     * Drops strategies, edited objects and the column mapping whether or not it is custom; source,
     * destination and warnings are kept.
     */
    public void reset() {
        // 策略配置
        setStrategys(null);
        //编辑之后的对象
        editedTabPropertyMap = null;
        // 列映射关系
        columnsMap.clear();
    }

    /**
     * Asks the source and destination objects to clear their own contents and drops warnings, but
     * keeps strategies, edited objects and, when customColumnMap is set, the column mapping.
     */
    public void clear() {
        if (getSourceObject() != null) {
            getSourceObject().clear();
        }
        if (getDestObject() != null) {
            getDestObject().clear();
        }
        // 用户未自定义列映射时清除列映射关系
        if (!customColumnMap) {
            columnsMap.clear();
        }
        // Warnings for every task type are dropped, not just those of one task.
        clearWarnings();
    }
    /**
     * Both counters are plain values set by callers; nothing in this class increments them.
     */
    public long getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(long taskCount) {
        this.taskCount = taskCount;
    }

    public long getEndTaskCount() {
        return endTaskCount;
    }

    public void setEndTaskCount(long endTaskCount) {
        this.endTaskCount = endTaskCount;
    }


    /**
     * Returns the live map, so changes by the caller alter this item's mapping.
     */
    public Map<Column, Column> getColumnsMap() {
        return columnsMap;
    }

    /**
     * Stores the given reference without copying, so the caller and this item share one map.
     */
    public void setColumnsMap(Map<Column, Column> columnsMap) {
        this.columnsMap = columnsMap;
    }

    public boolean isCustomColumnMap() {
        return customColumnMap;
    }

    public void setCustomColumnMap(boolean customColumnMap) {
        this.customColumnMap = customColumnMap;
    }

    public Map<Long, TransformObject> getEditedTabPropertyMap() {
        return editedTabPropertyMap;
    }

    public void setEditedTabPropertyMap(Map<Long, TransformObject> editedTabPropertyMap) {
        this.editedTabPropertyMap = editedTabPropertyMap;
    }

    public List<StrategyConfig> getStrategys() {
        return strategys;
    }

    public void setStrategys(List<StrategyConfig> strategys) {
        this.strategys = strategys;
    }

    /**
     * Delegates with the list as stored, which may still be null if no strategy was ever added.
     */
    public boolean contain(StrategyConfig<Boolean> strategy){
        return ObjectStrategyConfigs.contain(strategys,strategy);
    }
    public StrategyConfig getStrategy(StrategyConfig strategy){
        return ObjectStrategyConfigs.getStrategy(strategys,strategy);
    }
    public StrategyConfig getStrategy(String strategyName){
        return ObjectStrategyConfigs.getStrategy(strategys,strategyName);
    }

    public <T>T getStrategyConfig(StrategyConfig<T> strategy){
        return ObjectStrategyConfigs.getStrategyConfig(strategys,strategy);
    }
    /**
     * Returns null when no matching configuration exists; otherwise its value, which may itself be
     * null.
     */
    public StrategyOption getStrategyOption(StrategyConfig<StrategyOption> strategy){
        StrategyConfig<StrategyOption> findConfig = getStrategy(strategy);
        if(findConfig==null){
            return null;
        }
        return findConfig.getValue();
    }
    /**
     * 判断策略配置的值
     */
    public boolean isStrategy(StrategyConfig<Strategy> config,Strategy strategy){
        return ObjectStrategyConfigs.isStrategy(strategys,config,strategy);
    }
    /**
     * 判断策略配置的包含值
     */
    public boolean containStrategy(StrategyConfig<Set<Strategy>> config,Strategy strategy){
        return ObjectStrategyConfigs.containStrategy(strategys,config,strategy);
    }
    /**
     * 获取策略的配置项类型
     */
    public int getStrategyOptionType(StrategyConfig<StrategyOption> strategy){
        // A missing option gives 2 instead of a type read from an option.
        StrategyOption option = getStrategyOption(strategy);
        if(option==null){
            return 2;
        }
        return option.type;
    }

    /**
     * 获取策略配置项
     */
    public StrategyOptionConfig getStrategyOptionConfig(StrategyConfig<StrategyOption> strategy){
        StrategyOption option = getStrategyOption(strategy);
        if(option==null){
            return null;
        }
        return option.option;
    }


    /**
     * 添加策略
     */
    public void addStrategy(StrategyConfig strategy){
        // The list is created on first use, and the earlier matching entry is removed first, so
        // the new configuration replaces it and moves to the end of the list.
        if(strategys==null){
            strategys = new ArrayList<StrategyConfig>();
        }
        removeStrategy(strategy);
        strategys.add(strategy);
    }
    /**
     * 移除策略
     */
    public void removeStrategy(StrategyConfig strategy){
        // Matching is done by ObjectStrategyConfigs, which receives the list even when it is null.
        ObjectStrategyConfigs.removeStrategy(strategys,strategy);
    }

    /**
     * 获取模式对象策略
     */
    public Set<Strategy> getSchObjectStrategys(){
       // Has a side effect: when no schema object strategy set exists yet, an empty one is created
       // and added to the list.
       return getStrategyConfigs(ObjectStrategyConfigs.schObjectStrategys);
    }
    /**
     * 获取策略配置的集合，不存在时创建
     */
    public Set<Strategy> getStrategyConfigs(StrategyConfig<Set<Strategy>> config){
        // When absent, a new LinkedHashSet is handed to newStrategy and added, and that same set
        // object is returned to the caller.
        Set<Strategy> strategies = getStrategyConfig(config);
        if(strategies==null){
            strategies = new LinkedHashSet<Strategy>();
            addStrategy(ObjectStrategyConfigs.newStrategy(config,strategies));
        }
        return strategies;
    }

    /**
     * 从策略配置的集合中移除策略
     */
    public void removeStrategyConfig(StrategyConfig<Set<Strategy>> config,Strategy strategy){
        // Unlike getStrategyConfigs it creates nothing when the set is missing.
        Set<Strategy> strategies = getStrategyConfig(config);
        if(strategies==null){
            return ;
        }
        strategies.remove(strategy);
    }
    /**
     * 是否需要创建对象
     */
    public boolean needCreate(){
        // Schema items look for CREATE in the schema object strategy set, which this call creates
        // empty if missing; other items test for the create configuration.
        if(itemType==ItemType.SCHEMA){
            return getSchObjectStrategys().contains(Strategy.CREATE);
        }
        return contain(ObjectStrategyConfigs.create);
    }
    /**
     * 添加创建策略
     */
    public void addCreateStrategy(){
        // For schema items a fresh set holding only CREATE replaces the existing set, because
        // addStrategy removes the previous configuration, so earlier members of that set are lost.
        if(itemType==ItemType.SCHEMA){
            Set<Strategy> strategys = new LinkedHashSet<Strategy>();
            strategys.add(Strategy.CREATE);
            addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys,strategys));
        }else{
            addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create));
        }
    }
    /**
     * Maps each listed plugin type to its item subclass; any other value falls through to a plain
     * BaseItem, and a null type throws NullPointerException at the switch.
     */
    public static BaseItem create(PluginType type ) {

        switch (type) {
            case TRANSFORM:
                return new TransformItem();
            case COMPARE:
                return new CompareItem();
            case ESTIMATE:
                return new EstimateItem();
            case CONVERT:
                return new ConvertItem();
        }
        return new BaseItem();
    }
	/**
	 * Builds a plain BaseItem, so a subclass calling this unchanged gets back a BaseItem rather
	 * than its own type.
	 */
	@Override
    public ICopy copyTo() {
        BaseItem object = new BaseItem();
        copyProperty(object);
        return object;
    }

    /**
     * Order matters: setSourceSchema forces SCHEMA, setItemType then restores the original kind,
     * and setSourceObject may replace it with the copied object's own kind. The destination is
     * copied after that so setDestObject dispatches on the correct kind; neither warnings nor data
     * are copied.
     */
    protected void copyProperty(BaseItem object) {
        object.setSourceSchema(sourceSchema);
        object.setDestSchema(destSchema);
        object.setItemType(itemType);

        if (getSourceObject() != null)
            object.setSourceObject(getSourceObject().copyTo());
        if (getDestObject() != null)
            object.setDestObject(getDestObject().copyTo());
        object.setId(id);
        // Strategies are copied through StrategyConfigs.copyStrategyConfigs rather than sharing
        // this item's list reference.
        object.setStrategys(StrategyConfigs.copyStrategyConfigs(strategys));
        object.setChecked(checked);
        object.setTaskCount(taskCount);
        object.setEndTaskCount(endTaskCount);
        // Each edited object is copied with copyTo, so later edits on the copy do not reach this
        // item's objects.
        if (editedTabPropertyMap != null) {
            Map<Long, TransformObject> copiedEditedTabPropertyMap = new HashMap<Long, TransformObject>();

            for (Map.Entry<Long, TransformObject> entry : editedTabPropertyMap.entrySet()) {
                copiedEditedTabPropertyMap.put(entry.getKey(),
                        entry.getValue().copyTo());
            }
            object.setEditedTabPropertyMap(copiedEditedTabPropertyMap);
        }
        // A new map is built, but the Column keys and values themselves are the same instances in
        // both items.
        if (columnsMap != null) {
            Map<Column, Column> copiedColumnsMap = new LinkedHashMap<Column, Column>();
            for (Map.Entry<Column, Column> entry : columnsMap.entrySet()) {
                copiedColumnsMap.put(entry.getKey(),entry.getValue());
            }
            object.setColumnsMap(copiedColumnsMap);
        }
        object.setCustomColumnMap(customColumnMap);
    }

	/**
	 *  获取已存储的警告
	 */
	public List<String> getWarnings(int taskType){
		// Returns null when no warning has been recorded for that task type, and the live list
		// otherwise.
		return warningsMap.get(taskType);
	}
    /**
     * 添加警告
     */
    public void addWarning(int taskType,String warning){
        // Warnings for one task type accumulate in insertion order; duplicates are kept.
        if(warningsMap.get(taskType)==null){
            warningsMap.put(taskType,new ArrayList<String>());
        }
        warningsMap.get(taskType).add(warning);
    }

    /**
     * Empties the whole map, removing every task type's list.
     */
    public void clearWarnings(){
        warningsMap.clear();
    }

}
