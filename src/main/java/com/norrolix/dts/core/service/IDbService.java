/*
 * Declares the database-access service that connects a Session to the transform model. For each
 * kind of database object, a get method lists objects by owner or schema, using a list of include
 * filters and a Boolean-returning exclude function. A matching fill method then takes an array of
 * the same type. Other methods read session facts such as catalogs, schemas, keywords and data
 * types, run raw SQL, and collect estimation data. Implementations hold a BaseMetaData set through
 * setMetaData, and copyService relies on that pair to build a second instance.
 */
package com.norrolix.dts.core.service;

import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.dts.core.model.Cipher;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.Crypto;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Profile;
import com.norrolix.dts.core.model.Program;
import com.norrolix.dts.core.model.Role;
import com.norrolix.dts.core.model.Schedule;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TableSpace;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.transformer.BaseMetaData;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Every abstract method here is implemented per database, and copyService is the only behaviour
 * the interface supplies.
 */
public interface IDbService {

    String[] getKeywords(Session session);

    DataType[] getDataTypes(Session session);

    String getIdentifierQuoteString(Session session);

    String getCurrentCatalog(Session session);

    String[] getCatalogs(Session session);

    String getCurrentUser(Session session);

    String getCurrentSchema(Session session);

    /**
     * This overload takes a candidate array of schema names as well as the session, beside the
     * single-argument form above.
     */
    String getCurrentSchema(Session session, String[] schemas);

    String[] getSchemas(Session session);

    /**
     * Exclusion comes from two inputs: an array of table names and a predicate. The predicate
     * returns a boxed Boolean, so an implementation that unboxes a null result will throw
     * NullPointerException.
     */
    Table[] getTables(Session session, String schemaName, String[] excludeTables,
                      List<TransformObjectFilter> includeFilter, Function<Table, Boolean> excludeFilter);

    /**
     * The boolean array travels with the table array, but the signature sets no rule tying their
     * lengths or indexes together.
     */
    void fillColumns(Session session, Table[] table, boolean[] containsFullType);

    Column[] getColumns(Session session, String tableSchema);

    void fillIndices(Session session, Table[] table);

    void fillPrimaryKey(Session session, Table[] table);

    void fillPrimaryKeyReferedTables(Session session, Table[] table);

    void fillForeignKeys(Session session, Table[] table);

    void fillUniqueReferedTables(Session session, Table[] table);

    void fillUniqueKeys(Session session, Table[] table);

    void fillCheckInfo(Session session, Table[] table);

    void fillTableComments(Session session, Table[] table);

    void fillTableStorageOption(Session session, Table[] table);

    /**
     * The parameter is named table, but the method name and the sibling declaration in
     * ITransformService both deal with a schema.
     */
    boolean isSchemaExist(Session session, String table);

    boolean hasSchemaObj(Session session, String schema);

    /**
     * Returns rows as an SQLTable, while executeUpdate below returns a long for the same kind of
     * raw SQL string.
     */
    SQLTable executeSelect(Session session, String sql);

    long executeUpdate(Session session, String sql);

    /**
     * The strategies are a list of sets, one level deeper than the single Set taken by
     * fillTableInfoSummary.
     */
    void fillTableInfo(Session session, Table[] table, List<Set<DbFillStrategy>> strategys);

    /**
     * This is the same fill with an extra simple flag; the overload above declares no default for
     * it.
     */
    void fillTableInfo(Session session, Table[] table, List<Set<DbFillStrategy>> strategys, boolean simple);

    void fillDefinition(Session session, TransformObject[] objects, boolean isSimple);

    /**
     * The int type parameter selects the kind of object to check, and this interface gives no
     * fixed meaning to its values.
     */
    boolean isDbObjectExist(Session session, TransformObject object, int type);

    void fillTableCount(Session session, Table[] table);

    void fillTableUsed(Session session, Table[] table);

    String getDbCharset(Session session, String str);

    boolean isAutoIncrement(Session session);

    /**
     * This is the only object-shaping method that takes no Session, so it can work only on the
     * arguments and on the instance's own state, such as its metadata.
     */
    void distributeIndicies(Table table, Index[] indices, PrimaryKey primaryKey, ForeignKey[] foreignKeys, UniqueKey[] uniqueKeys);

    void fillViewInfo(Session session, Table[] table, List<Set<DbFillStrategy>> strategys);

    /**
     * Unlike getTables, sequences and the other owner-scoped object lists take no separate array
     * of excluded names; exclusion comes only from the predicate.
     */
    Sequence[] getSequences(Session session, String owner, List<TransformObjectFilter> includeFilter, Function<Sequence, Boolean> excludeFilter);

    void fillSequenceInfo(Session session, Sequence[] sequences, List<Set<DbFillStrategy>> strategys);

    Synonym[] getSynonyms(Session session, String owner, List<TransformObjectFilter> includeFilter, Function<Synonym, Boolean> excludeFilter);

    void fillSynonymInfo(Session session, Synonym[] synonyms);

    Synonym[] getPublicSynonyms(Session session, List<TransformObjectFilter> includeFilter, Function<Synonym, Boolean> excludeFilter);

    void fillPubSynonymInfo(Session session, Synonym[] synonyms);

    MView[] getMViews(Session session, String owner, List<TransformObjectFilter> includeFilter, Function<MView, Boolean> excludeFilter);

    void fillMViewInfo(Session session, MView[] views, List<Set<DbFillStrategy>> strategys);

    Procedure[] getPFs(Session session, String owner, List<TransformObjectFilter> includeFilter, Function<Procedure, Boolean> excludeFilter);

    void fillPfInfo(Session session, Procedure[] pfs, List<Set<DbFillStrategy>> strategys);

    Trigger[] getTriggers(Session session, String owner, List<TransformObjectFilter> includeFilter, Function<Trigger, Boolean> excludeFilter);

    void fillTriggerInfo(Session session, Trigger[] triggers);

    DMPackage[] getPackages(Session session, String owner, List<TransformObjectFilter> includeFilter, Function<DMPackage, Boolean> excludeFilter);

    void fillPackageInfo(Session session, DMPackage[] packages);

    DMClass[] getClasses(Session session, String owner, List<TransformObjectFilter> includeFilter, Function<DMClass, Boolean> excludeFilter);

    void fillClassInfo(Session session, DMClass[] classes);

    DMType[] getTypes(Session session, String owner, List<TransformObjectFilter> includeFilter, Function<DMType, Boolean> excludeFilter);

    void fillTypeInfo(Session session, DMType[] types);

    /**
     * Directories, contexts, jobs, programs, schedules, tablespaces, users, roles and profiles are
     * listed without an owner argument.
     */
    Directory[] getDirectorys(Session session, List<TransformObjectFilter> includeFilter, Function<Directory, Boolean> excludeFilter);

    void fillDirectoryInfo(Session session, Directory[] directory);

    Context[] getContexts(Session session, List<TransformObjectFilter> includeFilter, Function<Context, Boolean> excludeFilter);

    void fillContextInfo(Session session, Context[] context);

    Job[] getJobs(Session session, List<TransformObjectFilter> includeFilter, Function<Job, Boolean> excludeFilter);

    void fillJobInfo(Session session, Job[] job);

    Program[] getPrograms(Session session, List<TransformObjectFilter> includeFilter, Function<Program, Boolean> excludeFilter);

    void fillProgramInfo(Session session, Program[] program);

    Schedule[] getSchedules(Session session, List<TransformObjectFilter> includeFilter, Function<Schedule, Boolean> excludeFilter);

    void fillScheduleInfo(Session session, Schedule[] schedule);

    String[] getFileGroups(Session session);

    String[] getHugeFileGroups(Session session);

    void fillObjectPrivileges(Session session, TransformObject[] objects);

    void fillTVColPrivileges(Session session, Table[] tables);

    List<Crypto> getCryptos(Session session);

    List<Cipher> getCiphers(Session session);

    /**
     * The hash and non-hash cipher lists each take an int type whose values are not defined in
     * this interface.
     */
    List<Cipher> getNoHashCiphers(Session session, int type);

    List<Cipher> getHashCiphers(Session session, int type);

    /**
     * The isSource flag lets one call serve either side of a transfer when it reads the named
     * configuration parameters.
     */
    EstimateDbConfigParam getDbConfigParam(Session session, List<String> params, boolean isSource);

    /**
     * Results come back only through the consumer, because the method returns void. The meaning of
     * the consumer's Boolean result is left to implementations.
     */
    void getSqls(Session session, boolean tableNameIsRegex, String schema, boolean uppercaseObjectNames,
                 String typeFieldName, String nameFieldName, List<String> types, Function<EstimateStatistic, Boolean> consumer);

    /**
     * This method takes no Session and returns a String, so nothing is run through a session
     * passed to this call.
     */
    String getSqlObtainSql(String target, String type, List<String> excludeTables, boolean isUpperName);

    void fillTableType(Session session, Table[] tables, boolean isReal);

    /**
     * Fills from one strategy set for the whole table array, where fillTableInfo takes a list of
     * sets.
     */
    void fillTableInfoSummary(Session session, Table[] tables, Set<DbFillStrategy> singleStrategy);

    TableSpace[] getTableSpaces(Session session, List<TransformObjectFilter> includeFilter, Function<TableSpace, Boolean> excludeFilter);

    void fillTableSpaceInfo(Session session, TableSpace[] tableSpaces);

    User[] getUsers(Session session, List<TransformObjectFilter> includeFilter, Function<User, Boolean> excludeFilter);

    void fillUsers(Session session, User[] users, List<Set<DbFillStrategy>> strategies);

    Role[] getRoles(Session session, List<TransformObjectFilter> includeFilter, Function<Role, Boolean> excludeFilter);

    void fillRoles(Session session, Role[] roles);

    Profile[] getProfiles(Session session, List<TransformObjectFilter> includeFilter, Function<Profile, Boolean> excludeFilter);

    void fillProfiles(Session session, Profile[] profiles);

    /**
     * 设置元数据
     */
    void setMetaData(BaseMetaData metaData);

    /**
     * 获取元数据
     */
    BaseMetaData getMetaData();

    /**
     * 复制对象
     */
    default IDbService copyService() {
        // The new object is built from the runtime class, so copying a concrete implementation
        // yields that same class, not a generic one.
        IDbService newService = ReflectUtil.newInstance(getClass());
        // The metadata is read from this instance before the copy receives it.
        BaseMetaData metaData = this.getMetaData();
        // Only the metadata passes across here; any other state of this instance is not carried
        // over by this method.
        newService.setMetaData(metaData);
        // The caller receives a separate service object, which has its own lifetime apart from
        // this one.
        return newService;
    }
}
