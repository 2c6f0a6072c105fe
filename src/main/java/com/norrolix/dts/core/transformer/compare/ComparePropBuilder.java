/*
 * Builds trees of typed compare properties for database objects, so that a source object and its
 * destination counterpart can be matched field by field. Each builder is called twice: once with
 * source true for the source object, and once with false for the destination. The two resulting
 * arrays are then paired. On the source side many properties also carry replace values computed
 * through the dialect adapter for the destination. A strategy set chosen per item decides which
 * properties are emitted, and a name-ignore-case strategy sets case sensitivity for most name
 * comparisons. Nested parts such as columns, keys, indexes, privileges and job arguments become
 * ObjectCompareProp nodes holding their own child arrays, and getCompareProps picks the builder by
 * item type.
 */
package com.norrolix.dts.core.transformer.compare;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.Argument;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMPrivilege;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.model.JobMail;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Profile;
import com.norrolix.dts.core.model.Program;
import com.norrolix.dts.core.model.Role;
import com.norrolix.dts.core.model.Schedule;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TableSpace;
import com.norrolix.dts.core.model.TableSpaceFile;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.core.model.compare.BoolCompareProp;
import com.norrolix.dts.core.model.compare.CompareProp2;
import com.norrolix.dts.core.model.compare.ComparePropPair;
import com.norrolix.dts.core.model.compare.IntCompareProp;
import com.norrolix.dts.core.model.compare.LongCompareProp;
import com.norrolix.dts.core.model.compare.ObjectCompareProp;
import com.norrolix.dts.core.model.compare.StringCompareProp;
import com.norrolix.dts.core.syntax.sqlserver.SqlServerSyntaxConvert;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.sqlserver.dm7.dialect.SQLServerDmDialectAdapter;
import com.norrolix.dts.plugin.support.dialect.InformixDialect;
import com.norrolix.dts.plugin.support.dialect.OscarDialect;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds only static builders and no fields, so nothing is kept between calls and the same item can
 * be rebuilt at any time.
 */
public class ComparePropBuilder {

    /**
     * Builds the source array from the item's source object and the destination array from its
     * destination object, then lets CompareProp2.getComparePropPairs pair them. Both sides go
     * through getCompareProps, so they read the same strategy set from the item and differ only in
     * the source flag.
     */
    public static List<ComparePropPair> getComparePropPairs(IPluginer pluginer, BaseItem item) {
	CompareProp2[] sourceProps = getCompareProps(true, pluginer, item, item.getSourceObject());
	CompareProp2[] destProps = getCompareProps(false, pluginer, item, item.getDestObject());
	return CompareProp2.getComparePropPairs(sourceProps, destProps);
    }

    /**
     * Wraps the source and destination column arrays under the same Columns label. The strategy
     * set comes from the caller rather than from the item's object-compare config, so it may
     * differ from the one getCompareProps reads.
     */
    public static ComparePropPair getColumnsComparePropPair(IPluginer pluginer, BaseItem item, Column[] source, Column[] dest, Set<Strategy> strategys) {

	CompareProp2[] sourceProps = getColumnsCompareProps(pluginer.getId(), true, item, source, strategys, pluginer.getDialectAdapter());
	CompareProp2[] destProps = getColumnsCompareProps(pluginer.getId(), false, item, dest, strategys, pluginer.getDialectAdapter());

	return new ComparePropPair(new ObjectCompareProp("Columns", sourceProps), new ObjectCompareProp("Columns", destProps));
    }

    /**
     * Either column may be null. getColumnCompareProps then emits only a Name prop with a null
     * value for that side, so the pair still holds one node per side.
     */
    public static ComparePropPair getColumnComparePropPair(IPluginer pluginer, BaseItem item, Column source, Column dest, Set<Strategy> strategys) {
	CompareProp2[] sourceProps = getColumnCompareProps(pluginer.getId(), true, item, source, strategys, pluginer.getDialectAdapter());
	CompareProp2[] destProps = getColumnCompareProps(pluginer.getId(), false, item, dest, strategys, pluginer.getDialectAdapter());

	return new ComparePropPair(new ObjectCompareProp("Column", sourceProps), new ObjectCompareProp("Column", destProps));
    }

    /**
     * A null key on either side gives a null child array under the Primary key label, because
     * getPkCompareProps returns null for null input.
     */
    public static ComparePropPair getPrimaryComparePropPair(IPluginer pluginer, BaseItem item, PrimaryKey source, PrimaryKey dest, Set<Strategy> strategys) {

	CompareProp2[] sourceProps = getPkCompareProps(pluginer.getId(), true, item, source, strategys, pluginer.getDialectAdapter());
	CompareProp2[] destProps = getPkCompareProps(pluginer.getId(), false, item, dest, strategys, pluginer.getDialectAdapter());
	return new ComparePropPair(new ObjectCompareProp("Primary key", sourceProps), new ObjectCompareProp("Primary key", destProps));

    }

    /**
     * Like the other array wrappers below, a null array on one side becomes a null child array
     * under the ForeignKey label, while an empty array gives an empty one.
     */
    public static ComparePropPair getForeignKeysComparePropPair(IPluginer pluginer, BaseItem item, ForeignKey[] source, ForeignKey[] dest,
	    Set<Strategy> strategys) {

	CompareProp2[] sourceProps = getFksCompareProps(pluginer.getId(), true, item, source, strategys, pluginer.getDialectAdapter());
	CompareProp2[] destProps = getFksCompareProps(pluginer.getId(), false, item, dest, strategys, pluginer.getDialectAdapter());
	return new ComparePropPair(new ObjectCompareProp("ForeignKey", sourceProps), new ObjectCompareProp("ForeignKey", destProps));

    }

    /**
     * Unique keys follow the same pattern: each side is built with its own source flag and wrapped
     * under the UniqueKey label.
     */
    public static ComparePropPair getUniqueKeysComparePropPair(IPluginer pluginer, BaseItem item, UniqueKey[] source, UniqueKey[] dest,
	    Set<Strategy> strategys) {

	CompareProp2[] sourceProps = getUksCompareProps(pluginer.getId(), true, item, source, strategys, pluginer.getDialectAdapter());
	CompareProp2[] destProps = getUksCompareProps(pluginer.getId(), false, item, dest, strategys, pluginer.getDialectAdapter());
	return new ComparePropPair(new ObjectCompareProp("UniqueKey", sourceProps), new ObjectCompareProp("UniqueKey", destProps));

    }

    /**
     * On the source side, each check's text also carries the adapter's destination form as replace
     * value; see getChecksCompareProps.
     */
    public static ComparePropPair getChecksComparePropPair(IPluginer pluginer, BaseItem item, CheckConstraint[] source, CheckConstraint[] dest,
	    Set<Strategy> strategys) {

	CompareProp2[] sourceProps = getChecksCompareProps(pluginer.getId(), true, item, source, strategys, pluginer.getDialectAdapter());
	CompareProp2[] destProps = getChecksCompareProps(pluginer.getId(), false, item, dest, strategys, pluginer.getDialectAdapter());
	return new ComparePropPair(new ObjectCompareProp("Check", sourceProps), new ObjectCompareProp("Check", destProps));

    }

    /**
     * Builds one flat index list per side, without the unique/non-unique split that
     * getTableCompareProps makes.
     */
    public static ComparePropPair getIndexsComparePropPair(IPluginer pluginer, BaseItem item, Index[] source, Index[] dest, Set<Strategy> strategys) {

	CompareProp2[] sourceProps = getIndexsCompareProps(pluginer.getId(), true, item, source, strategys, pluginer.getDialectAdapter());
	CompareProp2[] destProps = getIndexsCompareProps(pluginer.getId(), false, item, dest, strategys, pluginer.getDialectAdapter());
	return new ComparePropPair(new ObjectCompareProp("Index", sourceProps), new ObjectCompareProp("Index", destProps));

    }

    /**
     * Comments are keyed either by column name or by position; see getCommentsCompareProps.
     */
    public static ComparePropPair getCommentsComparePropPair(IPluginer pluginer, BaseItem item, Comment[] source, Comment[] dest, Set<Strategy> strategys) {

	CompareProp2[] sourceProps = getCommentsCompareProps(pluginer.getId(), true, item, source, strategys, pluginer.getDialectAdapter());
	CompareProp2[] destProps = getCommentsCompareProps(pluginer.getId(), false, item, dest, strategys, pluginer.getDialectAdapter());
	return new ComparePropPair(new ObjectCompareProp("Comment", sourceProps), new ObjectCompareProp("Comment", destProps));

    }

    /**
     * Reads the object-compare strategy set from the item's strategy config, so every nested
     * builder below sees that same set. PROCEDURE and FUNCTION share one builder, as do private
     * and public synonyms, and views are cast to Table. Unknown types yield an empty array rather
     * than null. The metadata is fetched on every call but is passed on only to the trigger
     * builder.
     */
    public static CompareProp2[] getCompareProps(boolean source, IPluginer pluginer, BaseItem item, TransformObject obj) {
	int pluginId = pluginer.getId();
	DialectAdapter dialectAdapter = pluginer.getDialectAdapter();
	Set<Strategy> strategies = item.getStrategyConfig(ObjectStrategyConfigs.objCompareStrategys);
	BaseMetaData metaData = pluginer.getMetaData();
	switch (obj.getType()) {
	    case ItemType.TABLE:
		return getTableCompareProps(pluginId, source, item, (Table) obj, strategies, dialectAdapter);
	    case ItemType.VIEW:
		return getViewCompareProps(pluginId, source, item, (Table) obj, strategies, dialectAdapter);
	    case ItemType.SEQUENCE:
		return getSequenceCompareProps(pluginId, source, item, (Sequence) obj, strategies, dialectAdapter);
	    case ItemType.PROCEDURE:
	    case ItemType.FUNCTION:
		return getProcedureCompareProps(pluginId, source, item, (Procedure) obj, strategies, dialectAdapter);
	    case ItemType.PACKAGE:
		return getDMPackageCompareProps(pluginId, source, item, (DMPackage) obj, strategies, dialectAdapter);
	    case ItemType.SYNONYM_PRIVATE:
	    case ItemType.SYNONYM_PUBLIC:
		return getSynonymCompareProps(pluginId, source, item, (Synonym) obj, strategies, dialectAdapter);
	    case ItemType.CLASS:
		return getDMClassCompareProps(pluginId, source, item, (DMClass) obj, strategies, dialectAdapter);
	    case ItemType.TRIGGER:
		return getTriggerCompareProps(pluginId, source, item, (Trigger) obj, strategies, metaData, dialectAdapter);
	    case ItemType.MVIEW:
		return getMviewCompareProps(pluginId, source, item, (MView) obj, strategies, dialectAdapter);
	    case ItemType.TYPE:
		return getDMTypeCompareProps(pluginId, source, item, (DMType) obj, strategies, dialectAdapter);
	    case ItemType.DIRECTORY:
		return getDirectoryCompareProps(pluginId, source, item, (Directory) obj, strategies, dialectAdapter);
	    case ItemType.CONTEXT:
		return getContextCompareProps(pluginId, source, item, (Context) obj, strategies, dialectAdapter);
	    case ItemType.JOB:
		return getJobCompareProps(pluginId, source, item, (Job) obj, strategies, dialectAdapter);
	    case ItemType.PROGRAM:
		return getProgramCompareProps(pluginId, source, item, (Program) obj, strategies, dialectAdapter);
	    case ItemType.SCHEDULE:
		return getScheduleCompareProps(pluginId, source, item, (Schedule) obj, strategies, dialectAdapter);
	    case ItemType.TABLE_SAPCE:
		return getTablespaceCompareProps(pluginId, source, item, (TableSpace) obj, strategies, dialectAdapter);
	    case ItemType.USER:
		return getUserCompareProps(pluginId, source, item, (User) obj, strategies, dialectAdapter);
	    case ItemType.ROLE:
		return getRoleCompareProps(pluginId, source, item, (Role) obj, strategies, dialectAdapter);
	    case ItemType.PROFILE:
		return getProfileCompareProps(pluginId, source, item, (Profile) obj, strategies, dialectAdapter);
	    default:
		return new CompareProp2[0];
	}
    }

    /**
     * A null strategy set means case-sensitive name comparison. This is the opposite default from
     * needCompare, where null means compare everything.
     */
    private static boolean isNameIgnoreCase(Set<Strategy> compareStrategies) {
	// 如果没有策略则正常进行比较
	if (compareStrategies != null && compareStrategies.contains(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME)) {
	    return true;
	}
	return false;
    }

    /**
     * Gates an optional property: it returns true when no strategy set exists or when the set
     * contains the given strategy. An empty but non-null set therefore turns every gated property
     * off.
     */
    private static boolean needCompare(Set<Strategy> compareStrategies, Strategy strategy) {
	// 如果没有策略则正常进行比较
	if (compareStrategies == null) {
	    return true;
	}

	if (compareStrategies.contains(strategy)) {
	    return true;
	}

	return false;
    }

    /**
     * When COMPARE_DDL is present, the whole table collapses to one Definition string prop and
     * none of the structural checks run. Otherwise each enabled aspect is appended in a fixed
     * order: type, commit option, columns, keys, indexes, checks, comments. Type and every nested
     * aspect after Columns have stop-when-diff cleared, while CommitOption and Columns keep the
     * default.
     */
    public static CompareProp2[] getTableCompareProps(int pluginId, boolean source, BaseItem item, Table table,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	if (compareStrategies.contains(Strategy.COMPARE_DDL)) {
	    return new CompareProp2[] { new StringCompareProp("Definition", table.getDefinition(),
		    isNameIgnoreCase(compareStrategies), true) };
	}

	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_TABLE_TYPE)) {

	    // The table type is compared case-sensitively, using the label that Globals.getTableType
	    // gives for this table.
	    prop = new StringCompareProp("Type", Globals.getTableType(table), false, false);
	    prop.setStopWhenDiff(false);
	    props.add(prop);

	    // The commit option is emitted only for temporary tables. Its int value is what gets
	    // compared; the display shows PRESERVE when it equals COMMIT_OPTION_RESERVE and DELETE for
	    // any other value.
	    if (table.isTemp()) {
		prop = new IntCompareProp("CommitOption", table.getCommitOption());
		prop.setDisplayValue(table.getCommitOption() == Table.COMMIT_OPTION_RESERVE ? "PRESERVE" : "DELETE");
		props.add(prop);
	    }
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_COLUMNS)) {
	    // Columns are built under the same strategy set, so the column count and each per-column
	    // aspect obey the COMPARE_COLUMN_* strategies checked in the column builders.
	    prop = new ObjectCompareProp("Columns",
		    getColumnsCompareProps(pluginId, source, item, table.getColumns(), compareStrategies, dialectAdapter));
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PK)) {
	    prop = new ObjectCompareProp("Primary key", getPkCompareProps(pluginId, source, item, table.getPrimaryKey(),
		    compareStrategies, dialectAdapter));
	    prop.setStopWhenDiff(false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_FK)) {
	    prop = new ObjectCompareProp("Foreign key", getFksCompareProps(pluginId, source, item, table.getForeignKeys(),
		    compareStrategies, dialectAdapter));
	    prop.setStopWhenDiff(false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_UK)) {
	    prop = new ObjectCompareProp("Unique key", getUksCompareProps(pluginId, source, item, table.getUniqueKey(),
		    compareStrategies, dialectAdapter));
	    prop.setStopWhenDiff(false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_INDEX)) {
	    // One strategy emits both index nodes. The table's unique and non-unique index lists are
	    // built as two separate children, each with stop-when-diff cleared.
	    prop = new ObjectCompareProp("Unique Index", getIndexsCompareProps(pluginId, source, item, table.getUniqueIndicies(),
		    compareStrategies, dialectAdapter));
	    prop.setStopWhenDiff(false);
	    props.add(prop);

	    prop = new ObjectCompareProp("NonUnique Index", getIndexsCompareProps(pluginId, source, item,
		    table.getNonUniqueIndicies(), compareStrategies, dialectAdapter));
	    prop.setStopWhenDiff(false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_CK)) {
	    prop = new ObjectCompareProp("Check", getChecksCompareProps(pluginId, source, item, table.getCheckConstraints(),
		    compareStrategies, dialectAdapter));
	    prop.setStopWhenDiff(false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_COMMENT)) {
	    prop = new ObjectCompareProp("Comment", getCommentsCompareProps(pluginId, source, item, table.getComments(),
		    compareStrategies, dialectAdapter));
	    prop.setStopWhenDiff(false);
	    props.add(prop);
	}

	return props.toArray(new CompareProp2[0]);
    }

    /**
     * Produces exactly one prop, named Body or Definition. When the dialect adapter can extract a
     * view body from the definition, the body is compared; otherwise the raw definition is. On the
     * source side with COMPARE_AFTER_CONVERT, the destination-dialect view definition is computed
     * and set both as replace value and as display value. Empty values and semicolons are ignored
     * in every case.
     */
    public static CompareProp2[] getViewCompareProps(int pluginId, boolean source, BaseItem item, Table table,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	StringCompareProp prop = null;

	// An empty or null body from getViewBody selects the Definition path further down.
	String viewBody = dialectAdapter.getViewBody(table.getDefinition());
	
        if (StringUtil.isNotEmpty(viewBody)) {
            // On this path the compared value is the adapter's viewBody. The replace value is the
            // converted destination definition cut to its object body by SQLUtil.getObjectBody, so
            // both hold bodies rather than whole statements.
            if (source && compareStrategies.contains(Strategy.COMPARE_AFTER_CONVERT)) {
                String destReplace = SQLUtil.getObjectBody(dialectAdapter.getDestViewDefinition(item,
                        table, item.getDestTable(), item.getStrategys()), false);
                prop = new StringCompareProp("Body", viewBody, isNameIgnoreCase(compareStrategies), true);
                prop.setReplaceValues(new String[] { destReplace });
                prop.setDisplayValue(destReplace);
            } else {
                // Without conversion, the value is re-extracted from the raw definition with
                // SQLUtil.getObjectBody. That result may differ from the adapter's viewBody used
                // on the conversion path.
                prop = new StringCompareProp("Body", SQLUtil.getObjectBody(table.getDefinition(), false), isNameIgnoreCase(compareStrategies), true);
            }

        } else {
            if (source && compareStrategies.contains(Strategy.COMPARE_AFTER_CONVERT)) {
       
                // Here the converted destination definition is used whole, since no body could be
                // extracted from the source definition.
                String destReplace = dialectAdapter.getDestViewDefinition(item, table, item.getDestTable(), item.getStrategys());
                prop = new StringCompareProp("Definition", table.getDefinition(),
        		isNameIgnoreCase(compareStrategies), true);
                prop.setReplaceValues(new String[] { destReplace });
                prop.setDisplayValue(destReplace);
            } else {
                prop = new StringCompareProp("Definition", table.getDefinition(),
                        isNameIgnoreCase(compareStrategies), true);
            }
        }

	prop.setIgnoreEmpty(true);
	prop.setIgnoreSemi(true);

	return new CompareProp2[] { prop };

    }

    /**
     * Emits one prop per enabled trigger aspect, in a fixed order. Several props carry readable
     * display values derived from single-character codes. The metadata argument is only needed for
     * the SQL Server source conversion of the body.
     */
    public static CompareProp2[] getTriggerCompareProps(int pluginId, boolean source, BaseItem item, Trigger trigger,
	    Set<Strategy> compareStrategies, BaseMetaData metaData, DialectAdapter dialectAdapter) {
	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_TYPE)) {
	    prop = new IntCompareProp("Type", trigger.getTriggerType());
	    prop.setDisplayValue(trigger.getTriggerTypeStr());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_ENCRYPT)) {
	    prop = new BoolCompareProp("Encrypt", trigger.isEncrypt());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_BODY)) {

	    String triggerBody = trigger.getTriggerBody();
	    // For the SQL Server DM7 plugin, the source body is run through SqlServerSyntaxConvert
	    // before comparison. The adapter must then be a SQLServerDmDialectAdapter, or the cast
	    // throws ClassCastException. The conversion reads trigger.getTriggerBody() again and also
	    // uses the item's source and destination triggers.
	    if (source && pluginId == PluginId.SQLSERVER_DM7) {
		triggerBody = SqlServerSyntaxConvert.transform(metaData, (SQLServerDmDialectAdapter) dialectAdapter,
			item.getSourceTrigger(), item.getDestTrigger(), trigger.getTriggerBody());
	    }

	    // A null body stays null; any other body is trimmed here. The prop is also flagged to
	    // trim, skip empties and ignore semicolons.
	    prop = new StringCompareProp("Body", triggerBody == null ? null : triggerBody.trim(),
		    isNameIgnoreCase(compareStrategies), true);
	    ((StringCompareProp) prop).setTrim(true);
	    ((StringCompareProp) prop).setIgnoreEmpty(true);
	    ((StringCompareProp) prop).setIgnoreSemi(true);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_TABLE_NAME)) {
	    prop = new StringCompareProp("TableName", trigger.getTableName(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_EVENT)) {
	    // Trigger events become a list of trimmed strings, each string acting as both the name and
	    // the value of its prop.
	    prop = new ObjectCompareProp("TriggerEvent", getStringArrayCompareProps(trigger.getCompareTriggerEvents(),
		    isNameIgnoreCase(compareStrategies), true));
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_TABLE_OWNER)) {

	    prop = new StringCompareProp("TableOwner", trigger.getTableOwner(), isNameIgnoreCase(compareStrategies),
		    false);

	    // Only the source side gets the item's destination schema as replace value; the
	    // destination side compares its own table owner as is.
	    if (source) {
		prop.setReplaceValues(new String[] { item.getDestSchema() });
	    }
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_WHENCASE)) {
	    // A null when-clause becomes an empty string, so a null clause and an empty clause carry
	    // the same value.
	    prop = new StringCompareProp("WhenCase", trigger.getWhenCase() == null ? "" : trigger.getWhenCase(),
		    isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_TIMER)) {
	    prop = new StringCompareProp("Timer", trigger.getTimer(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_RSTYPE)) {
	    prop = new IntCompareProp("RsType", trigger.getRsType());
	    // The int code is compared, while the display shows ROW for 'R' and STATEMENT for any
	    // other code.
	    prop.setDisplayValue(trigger.getRsType() == 'R' ? "ROW" : "STATEMENT");
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_ETYPE)) {
	    prop = new IntCompareProp("EType", trigger.getEType());

	    // The display shows BEFORE for 'B', AFTER for 'A', and INSTEAD OF for every other code.
	    prop.setDisplayValue(
		    trigger.getEType() == 'B' ? "BEFORE" : (trigger.getEType() == 'A' ? "AFTER" : "INSTEAD OF"));
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_UTYPE)) {
	    prop = new IntCompareProp("UType", trigger.getUType());
	    // The display shows COLUMN for 'C' and TABLE for anything else; the compared value stays
	    // the raw code.
	    prop.setDisplayValue(trigger.getUType() == 'C' ? "COLUMN" : "TABLE");
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_ALIAS_NEW)) {
	    // An empty or null alias is replaced with the default NEW. So a trigger that omits the
	    // alias and one that names it NEW carry the same value; AliasOld does the same with OLD.
	    prop = new StringCompareProp("AliasNew",
		    StringUtil.isEmpty(trigger.getAliasNew()) ? "NEW" : trigger.getAliasNew(),
		    isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_ALIAS_OLD)) {
	    prop = new StringCompareProp("AliasOld",
		    StringUtil.isEmpty(trigger.getAliasOld()) ? "OLD" : trigger.getAliasOld(),
		    isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_ENABLED)) {
	    prop = new BoolCompareProp("Enabled", trigger.isEnabled());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TRIGGER_COLUMNAMES)) {
	    // Trigger column names always ignore case here, whatever the name strategy says, and they
	    // are not trimmed.
	    prop = new ObjectCompareProp("ColumnNames", getStringArrayCompareProps(trigger.getColumnNames(), true, false));
	    props.add(prop);
	}

	return props.toArray(new CompareProp2[0]);

    }

    /**
     * On the source side, the destination increment, max and min are computed once up front
     * through the dialect adapter. Several props below reuse them as replace values. On the
     * destination side they stay at 0 and null and are never read.
     */
    public static CompareProp2[] getSequenceCompareProps(int pluginId, boolean source, BaseItem item,
	    Sequence sequence, Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	long increment = 0;
	String maxValue = null;
	String minValue = null;
	if (source) {
	    increment = dialectAdapter.getDestSequenceIncrement(sequence);
	    maxValue = dialectAdapter.getDestSequenceMaxValue(sequence);
	    minValue = dialectAdapter.getDestSequenceMinValue(sequence);
	}

	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_SEQ_START)) {
	    // Start falls back to the current value when no start is recorded. The source replace
	    // value is computed from the item's source and destination sequences together with the
	    // precomputed min, max and increment.
	    prop = new StringCompareProp("Start", sequence.getStart() == null ? sequence.getCurValue() : sequence.getStart(),
		    isNameIgnoreCase(compareStrategies), false);
	    if (source) {
		prop.setReplaceValues(new String[] {
			dialectAdapter.getDestSequenceStart(item.getSourceSequence(), item.getDestSequence(), minValue, maxValue,
				increment) });
	    }
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SEQ_INCREMENT)) {
	    prop = new StringCompareProp("Increment", sequence.getIncrement(), isNameIgnoreCase(compareStrategies),
		    false);
	    if (source) {
		// The increment replace is the precomputed long turned into a string; for example, a
		// destination increment of 5 gives "5" against the source's own increment text.
		prop.setReplaceValues(new String[] { String.valueOf(increment) });
	    }
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SEQ_MIN)) {
	    prop = new StringCompareProp("MinValue", sequence.getMinValue(), isNameIgnoreCase(compareStrategies), false);
	    if (source) {
		prop.setReplaceValues(new String[] { minValue });
	    }
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SEQ_MAX)) {
	    prop = new StringCompareProp("MaxValue", sequence.getMaxValue(), isNameIgnoreCase(compareStrategies), false);

	    if (source) {
		prop.setReplaceValues(new String[] { maxValue });
	    }
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SEQ_CUR)) {
	    // CurValue has no replace value, so it is compared raw on both sides.
	    prop = new StringCompareProp("CurValue", sequence.getCurValue(), isNameIgnoreCase(compareStrategies), false);

	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SEQ_CYCLE)) {
	    props.add(new BoolCompareProp("Cycle", sequence.isCycle()));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SEQ_CACHE)) {
	    // Cache is a boolean. CacheExp is added only when caching is on, and its source replace is
	    // the adapter's destination cache value, built from max, min, increment and the source
	    // expression and converted with String.valueOf.
	    props.add(new BoolCompareProp("Cache", sequence.isCache()));

	    if (sequence.isCache()) {
		prop = new StringCompareProp("CacheExp", sequence.getCacheExp(), isNameIgnoreCase(compareStrategies),
			false);

		if (source) {
		    prop.setReplaceValues(new String[] {
			    String.valueOf(dialectAdapter.getDestSequenceCache(maxValue, minValue, increment, sequence.getCacheExp())) });
		}
		props.add(prop);
	    }

	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SEQ_ORDER)) {
	    props.add(new BoolCompareProp("Order", sequence.isOrder()));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SEQ_LAST)) {
	    // Last_number is compared as a string under the name-case flag and has no replace value.
	    props.add(new StringCompareProp("Last_number", sequence.getLastNumber(),
		    isNameIgnoreCase(compareStrategies), false));
	}

	return props.toArray(new CompareProp2[0]);

    }

    /**
     * Compares what the synonym points to: catalog, schema, object and db link. Each is a string
     * gated by its own strategy, with no replace values, so the source side is compared
     * unconverted.
     */
    public static CompareProp2[] getSynonymCompareProps(int pluginId, boolean source, BaseItem item, Synonym synonym,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_SYNONYM_OBJECT_CATALOG)) {
	    prop = new StringCompareProp("Object Catalog", synonym.getObjectCatalogName(),
		    isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SYNONYM_OBJECT_SCHEMA)) {
	    prop = new StringCompareProp("Object Schema", synonym.getObjectSchemaName(),
		    isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);

	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SYNONYM_OBJECT)) {
	    prop = new StringCompareProp("Object", synonym.getObjectName(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SYNONYM_DBLINK)) {
	    prop = new StringCompareProp("DbLink", synonym.getDbLink(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);

	}

	return props.toArray(new CompareProp2[0]);

    }

    /**
     * The schedule type is compared as an int, and the start date, end date and repeat interval as
     * raw strings without replace values.
     */
    public static CompareProp2[] getScheduleCompareProps(int pluginId, boolean source, BaseItem item, Schedule schedule,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_SCHEDULE_TYPE)) {
	    prop = new IntCompareProp("Type", schedule.getScheduleType());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SCHEDULE_STARTDATE)) {
	    prop = new StringCompareProp("StartDate", schedule.getStartDate(), isNameIgnoreCase(compareStrategies),
		    false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SCHEDULE_ENDDATE)) {
	    prop = new StringCompareProp("EndDate", schedule.getEndDate(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_SCHEDULE_REPEAT_INTERVAL)) {
	    prop = new StringCompareProp("RepeatInterval", schedule.getRepeatInterval(),
		    isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	return props.toArray(new CompareProp2[0]);
    }

    /**
     * Compares program type, action, argument count, enabled flag and argument list, each gated
     * separately. The argument list becomes one Arguments node with one child per argument, or
     * null children when the program has no list.
     */
    public static CompareProp2[] getProgramCompareProps(int pluginId, boolean source, BaseItem item, Program program,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_PROGRAM_TYPE)) {
	    prop = new StringCompareProp("Type", program.getProgramType(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROGRAM_ACTION)) {
	    prop = new StringCompareProp("Action", program.getProgramAction(), isNameIgnoreCase(compareStrategies),
		    false);
	    props.add(prop);
	}
	if (needCompare(compareStrategies, Strategy.COMPARE_PROGRAM_NUMBER_OF_ARGUMENTS)) {
	    prop = new IntCompareProp("NumberOfArguments", program.getNumberOfArguments());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROGRAM_ENABLED)) {
	    prop = new BoolCompareProp("Enabled", program.getEnabled());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROGRAM_ARGUMENTS)) {
	    prop = new ObjectCompareProp("Arguments",
		    getArgumentCompareProps(pluginId, source, item, program.getProgramArguments(), compareStrategies,
			    dialectAdapter, false));
	    props.add(prop);
	}

	return props.toArray(new CompareProp2[0]);
    }

    /**
     * Cuts the definition so that it starts right after the object's name. Text before the name,
     * such as the CREATE keyword or a schema prefix, is therefore left out of the comparison. A
     * null definition gives null.
     */
    private static String getCompareProcedureDefinition(String definition, String name, Dialect dialect) {

	if (definition == null) {
	    return null;
	}
	// The first case-insensitive occurrence of the name anywhere in the text is used, even if it
	// lies inside a keyword. When the name is not found at all, the definition is returned whole.
	int index = definition.toLowerCase().indexOf(name.toLowerCase());
	if (index == -1) {
	    return definition;
	}

	int start = index + name.length();

	// Example, if the dialect quotes P1 as "P1": in CREATE PROCEDURE "P1"(a int), the name is
	// found at 18 and start would be 20, which keeps the closing quote. The quoted form is found
	// at 17, which is index minus one, so start moves to 21 and the result begins at (a int). The
	// quoted form is searched case-sensitively and only counts when it begins exactly one
	// character before the match.
	String quoteName = dialect.getQuotedName(name);
	int quoteIndex = definition.indexOf(quoteName);
	if (quoteIndex != -1) {
	    if (quoteIndex == index - 1) {
		start = quoteIndex + quoteName.length();
	    }
	}

	return definition.substring(start);
    }

    /**
     * Builds a single Definition prop holding the text after the name, cut with the dialect of the
     * side being built. On the source side with COMPARE_AFTER_CONVERT, the destination-dialect
     * definition is generated and cut at the destination procedure's name using the destination
     * dialect, so item.getDestProc() must be non-null then. The result is trimmed and ignores
     * empties and semicolons.
     */
    public static CompareProp2[] getProcedureCompareProps(int pluginId, boolean source, BaseItem item,
	    Procedure procedure, Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	StringCompareProp prop = new StringCompareProp("Definition", getCompareProcedureDefinition(
		procedure.getDefinition(), procedure.getName(), source ? dialectAdapter.getSourceDialect() : dialectAdapter.getDestDialect()),
		isNameIgnoreCase(compareStrategies), true);
	if (source && compareStrategies.contains(Strategy.COMPARE_AFTER_CONVERT)) {
	    prop.setReplaceValues(new String[] { getCompareProcedureDefinition(dialectAdapter
		    .getDestProcedureDefinition(item, procedure, item.getDestProc(), null), item.getDestProc().getName(), dialectAdapter.getDestDialect()) });
	}
	prop.setTrim(true);
	prop.setIgnoreEmpty(true);
	prop.setIgnoreSemi(true);
	return new CompareProp2[] { prop };

    }

    /**
     * Splits the user's privileges by type: 2 goes to granted roles, 0 to system privileges and 1
     * to object privileges, and any other type is dropped. Each group then becomes one prop if its
     * strategy allows. An absent or empty privilege list gives three empty groups, so the roles
     * node and both privilege nodes still appear, with a count of 0.
     */
    public static CompareProp2[] getUserCompareProps(int pluginId, boolean source, BaseItem item, User user,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	List<CompareProp2> compareProps = new ArrayList<CompareProp2>();

	List<DMPrivilege> rolePrivileges = new ArrayList<DMPrivilege>();
	List<DMPrivilege> systemPrivileges = new ArrayList<DMPrivilege>();
	List<DMPrivilege> objectPrivileges = new ArrayList<DMPrivilege>();

	if (user.getDmPrivileges() != null && user.getDmPrivileges().size() > 0) {
	    for (DMPrivilege privilege : user.getDmPrivileges()) {
		if (privilege.getType() == 2) {
		    rolePrivileges.add(privilege);
		} else if (privilege.getType() == 0) {
		    systemPrivileges.add(privilege);
		} else if (privilege.getType() == 1) {
		    objectPrivileges.add(privilege);
		}
	    }
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_USER_GRANTED_ROLES)) {
	    compareProps.add(getGrantRoleCompareProp(pluginId, source, item, rolePrivileges, compareStrategies, dialectAdapter));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_USER_SYSTEM_PRIVILEGE)) {
	    compareProps.add(new ObjectCompareProp("System Privilege", getPrivilegesCompareProp(pluginId, source, item,
		    systemPrivileges, compareStrategies, dialectAdapter, true)));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_USER_OBJECT_PRIVILEGE)) {
	    compareProps.add(new ObjectCompareProp("Object Privilege", getPrivilegesCompareProp(pluginId, source, item,
		    objectPrivileges, compareStrategies, dialectAdapter, false)));
	}
	return compareProps.toArray(new CompareProp2[0]);
    }

    /**
     * Uses the same split into role, system and object privileges as the user builder, and the
     * same three nodes, gated by the role strategies instead.
     */
    public static CompareProp2[] getRoleCompareProps(int pluginId, boolean source, BaseItem item, Role role,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	List<CompareProp2> compareProps = new ArrayList<CompareProp2>();

	List<DMPrivilege> rolePrivileges = new ArrayList<DMPrivilege>();
	List<DMPrivilege> systemPrivileges = new ArrayList<DMPrivilege>();
	List<DMPrivilege> objectPrivileges = new ArrayList<DMPrivilege>();

	if (role.getDmPrivileges() != null && role.getDmPrivileges().size() > 0) {
	    for (DMPrivilege privilege : role.getDmPrivileges()) {
		if (privilege.getType() == 2) {
		    rolePrivileges.add(privilege);
		} else if (privilege.getType() == 0) {
		    systemPrivileges.add(privilege);
		} else if (privilege.getType() == 1) {
		    objectPrivileges.add(privilege);
		}
	    }
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_ROLE_GRANTED_ROLES)) {
	    compareProps.add(getGrantRoleCompareProp(pluginId, source, item, rolePrivileges, compareStrategies, dialectAdapter));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_ROLE_SYSTEM_PRIVILEGE)) {
	    compareProps.add(new ObjectCompareProp("System Privilege", getPrivilegesCompareProp(pluginId, source, item,
		    systemPrivileges, compareStrategies, dialectAdapter, true)));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_ROLE_OBJECT_PRIVILEGE)) {
	    compareProps.add(new ObjectCompareProp("Object Privilege", getPrivilegesCompareProp(pluginId, source, item,
		    objectPrivileges, compareStrategies, dialectAdapter, false)));
	}

	return compareProps.toArray(new CompareProp2[0]);

    }

    /**
     * Granted roles are compared by privilege string only, ignoring case and without trimming;
     * grantable flags are not part of this node. A null list leaves the name list empty.
     */
    private static CompareProp2 getGrantRoleCompareProp(int pluginId, boolean source, BaseItem item,
	    List<DMPrivilege> privileges, Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	List<String> names = new ArrayList<String>();
	if (privileges != null) {
	    names = privileges.stream().map(privilege -> {
		return privilege.getPrivilege();
	    }).collect(Collectors.toList());
	}

	return new ObjectCompareProp("GrantedRoles", getStringArrayCompareProps(names.toArray(new String[] {}), true, false));
    }

    /**
     * Produces a [COUNT] prop holding the list size, followed by a Privileges node whose children
     * are keyed by each privilege string. For example, two system privileges give COUNT 2 and two
     * named children. A null list gives null, although both callers pass lists they created
     * themselves.
     */
    private static CompareProp2[] getPrivilegesCompareProp(int pluginId, boolean source, BaseItem item,
	    List<DMPrivilege> privileges, Set<Strategy> compareStrategies, DialectAdapter dialectAdapter, boolean system) {
	if (privileges == null) {
	    return null;
	}

	List<CompareProp2> props = new ArrayList<CompareProp2>();

	props.add(new IntCompareProp("[COUNT]", privileges.size()));

	List<CompareProp2> priProps = new ArrayList<CompareProp2>();

	for (DMPrivilege privilege : privileges) {
	    priProps.add(new ObjectCompareProp(privilege.getPrivilege(),
		    getPrivilegeCompareProp(pluginId, source, item, privilege, compareStrategies, dialectAdapter, system)));
	}
	props.add(new ObjectCompareProp("Privileges", priProps.toArray(new CompareProp2[0])));
	return props.toArray(new CompareProp2[0]);
    }

    /**
     * Every privilege compares its grantable flag. Object privileges, where system is false, also
     * compare schema, object and column names under the name-case strategy.
     */
    private static CompareProp2[] getPrivilegeCompareProp(int pluginId, boolean source, BaseItem item,
	    DMPrivilege privilege, Set<Strategy> compareStrategies, DialectAdapter dialectAdapter, boolean system) {
	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	prop = new BoolCompareProp("Grantable", privilege.isGrantable());
	props.add(prop);

	if (!system) {
	    prop = new StringCompareProp("Schema Name", privilege.getSchemaName(), isNameIgnoreCase(compareStrategies),
		    false);
	    props.add(prop);

	    prop = new StringCompareProp("Object Name", privilege.getObjectName(), isNameIgnoreCase(compareStrategies),
		    false);
	    props.add(prop);

	    prop = new StringCompareProp("Column Name", privilege.getColumnName(), isNameIgnoreCase(compareStrategies),
		    false);
	    props.add(prop);
	}
	return props.toArray(new CompareProp2[0]);
    }

    /**
     * Each numeric limit maps -1 to 0 before comparison, so a profile storing -1 and one storing 0
     * for CPU_PER_CALL carry the same value. SESS_PER_USER is the only limit taken without this
     * mapping. The password time limits become strings compared ignoring case; a life time of -1
     * becomes "0" and 30 becomes "30".
     */
    public static CompareProp2[] getProfileCompareProps(int pluginId, boolean source, BaseItem item, Profile profile,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	List<CompareProp2> compareProps = new ArrayList<CompareProp2>();

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_SESS_PER_USER)) {
	    compareProps.add(new IntCompareProp("SESS_PER_USER", profile.getSessionPerUser()));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_CONN_IDLE_TIME)) {
	    compareProps.add(new IntCompareProp("CONN_IDLE_TIME",
		    profile.getConnectIdleTime() == -1 ? 0 : profile.getConnectIdleTime()));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_CONNECT_TIME)) {
	    compareProps.add(new IntCompareProp("CONNECT_TIME",
		    profile.getConnectTime() == -1 ? 0 : profile.getConnectTime()));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_CPU_PER_CALL)) {
	    compareProps.add(new IntCompareProp("CPU_PER_CALL",
		    profile.getCpuPerCall() == -1 ? 0 : profile.getCpuPerCall()));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_CPU_PER_SESSION)) {
	    compareProps.add(new IntCompareProp("CPU_PER_SESSION",
		    profile.getCpuPerSession() == -1 ? 0 : profile.getCpuPerSession()));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_MEM_SPACE)) {
	    // MEM_SPACE uses a long prop, and the 0L literal keeps the conditional long-typed.
	    compareProps.add(new LongCompareProp("MEM_SPACE",
		    profile.getMemSpace() == -1 ? 0L : profile.getMemSpace()));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_READ_PER_CALL)) {
	    compareProps.add(new IntCompareProp("READ_PER_CALL",
		    profile.getReadPerCall() == -1 ? 0 : profile.getReadPerCall()));
	}

	// This gate is spelled out inline but behaves the same as needCompare.
	if (compareStrategies == null || compareStrategies.contains(Strategy.COMPARE_PROFILE_READ_PER_SESSION)) {
	    compareProps.add(new IntCompareProp("READ_PER_SESSION",
		    profile.getReadPerSession() == -1 ? 0 : profile.getReadPerSession()));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_FAILED_NUM)) {
	    compareProps.add(new IntCompareProp("FAILED_NUM",
		    profile.getFailedLoginAttemps() == -1 ? 0 : profile.getFailedLoginAttemps()));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_LIFE_TIME)) {
	    compareProps.add(new StringCompareProp("LIFE_TIME",
		    profile.getPasswordLifeTime() == -1 ? "0" : String.valueOf(profile.getPasswordLifeTime()), true, false));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_REUSE_TIME)) {
	    compareProps.add(new StringCompareProp("REUSE_TIME",
		    profile.getPasswordReuseTime() == -1 ? "0" : String.valueOf(profile.getPasswordReuseTime()), true, false));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_REUSE_MAX)) {
	    compareProps.add(new IntCompareProp("REUSE_MAX",
		    profile.getPasswordReuseMax() == -1 ? 0 : profile.getPasswordReuseMax()));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_LOCK_TIME)) {
	    compareProps.add(new StringCompareProp("LOCK_TIME",
		    profile.getPasswordLockTime() == -1 ? "0" : String.valueOf(profile.getPasswordLockTime()), true, false));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_PROFILE_GRACE_TIME)) {
	    compareProps.add(new StringCompareProp("GRACE_TIME",
		    profile.getPasswordGraceTime() == -1 ? "0" : String.valueOf(profile.getPasswordGraceTime()), true, false));
	}
	return compareProps.toArray(new CompareProp2[0]);
    }

    /**
     * Compares the undo flag and a DataFiles node whose children are keyed by file path. A null
     * file list yields an empty DataFiles node rather than none.
     */
    public static CompareProp2[] getTablespaceCompareProps(int pluginId, boolean source, BaseItem item,
	    TableSpace tableSpace, Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	List<CompareProp2> compareProps = new ArrayList<CompareProp2>();

	if (needCompare(compareStrategies, Strategy.COMPARE_TABLESPACE_UNDO)) {
	    compareProps.add(new BoolCompareProp("Undo", tableSpace.isUndo()));
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TABLESPACE_DATAFILES)) {
	    List<CompareProp2> filesCompareProps = new ArrayList<CompareProp2>();
	    if (tableSpace.getDataFileList() != null) {
		for (TableSpaceFile file : tableSpace.getDataFileList()) {
		    filesCompareProps.add(new ObjectCompareProp(file.getFilePath(),
			    getTableSpaceFileCompareProps(pluginId, source, item, file, compareStrategies, dialectAdapter)));
		}
	    }
	    compareProps.add(new ObjectCompareProp("DataFiles", filesCompareProps.toArray(new CompareProp2[0])));

	}

	return compareProps.toArray(new CompareProp2[0]);
    }

    /**
     * Filename is compared ignoring case. Auto Extend is true only when the extend type equals
     * EXTEND_TYPE_ON, so every other extend type reads as false. Total, next and max sizes are
     * compared as longs without conversion.
     */
    public static CompareProp2[] getTableSpaceFileCompareProps(int pluginId, boolean source, BaseItem item,
	    TableSpaceFile tableSpaceFile, Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_TABLESPACE_DATAFILES_FILENAME)) {

	    prop = new StringCompareProp("Filename", tableSpaceFile.getFilePath(), true, false);
	    props.add(prop);

	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TABLESPACE_DATAFILES_TOTAL_SIZE)) {

	    prop = new LongCompareProp("Total Size", tableSpaceFile.getTotalSize());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TABLESPACE_DATAFILES_AUTO_EXTEND)) {

	    prop = new BoolCompareProp("Auto Extend", tableSpaceFile.getExtendType() == TableSpaceFile.EXTEND_TYPE_ON);
	    props.add(prop);

	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TABLESPACE_DATAFILES_NEXT_SIZE)) {

	    prop = new LongCompareProp("NEXT SIZE", tableSpaceFile.getNextExtSize());
	    props.add(prop);

	}

	if (needCompare(compareStrategies, Strategy.COMPARE_TABLESPACE_DATAFILES_MAX_EXTEND_SIZE)) {

	    prop = new LongCompareProp("MAX EXTEND SIZE", tableSpaceFile.getMaxExtSize());
	    props.add(prop);
	}

	return props.toArray(new CompareProp2[0]);

    }

    /**
     * Compares the schema and the name of the object the context refers to, as plain strings under
     * the name-case strategy.
     */
    public static CompareProp2[] getContextCompareProps(int pluginId, boolean source, BaseItem item, Context context,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_CONTEXT_OBJECT_SCHEMA)) {
	    prop = new StringCompareProp("Object Schema", context.getObjSchemaName(),
		    isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_CONTEXT_OBJECT)) {

	    prop = new StringCompareProp("Object", context.getObjName(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	return props.toArray(new CompareProp2[0]);

    }

    /**
     * Only the directory path is compared, under the name-case strategy, with no replace value on
     * the source side.
     */
    public static CompareProp2[] getDirectoryCompareProps(int pluginId, boolean source, BaseItem item,
	    Directory directory, Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_DIRECTORY_PATH)) {
	    prop = new StringCompareProp("Path", directory.getPath(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	return props.toArray(new CompareProp2[0]);

    }

    /**
     * The specification and the body are compared as trimmed text that ignores empties and
     * semicolons. On the source side with COMPARE_AFTER_CONVERT, each gets the adapter's
     * destination class definition as replace value: false as the last argument for the
     * specification, true for the body.
     */
    public static CompareProp2[] getDMClassCompareProps(int pluginId, boolean source, BaseItem item, DMClass dmClass,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_DMCLASS_SPECIFICATION)) {
	    StringCompareProp definition = new StringCompareProp("Definition", dmClass.getDefinition(),
		    isNameIgnoreCase(compareStrategies), true);
	    if (source && compareStrategies.contains(Strategy.COMPARE_AFTER_CONVERT)) {
		definition.setReplaceValues(new String[] { dialectAdapter.getDestClassDefinition(dmClass,
			item.getDestClass(), false) });
	    }
	    definition.setTrim(true);
	    definition.setIgnoreEmpty(true);
	    definition.setIgnoreSemi(true);
	    props.add(definition);

	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMCLASS_BODY)) {
	    prop = new StringCompareProp("Body", dmClass.getClassBodyDefinition(), isNameIgnoreCase(compareStrategies),
		    true);
	    if (source && compareStrategies.contains(Strategy.COMPARE_AFTER_CONVERT)) {
		prop.setReplaceValues(new String[] {
			dialectAdapter.getDestClassDefinition(dmClass, item.getDestClass(), true) });
	    }

	    ((StringCompareProp) prop).setTrim(true);
	    ((StringCompareProp) prop).setIgnoreEmpty(true);
	    ((StringCompareProp) prop).setIgnoreSemi(true);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMCLASS_ENCRYPT)) {
	    prop = new BoolCompareProp("Encrypt", dmClass.isEncrypt());
	    props.add(prop);

	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMCLASS_PARENT_SCHEMA)) {
	    // Encrypt Body is gated by COMPARE_DMCLASS_PARENT_SCHEMA, the same strategy as Parent
	    // Schema below, so the two props are emitted together.
	    prop = new BoolCompareProp("Encrypt Body", dmClass.isEncryptBody());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMCLASS_PARENT_SCHEMA)) {
	    prop = new StringCompareProp("Parent Schema", dmClass.getParentSchemaName(),
		    isNameIgnoreCase(compareStrategies), false);
	    // The source parent schema is replaced by the item's destination schema; Parent itself
	    // carries no replace value.
	    if (source) {
		prop.setReplaceValues(new String[] { item.getDestSchema() });
	    }
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMCLASS_PARENT)) {
	    prop = new StringCompareProp("Parent", dmClass.getParentName(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMCLASS_UNDER_PARENT)) {
	    prop = new BoolCompareProp("Under Parent", dmClass.isUnderParent());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMCLASS_NOT_FINAL)) {
	    prop = new BoolCompareProp("Not Final", dmClass.isNotFinal());
	    props.add(prop);
	}
	if (needCompare(compareStrategies, Strategy.COMPARE_DMCLASS_NOT_INSTANTIABLE)) {
	    prop = new BoolCompareProp("Not Instantiable", dmClass.isNotInstantiable());
	    props.add(prop);
	}

	return props.toArray(new CompareProp2[0]);
    }

    /**
     * Both parts try SQLUtil.getObjectBody first and fall back to the full text when it yields
     * nothing. The trim on the chosen string needs that fallback text to be non-null. On the
     * source side with COMPARE_AFTER_CONVERT, the replace value is the adapter's destination
     * package definition, taken as returned without the body extraction: false for the
     * specification, true for the body.
     */
    public static CompareProp2[] getDMPackageCompareProps(int pluginId, boolean source, BaseItem item, DMPackage pkg,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_DMPACKAGE_SPECIFICATION)) {
	    String defStr = SQLUtil.getObjectBody(pkg.getDefinition(), false);
	    if (StringUtil.isEmpty(defStr)) {
		defStr = pkg.getDefinition();
	    }

	    StringCompareProp definition = new StringCompareProp("Definition", defStr.trim(),
		    isNameIgnoreCase(compareStrategies), true);
	    if (source && compareStrategies.contains(Strategy.COMPARE_AFTER_CONVERT)) {
		definition.setReplaceValues(new String[] {
			dialectAdapter.getDestPackageDefinition(pkg, item.getDestPackage(), false, null) });
	    }
	    definition.setTrim(true);
	    definition.setIgnoreEmpty(true);
	    definition.setIgnoreSemi(true);
	    props.add(definition);

	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMPACKAGE_BODY)) {
	    String bodyStr = SQLUtil.getObjectBody(pkg.getPackageBodyDefinition(), false);
	    if (StringUtil.isEmpty(bodyStr)) {
		bodyStr = pkg.getPackageBodyDefinition();
	    }
	    prop = new StringCompareProp("Body", bodyStr.trim(), isNameIgnoreCase(compareStrategies), true);
	    if (source && compareStrategies.contains(Strategy.COMPARE_AFTER_CONVERT)) {
		prop.setReplaceValues(
			new String[] { dialectAdapter.getDestPackageDefinition(pkg, item.getDestPackage(), true, null) });
	    }

	    ((StringCompareProp) prop).setTrim(true);
	    ((StringCompareProp) prop).setIgnoreEmpty(true);
	    ((StringCompareProp) prop).setIgnoreSemi(true);
	    props.add(prop);
	}

	return props.toArray(new CompareProp2[0]);
    }

    /**
     * Mirrors the package builder for the specification and body, then adds encryption, parent and
     * inheritance flags. Parent Schema here always ignores case, whereas the class builder follows
     * the strategy. The source side's parent schema is replaced by the item's destination schema.
     */
    public static CompareProp2[] getDMTypeCompareProps(int pluginId, boolean source, BaseItem item, DMType dmType,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_DMTYPE_SPECIFICATION)) {
	    String defStr = SQLUtil.getObjectBody(dmType.getDefinition(), false);
	    if (StringUtil.isEmpty(defStr)) {
		defStr = dmType.getDefinition();
	    }
	    StringCompareProp definition = new StringCompareProp("Definition", defStr.trim(),
		    isNameIgnoreCase(compareStrategies), true);
	    if (source && compareStrategies.contains(Strategy.COMPARE_AFTER_CONVERT)) {
		definition.setReplaceValues(new String[] {
			dialectAdapter.getDestTypeDefinition(dmType, item.getDestType(), false) });
	    }
	    definition.setTrim(true);
	    definition.setIgnoreEmpty(true);
	    definition.setIgnoreSemi(true);
	    props.add(definition);

	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMTYPE_BODY)) {
	    String bodyStr = SQLUtil.getObjectBody(dmType.getTypeBodyDefinition(), false);
	    if (StringUtil.isEmpty(bodyStr)) {
		bodyStr = dmType.getTypeBodyDefinition();
	    }

	    prop = new StringCompareProp("Body", bodyStr.trim(), isNameIgnoreCase(compareStrategies), true);
	    if (source && compareStrategies.contains(Strategy.COMPARE_AFTER_CONVERT)) {
		prop.setReplaceValues(
			new String[] { dialectAdapter.getDestTypeDefinition(dmType, item.getDestType(), true) });
	    }

	    ((StringCompareProp) prop).setTrim(true);
	    ((StringCompareProp) prop).setIgnoreEmpty(true);
	    ((StringCompareProp) prop).setIgnoreSemi(true);
	    props.add(prop);

	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMTYPE_ENCRYPT)) {
	    prop = new BoolCompareProp("Encrypt", dmType.isEncrypt());
	    props.add(prop);

	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMTYPE_PARENT_SCHEMA)) {
	    // Encrypt Body shares the COMPARE_DMTYPE_PARENT_SCHEMA gate with Parent Schema, so both
	    // appear or neither does.
	    prop = new BoolCompareProp("Encrypt Body", dmType.isEncryptBody());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMTYPE_PARENT_SCHEMA)) {
	    prop = new StringCompareProp("Parent Schema", dmType.getParentSchemaName(), true, false);
	    if (source) {
		prop.setReplaceValues(new String[] { item.getDestSchema() });
	    }
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMTYPE_PARENT)) {
	    prop = new StringCompareProp("Parent", dmType.getParentName(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMTYPE_UNDER_PARENT)) {
	    prop = new BoolCompareProp("Under Parent", dmType.isUnderParent());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_DMTYPE_NOT_FINAL)) {
	    prop = new BoolCompareProp("Not Final", dmType.isNotFinal());
	    props.add(prop);
	}
	if (needCompare(compareStrategies, Strategy.COMPARE_DMTYPE_NOT_INSTANTIABLE)) {
	    prop = new BoolCompareProp("Not Instantiable", dmType.isNotInstantiable());
	    props.add(prop);
	}

	return props.toArray(new CompareProp2[0]);
    }

    /**
     * Every string aspect of a job is compared ignoring case, regardless of the name strategy.
     * None carries a replace value, so source values are compared unconverted. Mails and arguments
     * become nested nodes with positional labels.
     */
    public static CompareProp2[] getJobCompareProps(int pluginId, boolean source, BaseItem item, Job job,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_WHAT)) {
	    prop = new StringCompareProp("What", job.getWhat(), true, false);
	    props.add(prop);
	}
	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_NEXTDATE)) {
	    prop = new StringCompareProp("NextDate", job.getNextDate(), true, false);
	    props.add(prop);
	}
	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_INTERVAL)) {
	    prop = new StringCompareProp("Interval", job.getInterval(), true, false);
	    props.add(prop);
	}
	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_TYPE)) {
	    prop = new StringCompareProp("JobType", job.getJobType(), true, false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_ACTION)) {
	    prop = new StringCompareProp("JobAction", job.getJobAction(), true, false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_NUMBER_OF_ARGUMENTS)) {
	    prop = new IntCompareProp("NumberOfArguments", job.getNumberOfArguments());
	    props.add(prop);
	}
	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_STARTDATE)) {
	    prop = new StringCompareProp("StartDate", job.getStartDate(), true, false);
	    props.add(prop);
	}
	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_REPEAT_INTERVAL)) {
	    prop = new StringCompareProp("RepeatInterval", job.getRepeatInterval(), true, false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_ENDDATE)) {
	    prop = new StringCompareProp("EndDate", job.getEndDate(), true, false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_CLASS)) {
	    prop = new StringCompareProp("JobClass", job.getJobClass(), true, false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_ENABLED)) {
	    prop = new BoolCompareProp("Enabled", job.getEnabled());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_AUTODROP)) {
	    prop = new BoolCompareProp("AutoDrop", job.getAutoDrop());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_CREDENTIAL_NAME)) {
	    prop = new StringCompareProp("CredentialName", job.getCredentialName(), true, false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_DESTINATION_NAME)) {
	    prop = new StringCompareProp("DestinationName", job.getDestinationName(), true, false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_STYLE)) {
	    prop = new StringCompareProp("JobStyle", job.getJobStyle(), true, false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_STYLE)) {
	    prop = new StringCompareProp("JobStyle", job.getJobStyle(), true, false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_STYLE)) {
	    prop = new StringCompareProp("JobStyle", job.getJobStyle(), true, false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_PROGRAM_NAME)) {
	    prop = new StringCompareProp("ProgramName", job.getProgramName(), true, false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_SCHEDULE_NAME)) {
	    prop = new StringCompareProp("ScheduleName", job.getScheduleName(), true, false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_MAILS)) {
	    // A null mail list gives a Mails node with null children, because getJobMailsCompareProps
	    // returns null for it.
	    prop = new ObjectCompareProp("Mails",
		    getJobMailsCompareProps(pluginId, source, item, job.getJobMails(), compareStrategies, dialectAdapter));
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_JOB_ARGUMENTS)) {
	    prop = new ObjectCompareProp("Arguments",
		    getArgumentCompareProps(pluginId, source, item, job.getJobArguments(), compareStrategies, dialectAdapter, true));
	    props.add(prop);
	}

	return props.toArray(new CompareProp2[0]);

    }

    /**
     * Compares the column list and subquery as strings, the build, query and refresh options as
     * ints, and the refresh and expression switches as booleans. Only the subquery is trimmed with
     * empties and semicolons ignored. Only Build carries a display value, taken from
     * getBuildOptStr.
     */
    public static CompareProp2[] getMviewCompareProps(int pluginId, boolean source, BaseItem item, MView mview,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_COLUMN)) {
	    prop = new StringCompareProp("Column", mview.getColumn(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_SUBQUERY)) {
	    prop = new StringCompareProp("Subquery", mview.getSubquery(), isNameIgnoreCase(compareStrategies), true);
	    ((StringCompareProp) prop).setTrim(true);
	    ((StringCompareProp) prop).setIgnoreEmpty(true);
	    ((StringCompareProp) prop).setIgnoreSemi(true);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_BUILD)) {
	    prop = new IntCompareProp("Build", mview.getBuildOpt());
	    prop.setDisplayValue(mview.getBuildOptStr());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_QUERY)) {
	    prop = new IntCompareProp("Query", mview.getQueryOpt());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_REFRESH)) {
	    prop = new IntCompareProp("Refresh", mview.getRefreshOpt());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_REFRESH_DEMAND)) {
	    prop = new BoolCompareProp("RefreshDemand", mview.isRefreshDemand());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_REFRESH_COMMIT)) {
	    prop = new BoolCompareProp("RefreshCommit", mview.isRefreshCommit());
	    props.add(prop);
	}

	// These two gates are spelled out inline but act the same as needCompare.
	if (compareStrategies == null || compareStrategies.contains(Strategy.COMPARE_MVIEW_REFRESH_WITH_PRIMARY_KEY)) {
	    prop = new BoolCompareProp("RefreshWithPrimarykey", mview.isRefreshWithPrimarykey());
	    props.add(prop);
	}
	if (compareStrategies == null || compareStrategies.contains(Strategy.COMPARE_MVIEW_REFRESH_WITH_ROWID)) {
	    prop = new BoolCompareProp("RefreshWithRowid", mview.isRefreshWithRowid());
	    props.add(prop);
	}
	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_REFRESH_FAST)) {
	    prop = new BoolCompareProp("RefreshFast", mview.isRefreshFast());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_REFRESH_COMPLETE)) {
	    prop = new BoolCompareProp("RefreshComplete", mview.isRefreshComplete());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_REFRESH_FORCE)) {
	    prop = new BoolCompareProp("RefreshForce", mview.isRefreshForce());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_SEXP)) {
	    prop = new StringCompareProp("Sexp", mview.getSexp(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_NEXP)) {
	    prop = new StringCompareProp("Nexp", mview.getNexp(), isNameIgnoreCase(compareStrategies), false);
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_CAN_SEXP)) {
	    prop = new BoolCompareProp("CanSexp", mview.isCanSexp());
	    props.add(prop);
	}

	if (needCompare(compareStrategies, Strategy.COMPARE_MVIEW_CAN_NEXP)) {
	    prop = new BoolCompareProp("CanNexp", mview.isCanNexp());
	    props.add(prop);
	}

	return props.toArray(new CompareProp2[0]);

    }

    /**
     * Each mail becomes a node labelled by position (mail0, mail1 and so on) with its ignore-name
     * flag set. Six string fields are compared, and only Body is built with the last constructor
     * flag true, like the other body and definition texts in this class. A null list gives null.
     */
    private static CompareProp2[] getJobMailsCompareProps(int pluginId, boolean source, BaseItem item,
	    List<JobMail> mails, Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	if (mails == null) {
	    return null;
	}

	List<CompareProp2> list = new ArrayList<CompareProp2>();

	int i = 0;

	for (JobMail mail : mails) {
	    CompareProp2[] props = {
		    new StringCompareProp("Recipient", mail.getRecipient(), isNameIgnoreCase(compareStrategies), false),
		    new StringCompareProp("Sender", mail.getSender(), isNameIgnoreCase(compareStrategies), false),
		    new StringCompareProp("Subject", mail.getSubject(), isNameIgnoreCase(compareStrategies), false),
		    new StringCompareProp("Body", mail.getBody(), isNameIgnoreCase(compareStrategies), true),
		    new StringCompareProp("Event", mail.getEvent(), isNameIgnoreCase(compareStrategies), false),
		    new StringCompareProp("FilterCondition", mail.getFilterCondition(),
			    isNameIgnoreCase(compareStrategies), false) };
	    CompareProp2 prop = new ObjectCompareProp("mail" + (i++), props);
	    prop.setIgnoreName(true);
	    list.add(prop);
	}
	return list.toArray(new CompareProp2[0]);
    }

    /**
     * Each argument becomes a node labelled Arg0, Arg1 and so on, with ignore-name set. It
     * compares position, name, type, value and the out flag; name, type and value follow the
     * name-case strategy. A null list gives null.
     */
    private static CompareProp2[] getArgumentCompareProps(int pluginId, boolean source, BaseItem item,
	    List<Argument> args, Set<Strategy> compareStrategies, DialectAdapter dialectAdapter, boolean isJob) {
	if (args == null) {
	    return null;
	}

	List<CompareProp2> list = new ArrayList<CompareProp2>();

	int i = 0;

	for (Argument arg : args) {
	    CompareProp2[] props = {
		    new IntCompareProp("Position", arg.getArgumentPosition()),
		    new StringCompareProp("Name", arg.getArgumentName(), isNameIgnoreCase(compareStrategies), false),
		    new StringCompareProp("Type", arg.getArgumentType(), isNameIgnoreCase(compareStrategies), false),
		    new StringCompareProp("Value", arg.getValue(), isNameIgnoreCase(compareStrategies), false),
		    new BoolCompareProp("OutArgument", arg.getOutArgument()) };

	    CompareProp2 prop = new ObjectCompareProp("Arg" + (i++), props);
	    prop.setIgnoreName(true);
	    list.add(prop);
	}
	return list.toArray(new CompareProp2[0]);
    }

    /**
     * An optional [COUNT] prop comes first, 0 for a null array, followed by one node per column
     * keyed by column name. The strategy set is read directly here, so it must be non-null.
     */
    private static CompareProp2[] getColumnsCompareProps(int pluginId, boolean source, BaseItem item, Column[] columns,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	if (compareStrategies.contains(Strategy.COMPARE_COLUMN_COUNT)) {
	    prop = new IntCompareProp("[COUNT]", columns == null ? 0 : columns.length);
	    props.add(prop);
	}

	if (columns != null) {
	    for (Column column : columns) {
		prop = new ObjectCompareProp(column.getColumnName(),
			getColumnCompareProps(pluginId, source, item, column, compareStrategies, dialectAdapter));
		props.add(prop);

	    }
	}

	return props.toArray(new CompareProp2[0]);
    }

    /**
     * Decides from the JDBC type code whether a column has a precision to compare, then rules out
     * type names that share those codes but carry no length. For example, a Types.VARCHAR column
     * named varchar returns true, but one whose type name is text returns false. Outside the
     * listed codes, a name containing interval returns true, as does lvarchar under an Informix
     * dialect or bit under an Oscar dialect.
     */
    private static boolean hasPrecision(Dialect dialect, Column column) {
	if (column.getColumnType() == Types.CHAR || column.getColumnType() == Types.BINARY || column.getColumnType() == Types.DECIMAL
		|| column.getColumnType() == Types.DOUBLE || column.getColumnType() == Types.FLOAT || column.getColumnType() == Types.NCHAR
		|| column.getColumnType() == Types.NUMERIC || column.getColumnType() == Types.NVARCHAR || column.getColumnType() == Types.VARBINARY
		|| column.getColumnType() == Types.VARCHAR || column.getColumnType() == Types.ROWID) {
	    if ("bfile".equalsIgnoreCase(column.getColumnTypeName())) {
		return false;
	    }

	    // Geometry types are checked through the dialect only when one is available; with a null
	    // dialect this exclusion is skipped.
	    if (dialect != null && dialect.isGeoType(column.getColumnTypeName())) {
		return false;
	    }

	    if ("tinytext".equalsIgnoreCase(column.getColumnTypeName())) {
		return false;
	    }

	    if ("tinyblob".equalsIgnoreCase(column.getColumnTypeName())) {
		return false;
	    }

	    if ("bytea".equalsIgnoreCase(column.getColumnTypeName())) {
		return false;
	    }
	    if ("text".equalsIgnoreCase(column.getColumnTypeName())) {
		return false;
	    }

	    if ("xmltype".equalsIgnoreCase(column.getColumnTypeName())) {
		return false;
	    }

	    return true;
	}

	// Matching is by substring, so INTERVAL DAY TO SECOND and INTERVAL YEAR TO MONTH both count.
	// INTERVALYM also contains the substring interval, so the substring test already covers it.
	if (column.getColumnTypeName() != null && (column.getColumnTypeName().toLowerCase().indexOf("interval") != -1
		|| "INTERVALYM".equalsIgnoreCase(column.getColumnTypeName()))) {
	    return true;
	}
	if (dialect != null && dialect instanceof InformixDialect
		&& "lvarchar".equalsIgnoreCase(column.getColumnTypeName())) {
	    return true;
	}
	if (dialect != null && dialect instanceof OscarDialect
		&& "bit".equalsIgnoreCase(column.getColumnTypeName())) {
	    return true;
	}

	return false;
    }

    /**
     * Returns true for date, time, timestamp and exact numeric codes, for interval names that
     * mention seconds, and for names containing timestamp or datetime. For example, INTERVAL DAY
     * TO SECOND has both substrings and returns true, while INTERVAL YEAR TO MONTH lacks second
     * and, unless its code is listed, returns false. INTERVALDS needs its own test because it has
     * no second substring.
     */
    private static boolean hasScale(Dialect dialect, Column column) {
	if (column.getColumnType() == Types.DATE || column.getColumnType() == Types.DECIMAL || column.getColumnType() == Types.NUMERIC
		|| column.getColumnType() == Types.TIME || column.getColumnType() == Types.TIME_WITH_TIMEZONE || column.getColumnType() == Types.TIMESTAMP
		|| column.getColumnType() == Types.TIMESTAMP_WITH_TIMEZONE) {
	    return true;
	}
	if (column.getColumnTypeName() != null
		&& (column.getColumnTypeName().toLowerCase().indexOf("interval") != -1
			&& column.getColumnTypeName().toLowerCase().indexOf("second") != -1
			|| "INTERVALDS".equalsIgnoreCase(column.getColumnTypeName()))) {
	    return true;
	}
	if (column.getColumnTypeName() != null
		&& (column.getColumnTypeName().toLowerCase().indexOf("timestamp") != -1
			|| column.getColumnTypeName().toLowerCase().indexOf("datetime") != -1
			|| "TIME WITH TIME ZONE".equalsIgnoreCase(column.getColumnTypeName()))) {
	    return true;
	}
	return false;

    }

    /**
     * Name is always emitted, even for a null column, so a missing column still produces a node
     * with a null name. Every other prop needs both a column and its strategy. The strategy set is
     * read directly, so it must be non-null. The dialect comes from the side being built and is
     * used only by hasPrecision.
     */
    private static CompareProp2[] getColumnCompareProps(int pluginId, boolean source, BaseItem item, Column column,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	List<CompareProp2> props = new ArrayList<CompareProp2>();

	CompareProp2 prop = null;

	String columnName = column == null ? null : column.getColumnName();
	prop = new StringCompareProp("Name", columnName, isNameIgnoreCase(compareStrategies), false);
	props.add(prop);

	Dialect dialect = dialectAdapter == null ? null : (source ? dialectAdapter.getSourceDialect() : dialectAdapter.getDestDialect());

	if (column != null && compareStrategies.contains(Strategy.COMPARE_COLUMN_TYPE_COMPATIBILITY)) {
	    // Type compares the JDBC type code as a string, ignoring case and double quotes, while the
	    // replace list offers type names. On the source side with type mapping, both the adapter's
	    // destination type name and the column's own type name are offered; otherwise only the
	    // column's own name is.
	    prop = new StringCompareProp("Type", String.valueOf(column.getColumnType()), true, false);
	    ((StringCompareProp) prop).setIgnoreDoubleQuote(true);
	    if (source && compareStrategies.contains(Strategy.COMPARE_COLUMN_TYPE_BY_MAPPING) && dialectAdapter != null) {
		prop.setReplaceValues(new String[] {
			dialectAdapter.getDestTypeName(column.getColumnType(), column.getColumnTypeName(),
				column.getPrecision(), column.getScale(), false),
			column.getColumnTypeName() });
	    } else {
		prop.setReplaceValues(new String[] { column.getColumnTypeName() });
	    }

	    // The name checks that follow each overwrite the replace list with one fixed name, and
	    // they need getColumnTypeName to be non-null. For example, a source column typed
	    // sys.anydata loses any mapped name and offers only ANYDATA.
	    if (column.getColumnTypeName().equalsIgnoreCase("datetime with time zone")) {
		prop.setReplaceValues(new String[] { "TIMESTAMP WITH TIME ZONE" });
	    }

	    if (column.getColumnTypeName().equalsIgnoreCase("sys.anydata")){
		prop.setReplaceValues(new String[]{"ANYDATA"});
	    }
	    
	    if(column.getColumnTypeName().equalsIgnoreCase("sys.anydataset")){
		prop.setReplaceValues(new String[]{"ANYDATASET"});
	    }
	    // A column whose type name is text and whose scale is 8 offers XMLTYPE as its only replace
	    // value.
	    if(column.getColumnTypeName().equalsIgnoreCase("text") && 8 == column.getScale()){
	    	prop.setReplaceValues(new String[]{"XMLTYPE"});
	    }
	    // Whatever replace list is set, the display always shows the column's own type name.
	    prop.setDisplayValue(column.getColumnTypeName());

	    props.add(prop);
	}

	if (column != null && compareStrategies.contains(Strategy.COMPARE_COLUMN_DEFAULT)) {

	    prop = new StringCompareProp("Default", column.getDefaultValue(), true, false);

	    // On the source side, the adapter's default value for this column is the replace value;
	    // the same column is passed in both column positions.
	    if (source && dialectAdapter != null) {
		prop.setReplaceValues(new String[] {
			dialectAdapter.getDefaultValue(item, column, column, column.getDefaultValue()) });
	    }

	    props.add(prop);
	}

	if (column != null && compareStrategies.contains(Strategy.COMPARE_COLUMN_PRECISION_SCALE)) {
	    if (hasPrecision(dialect, column)) {
		prop = new IntCompareProp("Precision", column.getPrecision());
		// Precision gets a replace value only on the source side, with an adapter, outside the
		// PostgreSQL DM7 plugin, and only for type names starting with interval. All other
		// precisions are compared raw.
		if (source && dialectAdapter != null && pluginId != PluginId.POSTGRESQL_DM7) {
		    if (column.getColumnTypeName().toLowerCase().startsWith("interval")) {
			prop.setReplaceValues(
				new Integer[] { dialectAdapter.getDestPrecision(item, column, column) });
		    }
		}
		props.add(prop);
	    }

	    if (hasScale(dialect, column)) {
		prop = new IntCompareProp("Scale", column.getScale());
		// On the source side, Scale always gets the adapter's destination scale as replace value,
		// with the same column passed twice.
		if (source && dialectAdapter != null) {
		    prop.setReplaceValues(new Integer[] { dialectAdapter.getDestScale(column, column) });
		}
		props.add(prop);

	    }
	}

	if (column != null && compareStrategies.contains(Strategy.COMPARE_COLUMN_NULLABLE)) {
	    prop = new BoolCompareProp("Nullable", column.isNullable());
	    props.add(prop);
	}

	// The identity strategy emits both the identity flag and the increment, and the increment
	// appears even for columns that are not identity columns.
	if (column != null && compareStrategies.contains(Strategy.COMPARE_COLUMN_IDENTITY)) {
	    prop = new BoolCompareProp("Identity", column.isIdentity());
	    props.add(prop);

	    prop = new LongCompareProp("Identity Increment", column.getIncrement());
	    props.add(prop);

	}

	return props.toArray(new CompareProp2[0]);
    }

    /**
     * Returns null for a null array; otherwise it builds one node per index, keyed by index name.
     */
    private static CompareProp2[] getIndexsCompareProps(int pluginId, boolean source, BaseItem item, Index[] indexs,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	if (indexs == null) {
	    return null;
	}
	List<CompareProp2> list = new ArrayList<CompareProp2>();
	for (Index ind : indexs) {
	    CompareProp2 prop = new ObjectCompareProp(ind.getIndexName(),
		    getIndexCompareProps(pluginId, source, item, ind, compareStrategies, dialectAdapter));
	    list.add(prop);
	}
	return list.toArray(new CompareProp2[0]);
    }

    /**
     * The last element is a Columns node when a column list exists, otherwise an Expression string
     * for function-based indexes, otherwise null. Global is true only when the index is global and
     * this side's table is partitioned, judged by getIsPart or a non-empty partition. So a global
     * index on an unpartitioned table, or one with no item, reads false. Visible defaults to true
     * when unset.
     */
    private static CompareProp2[] getIndexCompareProps(int pluginId, boolean source, BaseItem item, Index index,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {

	CompareProp2 colProp = null;
	if (index.getIndexColumns() != null) {
	    CompareProp2[] colsProp = new CompareProp2[index.getIndexColumns().length];
	    // Each index column node is keyed by column name and compares the name and the descending
	    // flag.
	    for (int i = 0; i < colsProp.length; i++) {
		Column col = index.getIndexColumns()[i];
		CompareProp2[] colProps = { new StringCompareProp("Name", col.getColumnName(), isNameIgnoreCase(compareStrategies), false),
			new BoolCompareProp("Desc", col.isDesc()) };
		colsProp[i] = new ObjectCompareProp(col.getColumnName(), colProps);
	    }
	    colProp = new ObjectCompareProp("Columns", colsProp);
	} else if (index.isFbi()) {
	    colProp = new StringCompareProp("Expression", index.getExpression(), true, false);
	}

	Table table = item == null ? null : (source ? item.getSourceTable() : item.getDestTable());

	return new CompareProp2[] {
		new StringCompareProp("Name", index.getIndexName(), isNameIgnoreCase(compareStrategies), false),
		new BoolCompareProp("Bitmap", index.isBitmap()),
		new BoolCompareProp("Global", table != null && ((table.getIsPart() != null && table.getIsPart()) || CStringUtil.isNotEmpty(table.getPartition())) && index.isGlobal()),
		new BoolCompareProp("Spatial", index.isSpatial()),
		new BoolCompareProp("Array", index.isArray()), new BoolCompareProp("Unique", index.isUnique()),
		new BoolCompareProp("Cluster", index.isClustered()), new BoolCompareProp("Reverse", index.isReverse()),
		new BoolCompareProp("FullText", index.isFullText()),
		new BoolCompareProp("Visible", index.getVisible() == null ? true : index.getVisible()),
		new BoolCompareProp("BitmapJoin", index.isBitmapJoin()), colProp };
    }

    /**
     * Each string is both the name and the value of its prop. Null strings are kept as null
     * values, trimming applies only to non-null strings, and a null array gives null.
     */
    private static CompareProp2[] getStringArrayCompareProps(String[] strs, boolean ignoreCase, boolean trim) {
	if (strs == null) {
	    return null;
	}
	List<CompareProp2> list = new ArrayList<CompareProp2>();
	for (String str : strs) {
	    if (trim && str != null) {
		str = str.trim();
	    }
	    list.add(new StringCompareProp(str, str, ignoreCase, false));
	}
	return list.toArray(new CompareProp2[0]);
    }

    /**
     * A primary key compares its column list, cluster flag and validity. Unknown validity is read
     * as true, so an unset flag and an explicit true carry the same value. A null key gives null.
     */
    private static CompareProp2[] getPkCompareProps(int pluginId, boolean source, BaseItem item, PrimaryKey pk,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	if (pk == null) {
	    return null;
	}
	List<CompareProp2> list = new ArrayList<CompareProp2>();
	CompareProp2 prop = new ObjectCompareProp("Column",
		getStringArrayCompareProps(pk.getColumnNames(), isNameIgnoreCase(compareStrategies), false));
	list.add(prop);

	prop = new BoolCompareProp("Cluster", pk.isClustered());
	list.add(prop);

	if (pk.getValid() != null) {
	    prop = new BoolCompareProp("Valid", pk.getValid());
	    list.add(prop);
	} else {
	    prop = new BoolCompareProp("Valid", true);
	    list.add(prop);
	}

	return list.toArray(new CompareProp2[0]);
    }

    /**
     * Each foreign key node is keyed by the key's name and compares the local columns, the
     * referenced columns and validity, with null validity read as true. A null array gives null.
     */
    private static CompareProp2[] getFksCompareProps(int pluginId, boolean source, BaseItem item, ForeignKey[] fks,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	if (fks == null) {
	    return null;
	}
	List<CompareProp2> list = new ArrayList<CompareProp2>();
	for (ForeignKey fk : fks) {
	    CompareProp2[] props = {
		    new ObjectCompareProp("Column",
			    getStringArrayCompareProps(fk.getFkColumnNames(), isNameIgnoreCase(compareStrategies), false)),
		    new ObjectCompareProp("Refrence Column",
			    getStringArrayCompareProps(fk.getPkColumnNames(), isNameIgnoreCase(compareStrategies), false)),
		    new BoolCompareProp("Valid", fk.getValid() == null ? true : fk.getValid()) };
	    CompareProp2 prop = new ObjectCompareProp(fk.getFkName(), props);
	    list.add(prop);
	}
	return list.toArray(new CompareProp2[0]);
    }

    /**
     * Each unique key node is keyed by its name, compares that name again as a string under the
     * name-case strategy, and compares its column list.
     */
    private static CompareProp2[] getUksCompareProps(int pluginId, boolean source, BaseItem item, UniqueKey[] uks,
	    Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	if (uks == null) {
	    return null;
	}
	List<CompareProp2> list = new ArrayList<CompareProp2>();
	for (UniqueKey uk : uks) {
	    CompareProp2[] props = {
		    new StringCompareProp("Name", uk.getName(), isNameIgnoreCase(compareStrategies), false),
		    new ObjectCompareProp("Column",
			    getStringArrayCompareProps(uk.getColumnNames(), isNameIgnoreCase(compareStrategies), false)) };
	    CompareProp2 prop = new ObjectCompareProp(uk.getName(), props);
	    list.add(prop);
	}
	return list.toArray(new CompareProp2[0]);
    }

    /**
     * Checks are labelled by position (Check0, Check1 and so on) with ignore-name set. On the
     * source side, the check text gets the adapter's destination check text, built against the
     * item's source table, as replace value. Empty texts are ignored, and null validity reads as
     * true.
     */
    private static CompareProp2[] getChecksCompareProps(int pluginId, boolean source, BaseItem item,
	    CheckConstraint[] checks, Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	if (checks == null) {
	    return null;
	}
	List<CompareProp2> list = new ArrayList<CompareProp2>();
	int i = 0;
	for (CheckConstraint check : checks) {

	    StringCompareProp prop = new StringCompareProp("Info", check.getCheckInfo(),
		    isNameIgnoreCase(compareStrategies), false);
	    if (source && dialectAdapter != null) {
		prop.setReplaceValues(new String[] { dialectAdapter.getDestCheckInfo(item.getSourceTable(), check) });
	    }
	    prop.setIgnoreEmpty(true);
	    CompareProp2[] props = { prop,
		    new BoolCompareProp("Valid", check.getValid() == null ? true : check.getValid()) };
	    CompareProp2 checkProp = new ObjectCompareProp("Check" + (i++), props);
	    checkProp.setIgnoreName(true);
	    list.add(checkProp);
	}
	return list.toArray(new CompareProp2[0]);
    }

    /**
     * A comment with a null column name is labelled by position (Comment0, Comment1 and so on)
     * with ignore-name set, and only such comments advance the counter. Column comments are keyed
     * by their column name. Content is always compared case-sensitively, while the column name
     * follows the name-case strategy.
     */
    private static CompareProp2[] getCommentsCompareProps(int pluginId, boolean source, BaseItem item,
	    Comment[] comments, Set<Strategy> compareStrategies, DialectAdapter dialectAdapter) {
	if (comments == null) {
	    return null;
	}
	List<CompareProp2> list = new ArrayList<CompareProp2>();
	int i = 0;
	for (Comment comment : comments) {
	    CompareProp2[] props = {
		    new StringCompareProp("Column", comment.getColumnName(), isNameIgnoreCase(compareStrategies), false),
		    new StringCompareProp("Content", comment.getContent(), false, false) };
	    CompareProp2 commentProp = null;
	    if (comment.getColumnName() == null) {
		commentProp = new ObjectCompareProp("Comment" + (i++), props);
		commentProp.setIgnoreName(true);
	    } else {
		commentProp = new ObjectCompareProp(comment.getColumnName(), props);
	    }
	    list.add(commentProp);
	}

	return list.toArray(new CompareProp2[0]);
    }
}
