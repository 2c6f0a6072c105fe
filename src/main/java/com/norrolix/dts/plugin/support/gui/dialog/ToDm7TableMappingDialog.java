/*
 * Extends the table mapping dialog with two optional tabs, an MPP distribution tab and a DPC
 * partition tab, each built only when the destination session reports that mode through isMpp() or
 * isDpc(). createControls builds the widgets, init copies the mapping item's stored
 * mppDistributeOption and dpcPartitionOption strategies into them, checkDefineFields validates
 * them, and fill writes them back as new strategies. On each tab, enabled states cascade down from
 * one master checkbox through setMppComponentStatus or setDpcComponentStatus. A StackLayout swaps
 * in the page for the chosen distribution or partition type. Combo indexes are tied to type codes
 * by paired convert methods, so item order and those methods must change together.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ColumnChooseConfig;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DmPartition;
import com.norrolix.dts.core.model.MppDistribute;
import com.norrolix.dts.core.model.MppDistributeEp;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.StrategyOption;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.plugin.support.gui.wizard.SelectColumnComposite;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.Domain;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 迁移到达梦7 表映射对话框
 *
 */
public class ToDm7TableMappingDialog extends TableMappingDialog {
	/** 是否是MPP环境 */
	protected Boolean isMpp = false;
	/** MPP环境节点列表 */
	protected List<String> mppNodes;
	/** range分布表格 */
	protected DistributeTableViewer rangeDistributeTableViewer;
	/** list分布表格 */
	protected DistributeTableViewer listDistributeTableViewer;
	
	/**
	 * Holds three pages in the distribution area. The first is one shared page for the randomly,
	 * fully, hash and hash-by-PK types, holding only a red tip label. The other two are the range
	 * table page and the list table page. The type combo's selection listener picks the top
	 * control.
	 */
	private StackLayout distributeStackLayout;
	
	/** disttype控件 */
	protected Label distributeTypeLabel;
	/**
	 * Items come from strDis, and convertIndexToDisType turns the selected index into an
	 * MppDistribute type code. Indexes 0 to 5 mean randomly, fully, hash by PK, hash, range and
	 * list.
	 */
	protected Combo distributeTypeCombo;
	protected Label distributeColumnLabel;
	/**
	 * Read-only. Its text holds the chosen distribution columns as one comma string, and its data
	 * holds the same columns as a List of String, which the range and list add buttons read to
	 * size a new row. Both must be set together, as init and the column chooser do.
	 */
	protected Text distributeColumnText;
	/**
	 * Shown in red only while hash by PK is the chosen type; every other type hides it.
	 */
	protected Label distributeHashByPkTipLabel;
	protected Button distributeColumnButton;
	protected Button rangeAddButton;
	protected Button rangeRemoveButton;
	protected Button listAddButton;
	protected Button listRemoveButton;
	protected Button parallelIndexButton;
	protected Text parallelIndexText;
	/**
	 * Master switch for the MPP tab. The tab listener enables it only when the create strategy is
	 * checked. Every check, fill and status method needs it to be both enabled and selected.
	 */
	protected Button distributeOptionButton;
	/**
	 * Enabled only when the source is DataSourceType.DM7, through supportKeepDistribute. When it
	 * is enabled and selected, validation is skipped and fill stores an option with no
	 * MppDistribute payload.
	 */
	protected Button keepDistributeOptionButton;
	protected Button configDistributeOptionButton;
	
    /** 是否是达梦分区环境 */
    protected Boolean isDpc = false;
    /** 是否转换为分区表 */
    protected Button isTransToPartButton;
    /**
     * Swaps among hashPartComp, rangePartComp, listPartComp and userPartComp according to the
     * partition type, set either by the combo listener or by init.
     */
    private StackLayout partitionStackLayout;
    /** 4种分区界面 */
    private Composite hashPartComp;
    private Composite rangePartComp;
    private Composite listPartComp;
    private Composite userPartComp;
    
    /** 分区控件 */
    protected Label dpcPartitionLabel;
    /**
     * Items come from strParts; convertIndexToPartType maps indexes 0 to 3 to HASH, RANGE, LIST
     * and GROUP.
     */
    protected Combo dpcPartitionCombo;
    /** 分区字段 */
    protected SelectColumnComposite selectColComp;
    protected Button partColButton;
    
    
    /** HASH分区 */
    private StackLayout hashPartStackLayout;
    /**
     * The two pages of the hash area: a partition count with a tablespace, or a table of named
     * partitions. The count and name radios decide which one hashPartStackLayout shows.
     */
    private Composite hashPartCountComp;
    private Composite hashPartTableComp;
    /** HASH分区 */
    protected Label hashPartOptionLabel;
    /**
     * The count radio maps to hash partition type 0 in fill and init, and the name radio to type
     * 1. The count radio is preselected.
     */
    protected Button hashPartCountOptionRadio;
    protected Button hashPartNameOptionRadio;
    protected Label hashPartCountLabel;
    /**
     * The text is stored exactly as typed. An empty value only raises a warning, in both
     * validation and fill.
     */
    protected Text hashPartCountText;
    protected Label hashPartTSLabel;
    /**
     * Not editable; its text is replaced only by the result of TableSpaceChooseDialog, opened from
     * hashPartTSButton.
     */
    protected Text hashPartTSText;
    protected Button hashPartTSButton;
    /** HASH分区表格 */
    protected PartitionTableViewer hashPartitionTableViewer;
    /** Range分区表格 */
    protected PartitionTableViewer rangePartitionTableViewer;
    /** List分区表格 */
    protected PartitionTableViewer listPartitionTableViewer;
    
    /** 用户定义分区 */
    protected Label selectPartGroupLabel;
    /**
     * Created with SWT.NONE rather than READ_ONLY, so a group name can also be typed in.
     * Validation only checks that its text is non-empty.
     */
    protected Combo selectPartGroupCombo;
    
    protected Group columnCompositeGroup;
    
    /**
     * Labels for the partition type combo. Their order must match convertIndexToPartType and
     * convertPartTypeToIndex, which map indexes 0 to 3 to HASH, RANGE, LIST and GROUP.
     */
    public static final String[] strParts = { Messages.getMessage("dts.util.string_util.hash_partition"),
			Messages.getMessage("dts.util.string_util.range_partition"),
			Messages.getMessage("dts.util.string_util.list_partition"),
			Messages.getMessage("dts.util.string_util.user_define_partition") };
	
	/**
	 * 构造函数
	 */
	public ToDm7TableMappingDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Builds the base dialog first, because the MPP and DPC tabs are appended to its
	 * tansformTabFolder and read its mapping table. The added listener reacts only when the tab at
	 * index 2 is chosen, which this code treats as the MPP or DPC tab. It then re-derives each
	 * master switch's enabled state from whether the create strategy is checked, since that
	 * strategy can change on another tab while this one is hidden.
	 */
	@Override
	protected void createControls(Composite container) {
		super.createControls(container);
		createMppControl(container);
		//创建达梦分区环境控件
		createDpcControl(container);
		tansformTabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (tansformTabFolder.getSelectionIndex() == 2) {
					if (isMpp) {
					    distributeOptionButton.setEnabled(strategysComposite.isButtonCheck(ObjectStrategyConfigs.create));
						setMppComponentStatus();
					}
	                if (isDpc) {
	                    isTransToPartButton.setEnabled(strategysComposite.isButtonCheck(ObjectStrategyConfigs.create));
	                    setDpcComponentStatus();
	                }
				}
			}
		});
	}
	
	/**
	 * Returns the base type names followed by the destination's alias full names (only when
	 * aliases are enabled), its domain full names and its package names. With no destination
	 * session, the base list is returned unchanged. SessionContext is pointed at the destination
	 * session before the DAO lookups. Each lookup has its own try block, so a failure drops only
	 * that lookup's names. For example, if the domain query throws, the result still holds the
	 * base names, the alias names and the package names.
	 */
	@Override
	protected String[] getTypeNames() {
        Session session = transformer.getMetaData().getDestSession();
        if (session == null) {
            return super.getTypeNames();
        }
        List<String> dbTypeList = new ArrayList<String>();
        for (String dbType : super.getTypeNames()) {
            dbTypeList.add(dbType);
        }
        SessionContext.setCurrentSession(transformer.getMetaData().getDestSession());
        try {
            IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
            // When aliases are disabled, an empty list is used, so no alias names are added.
            List<Alias> aliasList = aliasDao.isAliasEnable() ? aliasDao.getAlias() : new ArrayList<Alias>(1);
            for (Alias alias : aliasList) {
                dbTypeList.add(alias.getFullName());
            }
        } catch (Exception e) {
            // ignore
        }
        
        try {
            IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
            List<Domain> domainList = domainDao.getDomains(null, false, false, null, false, false,
                                                            0L, 0L, null);
            for (Domain domain : domainList) {
                dbTypeList.add(domain.getFullName());
            }
        } catch (Exception e) {
            // ignore
        }
        
        try {
            IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);
            for (String className : pkgDao.getAllPackageNames(true)) {
                dbTypeList.add(className);
            }
        } catch (Exception e) {
            // ignore
        }
        
        // The order is base names, then aliases, then domains, then packages, with no removal of
        // duplicates.
        return dbTypeList.toArray(new String[0]);
    }

	/**
	 * Sets isMpp from the destination session and builds the distribution tab only in MPP mode.
	 * mppNodes is fetched before createMppDistributeArea, because the range and list distribute
	 * viewers are created with that node list. The destination service is cast to Dm7DbService, so
	 * this path needs that service type.
	 */
	protected void createMppControl(Composite container) {
		Session destSession = transformer.getMetaData().getDestSession();
		if (destSession != null) {
			isMpp = destSession.isMpp();
		}
		if (isMpp) {
			mppNodes = ((Dm7DbService) transformer.getDestService()).getMppNodes(destSession);
			Composite mppComposite = new Composite(tansformTabFolder, SWT.NONE);
			GridLayout gridLayout = new GridLayout();
			mppComposite.setLayout(gridLayout);
			mppComposite.setBackground(container.getBackground());
			createMppDistributeArea(mppComposite);
			TabItem mppTabItem = new TabItem(tansformTabFolder, SWT.NONE);
			mppTabItem.setText(Messages.getMessage("dialog.tabitem.mpp_distribute"));
			mppTabItem.setControl(mppComposite);
		}
	}
	
	/**
	 * Keeping the source distribution is offered only when the source is DataSourceType.DM7. For
	 * any other source, setMppComponentStatus leaves the keep radio disabled.
	 */
	private boolean supportKeepDistribute() {
		if (transformer.getSourceType() == DataSourceType.DM7) {
			return true;
		}
		return false;
	}

	/**
	 * Runs the base init, then restores both tabs from the mapping item's stored strategies. No
	 * MPP option means the master box is unchecked. An option of type KEEP selects the keep radio,
	 * and any other type selects the config radio. For example, a stored RANGE distribution fills
	 * the column text and data, loads its entries into the range viewer, selects combo index 4 and
	 * fires the selection listener so the range page and column controls appear.
	 */
	@Override
	protected void init() {
		super.init();
		if (isMpp) {
			StrategyOption option = mappingTransformItem.getStrategyOption(ObjectStrategyConfigs.mppDistributeOption);
			if (option == null) {
				distributeOptionButton.setSelection(false);
			} else {
				distributeOptionButton.setSelection(true);
				if (option.type == StrategyOption.KEEP) {
					keepDistributeOptionButton.setSelection(true);
					configDistributeOptionButton.setSelection(false);
				} else {
					keepDistributeOptionButton.setSelection(false);
					configDistributeOptionButton.setSelection(true);
				}
				MppDistribute distribute = (MppDistribute) option.option;
				if (distribute != null) {
					int disType = distribute.getType();
					if (disType == MppDistribute.DIS_TYPE_HASH || disType == MppDistribute.DIS_TYPE_RANGE || disType == MppDistribute.DIS_TYPE_LIST) {
						String Column = distribute.getColumn();
						distributeColumnText.setText(Column);
						// parseStringToList splits the stored comma string, so a column string of
						// c1, c2 becomes the list [c1, c2].
						distributeColumnText.setData(parseStringToList(Column));
						if (disType == MppDistribute.DIS_TYPE_RANGE || disType == MppDistribute.DIS_TYPE_LIST) {
							List<MppDistributeEp> distributes = distribute.getEpDistirbutes();
							MppDistributeEp[] diss = distributes.toArray(new MppDistributeEp[0]);
							if (disType == MppDistribute.DIS_TYPE_RANGE) {
								rangeDistributeTableViewer.setElements(diss);
							} else if (disType == MppDistribute.DIS_TYPE_LIST) {
								listDistributeTableViewer.setElements(diss);
							}
						}
					}
					// convertDisTypeToIndex falls back to index 0 for an unknown code, so some
					// item is always selected.
					distributeTypeCombo.select(convertDisTypeToIndex(disType));
					// Combo.select sends no selection event, so the listener is called directly to
					// swap in the page and column controls for the restored type.
					distributeTypeCombo.notifyListeners(SWT.Selection, null);
				}
			}

			// Runs even when no option was stored, so the controls match the restored selections.
			setMppComponentStatus();
		}
		
		// The DPC checkbox is checked exactly when a dpcPartitionOption strategy exists. With no
		// partition payload and an unchecked box, the status is applied and init returns. Nothing
		// follows the DPC block, so that early return skips nothing else. A checked box with no
		// payload falls back to a new DmPartition.
		if (isDpc) {
		    StrategyOption option = mappingTransformItem.getStrategyOption(ObjectStrategyConfigs.dpcPartitionOption);
            isTransToPartButton.setSelection(option == null ? false : true);
            DmPartition dmPartition = option == null ? null : (DmPartition) option.option;

            if (dmPartition == null) {
                if (!isTransToPartButton.getSelection()) {
                    setDpcComponentStatus();
                    return;
                }
                dmPartition = new DmPartition();
            }
            
            ColumnChooseConfig partCol = dmPartition.getPartColConfig();
            if (partCol != null) {
                selectColComp.setColumnChooseConfig(partCol);
                // Renders the stored column names using the destination settings: upper-cased when
                // the metadata asks for it, and quoted by the destination dialect.
                String colStr = partCol.arrayToString(
                        partCol.selectColNames.toArray(new String[0]),
                        transformer.getMetaData().isDestObjectNameToUpperCase(),
                        name -> transformer.getDestDialect().getQuotedName(name));
                if (colStr != null) {
                    selectColComp.setColNameText(colStr);
                }
            }
            
            String partType = dmPartition.getPartitionType();
            dpcPartitionCombo.select(convertPartTypeToIndex(partType));
            
            // Sets the top pages directly from the stored type. Hash type 0 restores the count and
            // tablespace texts, while any other hash type shows the named-partition table. GROUP
            // refreshes the group list from the destination before setting the stored name.
            switch (partType) {
            case "HASH":
                partitionStackLayout.topControl = hashPartComp;
                if (dmPartition.getHashPartType() == 0) {
                    hashPartCountOptionRadio.setSelection(true);
                    hashPartStackLayout.topControl = hashPartCountComp;
                    hashPartCountText.setText(dmPartition.getHashPartCount());
                    hashPartTSText.setText(dmPartition.getDmDpcTableSpace());
                } else {
                    hashPartCountOptionRadio.setSelection(false);
                    hashPartNameOptionRadio.setSelection(true);
                    hashPartStackLayout.topControl = hashPartTableComp;
                    hashPartitionTableViewer.setElements(dmPartition.getPartitions().toArray());
                }
                break;
            case "RANGE":
                partitionStackLayout.topControl = rangePartComp;
                rangePartitionTableViewer.setElements(dmPartition.getPartitions().toArray());
                break;
            case "LIST":
                partitionStackLayout.topControl = listPartComp;
                listPartitionTableViewer.setElements(dmPartition.getPartitions().toArray());
                break;
            case "GROUP":
                partitionStackLayout.topControl = userPartComp;
                selectPartGroupCombo.setItems(getPartitionGroups());
                selectPartGroupCombo.setText(dmPartition.getPartitionGroup());
                break;
            }
            // Applied last, so every partition control follows the restored checkbox.
            setDpcComponentStatus();
		}
	}
	
	/**
	 * Builds the partition column string for the current column choice against the destination
	 * table, with the same upper-casing and quoting rules as init. checkDpcPart and fillDpcPart
	 * strip its double quotes and split it on commas.
	 */
	private String getColStr(ColumnChooseConfig config) {
		return config.getColumnStr(mappingTransformItem.getDestTable(),
				transformer.getMetaData().isDestObjectNameToUpperCase(), name -> transformer.getDestDialect().getQuotedName(name));
	}

	@Override
	public void initDialog() {
		super.initDialog();
	}
	
	/**
	 * Lays out the MPP tab on a five-column grid. It holds a full-width row with the master
	 * checkbox and the keep and config radios, then the type label and combo, then the column
	 * label, read-only text and chooser button, then a full-width stacked page area. It returns
	 * the container passed in, not the new composite.
	 */
	protected Composite createMppDistributeArea(Composite container) {
		Composite comp = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 6;
		gridLayout.marginBottom = 10;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		comp.setLayout(gridLayout);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite optionComp = new Composite(comp, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		optionComp.setLayout(gridLayout);
		optionComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
		distributeOptionButton = new Button(optionComp, SWT.CHECK);
		distributeOptionButton.setText(Messages.getMessage("dts.dialog.toDm7TableMappingDialog.button.distributeOptionButton"));
		// Each of the three option buttons re-runs setMppComponentStatus, so the cascade of
		// enabled states follows the latest click.
		distributeOptionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setMppComponentStatus();
			}
		});
		keepDistributeOptionButton = new Button(optionComp, SWT.RADIO);
		keepDistributeOptionButton.setText(Messages.getMessage("dts.dialog.toDm7TableMappingDialog.button.keepDistributeOptionButton"));
		keepDistributeOptionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setMppComponentStatus();
			}
		});
		configDistributeOptionButton = new Button(optionComp, SWT.RADIO);
		configDistributeOptionButton
				.setText(Messages.getMessage("dts.dialog.toDm7TableMappingDialog.button.configDistributeOptionButton"));
		configDistributeOptionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setMppComponentStatus();
			}
		});
		
		distributeTypeLabel = new Label(comp, SWT.NONE);
		distributeTypeLabel.setText(Messages.getMessage("page.label.set.distribute_type"));
		distributeTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		distributeTypeCombo.setItems(strDis);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		distributeTypeCombo.setLayoutData(gd);
		distributeTypeCombo.select(0);
		// Changes to the combo text also re-run the status cascade, alongside the selection
		// listener added further down.
		distributeTypeCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				setMppComponentStatus();
			}
		});
		
		distributeColumnLabel = new Label(comp, SWT.RIGHT);
		distributeColumnLabel.setText(Messages.getMessage("page.label.set.distribute_detail_column"));
		distributeColumnText = new Text(comp, SWT.BORDER);
		distributeColumnText.setEditable(false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		distributeColumnText.setLayoutData(gd);
		distributeColumnButton = new Button(comp, SWT.PUSH);
		distributeColumnButton.setText(Messages.getMessage("dts.dialog.m_view_log_dialog.button.column_choose"));
		// Collects the mapping table rows as Column objects, giving an empty list when the table
		// has none. It then opens the column chooser seeded with the current text. Only on OK are
		// both the text and its List data replaced and the status refreshed.
		distributeColumnButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Column> columnList = new ArrayList<Column>();
				Object[] colModels = mappingTableViewer.getElements();
				if (colModels != null && colModels.length != 0) {
					for (Object colModel : colModels) {
						columnList.add((Column) colModel);
					}
				}
				TableColumnChooseDialog dialog = new TableColumnChooseDialog(comp.getShell(), mappingTransformItem
						.getDestTable(), columnList, distributeColumnText.getText(), true, true);
				if (dialog.open() == IDialogConstants.OK_ID) {
					distributeColumnText.setText(dialog.getColumnStr());
					distributeColumnText.setData(dialog.getColumnList());
					setMppComponentStatus();
				}
			}
		});
		
		Composite typeComp = new Composite(comp, SWT.NONE);
		typeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		distributeStackLayout = new StackLayout();
		typeComp.setLayout(distributeStackLayout);
		// One shared page for the four types that need no entry table; it holds only the
		// hash-by-PK tip.
		Composite emptyComp = new Composite(typeComp, SWT.FILL);
		emptyComp.setLayout(new GridLayout(1, false));
		distributeHashByPkTipLabel = new Label(emptyComp, SWT.LEFT);
		distributeHashByPkTipLabel.setText(Messages.getMessage("dts.dialog.toDm7TableMappingDialog.label.text.distributeHashByPkTip"));
		distributeHashByPkTipLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_RED));
		distributeHashByPkTipLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite rangeComp = new Composite(typeComp, SWT.FILL);
		Composite listComp = new Composite(typeComp, SWT.FILL);
		
		createRangeComp(rangeComp);
		createListComp(listComp);
		// Maps the selected index to a type code and raises the matching page. For example, index
		// 2 gives DIS_TYPE_HASH_BY_PK, so the shared page shows with its red tip and the column
		// controls are hidden. Index 5 gives DIS_TYPE_LIST and shows the list table. An unknown
		// index of -1 keeps the current page. Apply-to-others is disabled while a column-based
		// type is chosen and enabled otherwise, when that inherited button exists.
		distributeTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int disType = convertIndexToDisType(distributeTypeCombo.getSelectionIndex());
				switch (disType) {
					case MppDistribute.DIS_TYPE_RANDOMLY:
					case MppDistribute.DIS_TYPE_FULLY:
					case MppDistribute.DIS_TYPE_HASH:
					case MppDistribute.DIS_TYPE_HASH_BY_PK:
						distributeStackLayout.topControl = emptyComp;
						break;
					case MppDistribute.DIS_TYPE_RANGE:
						distributeStackLayout.topControl = rangeComp;
						break;
					case MppDistribute.DIS_TYPE_LIST:
						distributeStackLayout.topControl = listComp;
						break;
					default:
						break;
				}
				// A StackLayout shows a new topControl only after its parent is laid out again.
				typeComp.layout();
				// 按列分布(3/4/5)时才需要选择分布列
				if (disType == MppDistribute.DIS_TYPE_HASH || disType == MppDistribute.DIS_TYPE_RANGE || disType == MppDistribute.DIS_TYPE_LIST) {
					distributeColumnLabel.setVisible(true);
					distributeColumnText.setVisible(true);
					distributeColumnButton.setVisible(true);
					distributeHashByPkTipLabel.setVisible(false);
					if (applyToOthersCheckBtn != null) {
						applyToOthersCheckBtn.setEnabled(false);
					}
				} else {
					distributeHashByPkTipLabel.setVisible(disType == MppDistribute.DIS_TYPE_HASH_BY_PK);
					distributeColumnLabel.setVisible(false);
					distributeColumnText.setVisible(false);
					distributeColumnButton.setVisible(false);
					if (applyToOthersCheckBtn != null) {
						applyToOthersCheckBtn.setEnabled(true);
					}
				}
			}
		});
		// select(0) above fired no event, so the listener is triggered by hand to show the page
		// and column controls for the default type.
		distributeTypeCombo.notifyListeners(SWT.Selection, null);
		
		return container;
	}
	
	/**
	 * Builds the range distribution page: a table viewer over the MPP nodes with add and remove
	 * buttons below it. A selection change in the viewer calls the dialog's mapping selection
	 * handler and then re-runs the MPP status.
	 */
	private void createRangeComp(Composite parent) {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		parent.setLayout(gridLayout);
		
		rangeDistributeTableViewer = new DistributeTableViewer(parent, DistributeTableViewer.DISTRIBUTE_TYPE_RANGE, mppNodes);
		rangeDistributeTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rangeDistributeTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				mappingTableSelectionChanged();
				setMppComponentStatus();
			}
		});
		createRangeAddRemoveButton(parent);
		// 如果不支持数据库表达式, 隐藏"数据库表达式"列
		if (!supportDatabaseExpr()) {
			rangeDistributeTableViewer.setColumnVisible(2, false);
		}
	}
	
	/**
	 * Same as createRangeComp but for list distribution, including the rule that hides the
	 * expression column.
	 */
	private void createListComp(Composite parent) {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		parent.setLayout(gridLayout);
		
		listDistributeTableViewer = new DistributeTableViewer(parent, DistributeTableViewer.DISTRIBUTE_TYPE_LIST, mppNodes);
		listDistributeTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		listDistributeTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				mappingTableSelectionChanged();
				setMppComponentStatus();
			}
		});
		createListAddRemoveButton(parent);
		// 如果不支持数据库表达式, 隐藏"数据库表达式"列
		if (!supportDatabaseExpr()) {
			listDistributeTableViewer.setColumnVisible(2, false);
		}
	}
	
	
	/**
	 * Adds the right-aligned add and remove buttons for range entries, both sized to the minimum
	 * button width.
	 */
	protected void createRangeAddRemoveButton(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));

		GridLayout gridLayout0 = new GridLayout(2, false);
		gridLayout0.marginTop = 0;
		gridLayout0.marginBottom = 0;
		gridLayout0.marginWidth = 0;
		gridLayout0.marginHeight = 0;
		buttonComposite.setLayout(gridLayout0);

		rangeAddButton = new Button(buttonComposite, SWT.PUSH);
		GridData btnGridData = new GridData();
		btnGridData.widthHint = GUIConstant.BUTTON_MIN_WIDTH;
		rangeAddButton.setLayoutData(btnGridData);
		rangeAddButton.setText(Messages.getMessage("dialog.button.add"));

		rangeRemoveButton = new Button(buttonComposite, SWT.PUSH);
		rangeRemoveButton.setLayoutData(btnGridData);
		rangeRemoveButton.setText(Messages.getMessage("dialog.button.del"));

		// A new entry gets one value slot per chosen distribution column, read from the column
		// text's data. With two chosen columns the row is created with 2; with none chosen, with
		// 0. The viewer is then flagged as modified.
		rangeAddButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				@SuppressWarnings("unchecked")
				List<String> columnList = (List<String>) distributeColumnText.getData();
				if (columnList != null && columnList.size() > 0) {
					rangeDistributeTableViewer.addElement(columnList.size());
				} else {
					rangeDistributeTableViewer.addElement(0);
				}
				rangeDistributeTableViewer.isModified = true;
			}
		});

		// Removes every selected entry, then keeps the selection near the old spot. It reselects
		// the first selected entry's index, or the last row if that index is now past the end. For
		// example, with 5 rows and row 4 removed, the count becomes 4 and row 3 is selected.
		// Nothing happens when nothing is selected.
		rangeRemoveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = rangeDistributeTableViewer.getSelectionElements();
				if (elements.length > 0) {
					int index = rangeDistributeTableViewer.indexOf(elements[0]);
					rangeDistributeTableViewer.remove(elements, false);
					rangeDistributeTableViewer.refresh(true);
					int count = rangeDistributeTableViewer.getElementCount();
					if (count > 0) {
						rangeDistributeTableViewer.setSelection(index < count ? index : count - 1);
					}
					rangeDistributeTableViewer.isModified = true;
				}
			}
		});
	}

	/**
	 * Same add and remove behaviour as createRangeAddRemoveButton, applied to the list
	 * distribution viewer.
	 */
	protected void createListAddRemoveButton(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));

		GridLayout gridLayout0 = new GridLayout(2, false);
		gridLayout0.marginTop = 0;
		gridLayout0.marginBottom = 0;
		gridLayout0.marginWidth = 0;
		gridLayout0.marginHeight = 0;
		buttonComposite.setLayout(gridLayout0);

		listAddButton = new Button(buttonComposite, SWT.PUSH);
		GridData btnGridData = new GridData();
		btnGridData.widthHint = GUIConstant.BUTTON_MIN_WIDTH;
		listAddButton.setLayoutData(btnGridData);
		listAddButton.setText(Messages.getMessage("dialog.button.add"));

		listRemoveButton = new Button(buttonComposite, SWT.PUSH);
		listRemoveButton.setLayoutData(btnGridData);
		listRemoveButton.setText(Messages.getMessage("dialog.button.del"));

		listAddButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				@SuppressWarnings("unchecked")
				List<String> columnList = (List<String>) distributeColumnText.getData();
				if (columnList != null && columnList.size() > 0) {
					listDistributeTableViewer.addElement(columnList.size());
				} else {
					listDistributeTableViewer.addElement(0);
				}
				listDistributeTableViewer.isModified = true;
			}
		});

		listRemoveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = listDistributeTableViewer.getSelectionElements();
				if (elements.length > 0) {
					int index = listDistributeTableViewer.indexOf(elements[0]);
					listDistributeTableViewer.remove(elements, false);
					listDistributeTableViewer.refresh(true);
					int count = listDistributeTableViewer.getElementCount();
					if (count > 0) {
						listDistributeTableViewer.setSelection(index < count ? index : count - 1);
					}
					listDistributeTableViewer.isModified = true;
				}
			}
		});
	}
	
	/**
	 * Cascades enabled states down from the master box. The master counts only when it is both
	 * enabled and checked, and the keep radio also needs a DM7 source. The type, column and page
	 * controls are enabled only in config mode. For example, if the master is checked but disabled
	 * because the create strategy is off, transformDistribute is false and every control below is
	 * disabled, even if config was chosen earlier.
	 */
	protected void setMppComponentStatus() {
	    boolean transformDistribute = distributeOptionButton.isEnabled() && distributeOptionButton.getSelection();
        keepDistributeOptionButton.setEnabled(supportKeepDistribute() && transformDistribute);
        configDistributeOptionButton.setEnabled(transformDistribute);
        boolean config = configDistributeOptionButton.isEnabled() && configDistributeOptionButton.getSelection();
        distributeTypeLabel.setEnabled(config);
        distributeTypeCombo.setEnabled(config);
        distributeColumnLabel.setEnabled(config);
        distributeColumnText.setEnabled(config);
        distributeColumnButton.setEnabled(config);
        // topControl stays null until the type combo's selection listener first runs.
        if (distributeStackLayout.topControl != null) {
            distributeStackLayout.topControl.setEnabled(config);
        }
    }
	
	/**
	 * Maps a combo index to a distribution type code in strDis order. Any other index, such as -1
	 * for no selection, gives -1, which matches no type in the callers.
	 */
	private int convertIndexToDisType(int selectionIndex) {
		switch (selectionIndex) {
			case 0:
				return MppDistribute.DIS_TYPE_RANDOMLY;
			case 1:
				return MppDistribute.DIS_TYPE_FULLY;
			case 2:
				return MppDistribute.DIS_TYPE_HASH_BY_PK;
			case 3:
				return MppDistribute.DIS_TYPE_HASH;
			case 4:
				return MppDistribute.DIS_TYPE_RANGE;
			case 5:
				return MppDistribute.DIS_TYPE_LIST;
		}
		return -1;
	}
	
	/**
	 * Inverse of convertIndexToDisType. An unknown type code falls back to index 0 (randomly).
	 */
	private int convertDisTypeToIndex(int disType) {
		switch (disType) {
			case MppDistribute.DIS_TYPE_RANDOMLY:
				return 0;
			case MppDistribute.DIS_TYPE_FULLY:
				return 1;
			case MppDistribute.DIS_TYPE_HASH_BY_PK:
				return 2;
			case MppDistribute.DIS_TYPE_HASH:
				return 3;
			case MppDistribute.DIS_TYPE_RANGE:
				return 4;
			case MppDistribute.DIS_TYPE_LIST:
				return 5;
		}
		return 0;
	}

	/**
	 * Returns a ToDM7EditSqlDialog bound to this dialog's shell and transformer.
	 */
	@Override
	protected EditSqlDialog openEditSqlDialog() {
		return new ToDM7EditSqlDialog(getShell(), transformer);
	}
	
	/**
	 * Runs the base checks, then the MPP check, then the DPC check, stopping at the first failure
	 * so only that check's error dialog is shown.
	 */
	@Override
    protected boolean checkDefineFields() {
        if (!super.checkDefineFields()) {
            return false;
        }
        
        if (!checkMppDis()) {
            return false;
        }
        
        if (!checkDpcPart()) {
            return false;
        }
        
        return true;
    }
	
	/**
	 * Writes the base settings first, then the MPP and DPC strategies. Each of those two steps
	 * removes its old strategy before deciding what to add, so switching a tab off clears what was
	 * stored.
	 */
	@Override
    public void fill() {
        super.fill();
        fillMppDis();
        // 填充分区环境配置
        fillDpcPart();
    }
	
	/**
	 * 检查MPP分布
	 */
	private boolean checkMppDis() {
		// Passes when not in MPP mode, when the master box is off or disabled, or when keep is
		// chosen. Otherwise hash, range and list need a non-empty column text. For range and list,
		// each row must have text in column 0 or column 1, read through
		// mappingTableViewer.getItemText, and range rows also need column 2. The first row that
		// breaks a rule is selected and the check fails.
		if (!isMpp) {
			return true;
		}
		if (!(distributeOptionButton.isEnabled() && distributeOptionButton.getSelection())) {
			return true;
		}
		if (keepDistributeOptionButton.isEnabled() && keepDistributeOptionButton.getSelection()) {
			return true;
		}
		DistributeTableViewer distributeTableViewer = null;
		int distype = convertIndexToDisType(distributeTypeCombo.getSelectionIndex());
		if ((distype == MppDistribute.DIS_TYPE_HASH || distype == MppDistribute.DIS_TYPE_RANGE || distype == MppDistribute.DIS_TYPE_LIST) && StringUtil.isEmpty(distributeColumnText.getText())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.distribute.column.empty"));
			distributeColumnText.forceFocus();
			return false;
		}
		if (distype == MppDistribute.DIS_TYPE_RANGE) {
			distributeTableViewer = rangeDistributeTableViewer;
		} else if (distype == MppDistribute.DIS_TYPE_LIST) {
			distributeTableViewer = listDistributeTableViewer;
		}
		if (distributeTableViewer != null) {
			for (Item item : distributeTableViewer.getItems()) {
				if (StringUtil.isEmpty(mappingTableViewer.getItemText(item, 0))
						&& StringUtil.isEmpty(mappingTableViewer.getItemText(item, 1))) {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("error.sourcecolandExpresion.empty"));
					distributeTableViewer.setSelection(distributeTableViewer.indexOf(item));
					return false;
				} 
				if (distype == MppDistribute.DIS_TYPE_RANGE && StringUtil.isEmpty(mappingTableViewer.getItemText(item, 2))) {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("error.sourcecolandExpresion.empty"));
					distributeTableViewer.setSelection(distributeTableViewer.indexOf(item));
					return false;
				} 
			}
		}
		return true;
	}
	/**
	 * Always drops the stored distribution first, and adds nothing when not in MPP mode or when
	 * the master is off. Keep mode stores a new StrategyOption with no MppDistribute. Config mode
	 * stores a CONFIG option whose MppDistribute holds the type code. Hash, hash by PK, range and
	 * list also record the column text, and range or list copy the viewer's entries in table
	 * order.
	 */
	private void fillMppDis() {
		mappingTransformItem.removeStrategy(ObjectStrategyConfigs.mppDistributeOption);
		if (!isMpp) {
			return;
		}
		if (!(distributeOptionButton.isEnabled() && distributeOptionButton.getSelection())) {
			return;
		}
		if (keepDistributeOptionButton.isEnabled() && keepDistributeOptionButton.getSelection()) {
			mappingTransformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.mppDistributeOption,
					new StrategyOption()));
			return;
		}
		
		StrategyOption option = new StrategyOption();
		option.type = StrategyOption.CONFIG;
		MppDistribute mppDistribute = new MppDistribute();
		option.option = mppDistribute;
		mappingTransformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.mppDistributeOption,
				option));
		DistributeTableViewer distributeTableViewer = null;
		int distype = convertIndexToDisType(distributeTypeCombo.getSelectionIndex());
		mppDistribute.setType(distype);
		if (distype == MppDistribute.DIS_TYPE_HASH || distype == MppDistribute.DIS_TYPE_HASH_BY_PK || distype == MppDistribute.DIS_TYPE_RANGE || distype == MppDistribute.DIS_TYPE_LIST) {
			mppDistribute.setColumn(distributeColumnText.getText());
			
			if (distype == MppDistribute.DIS_TYPE_RANGE) {
				distributeTableViewer = rangeDistributeTableViewer;
			} else if (distype == MppDistribute.DIS_TYPE_LIST) {
				distributeTableViewer = listDistributeTableViewer;
			}
			
			if(distributeTableViewer != null) {
				Object[] disObjs = distributeTableViewer.getElements();
				List<MppDistributeEp> distributes = new ArrayList<MppDistributeEp>();
				for (int i = 0; i < disObjs.length; i++) {
					distributes.add((MppDistributeEp) disObjs[i]);
				}
				mppDistribute.setEpDistirbutes(distributes);
				return;
			}
		}
	}
	/**
	 * Passes when not in DPC mode or when the conversion box is off. Otherwise the column string
	 * must be non-empty. With quotes stripped it is split on commas: LIST allows one column and
	 * the other types allow up to 16. For example, a column string of "A","B" becomes [A, B],
	 * which fails for LIST but passes for RANGE.
	 */
	private boolean checkDpcPart() {
		if (!isDpc) {
			return true;
		}
		boolean isTransToPart = isTransToPartButton.getSelection();
		if (!isTransToPart) {
			return true;
		}
		String colStr = getColStr(selectColComp.getColumnChooseConfig());
		if (StringUtil.isEmpty(colStr)) {
			SimpleMessageDialog.openError(getShell(), Messages
					.getMessage("error.partition.column.empty"));
			return false;
		}
		
		String partType = convertIndexToPartType(dpcPartitionCombo.getSelectionIndex());
		List<String> partColNameList = parseStringToList(colStr.replaceAll("\"", ""));
		// The == comparisons hold because convertIndexToPartType returns these same string
		// literals, and Java interns string literals.
		if (partType == "LIST" && partColNameList.size() > 1) {
		    SimpleMessageDialog.openError(getShell(), Messages
                    .getMessage("error.partition.listPartColNums"));
            return false;
		}
		
		if (partType != "LIST" && partColNameList.size() > 16) {
		    SimpleMessageDialog.openError(getShell(), Messages
                    .getMessage("error.partition.hashRangePartColNums"));
            return false;
		}
		
		// In HASH count mode an empty count only warns, and the check still passes. LIST and RANGE
		// fail on the first row with no column value, and GROUP fails on an empty group name.
		switch (partType) {
        case "HASH":
            if (hashPartCountOptionRadio.getSelection()) {
                if (StringUtil.isEmpty(hashPartCountText.getText())) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.partition.hashCount.empty"));
                }
            }
            break;
        case "LIST":
            for (Object element : listPartitionTableViewer.getElements()) {
                DmPartition subPartition = (DmPartition) element;
                if (StringUtil.isEmpty(subPartition.getPartColValue())) {
                    SimpleMessageDialog.openError(getShell(), Messages
                            .getMessage("error.partition.partColValue.empty"));
                    return false;
                }
            }
            break;
        case "RANGE":
            for (Object element : rangePartitionTableViewer.getElements()) {
                DmPartition subPartition = (DmPartition) element;
                if (StringUtil.isEmpty(subPartition.getPartColValue())) {
                    SimpleMessageDialog.openError(getShell(), Messages
                            .getMessage("error.partition.partColValue.empty"));
                    return false;
                }
            }
            break;
        case "GROUP":
            if (StringUtil.isEmpty(selectPartGroupCombo.getText())) {
                SimpleMessageDialog.openError(getShell(), Messages
                        .getMessage("error.partition.partitionGroup.empty"));
                return false;
            }
            break;
        }
		
        return true;
	}
	
	/**
	 * Removes any stored partition strategy, then returns unless DPC mode and the conversion box
	 * are both on. Otherwise it registers a CONFIG option with a new DmPartition. That partition
	 * gets the type, the quote-stripped column names and the column choice itself. It also gets
	 * the part for its type: the hash count and tablespace or the named rows, the list rows, the
	 * range rows, or the group name.
	 */
	private void fillDpcPart() {
		mappingTransformItem.removeStrategy(ObjectStrategyConfigs.dpcPartitionOption);
		if (!isDpc) {
			return;
		}
		
		boolean isTransToPart = isTransToPartButton.getSelection();
		if (!isTransToPart) {
			return;
		}
		
		StrategyOption option = new StrategyOption();
		option.type = StrategyOption.CONFIG;
		DmPartition dmPartition = new DmPartition();
		option.option = dmPartition;
		mappingTransformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.dpcPartitionOption,
				option));
		
        String partType = convertIndexToPartType(dpcPartitionCombo.getSelectionIndex());
        dmPartition.setPartitionType(partType);
        String colStr = getColStr(selectColComp.getColumnChooseConfig());
        List<String> partColNameList = parseStringToList(colStr.replaceAll("\"", ""));
        dmPartition.setPartColNameList(partColNameList);
        dmPartition.setPartColConfig(selectColComp.getColumnChooseConfig());
		switch (partType) {
        case "HASH":
            // Hash type 0 stands for the count radio and 1 for named partitions; init reads back
            // the same codes.
            if (hashPartCountOptionRadio.getSelection()) {
                dmPartition.setHashPartType(0);
            } else {
                dmPartition.setHashPartType(1);
            }
            if (dmPartition.getHashPartType() == 0) {
                // An empty count only warns here too; the empty text is still stored.
                if (StringUtil.isEmpty(hashPartCountText.getText())) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.partition.hashCount.empty"));
                }
                dmPartition.setHashPartCount(hashPartCountText.getText());
                dmPartition.setDmDpcTableSpace(hashPartTSText.getText());
            } else {
                List<DmPartition> hashPartitions = new ArrayList<DmPartition>();
                for (Object element : hashPartitionTableViewer.getElements()) {
                    hashPartitions.add((DmPartition) element);
                }
                dmPartition.setPartitions(hashPartitions);
            }
            break;
        case "LIST":
            List<DmPartition> listPartitions = new ArrayList<DmPartition>();
            for (Object element : listPartitionTableViewer.getElements()) {
                listPartitions.add((DmPartition) element);
            }
            dmPartition.setPartitions(listPartitions);
            break;
        case "RANGE":
            List<DmPartition> rangePartitions = new ArrayList<DmPartition>();
            for (Object element : rangePartitionTableViewer.getElements()) {
                rangePartitions.add((DmPartition) element);
            }
            dmPartition.setPartitions(rangePartitions);
            break;
        case "GROUP":
            dmPartition.setPartitionGroup(selectPartGroupCombo.getText());
            break;
        }
	}
	
	/**
	 * In MPP mode the button is enabled on tab 0, or on tab 2 when the chosen distribution type is
	 * not hash, range or list. In DPC mode, tabs 0 and 2 enable it. MPP is tested first, so when
	 * both modes are on the DPC rule is never reached. With neither mode on, the base rule
	 * applies.
	 */
	@Override
	protected boolean isApplyToOthersCheckBtnEnabled() {
		if (isMpp) {
			int disType = convertIndexToDisType(distributeTypeCombo.getSelectionIndex());
			if (tansformTabFolder.getSelectionIndex() == 0
					|| (tansformTabFolder.getSelectionIndex() == 2
							&& !(disType == MppDistribute.DIS_TYPE_HASH || disType == MppDistribute.DIS_TYPE_RANGE || disType == MppDistribute.DIS_TYPE_LIST))) {
				return true;
			}
			return false;
		}
		
		if (isDpc) {
		    if (tansformTabFolder.getSelectionIndex() == 0 || tansformTabFolder.getSelectionIndex() == 2) {
                return true;
            }
            return false;
		} 
		return super.isApplyToOthersCheckBtnEnabled();
	}
	
	/**
	 * Sets isDpc from the destination session and builds the partition tab only in DPC mode. The
	 * tab is appended after any MPP tab created before it.
	 */
	protected void createDpcControl(Composite container) {
        Session destSession = transformer.getMetaData().getDestSession();
        if (destSession != null) {
            isDpc = destSession.isDpc();
        }
        if (isDpc) {
            Composite dpcComposite = new Composite(tansformTabFolder, SWT.NONE);
            GridLayout gridLayout = new GridLayout();
            dpcComposite.setLayout(gridLayout);
            dpcComposite.setBackground(container.getBackground());
            createDpcPartitionArea(dpcComposite);
            TabItem dpcTabItem = new TabItem(tansformTabFolder, SWT.NONE);
            dpcTabItem.setText(Messages.getMessage("dialog.tabitem.dpc_partition"));
            dpcTabItem.setControl(dpcComposite);
        }
    }
	
	/**
	 * Lays out the DPC tab on a two-column grid: the conversion checkbox, the partition type
	 * combo, the partition column group, and a stacked area with one page per partition type. The
	 * checkbox is created before createPartitionColumnComp because that method reads its
	 * selection. Returns the container passed in.
	 */
	protected Composite createDpcPartitionArea(Composite container) {
        Composite comp = new Composite(container, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 6;
        gridLayout.marginBottom = 10;
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        comp.setLayout(gridLayout);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        isTransToPartButton = new Button(comp, SWT.CHECK);
        isTransToPartButton.setText(Messages.getMessage("dts.dialog.toDm7TableMappingDialog.button.isTransToPartButton"));
        isTransToPartButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setDpcComponentStatus();
            }
        });
        isTransToPartButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        dpcPartitionLabel = new Label(comp, SWT.NONE);
        dpcPartitionLabel.setText(Messages.getMessage("page.label.set.partition_type"));
        dpcPartitionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        dpcPartitionCombo.setItems(strParts);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        dpcPartitionCombo.setLayoutData(gd);
        dpcPartitionCombo.select(0);

        createPartitionColumnComp(comp);
        
        Composite partitionComp = new Composite(comp, SWT.NONE);
        partitionComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        partitionStackLayout = new StackLayout();
        partitionComp.setLayout(partitionStackLayout);
        
        hashPartComp = new Composite(partitionComp, SWT.FILL);
        rangePartComp = new Composite(partitionComp, SWT.FILL);
        listPartComp = new Composite(partitionComp, SWT.FILL);
        userPartComp = new Composite(partitionComp, SWT.FILL);
        
        createHashPartComp(hashPartComp);
        // The range and list tables, and the hash table inside createHashPartComp, each call
        // getTableSpaceAndGroups separately.
        createPartitionTableComp(rangePartComp, PartitionTableViewer.PARTITION_TYPE_RANGE, getTableSpaceAndGroups());
        createPartitionTableComp(listPartComp, PartitionTableViewer.PARTITION_TYPE_LIST, getTableSpaceAndGroups());
        createUserPartComp(userPartComp);
        
        // Re-applies the status, then raises the page for the chosen type and lays out the stack
        // so that page is shown.
        dpcPartitionCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setDpcComponentStatus();
                String partType = convertIndexToPartType(dpcPartitionCombo.getSelectionIndex());
                
                switch (partType) {
                case "HASH":
                    partitionStackLayout.topControl = hashPartComp;
                    break;
                case "LIST":
                    partitionStackLayout.topControl = listPartComp;
                    break;
                case "RANGE":
                    partitionStackLayout.topControl = rangePartComp;
                    break;
                case "GROUP":
                    partitionStackLayout.topControl = userPartComp;
                    break;
                }
                partitionComp.layout();
            }
        });
        
        // select(0) sent no event, so the listener is fired to show the HASH page. The status call
        // that follows disables everything, because the box starts unchecked.
        dpcPartitionCombo.notifyListeners(SWT.Selection, null);
        setDpcComponentStatus();
        return container;
    }
	
	/**
	 * Every DPC control follows the conversion checkbox alone. Disabling the four page composites
	 * also blocks input to the tables and toolbars inside them. This method reads fields set in
	 * createDpcPartitionArea, createPartitionColumnComp, createHashPartComp and
	 * createUserPartComp, so it can run only after all of them have built their widgets.
	 */
	protected void setDpcComponentStatus() {
	    boolean isTransformToPart = isTransToPartButton.getSelection();
	    dpcPartitionLabel.setEnabled(isTransformToPart);
        dpcPartitionCombo.setEnabled(isTransformToPart);
        
        selectColComp.setControl(isTransformToPart);
        
        hashPartCountLabel.setEnabled(isTransformToPart);
        hashPartCountText.setEnabled(isTransformToPart);
        hashPartTSLabel.setEnabled(isTransformToPart);
        hashPartOptionLabel.setEnabled(isTransformToPart);
        hashPartCountOptionRadio.setEnabled(isTransformToPart);
        hashPartNameOptionRadio.setEnabled(isTransformToPart);
        hashPartTSButton.setEnabled(isTransformToPart);
        hashPartTSText.setEnabled(isTransformToPart);
        
        selectPartGroupLabel.setEnabled(isTransformToPart);
        selectPartGroupCombo.setEnabled(isTransformToPart);
        
        hashPartComp.setEnabled(isTransformToPart);
        rangePartComp.setEnabled(isTransformToPart);
        listPartComp.setEnabled(isTransformToPart);
        userPartComp.setEnabled(isTransformToPart);
	}
	
	/**
	 * Builds the hash page. It holds an option row with a label and the count and name radios,
	 * then a stack with two pages. The count page has the count text and a tablespace row with a
	 * read-only text and chooser button; the other page is the named-partition table. The count
	 * page starts on top to match the preselected count radio.
	 */
	private void createHashPartComp(Composite parent) {
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        parent.setLayout(gridLayout);

        hashPartOptionLabel = new Label(parent, SWT.LEFT);
        hashPartOptionLabel.setText(Messages.getMessage("dts.dialog.ToDm7TableMappingDialog.label.hashPartTsLabel"));
        
        hashPartCountOptionRadio = new Button(parent, SWT.RADIO);
        hashPartCountOptionRadio.setText(Messages.getMessage("dts.dialog.ToDm7TableMappingDialog.radio.hashPartCountOptionRadio"));
        hashPartCountOptionRadio.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
        hashPartCountOptionRadio.setSelection(true);
        
        hashPartNameOptionRadio = new Button(parent, SWT.RADIO);
        hashPartNameOptionRadio.setText(Messages.getMessage("dts.dialog.ToDm7TableMappingDialog.radio.hashPartNameOptionRadio"));
        hashPartNameOptionRadio.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
        
        Composite comp = new Composite(parent, SWT.FILL);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        hashPartStackLayout = new StackLayout();
        comp.setLayout(hashPartStackLayout);
        
        hashPartCountComp = new Composite(comp, SWT.FILL);
        GridLayout gridLayout1 = new GridLayout(2, false);
        gridLayout1.marginWidth = 0;
        gridLayout1.marginHeight = 0;
        gridLayout1.marginBottom = 0;
        gridLayout1.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout1.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        hashPartCountComp.setLayout(gridLayout1);
        hashPartCountComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));

        hashPartCountLabel = new Label(hashPartCountComp, SWT.LEFT);
        hashPartCountLabel.setText(Messages.getMessage("page.label.set.partition_hash_count"));
        hashPartCountText = new Text(hashPartCountComp, SWT.BORDER);
        // The DEFAULT hint appears only while the field is empty and is not part of its text, so
        // an untouched field stores an empty count.
        hashPartCountText.setMessage("DEFAULT");
        hashPartCountText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        Composite tempComp = new Composite(hashPartCountComp, SWT.FILL);
        gridLayout1 = new GridLayout(3, false);
        gridLayout1.marginWidth = 0;
        gridLayout1.marginHeight = 0;
        gridLayout1.marginBottom = 0;
        gridLayout1.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout1.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        tempComp.setLayout(gridLayout1);
        tempComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        
        hashPartTSLabel = new Label(tempComp, SWT.LEFT);
        hashPartTSLabel.setText(Messages.getMessage("dialog.label.tablespace"));
        hashPartTSText = new Text(tempComp, SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        hashPartTSText.setLayoutData(gd);
        hashPartTSText.setEditable(false);
        
        
        hashPartTSButton = new Button(tempComp, SWT.PUSH);
        hashPartTSButton.setText(Messages.getMessage("dts.dialog.ToDm7TableMappingDialog.button.hashPartTSButton"));
        // Opens the tablespace chooser seeded with the destination's tablespaces and groups and
        // the current text. Only OK replaces the text.
        hashPartTSButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                TableSpaceChooseDialog dialog = new TableSpaceChooseDialog(parent.getShell(),
                        getTableSpaceAndGroups(), hashPartTSText.getText());
                if (dialog.open() == IDialogConstants.OK_ID) {
                    hashPartTSText.setText(dialog.getTableSpaceStr());
                    setDpcComponentStatus();
                }
            }
        });
        
        hashPartTableComp = new Composite(comp, SWT.FILL);
        GridLayout gridLayout2 = new GridLayout(5, false);
        gridLayout2.marginWidth = 0;
        gridLayout2.marginHeight = 0;
        gridLayout2.marginBottom = 0;
        gridLayout2.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout2.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        hashPartTableComp.setLayout(gridLayout2);
        hashPartTableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        createPartitionTableComp(hashPartTableComp, PartitionTableViewer.PARTITION_TYPE_HASH, getTableSpaceAndGroups());
        
        hashPartStackLayout.topControl = hashPartCountComp;
        // Each radio swaps the hash stack's top page and lays out its parent so the change shows.
        hashPartCountOptionRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                hashPartStackLayout.topControl = hashPartCountComp;
                setDpcComponentStatus();
                comp.layout();
            }
        });
        
        hashPartNameOptionRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                hashPartStackLayout.topControl = hashPartTableComp;
                setDpcComponentStatus();
                comp.layout();
            }
        });
    }
	
	/**
	 * Builds the user-defined page: a group combo filled from getPartitionGroups and set to its
	 * first group. With no groups the list stays empty and select(0) has no effect.
	 */
	private void createUserPartComp(Composite parent) {
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        parent.setLayout(gridLayout);
        
        selectPartGroupLabel = new Label(parent, SWT.NONE);
        selectPartGroupLabel.setText(Messages.getMessage("page.label.set.partition_group"));
        selectPartGroupCombo = new Combo(parent, SWT.NONE);
        selectPartGroupCombo.setItems(getPartitionGroups());
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        selectPartGroupCombo.setLayoutData(gd);
        selectPartGroupCombo.select(0);
    }
	
	/**
	 * type: 0 HASH, 1 RANGE, 2 LIST
	 */
	private void createPartitionTableComp(Composite parent, int type, String[] tableSpaces) {
        // Builds one partition table page: a caption, a spacer and a toolbar with add, delete, up
        // and down items above a table viewer. The viewer is stored in the range, list or hash
        // field chosen by type. Each toolbar listener branches on the same captured type, so a
        // type matching none of the three builds no viewer and leaves the items doing nothing.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        parent.setLayout(gridLayout);
        
        Composite conComp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        conComp.setLayout(gl);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        conComp.setLayoutData(gd);
        Label conTableLabel = new Label(conComp, SWT.NONE);
        conTableLabel.setText(Messages.getMessage("dts.dialog.toDm7TableMappingDialog.label.partitionColumn"));
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        conTableLabel.setLayoutData(gd);
        
        Label lable = new Label(conComp, SWT.NONE);
        lable.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        ToolBar toolBar = new ToolBar(conComp, SWT.FLAT | SWT.HORIZONTAL);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        // add action
        ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);
        addItem.setImage(ImageFactory.getImage(Images.ADD));
        addItem.setToolTipText(Messages.getMessage("dts.dialog.toDm7TableMappingDialog.partitonTableViewer.addAction"));
        // delete action
        ToolItem deleteItem = new ToolItem(toolBar, SWT.PUSH);
        deleteItem.setImage(ImageFactory.getImage(Images.DELETE));
        deleteItem.setToolTipText(Messages.getMessage("dts.dialog.toDm7TableMappingDialog.partitonTableViewer.deleteAction"));
        // up action
        ToolItem upItem = new ToolItem(toolBar, SWT.PUSH);
        upItem.setImage(ImageFactory.getImage(Images.UP));
        upItem.setToolTipText(Messages.getMessage("dts.dialog.toDm7TableMappingDialog.partitonTableViewer.upAction"));
        // down action
        ToolItem downItem = new ToolItem(toolBar, SWT.PUSH);
        downItem.setImage(ImageFactory.getImage(Images.DOWN));
        downItem.setToolTipText(Messages.getMessage("dts.dialog.toDm7TableMappingDialog.partitonTableViewer.downAction"));
        toolBar.layout();
        
        if (type == PartitionTableViewer.PARTITION_TYPE_RANGE) {
            rangePartitionTableViewer = new PartitionTableViewer(type, conComp, tableSpaces);
            rangePartitionTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        } else if (type == PartitionTableViewer.PARTITION_TYPE_LIST) {
            listPartitionTableViewer = new PartitionTableViewer(type, conComp, tableSpaces);
            listPartitionTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        } else if (type == PartitionTableViewer.PARTITION_TYPE_HASH) {
            hashPartitionTableViewer = new PartitionTableViewer(type, conComp, tableSpaces);
            hashPartitionTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        }
        
        // Add appends a blank DmPartition row, delete removes the selected rows, and up and down
        // call upAndDown with true or false.
        addItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (type == PartitionTableViewer.PARTITION_TYPE_RANGE) {
                    rangePartitionTableViewer.addElement(new DmPartition());
                } else if (type == PartitionTableViewer.PARTITION_TYPE_LIST) {
                    listPartitionTableViewer.addElement(new DmPartition());
                } else if (type == PartitionTableViewer.PARTITION_TYPE_HASH) {
                    hashPartitionTableViewer.addElement(new DmPartition());
                }
            }
        });
        
        deleteItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (type == PartitionTableViewer.PARTITION_TYPE_RANGE) {
                    rangePartitionTableViewer.remove(rangePartitionTableViewer.getSelectionElements());
                } else if (type == PartitionTableViewer.PARTITION_TYPE_LIST) {
                    listPartitionTableViewer.remove(listPartitionTableViewer.getSelectionElements());
                } else if (type == PartitionTableViewer.PARTITION_TYPE_HASH) {
                    hashPartitionTableViewer.remove(hashPartitionTableViewer.getSelectionElements());
                }
            }
        });
        upItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (type == PartitionTableViewer.PARTITION_TYPE_RANGE) {
                    rangePartitionTableViewer.upAndDown(true);
                } else if (type == PartitionTableViewer.PARTITION_TYPE_LIST) {
                    listPartitionTableViewer.upAndDown(true);
                } else if (type == PartitionTableViewer.PARTITION_TYPE_HASH) {
                    hashPartitionTableViewer.upAndDown(true);
                }
            }
        });
        downItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (type == PartitionTableViewer.PARTITION_TYPE_RANGE) {
                    rangePartitionTableViewer.upAndDown(false);
                } else if (type == PartitionTableViewer.PARTITION_TYPE_LIST) {
                    listPartitionTableViewer.upAndDown(false);
                } else if (type == PartitionTableViewer.PARTITION_TYPE_HASH) {
                    hashPartitionTableViewer.upAndDown(false);
                }
            }
        });
    }
	
	/**
	 * Builds the partition column group. The column list mirrors the mapping table rows. The
	 * initial column choice comes from the source table's partition when it is a DmPartition, and
	 * otherwise from a new DmPartition. The anonymous SelectColumnComposite only renames the
	 * column title. Its initial enabled state comes from the conversion checkbox, which must
	 * already exist.
	 */
	private void createPartitionColumnComp(Composite parent) {
        List<Column> columnList = new ArrayList<Column>();
        Object[] colModels = mappingTableViewer.getElements();
        if (colModels != null && colModels.length != 0) {
            for (Object colModel : colModels) {
                columnList.add((Column) colModel);
            }
        }
        DmPartition dmPartition;
        Table sourceTable = mappingTransformItem.getSourceTable();
        if (sourceTable.getPart() != null && sourceTable.getPart() instanceof DmPartition) {
            dmPartition = (DmPartition) sourceTable.getPart();
        } else {
            dmPartition = new DmPartition();
        }
        
        Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
        GridLayout gridLayout1 = new GridLayout(2, false);
        gridLayout1.horizontalSpacing = 15;
        gridLayout1.verticalSpacing = 0;
        group.setLayout(gridLayout1);
        group.setText(Messages.getMessage("dts.dialog.ColumnChooseDialog.dialog.title",
                new Object[] { Messages.getMessage("dts.dialog.ColumnChooseDialog.partCol") }));
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
        group.setLayoutData(gridData);

        selectColComp = new SelectColumnComposite(group, dmPartition.getPartColConfig(), mappingTransformItem.getDestTable(), columnList,
                isTransToPartButton.getSelection(), 0) {

            @Override
            protected String getColumnTitle() {
                return Messages.getMessage("dts.dialog.ColumnChooseDialog.partCol");
            }
        };
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        selectColComp.setLayoutData(gridData);
        selectColComp.setLayout(gridLayout);
    }
	
	/**
	 * Returns no groups when there is no destination service. A destination table marked huge gets
	 * the huge file groups, and any other table gets the ordinary ones.
	 */
	@Override
    protected String[] getFileGroups() {
	    IDbService service = transformer.getDestService();
	    if (service == null) {
	        return new String[0];
	    }
	    
	    if (mappingTransformItem.getDestTable().isHugeTable()) {
	        return service.getHugeFileGroups(transformer.getMetaData().getDestSession());
	    } else {
	        return service.getFileGroups(transformer.getMetaData().getDestSession());
	    }
    }
	
	/**
	 * Combines the destination's tablespace groups, listed first, with its file groups. For
	 * example, groups [G1] and file groups [TS1, TS2] give [G1, TS1, TS2]. The service is cast to
	 * Dm7DbService for the group lookup.
	 */
	protected String[] getTableSpaceAndGroups() {
	    IDbService service = transformer.getDestService();
	    List<String> tableSpaceGroupList = ((Dm7DbService) service).getTableSpaceGroups(transformer.getMetaData().getDestSession());
	    List<String> tableSpaceList = Arrays.asList(service.getFileGroups(transformer.getMetaData().getDestSession()));
	    List<String> tableSpaceAndGroupList = new ArrayList<String>();
	    tableSpaceAndGroupList.addAll(tableSpaceGroupList);
	    tableSpaceAndGroupList.addAll(tableSpaceList);
        return tableSpaceAndGroupList.toArray(new String[0]);
    }
	
	/**
	 * Maps an index to a partition type in strParts order. Any other index, such as -1, gives an
	 * empty string, which matches no case in the switches of init, checkDpcPart, fillDpcPart or
	 * the combo listener.
	 */
	protected String convertIndexToPartType(int selectionIndex) {
        switch (selectionIndex) {
        case 0:
            return "HASH";
        case 1:
            return "RANGE";
        case 2:
            return "LIST";
        case 3:
            return "GROUP";
        }
        return "";
    }
	
	/**
	 * Inverse of convertIndexToPartType. An unknown type gives -1, and Combo.select ignores that
	 * index, keeping the current item.
	 */
	protected int convertPartTypeToIndex(String partType) {
	    switch (partType) {
        case "HASH":
            return 0;
        case "RANGE":
            return 1;
        case "LIST":
            return 2;
        case "GROUP":
            return 3;
        }
        return -1;
	}
	
	/**
	 * Trims the whole string, splits it on commas and trims each piece, so " a, b " becomes [a,
	 * b]. Empty pieces are kept, and an empty input yields one empty entry, so a count check sees
	 * size 1.
	 */
	protected List<String> parseStringToList(String partColNameStr) {
        List<String> partColList = new ArrayList<String>();
        for (String colStr : partColNameStr.trim().split(",")) {
            partColList.add(colStr.trim());
        }
        return partColList;
    }
	
	/**
	 * Returns no groups when there is no destination service; otherwise lists the destination's
	 * partition groups through Dm7DbService.
	 */
	protected String[] getPartitionGroups() {
	    IDbService service = transformer.getDestService();
        if (service == null) {
            return new String[0];
        }
        return ((Dm7DbService) service).getPartitionGroupList(transformer.getMetaData().getDestSession()).toArray(new String[0]);
    }

    /**
     * Returns true, so the supportDynDataMask hook is on for this dialog.
     */
    @Override
    protected boolean supportDynDataMask() {
        return true;
    }

}
