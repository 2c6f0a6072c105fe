/*
 * Builds the SWT panel where per-object migration strategy options are edited, either for one
 * BaseItem of a plugin or for an explicit list of configs with no item attached. Construction
 * creates one StrategyComposite per config through createConfigComp and records it in
 * strategyCompMap under the config name. The caller then uses init to load saved values and
 * default any missing boolean options, and fill to read the widgets back, prune dependent configs
 * and store the result on the item. setComponentStatus runs after init and after every option
 * button selection. It enables or disables options that depend on other options. Several options
 * use the inner IStrategyCompositeCreator classes or separate dialogs instead of a plain button,
 * and every label gets a mnemonic suffix from generateKeyStr(escapeKeys, keyCount).
 */
package com.norrolix.dts.plugin.support.gui;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMPrivilege;
import com.norrolix.dts.core.model.IStrategyOptionConfigDialog;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PkConflictOption;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.PrivilegeConfig;
import com.norrolix.dts.core.model.PrivilegeMapping;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigGroup;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.model.StrategyOptionConfig;
import com.norrolix.dts.core.model.TransformConvertConfig;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.gui.dialog.CompressOptionsDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ConfigUserRolePrivilegeDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ConflictColumnDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DataConvertDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MViewStorageOptionsDialog;
import com.norrolix.dts.plugin.support.gui.dialog.NlsFormatConfigDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PrivilegeMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.StorageOptionsDialog;
import com.norrolix.dts.plugin.support.gui.dialog.TableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.convert.ConfigConvertRuleDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Object-level variant of StrategysComposite. Which options appear and how they depend on each
 * other is chosen by plugin id and item type.
 */
public class ObjectStrategysComposite extends StrategysComposite {

	/** 对象所属的插件 */
	private int pluginId = -1;
	/** 单个对象的信息 */
	private BaseItem item;
	/** 对象类型 */
	private int itemType = -1;

	/**
	 * Optional. It is handed to the storage, compress and conflict-column dialogs and refreshed at
	 * the end of setComponentStatus when present.
	 */
	private TableMappingDialog.MappingTableViewer mappingTableViewer;

	/** 垂直方向多控件布局时的垂直间距 */
	private static final int VERTICAL_HEIGHT = 5;

	/**
	 * External button supplied after construction. setComponentStatus recomputes whether it is
	 * enabled, and the sequence-start options fire its selection listeners.
	 */
	private Button autoGenerateButton;

	/**
	 * Groups laid out in the data area. It remains null when the panel is built from an explicit
	 * config list, and fill reads it to find the data-only configs.
	 */
	private List<StrategyConfig> dataGroups;

	/**
	 * Item-bound constructor. The plugin type comes from the pluginer, and the option set is
	 * looked up from ObjectStrategyConfigs.
	 */
	public ObjectStrategysComposite(Composite parent, IPluginer pluginer, BaseItem item,
			TableMappingDialog.MappingTableViewer mappingTableViewer) {
		this(parent, pluginer, pluginer.getPluginType(), item, null, mappingTableViewer);
	}

	/**
	 * 按给定的配置项创建界面，不关联具体对象
	 */
	public ObjectStrategysComposite(Composite parent, PluginType pluginType, List<StrategyConfig> configs) {
		// Configs-only constructor. With no pluginer, item or viewer, pluginId and itemType stay
		// -1 and the configs are laid out as flat rows.
		this(parent, null, pluginType, null, configs, null);
	}

	/**
	 * @param configs 全部的初始化配置项，如果该值不为null，就不从ObjectStrategyConfigs初始化配置项
	 */
	private ObjectStrategysComposite(Composite parent, IPluginer pluginer, PluginType pluginType, BaseItem item,
			List<StrategyConfig> configs, TableMappingDialog.MappingTableViewer mappingTableViewer) {
		// Fields are assigned after super and before createContent, because the option lookups and
		// the per-option builders read pluginId, itemType, item and mappingTableViewer.
		super(parent, pluginer, pluginType, null, null, false);
		if (pluginer != null) {
			this.pluginId = pluginer.getId();
		}
		this.item = item;
		if (item != null) {
			this.itemType = item.getItemType();
		}
		this.mappingTableViewer = mappingTableViewer;
		// These three letters are stored as the escape keys that every generateKeyStr call in this
		// class receives when building label suffixes.
		setEscapeKeys(new char[] { 'S', 'E', 'G' });
		// Must stay the last step; moving it earlier would build options with a null item,
		// pluginer and viewer.
		createContent(configs);
	}

	/**
	 * Only takes effect once setComponentStatus runs again; until then the button keeps whatever
	 * state it had.
	 */
	public void setAutoGenerateButton(Button autoGenerateButton) {
		this.autoGenerateButton = autoGenerateButton;
	}

	private void createContent(List<StrategyConfig> configs) {
		// An explicit list bypasses grouping: each config becomes a row directly on this
		// composite, and dataGroups is left untouched.
		if (configs != null) {
			for (StrategyConfig config : configs) {
				createConfigComp(this, config);
			}
			return;
		}
		// Both targets default to this composite and are only redirected when the panel is split
		// below.
		Composite objectStrategyComp = this;
		Composite dataStrategyComp = this;
		List<StrategyConfigGroup> objectGroups = ObjectStrategyConfigs.getObjectConfigGroups(pluginType, pluginId,
				itemType);
		dataGroups = ObjectStrategyConfigs.getDataConfigGroups(pluginType, pluginId, itemType);
		// 只有数据有属性需要配置时才单独划一块区域出来
		if (objectGroups.size() > 0 && dataGroups.size() > 0) {
			SplitComposite splitComposite = new SplitComposite(this, SWT.HORIZONTAL);
			// The split pane spans two columns of this composite's grid and takes all remaining
			// space.
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			splitComposite.setLayoutData(gridData);

			Composite leftComposite = new Composite(splitComposite, SWT.NONE);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
			leftComposite.setLayout(gridLayout);
			// The object side keeps its preferred width, while the data side grabs the extra
			// horizontal space.
			gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
			leftComposite.setLayoutData(gridData);
			objectStrategyComp = leftComposite;

			Composite rightComposite = new Composite(splitComposite, SWT.NONE);
			gridLayout = new GridLayout(1, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
			rightComposite.setLayout(gridLayout);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			rightComposite.setLayoutData(gridData);
			dataStrategyComp = rightComposite;

			// The divider starts halfway across.
			splitComposite.setDivideLocation(0.5);
			splitComposite.setFirstControl(leftComposite);
			splitComposite.setSecondControl(rightComposite);
		}
		for (StrategyConfigGroup group : objectGroups) {
			createGroupComp(objectStrategyComp, group);
		}
		// Each data entry is cast to StrategyConfigGroup, so the lookup is expected to return only
		// groups here.
		for (StrategyConfig group : dataGroups) {
			createGroupComp(dataStrategyComp, (StrategyConfigGroup) group);
		}
	}

	/**
	 * 描述：递归生成对象属性配置组和子界面
	 */
	private void createGroupComp(Composite parent, StrategyConfigGroup group) {
		// The group panel gets one grid column per leaf (non-group) config, so the leaves sit side
		// by side on one row. For example, [a, b, Sub[c, d]] gives two columns holding a and b,
		// followed by a sub-panel for c and d.
		StrategyConfig[] configs = group.getConfigs();
		Composite groupComp = getGroupComp(parent,
				(int) Stream.of(configs).filter(c -> !(c instanceof StrategyConfigGroup)).count());
		for (StrategyConfig config : configs) {
			if (config instanceof StrategyConfigGroup) {
				StrategyConfigGroup subGroup = (StrategyConfigGroup) config;
				// A sub-panel is sized the same way, by counting only the leaf configs of the
				// subgroup.
				Composite subComp = getSubGroupComp(groupComp,
						(int) Stream.of(subGroup.getConfigs()).filter(c -> !(c instanceof StrategyConfigGroup))
								.count());
				StrategyConfig[] subConfigs;
				// Two nesting levels are handled inline. A group found at the third level gets its
				// own sub-panel and is passed back to createGroupComp, which wraps it in a further
				// group panel.
				for (int j = 0, length = (subConfigs = subGroup.getConfigs()).length; j < length; j++) {
					StrategyConfig subConfig = subConfigs[j];
					if (subConfig instanceof StrategyConfigGroup) {
						Composite nestedComp = getSubGroupComp(subComp,
								(int) Stream.of(((StrategyConfigGroup) subConfig).getConfigs())
										.filter(c -> !(c instanceof StrategyConfigGroup)).count());
						createGroupComp(nestedComp, (StrategyConfigGroup) subConfig);
					} else {
						createConfigComp(subComp, subConfig);
					}
				}
			} else {
				createConfigComp(groupComp, config);
			}
		}
	}

	@Override
	protected String getConfigShowName(StrategyConfig config) {
		// The label is the display name from Globals for this item type, plus a mnemonic suffix.
		// String.valueOf turns a null name into the text "null".
		return new StringBuilder(String.valueOf(Globals.getObjectStrategyConfigShowName(itemType, config)))
				.append(generateKeyStr(escapeKeys, keyCount)).toString();
	}

	@Override
	protected void createConfigComp(Composite parent, StrategyConfig config) {
		// The label, and its key suffix, is computed before branching, even for the options below
		// that pass null or an empty label instead.
		String name = getConfigShowName(config);
		StrategyComposite strategyComposite = null;
		// 存储选项
		if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.storage)
				|| ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.indexStorage)) {
			IStrategyOptionConfigDialog dlg = null;
			// Materialized views use their own storage dialog, which takes no mapping viewer.
			if (itemType == ItemType.MVIEW) {
				dlg = new MViewStorageOptionsDialog(getShell(), item, pluginer,
						config.getName().equals(ObjectStrategyConfigs.storage.getName())
								? StorageOptionsDialog.TABLE_STORE_OPTION
								: StorageOptionsDialog.INDEX_STORE_OPTION);
			} else {
				dlg = new StorageOptionsDialog(getShell(), mappingTableViewer, item, pluginer,
						config.getName().equals(ObjectStrategyConfigs.storage.getName())
								? StorageOptionsDialog.TABLE_STORE_OPTION
								: StorageOptionsDialog.INDEX_STORE_OPTION);
			}
			strategyComposite = new StrategyComposite(parent, name, config,
					Messages.getMessage("dts.composite.objectStrategysComposite.button.storage"), dlg,
					8);
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.destIfExist)) {
			// Three radio choices. "None" carries a null strategy, and each label gets its own key
			// suffix.
			strategyComposite = new StrategyComposite(parent, name, config, new Pair[] {
					new Pair(new StringBuilder(String.valueOf(Messages.getMessage("dts.strategyConfig.destIfExist.none")))
							.append(generateKeyStr(escapeKeys, keyCount)).toString(), null),
					new Pair(
							new StringBuilder(String
									.valueOf(Messages.getMessage("dts.strategyConfig.destIfExist.drop_and_create")))
											.append(generateKeyStr(escapeKeys, keyCount)).toString(),
							Strategy.DROP_AND_CREATE),
					new Pair(
							new StringBuilder(String.valueOf(Messages.getMessage("dts.strategyConfig.destIfExist.skip")))
									.append(generateKeyStr(escapeKeys, keyCount)).toString(),
							Strategy.SKIP) }, 5);
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.compress)) {
			CompressOptionsDialog dlg = new CompressOptionsDialog(getShell(), mappingTableViewer, item);
			strategyComposite = new StrategyComposite(parent, name, config,
					Messages.getMessage("dts.strategyConfig.name.compress"), dlg, 8);
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.pkOption)) {
			// Shown without a name label. "Keep" maps to a null strategy, and the other two force
			// a clustered or non-clustered primary key.
			strategyComposite = new StrategyComposite(parent, null, config, new Pair[] {
					new Pair(new StringBuilder(String.valueOf(Messages.getMessage("dts.strategyConfig.pkOption.keep")))
							.append(generateKeyStr(escapeKeys, keyCount)).toString(), null),
					new Pair(
							new StringBuilder(String.valueOf(Messages
									.getMessage("dts.strategyConfig.pkOption.force_clusterd_primarykey")))
											.append(generateKeyStr(escapeKeys, keyCount)).toString(),
							Strategy.FORCE_CLUSTERD_PRIMARYKEY),
					new Pair(
							new StringBuilder(String.valueOf(
									Messages.getMessage("dts.strategyConfig.pkOption.force_noclusterd_primarykey")))
											.append(generateKeyStr(escapeKeys, keyCount)).toString(),
							Strategy.FORCE_NOCLUSTERD_PRIMARYKEY) },
					6);
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.copyDataOption)) {
			// Two choices, plain insert or delete then insert. Neither choice is null.
			strategyComposite = new StrategyComposite(parent, null, config, new Pair[] {
					new Pair(
							new StringBuilder(String
									.valueOf(Messages.getMessage("dts.strategyConfig.copyDataOption.insert")))
											.append(generateKeyStr(escapeKeys, keyCount)).toString(),
							Strategy.INSERT_ROW),
					new Pair(new StringBuilder(String
							.valueOf(Messages.getMessage("dts.strategyConfig.copyDataOption.delete_and_insert")))
									.append(generateKeyStr(escapeKeys, keyCount)).toString(),
							Strategy.DELETE_AND_INSERT_ROW) },
					5);
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.parallelIndex)
				|| ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.limitDataRow)
				|| ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.parallelExp)
				|| ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.parallelImp)) {
			// Built with no option pairs and no dialog. The parallel export and import variants
			// also stretch across the row.
			strategyComposite = new StrategyComposite(parent, name, config, null, null, 3);
			if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.parallelExp)
					|| ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.parallelImp)) {
				strategyComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			}
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.pkConflictOption)) {

			// The conflict mode and its columns are edited by DataConflictComposite.
			strategyComposite = new StrategyComposite(parent, name, config, new DataConflictComposite());

		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.dataConvert)) {
			DataConvertDialog dlg = new DataConvertDialog(getShell(), pluginer, item);
			// The item's existing data-convert config is passed into the dialog, so this branch
			// reads item directly.
			dlg.setInitStrategyConfig(item.getStrategyConfig(ObjectStrategyConfigs.dataConvert));// 带入对象已有的数据转换配置
			strategyComposite = new StrategyComposite(parent, name, config,
					new StringBuilder(String.valueOf(Messages
							.getMessage("dts.composite.objectStrategysComposite.button.config")))
									.append(generateKeyStr(escapeKeys, keyCount)).toString(),
					dlg, 7);

		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.dataBatch)) {
			strategyComposite = new StrategyComposite(parent, name, config, new DataBatchComposite(true));
			strategyComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.fldrOption)) {
			strategyComposite = new StrategyComposite(parent, name, config, new FldrOptionComposite(item));
			strategyComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.nlsFormatConfig)) {
			NlsFormatConfigDialog dlg = new NlsFormatConfigDialog(getShell());
			strategyComposite = new StrategyComposite(parent, name, config,
					new StringBuilder(String.valueOf(Messages
							.getMessage("dts.composite.objectStrategysComposite.button.config")))
									.append(generateKeyStr(escapeKeys, keyCount)).toString(),
					dlg, 7);
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.seqDestStartOption)) {
			// The sequence start choices depend on the plugin. DB2_DM7 offers start, last number
			// and next. ORACLE_DM7 and ORACLE_SQL offer last number and next. Every other plugin,
			// or no pluginer, offers start and next.
			Pair[] pairs = new Pair[] {};
			if (pluginer != null && pluginer.getId() == PluginId.DB2_DM7) {
				pairs = new Pair[] { new Pair(
						new StringBuilder(String
								.valueOf(Messages.getMessage("dts.strategyConfig.seqDestStartOption.start_with_start")))
										.append(generateKeyStr(escapeKeys, keyCount)).toString(),
						Strategy.SEQUENCE_START_WITH_START),
						new Pair(
								new StringBuilder(String.valueOf(Messages
										.getMessage("dts.strategyConfig.seqDestStartOption.start_with_last_number")))
												.append(generateKeyStr(escapeKeys, keyCount)).toString(),
								Strategy.SEQUENCE_START_WITH_LAST_NUMBER),
						new Pair(new StringBuilder(String
								.valueOf(Messages.getMessage("dts.strategyConfig.seqDestStartOption.start_with_next")))
										.append(generateKeyStr(escapeKeys, keyCount)).toString(),
								Strategy.SEQUENCE_START_WITH_NEXT) };
			} else if (pluginer != null && (pluginer.getId() == PluginId.ORACLE_DM7
					|| pluginer.getId() == PluginId.ORACLE_SQL)) {
				pairs = new Pair[] { new Pair(
						new StringBuilder(String.valueOf(Messages
								.getMessage("dts.strategyConfig.seqDestStartOption.start_with_last_number")))
										.append(generateKeyStr(escapeKeys, keyCount)).toString(),
						Strategy.SEQUENCE_START_WITH_LAST_NUMBER),
						new Pair(new StringBuilder(String
								.valueOf(Messages.getMessage("dts.strategyConfig.seqDestStartOption.start_with_next")))
										.append(generateKeyStr(escapeKeys, keyCount)).toString(),
								Strategy.SEQUENCE_START_WITH_NEXT) };
			} else {
				pairs = new Pair[] { new Pair(
						new StringBuilder(String
								.valueOf(Messages.getMessage("dts.strategyConfig.seqDestStartOption.start_with_start")))
										.append(generateKeyStr(escapeKeys, keyCount)).toString(),
						Strategy.SEQUENCE_START_WITH_START),
						new Pair(new StringBuilder(String
								.valueOf(Messages.getMessage("dts.strategyConfig.seqDestStartOption.start_with_next")))
										.append(generateKeyStr(escapeKeys, keyCount)).toString(),
								Strategy.SEQUENCE_START_WITH_NEXT) };
			}
			strategyComposite = new StrategyComposite(parent, null, config, pairs, 6);
			// Choosing a sequence start option fires the selection listeners of the auto-generate
			// button, if one was supplied.
			strategyComposite.setButtonSelectFun(e -> {
				if (autoGenerateButton != null) {
					autoGenerateButton.notifyListeners(SWT.Selection, null);
				}
			});
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.synonymConfigObjectSchema)) {//同义词迁移
			// Candidate schemas are the synonym's own object schema first, then the destination
			// schema of each SCHEMA item in the metadata, skipping duplicates. For example, object
			// schema A with schema items A and B gives [A, B].
			List<String> schemas = new ArrayList<>();
			if (item != null) {//同义词所属的模式要参与选择
				String objectSchemaName = item.getSourceSynonym().getObjectSchemaName();
				if (StringUtil.isNotEmpty(objectSchemaName)) {
					schemas.add(objectSchemaName);
				}
			}
			if (pluginer != null && pluginer.getMetaData().getConfig().getItems() != null) {
				// The loop variable shadows the item field, so inside this loop item means the
				// metadata entry.
				for (BaseItem item : pluginer.getMetaData().getItems()) {
					if (item.getItemType() != ItemType.SCHEMA || schemas.contains(item.getDestSchema())) {
						continue;
					}
					schemas.add(item.getDestSchema());
				}
			}
			// Each schema name becomes both the label and the choice. The paired value is null,
			// and no key suffix is added.
			List<Pair> schemaPairs = schemas.stream().map(sch -> new Pair(sch, null)).collect(Collectors.toList());
			strategyComposite = new StrategyComposite(parent, name, config, schemaPairs.toArray(new Pair[0]),
					4);
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.privilegeMappings)) {
			// The empty label leaves the row to the check box and button built by
			// PrivilegeMappingComposite.
			strategyComposite = new StrategyComposite(parent, "", config, new PrivilegeMappingComposite());
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.roleUserPrivilegeConfig)) {
			// USER items use their source user's privileges; any other item type uses the source
			// role's privileges.
			List<DMPrivilege> sourcePrivileges = (item != null && item.getItemType() == ItemType.USER)
					? item.getSourceUser().getDmPrivileges()
					: item.getSourceRole().getDmPrivileges();

			//添加权限配置
			List<DMPrivilege> allPrivileges = this.pluginer.getDialectAdapter().getDestDmPrivileges(item,
					sourcePrivileges, true);

			// A null privilege list from the dialect adapter is replaced by an empty list before
			// the dialog is built.
			ConfigUserRolePrivilegeDialog dlg = new ConfigUserRolePrivilegeDialog(getShell(), pluginer, item,
					(allPrivileges == null ? new ArrayList<DMPrivilege>() : allPrivileges));
			strategyComposite = new StrategyComposite(parent, name, config,
					new StringBuilder(String
							.valueOf(Messages.getMessage("dts.composite.objectStrategysComposite.button.config")))
									.append(generateKeyStr(escapeKeys, keyCount)).toString(),
					dlg, 7) {
				// The override guarantees a non-null option config: when none is stored yet, an
				// empty PrivilegeConfig is handed out.
				@Override
				protected StrategyOptionConfig getStrategyOptionConfig() {
					if (super.getStrategyOptionConfig() == null) {
						return new PrivilegeConfig();
					}
					return super.getStrategyOptionConfig();
				}
			};
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.convertRules)) {
			strategyComposite = new StrategyComposite(parent, name, config, new ConvertRulesComposite());
		} else {
			strategyComposite = new StrategyComposite(parent, name, config);
		}

		// Checking create also checks keepColumnSchema, constraint, pk, fk, uk, ck, index,
		// changeSubPartName and fldr. Unchecking it clears the same options except
		// keepColumnSchema, which keeps its state.
		if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.create)) {
			strategyComposite.setButtonSelectFun(e -> {
				boolean isCreateTable = isButtonCheck(ObjectStrategyConfigs.create);
				if (isCreateTable) {
					setButtonCheck(ObjectStrategyConfigs.keepColumnSchema, isCreateTable);
				}
				setButtonCheck(ObjectStrategyConfigs.constraint, isCreateTable);
				setButtonCheck(ObjectStrategyConfigs.pk, isCreateTable);
				setButtonCheck(ObjectStrategyConfigs.fk, isCreateTable);
				setButtonCheck(ObjectStrategyConfigs.uk, isCreateTable);
				setButtonCheck(ObjectStrategyConfigs.ck, isCreateTable);
				setButtonCheck(ObjectStrategyConfigs.index, isCreateTable);
				setButtonCheck(ObjectStrategyConfigs.changeSubPartName, isCreateTable);
				setButtonCheck(ObjectStrategyConfigs.fldr, isCreateTable);
				setComponentStatus();
			});
		} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.fk)) {
			// Checking fk also checks fkKeepSchema. Unchecking fk leaves fkKeepSchema as it is and
			// relies on the status pass to disable it.
			strategyComposite.setButtonSelectFun(e -> {
				boolean isTransformFk = isButtonCheck(ObjectStrategyConfigs.fk);
				if (isTransformFk) {
					setButtonCheck(ObjectStrategyConfigs.fkKeepSchema, isTransformFk);
				}
				setComponentStatus();
			});
		} else {
			// Every other option just recomputes the enabled states when its button is selected.
			strategyComposite.setButtonSelectFun(e -> setComponentStatus());
		}
		// Composites are keyed by config name, so a second config with the same name replaces the
		// first in the map.
		strategyCompMap.put(config.getName(), strategyComposite);

	}

	// 设置配置组件的状态
	@Override
	public void setComponentStatus() {
		// Returns early when there is no item type, which is the configs-only panel.
		if (itemType == -1) {
			return;
		}
		// This rule applies to every item type: the convert rules button follows the sqlConvert
		// check box.
		setStrategyConfigCompStatus(ObjectStrategyConfigs.convertRules,
				isButtonCheck(ObjectStrategyConfigs.sqlConvert));
		// Public synonyms only let the user pick a target schema when the original object schema
		// is not kept.
		if (itemType == ItemType.SYNONYM_PUBLIC) {
			setStrategyConfigCompStatus(ObjectStrategyConfigs.synonymConfigObjectSchema,
					!isButtonCheck(ObjectStrategyConfigs.synonymKeepObjectSchema));
			return;
		} else if (item.getItemType() == ItemType.MVIEW) {
			boolean isTranformIndex = isButtonCheck(ObjectStrategyConfigs.index);
			setStrategyConfigCompStatus(ObjectStrategyConfigs.indexStorage, isTranformIndex);
			return;
		} else if (item.getItemType() == ItemType.USER || item.getItemType() == ItemType.ROLE) {
			setStrategyConfigCompStatus(ObjectStrategyConfigs.roleUserPrivilegeConfig, true);
			return;
		} else if (itemType != ItemType.TABLE && itemType != ItemType.QUERY) {
			return;
		}
		boolean isCreateTable = isButtonCheck(ObjectStrategyConfigs.create);
		boolean sqlEdited = this.item != null && this.item.getDestTable() != null
				&& !this.item.getDestTable().isDefinitionAutoGenerated();
		boolean isQuery = itemType == ItemType.QUERY;
		// Each dependent option is enabled only when its parent is enabled and checked.
		// cascadeDrop additionally needs the DROP_AND_CREATE radio to be selected.
		setStrategyConfigCompStatus(ObjectStrategyConfigs.destIfExist, isCreateTable);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.cascadeDrop,
				isCreateTable && isRadioCheck(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE));
		setStrategyConfigCompStatus(ObjectStrategyConfigs.storage, isCreateTable);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.compress, isCreateTable && !sqlEdited && !isQuery);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.keepColumnSchema, isCreateTable && !sqlEdited && !isQuery);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.pk, !sqlEdited && !isQuery);
		// A parent's check state is read only after its own status has been set, so the chain
		// evaluates top down: constraint, then fk, then fkKeepSchema and fkWithIndex.
		boolean isTranformPK = isButtonCheck(ObjectStrategyConfigs.pk);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.pkOption, isTranformPK && !sqlEdited && !isQuery);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.constraint, !isQuery && !sqlEdited);
		boolean isTranformConstraint = isButtonCheck(ObjectStrategyConfigs.constraint);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.fk, isTranformConstraint);
		boolean isTranformFk = isButtonCheck(ObjectStrategyConfigs.fk);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.fkKeepSchema, isTranformFk);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.fkWithIndex, isTranformFk);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.uk, isTranformConstraint);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.ck, isTranformConstraint);
		// For a QUERY, pk, constraint, index, comment and privilege are disabled, while the data
		// options below still follow the data check box.
		setStrategyConfigCompStatus(ObjectStrategyConfigs.index, !sqlEdited && !isQuery);
		boolean isTranformIndex = isButtonCheck(ObjectStrategyConfigs.index);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.indexStorage, isTranformIndex);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.parallelIndex, isTranformIndex);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.onlineIndex, isTranformIndex);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.comment, !isQuery);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.privilege, !isQuery);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.changeSubPartName, isCreateTable);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.partitionAsList, isCreateTable);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.forceGlobalIndex,
				isButtonCheck(ObjectStrategyConfigs.partitionAsList));
		// Data-level options all hang on the data check box. identityInsert also needs a pluginer
		// whose destination dialect supports identity columns.
		boolean isTranformData = isButtonCheck(ObjectStrategyConfigs.data);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.dataBatch, isTranformData);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.identityInsert,
				isTranformData && pluginer != null && pluginer.getDestDialect().supportsIdentity());
		setStrategyConfigCompStatus(ObjectStrategyConfigs.displayRow, isTranformData);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.copyDataOption, isTranformData);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.dontTransformIfExist, isTranformData);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.ignoreErrorData, isTranformData);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.sourceReadUncommitted, isTranformData);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.limitDataRow, isTranformData);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.dataConvert, isTranformData);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.pkConflict, isTranformData);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.pkConflictOption,
				isButtonCheck(ObjectStrategyConfigs.pkConflict) && isTranformData);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.nlsFormatConfig, isTranformData);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.parallelExp, isTranformData);
		setStrategyConfigCompStatus(ObjectStrategyConfigs.parallelImp, isTranformData);

		setStrategyConfigCompStatus(ObjectStrategyConfigs.fldr, isTranformData);
		// fldrOption needs both the fldr check box and data transfer to be checked.
		setStrategyConfigCompStatus(ObjectStrategyConfigs.fldrOption,
				isButtonCheck(ObjectStrategyConfigs.fldr) && isTranformData);

		if (autoGenerateButton != null) {
			autoGenerateButton
					.setEnabled(!isQuery && isCreateTable && item != null
							&& ((this.item.getEditedTabPropertyMap() != null
									&& this.item.getEditedTabPropertyMap().size() > 0)
									|| (this.item.getDestTable() != null
											&& !this.item.getDestTable().isDefinitionAutoGenerated())));
		}
		// The mapping viewer is refreshed only when the item's source table reports a column list.
		if (mappingTableViewer != null && (item != null && item.getSourceTable().getColumns() != null)) {
			mappingTableViewer.refresh();
		}
	}

	/**
	 * 描述：获得属性配置组面板
	 *
	 * @param parentComposite
	 *            所在的父面板
	 * @param colNum
	 *            面板的列数
	 * @return
	 */
	protected Composite getGroupComp(Composite parentComposite, int colNum) {
		// colNum is the leaf count from createGroupComp. There is no horizontal spacing or margin;
		// rows are spaced VERTICAL_HEIGHT apart.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = colNum;
		gridLayout.verticalSpacing = VERTICAL_HEIGHT;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		Composite group = new Composite(parentComposite, SWT.NONE);
		group.setLayout(gridLayout);
		group.setLayoutData(gridData);
		return group;
	}

	/**
	 * 获得属性配置子组面板，主要有从属于某个属性配置组的子属性配置组
	 *
	 * @param parent
	 *            从属的属性配置组
	 * @param numColumns
	 *            转换成的列数
	 * @return
	 */
	public Composite getSubGroupComp(Composite parent, int numColumns) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.numColumns = numColumns;
		comp.setLayout(gridLayout);
		// A sub-panel always spans three columns of its parent and is indented, whatever column
		// count the parent has.
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gridData.horizontalIndent = GUIConstant.HORIZONTAL_INDENT;
		comp.setLayoutData(gridData);
		return comp;
	}

	@Override
	public void init(List<StrategyConfig> configs) {
		// Each composite is initialised from the saved config with the same name. When none is
		// saved, boolean options get defaults: data is true with no item or when the item has a
		// copyDataOption strategy, constraint is true with no item or when the item has fk, uk or
		// ck, and every other boolean is false.
		for (Map.Entry<String, StrategyComposite> entry : strategyCompMap.entrySet()) {
			StrategyConfig config = null;
			config = StrategyConfigs.getStrategy(configs, entry.getKey());
			// A non-boolean option with no saved config keeps the config its composite already
			// holds.
			if (config == null) { // 给新添加的配置项赋默认值
				config = entry.getValue().getStrategyConfig();
				if (config.getType() == StrategyConfig.TYPE_BOOL) {
					if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.data)) {
						config.setValue(item == null || item.getStrategy(ObjectStrategyConfigs.copyDataOption) != null);
					} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.constraint)) {
						config.setValue(item == null || item.contain(ObjectStrategyConfigs.fk)
								|| item.contain(ObjectStrategyConfigs.uk) || item.contain(ObjectStrategyConfigs.ck));
					} else {
						config.setValue(false);
					}
				}
			}
			entry.getValue().init(config);
		}
		// Status runs once after all values are loaded, so the dependencies see the final check
		// states.
		setComponentStatus();
	}

	/**
	 * 描述：按照strategyCompMap顺序填充配置属性
	 *
	 * @return
	 */
	@Override
	public List<StrategyConfig> fill() {
		// Each composite first writes its widget state into its config. The configs are then
		// collected in map iteration order and pruned.
		List<StrategyConfig> configs = new ArrayList<>();
		for (Map.Entry<String, StrategyComposite> entry : strategyCompMap.entrySet()) {
			entry.getValue().fill();
			configs.add(entry.getValue().getStrategyConfig());
		}
		// With no item, or for tables and queries, destIfExist is dropped when create is not
		// present in the collected list.
		if ((item == null || item.getItemType() == ItemType.TABLE
				|| item.getItemType() == ItemType.QUERY) && !ObjectStrategyConfigs.contain(configs, ObjectStrategyConfigs.create)) {
			//不创建表时去除目标已存在时的处理选项
			ObjectStrategyConfigs.removeStrategy(configs, ObjectStrategyConfigs.destIfExist);
		}
		if (!ObjectStrategyConfigs.contain(configs, ObjectStrategyConfigs.pk)) {
			ObjectStrategyConfigs.removeStrategy(configs, ObjectStrategyConfigs.pkOption);
		}
		if (!ObjectStrategyConfigs.contain(configs, ObjectStrategyConfigs.constraint)) {
			ObjectStrategyConfigs.removeStrategy(configs, ObjectStrategyConfigs.fk);
			ObjectStrategyConfigs.removeStrategy(configs, ObjectStrategyConfigs.uk);
			ObjectStrategyConfigs.removeStrategy(configs, ObjectStrategyConfigs.ck);
		}
		// When the data groups include the data option and data is not present in the result,
		// every config belonging to the data groups is removed.
		List<StrategyConfig> dataConfigs = StrategyConfigGroup.getAllConfigs(dataGroups);
		if (StrategyConfigs.getStrategy(dataConfigs, ObjectStrategyConfigs.data) != null
				&& !ObjectStrategyConfigs.contain(configs, ObjectStrategyConfigs.data)) {
			//移除数据配置策略
			for (StrategyConfig dataConfig : dataConfigs) {
				ObjectStrategyConfigs.removeStrategy(configs, dataConfig);
			}
		}
		// The pruned list replaces the item's strategies, and the same list is returned.
		if (item != null) {
			item.setStrategys(configs);
		}
		return configs;
	}

	/**
	 * A "use default" check box plus one push button. The button's caption switches between view
	 * and configure, and the last mapping list accepted in the dialog is kept until fill.
	 */
	class PrivilegeMappingComposite implements IStrategyCompositeCreator {
		private Button useDefaultButton;
		private Button viewMapButton;

		private String useDefaultButtonKey;

		private String viewMapButtonKey;

		private List<PrivilegeMapping> configMaps;

		@Override
		public void createContent(final Composite parent, final StrategyConfig<?> config) {
			// 增加两列放置两个按钮
			GridLayout layout = (GridLayout) parent.getLayout();
			// Two extra columns in the row's grid let both buttons sit on the same line as the
			// option.
			layout.numColumns += 2;
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.verticalSpan = 0;
			parent.setLayoutData(gd);
			// Both key suffixes are generated once and reused whenever the button caption changes,
			// so the mnemonics stay the same.
			useDefaultButtonKey = generateKeyStr(escapeKeys, keyCount);
			viewMapButtonKey = generateKeyStr(escapeKeys, keyCount);

			useDefaultButton = new Button(parent, SWT.CHECK);
			useDefaultButton.setText(
					new StringBuilder(String
							.valueOf(Messages.getMessage("dts.composite.objectStrategysComposite.button.useDefaultPrivilege")))
									.append(useDefaultButtonKey).toString());
			useDefaultButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Checked shows the "view privilege" caption, unchecked shows "configure
					// privilege". The row is laid out again because the caption width changes.
					if (useDefaultButton.getSelection()) {
						viewMapButton.setText(new StringBuilder(String.valueOf(
								Messages.getMessage("dts.composite.objectStrategysComposite.button.viewPrivilege")))
										.append(viewMapButtonKey).toString());
					} else {
						viewMapButton.setText(new StringBuilder(String.valueOf(
								Messages.getMessage("dts.composite.objectStrategysComposite.button.configPrivilege")))
										.append(viewMapButtonKey).toString());
					}
					viewMapButton.getParent().layout();
				}
			});
			// setSelection does not fire SWT selection listeners, so the initial view caption is
			// set explicitly further down to match the checked state.
			useDefaultButton.setSelection(true);
			useDefaultButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));

			viewMapButton = new Button(parent, SWT.PUSH);
			viewMapButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// ACTION_CONFIG only when the default box is enabled and unchecked; every other case
					// opens with ACTION_VIEW. A cancelled dialog keeps the previous configMaps.
					PrivilegeMappingDialog dlg = new PrivilegeMappingDialog(getShell(), item,
							pluginer.getDialectAdapter(), (useDefaultButton.isEnabled() && !useDefaultButton.getSelection()) ? PrivilegeMappingDialog.ACTION_CONFIG : PrivilegeMappingDialog.ACTION_VIEW);
					// On OK the dialog's mapping list replaces configMaps.
					if (dlg.open() == Window.OK) {
						configMaps = dlg.getConfigMapList();
					}
				}
			});
			viewMapButton.setText(new StringBuilder(
					String.valueOf(Messages.getMessage("dts.composite.objectStrategysComposite.button.viewPrivilege")))
							.append(viewMapButtonKey).toString());
			viewMapButton.setSelection(true);
			viewMapButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		}

		@Override
		public void updateControlStatus() {
			//状态由外层统一逻辑处理
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		public void init(final StrategyConfig<?> config) {
			// A null or empty saved list means the defaults are used. The listener is fired by
			// hand so the button caption matches the restored check state.
			configMaps = (List<PrivilegeMapping>) config.getValue();
			useDefaultButton.setSelection(config.getValue() == null || ((List<PrivilegeMapping>) config.getValue()).size() == 0);
			useDefaultButton.notifyListeners(SWT.Selection, null);
		}

		@Override
		public boolean check(final StrategyConfig<?> config) {
			return true;
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		public void fill(final StrategyConfig<?> config) {
			// Fill stores null when the defaults are selected or the widgets were never created.
			// Otherwise it stores configMaps, which is still the loaded list if the dialog was
			// never confirmed.
			if (useDefaultButton == null || useDefaultButton.getSelection()) {
				config.setValue(null);
			} else {
				StrategyConfig<List<PrivilegeMapping>> ruleConfig = (StrategyConfig<List<PrivilegeMapping>>) config;
				ruleConfig.setValue(configMaps);
			}
		}

		@Override
		public Control getControl() {
			// The check box serves as the row's control.
			return useDefaultButton;
		}

		@Override
		public void setCanEdit(boolean canEdit) {
			// Both buttons follow the same edit state.
			useDefaultButton.setEnabled(canEdit);
			viewMapButton.setEnabled(canEdit);
		}
	}

	/**
	 * A single push button opens the rule dialog. selectedRules stays null until rules are loaded
	 * or the dialog has been opened once.
	 */
	class ConvertRulesComposite implements IStrategyCompositeCreator {
		private List<ConvertRule> selectedRules;

		public ConvertRulesComposite() {
			super();
		}

		@Override
		public void createContent(final Composite parent, final StrategyConfig<?> config) {
			final Button button = new Button(parent, SWT.PUSH);
			button.setText(new StringBuilder(String.valueOf(Messages.getMessage("dts.strategyConfig.name.convertRules")))
					.append(generateKeyStr(escapeKeys, keyCount)).toString());
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					openConfigConvertRuleDialog(config);
				}
			});
		}

		protected void openConfigConvertRuleDialog(StrategyConfig<?> config) {
			// The dialog receives the rule list from getTransformRules(false) and the current
			// selection, which may be null, and is told whether a selection already exists.
			ConfigConvertRuleDialog dialog = new ConfigConvertRuleDialog(getShell(),
					pluginer.getSyntaxConvert().getTransformRules(false), selectedRules);
			dialog.setRuleConfigInitialized(selectedRules != null);
			// A missing selection is filled with the default rules before the dialog opens. For
			// example, opening once and cancelling still leaves the defaults, and fill then writes
			// them.
			if (selectedRules == null) {
				selectedRules = pluginer.getSyntaxConvert().getTransformRules();
			}
			if (dialog.open() == Window.OK) {
				selectedRules = dialog.getConfigConvertRules();
			}
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		public void init(final StrategyConfig<?> config) {
			// A null saved value leaves the selection unset, so the next dialog opens as not yet
			// configured.
			selectedRules = (config.getValue() == null) ? null
					: ((TransformConvertConfig) config.getValue()).getConvertRules();
		}

		@Override
		public boolean check(final StrategyConfig<?> config) {
			return true;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void fill(final StrategyConfig<?> config) {
			// A new TransformConvertConfig is always written, even when selectedRules is null.
			TransformConvertConfig transformConverConfig = new TransformConvertConfig();
			transformConverConfig.setConvertRules(selectedRules);
			((StrategyConfig) config).setValue(transformConverConfig);
		}

		@Override
		public Control getControl() {
			// No control is exposed, and the edit state and status hooks do nothing.
			return null;
		}

		@Override
		public void updateControlStatus() {
		}

		@Override
		public void setCanEdit(boolean canEdit) {
		}
	}

	/**
	 * A read-only combo where index 0 means override and index 1 means ignore, plus a button that
	 * opens a dialog to choose the conflict columns.
	 */
	class DataConflictComposite implements IStrategyCompositeCreator {

		private Combo combo;
		private String pkConflitColumn;
		private Button columnButton;

		public DataConflictComposite() {
			super();
		}

		@Override
		public void createContent(Composite parent, final StrategyConfig<?> config) {
			GridLayout layout = (GridLayout) parent.getLayout();
			// Two extra grid columns hold the combo and the column button on the option's row.
			layout.numColumns += 2;
			combo = new Combo(parent, SWT.READ_ONLY);
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
			combo.setLayoutData(gridData);
			combo.setItems(new String[] {
					Messages.getMessage("dts.dialog.txtdmtablemapping.button.overredPrimaryConflictBtn.text"),
					Messages.getMessage("dts.dialog.txtdmtablemapping.button.ignorePrimaryConflictBtn.text") });
			// Override is preselected until init restores a saved option.
			combo.select(0);
			columnButton = GUIUtil.createButton(parent, SWT.PUSH,
					new StringBuilder(
							String.valueOf(Messages.getMessage("dts.composite.objectStrategysComposite.button.customerColumn")))
									.append(generateKeyStr(escapeKeys, keyCount)).toString(),
					e -> {
						// The dialog starts from pkConflitColumn, which holds the loaded or last
						// chosen columns.
						ConflictColumnDialog dlg = new ConflictColumnDialog(getShell(), mappingTableViewer, item,
								pkConflitColumn);
						if (dlg.open() == Window.OK) {
							pkConflitColumn = dlg.getPkConflictColumn();
						}
					});
		}

		@Override
		public void setCanEdit(boolean canEdit) {
			// The combo and the column button follow the same edit state.
			combo.setEnabled(canEdit);
			columnButton.setEnabled(canEdit);
		}

		@Override
		public void updateControlStatus() {
		}

		@Override
		public void init(final StrategyConfig<?> config) {
			// A null saved option leaves the combo and the columns unchanged. Any strategy other
			// than PK_CONFLICT_IGNORE selects override.
			PkConflictOption option = (PkConflictOption) config.getValue();
			if (option != null) {
				pkConflitColumn = option.getPkConflictColumns();
				if (option.getStrategy() == Strategy.PK_CONFLICT_IGNORE) {
					combo.select(1);
				} else {
					combo.select(0);
				}
			}
		}

		@Override
		public boolean check(final StrategyConfig<?> config) {
			return true;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void fill(final StrategyConfig<?> config) {
			// An existing option object is updated in place. When there is none, a new one is
			// created and set on the config first.
			PkConflictOption option = (PkConflictOption) config.getValue();
			if (option == null) {
				option = new PkConflictOption();
				((StrategyConfig) config).setValue(option);
			}
			// Any selection other than index 1, including no selection, is saved as override.
			if (combo.getSelectionIndex() == 1) {
				option.setStrategy(Strategy.PK_CONFLICT_IGNORE);
			} else {
				option.setStrategy(Strategy.PK_CONFLICT_OVERRIDE);
			}
			option.setPkConflictColumns(pkConflitColumn);
		}

		@Override
		public Control getControl() {
			// No control is exposed for this option.
			return null;
		}
	}
}
