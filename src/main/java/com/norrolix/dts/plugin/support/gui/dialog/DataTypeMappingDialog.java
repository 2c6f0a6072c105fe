/*
 * Shows a transformer's source-to-destination data type mappings in a table and, in configuration
 * mode, lets the user edit user-defined transform mappings. create() builds the full mapping list
 * after the widgets exist. In configuration mode it starts with the metadata and mapping-file
 * entries, then adds one generated row per source type name from the dialect adapter's map and the
 * source dialect. A row filter keyed on the action and the filter text decides which rows are
 * visible. okPressed() copies the editable user rows out for getNewMappings(). The nested
 * DestDataTypeDialog previews the destination column the dialect adapter derives from a typed
 * source type, precision and scale.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DataTypeMapComposite;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DataTypeMapping;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.rcp.service.DataTypeMappingService;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DataTypeMappingDialog extends BaseDtsDialog {
    /**
     * @description 数据映射
     *
     */
    private DataTypeMapComposite	dataTypeMapComposite;

    /**
     * Source of the source and destination type codes, dialects, metadata, dialect adapter and the
     * "dataTypeMapFile" data entry used throughout both dialogs.
     */
    private ITransformer            transformer;

    public static final int         ACTION_VIEW	 = 1;		// 查看
	public static final int         ACTION_CONFIG=2;//映射配置

    /**
     * Read by the row filter, the button and popup hooks, doCanModify and create(); it is fixed
     * for the dialog's lifetime.
     */
    private int                     action;                  // 动作

	private Text filterText;

	/**
	 * Holds every row, filtered or not; create() replaces it, and the filter listener pushes it
	 * back into the table on each keystroke.
	 */
	List<DataTypeMapping> mappings=new ArrayList<DataTypeMapping>();

    public DataTypeMappingDialog(Shell parent, ITransformer transformer, int action) {
        super(parent);
        this.transformer = transformer;
        this.action = action;
    }

    protected void configureShell(Shell shell) {
        shell.setText(Messages.getMessage("dts.dialog.dataTypeMappingDialog.title"));
        shell.setImage(getParentShell().getImage());

        // The size is set before super.configureShell, which receives the already sized shell.
        shell.setSize(1000, 660);

        super.configureShell(shell);
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.TransDatatypeMap");
    }

    /**
     * Lays out the filter row and the preview button above a DataTypeMapComposite whose overridden
     * hooks apply this dialog's action to visibility, buttons, menus and editing.
     */
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);

		Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
		// Seven columns leave room in the options row beyond the three controls added here.
		GridLayout gridLayout = new GridLayout(7, false);
		gridLayout.horizontalSpacing = 6;
		gridLayout.verticalSpacing = 4;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		optionsComposite.setLayout(gridLayout);
		optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Label filterLabel = new Label(optionsComposite, SWT.NONE);
		filterLabel.setText(Messages.getMessage("page.label.filter"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		filterLabel.setLayoutData(gridData);
		filterText = new Text(optionsComposite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 100;
		filterText.setLayoutData(gridData);
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The listener ignores the event contents and hands the table the full list again,
				// so the filter below re-reads filterText and applies the new text.
				dataTypeMapComposite.setElements(mappings.toArray());
			}
		});

		Button viewDestButton = new Button(optionsComposite, SWT.PUSH);
		viewDestButton.setText(Messages.getMessage("dts.dialog.dataTypeMappingDialog.button.viewDest"));
		viewDestButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The preview dialog is modal to this dialog's shell and uses the outer
				// transformer, so it needs no arguments of its own.
				DestDataTypeDialog dlg = new DestDataTypeDialog(getShell());
				dlg.open();
			}
		});

		int sourceDbType = transformer.getSourceType();
        int destDbType = transformer.getDestType();
        dataTypeMapComposite = new DataTypeMapComposite(transformer, sourceDbType, destDbType, rootComposite, SWT.NONE) {
        	@Override
        	protected void setTableViewerProp(CommonTableViewer tableViewer) {
            	super.setTableViewerProp(tableViewer);
            	// Column 3 is hidden for every action.
            	tableViewer.setColumnVisible(3, false);

        		ViewerFilter filter = new ViewerFilter() {
					@Override
					public boolean select(Viewer viewer, Object parentElement, Object element) {
						String filterTxt = DataTypeMappingDialog.this.filterText.getText();
						// With ACTION_VIEW only TYPE_SYSTEM rows pass, and with ACTION_CONFIG only
						// TYPE_USER rows pass; any other action value leaves filterType 0 and
						// skips the type check.
						int filterType = 0;
						if(DataTypeMappingDialog.this.action==ACTION_VIEW){
							filterType=1;
						}
						if(DataTypeMappingDialog.this.action==ACTION_CONFIG){
							filterType=2;
						}
						boolean filtered =false;
						DataTypeMapping mapping = (DataTypeMapping) element;
						if (filterType == 0) {
							filtered = false;
						} else if (filterType == 1) {
							filtered=mapping.getType()!=DataTypeMapping.TYPE_SYSTEM;
						} else if (filterType == 2) {
							filtered=mapping.getType()!=DataTypeMapping.TYPE_USER;
						}

						// The text check runs only on rows that survived the type check and is a
						// case-insensitive substring match on the source type name. For example,
						// "char" keeps "VARCHAR2" and drops "NUMBER"; empty text keeps every such
						// row.
						if (!filtered && StringUtil.isNotEmpty(filterTxt)) {
							filtered = mapping.getSourceTypeName().toLowerCase()
									.indexOf(filterTxt.toLowerCase()) == -1;
						}
						return !filtered;
					}
				};
            	tableViewer.getProxy().addFilter(filter);
        	}
        	@Override
        	protected int doGetColumnWidth(int columnIndex) {
        		// Columns 1 and 2 get 55 and columns 5 and 7 get 70; every other column falls back
        		// to the composite's default width.
        		switch (columnIndex) {
				case 1:
				case 2:
					return 55;
				case 5:
				case 7:
					return 70;
				default:
					return super.doGetColumnWidth(columnIndex);
				}
        	}
			@Override
			protected void createActionButtons(Composite btnComposite) {
				((GridLayout) btnComposite.getLayout()).numColumns++;
				Label label = new Label(btnComposite, SWT.NONE);
				label.setForeground(ColorFactory.getSystemColor(SWT.COLOR_RED));
				label.setText(Messages.getMessage("dts.dialog.dataTypeMappingDialog.lave.policy"));
				// The label is shown in both modes, but the action buttons only appear in
				// configuration mode.
				if (action == ACTION_CONFIG) {
					super.createActionButtons(btnComposite);
				}
			}

			@Override
			protected void createPopupActions(MenuManager popupMenuManager) {
				// The context menu stays empty outside configuration mode.
				if (action == ACTION_CONFIG) {
					super.createPopupActions(popupMenuManager);
				}
			}

			@Override
			protected boolean doCanModify(Object element, int columnIndex) {
				DataTypeMapping dataTypeMapping = (DataTypeMapping) element;

				// A cell can be edited only in configuration mode and only on a TYPE_USER row with
				// SUBTYPE_TRANSFORM; every other row is read-only for every column, and the
				// superclass decides for rows that pass.
				if (action != ACTION_CONFIG || dataTypeMapping.getType() != DataTypeMapping.TYPE_USER
						|| dataTypeMapping.getSubType() != DataTypeMapping.SUBTYPE_TRANSFORM) {
					return false;
				}
				return super.doCanModify(element, columnIndex);
			}
			@Override
			protected int getSubType() {
				return 2;
			}
		};

        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;

        dataTypeMapComposite.setLayout(gl);
        dataTypeMapComposite.setLayoutData(new GridData(
        		SWT.FILL, SWT.FILL,
                true, true));
        return rootComposite;
    }

    /**
     * Runs after super.create() so that dataTypeMapComposite, built in createDialogArea, exists
     * before setElements is called at the end.
     */
    public void create() {
        super.create();

        mappings = new ArrayList<DataTypeMapping>();

        // Only configuration mode loads stored user mappings: first those in the transformer
        // metadata, then those read from the mapping file, filtered by the source and destination
        // type names.
        if(action == ACTION_CONFIG)// 添加配置好的数据
		{
			// 加入TransformerMetaData中的
			TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
			if (metaData != null && metaData.getTransformDataTypeMappings() != null
					&& metaData.getTransformDataTypeMappings().size() > 0) {
				mappings.addAll(metaData.getTransformDataTypeMappings());
			}

			// 加入映射文件中的
			if (transformer.getData("dataTypeMapFile") != null) {
				String filePath = (String) transformer.getData("dataTypeMapFile");
				File file = new File(filePath);
				// A missing file path or a path that does not exist simply adds nothing.
				if (file.exists()) {
					DataTypeMappingService dataTypeMappingService = DataTypeMappingService.getInstance();
					List<DataTypeMapping> useMappings = dataTypeMappingService.getDataTypeMappings(file,
							DataSourceType.getTypeName(transformer.getSourceType()),
							DataSourceType.getTypeName(transformer.getDestType()));
					if (useMappings != null && useMappings.size() > 0) {
						mappings.addAll(useMappings);
					}
				}
			}
        }

        Map<String, String> dataTypeMap = transformer.getDialectAdapter().getDataTypeMap();
        DataTypeMapping dataTypeMapping = null;
        // 已加入列表的源类型名
        List<String> existTypeNames = new ArrayList<String>();
        for (Iterator<String> iterator = dataTypeMap.keySet().iterator(); iterator.hasNext();) {
            String sourceTypeName = iterator.next();
            if (existTypeNames.contains(sourceTypeName)) {
                continue;
            }
            dataTypeMapping = new DataTypeMapping();
            dataTypeMapping.setSourceTypeName(sourceTypeName);
            // -1 is the same "not given" value setDestTypeName uses for empty precision and scale
            // fields.
            dataTypeMapping.setSourcePrecision(-1);
            dataTypeMapping.setSourceScale(-1);
            dataTypeMapping.setDestTypeName(dataTypeMap.get(sourceTypeName));
            dataTypeMapping.setDestPrecision(-1);
            dataTypeMapping.setDestScale(-1);
            dataTypeMapping.setType(1);
            mappings.add(dataTypeMapping);
            existTypeNames.add(sourceTypeName);
        }

        // 数据源所有Types
        Integer[] typeCodes = transformer.getSourceDialect().getTypeCodes();
        for (Integer typeCode : typeCodes) {
            String[] typeNames = transformer.getSourceDialect().getTypeNames(typeCode);
            for (String typeName : typeNames) {
                // 判断已存在列表中是否已经有该名字
                if (!existTypeNames.contains(typeName)) {
                    dataTypeMapping = new DataTypeMapping();
                    dataTypeMapping.setSourceTypeName(typeName);
                    dataTypeMapping.setSourcePrecision(-1);
                    dataTypeMapping.setSourceScale(-1);
                    dataTypeMapping.setDestTypeName(transformer.getDestDialect().getTypeName(typeCode, typeName));
                    dataTypeMapping.setDestPrecision(-1);
                    dataTypeMapping.setDestScale(-1);
                    mappings.add(dataTypeMapping);
                    dataTypeMapping.setType(1);
                    existTypeNames.add(typeName);
                }
            }
        }

        // The table receives everything; the row filter decides what is shown.
        dataTypeMapComposite.setElements(mappings.toArray());
    }
    List<DataTypeMapping> newMappings=null;
    @Override
	protected void okPressed() {
		Object[] elements = dataTypeMapComposite.getElements();
		newMappings = new ArrayList<DataTypeMapping>();
		for (Object element : elements) {
			if (((DataTypeMapping) element).getType() == DataTypeMapping.TYPE_USER&&((DataTypeMapping) element).getSubType() == DataTypeMapping.SUBTYPE_TRANSFORM) {
				newMappings.add((DataTypeMapping) element);
			}
		}
		super.okPressed();
	}
	/**
	 * Returns null until OK has been pressed, so callers of a cancelled dialog get null rather
	 * than an empty list.
	 */
	public List<DataTypeMapping> getNewMappings() {
		return newMappings;
	}
	/**
	 * An inner, non-static class, so it uses the enclosing dialog's transformer to list source
	 * types and compute destination columns.
	 */
	class DestDataTypeDialog extends AbstractDialog {

		private Combo combo;
		private Text precisionText;
		private Text scaleText;
		private Text destText;

		public DestDataTypeDialog(Shell parent) {
			super(parent);
		}

		protected void configureShell(Shell shell) {
			shell.setText(Messages.getMessage("dts.dialog.DestDataTypeDialog.title"));
			shell.setImage(getParentShell().getImage());

			shell.setSize(550, 350);

			super.configureShell(shell);
		}

		protected Control createDialogArea(Composite parent) {
			Composite rootComposite = (Composite) super.createDialogArea(parent);
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.marginWidth = 15;
			gridLayout.marginHeight = 15;
			gridLayout.horizontalSpacing = 10;
			rootComposite.setLayout(gridLayout);
			rootComposite.setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, true, true));

			Label label = new Label(rootComposite, SWT.NONE);
			label.setText(Messages.getMessage("dts.dialog.DestDataTypeDialog.label.sourceType"));
			combo = new Combo(rootComposite, SWT.NONE);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// The combo is editable (SWT.NONE), so a type name not in the list can still be typed
			// and previewed.
			combo.setItems(transformer.getDialectAdapter().getSupportTypeNames(true));
			// All three inputs recompute the preview on every change, so the read-only field
			// always reflects the current combination.
			combo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					setDestTypeName();
				}
			});

			// combo输入联动
			SimpleContentProposalProvider proposalProvider = new SimpleContentProposalProvider(combo.getItems());
			proposalProvider.setFiltering(true);

			// With both the key stroke and the auto-activation characters null, the adapter opens
			// proposals on any alphanumeric keystroke.
			char[] autoActivationCharacters = null;

			ComboContentAdapter contentAdapter = new ComboContentAdapter();
			contentAdapter.setCe(combo);

			ContentProposalAdapter adapter = new ContentProposalAdapter(combo, contentAdapter, proposalProvider, null,
					autoActivationCharacters);
			adapter.setPropagateKeys(true);
			// Accepting a proposal replaces the whole combo text rather than inserting at the
			// cursor.
			adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);

			label = new Label(rootComposite, SWT.NONE);
			label.setText(Messages.getMessage("dts.dialog.DestDataTypeDialog.label.sourcePrecise"));
			precisionText = new NumberTextViewer(rootComposite, SWT.BORDER).getControl();
			precisionText.setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, true, false));
			precisionText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					setDestTypeName();
				}
			});

			label = new Label(rootComposite, SWT.NONE);
			label.setText(Messages.getMessage("dts.dialog.DestDataTypeDialog.label.sourceScale"));
			scaleText = new NumberTextViewer(rootComposite, SWT.BORDER).getControl();
			scaleText.setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, true, false));
			scaleText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					setDestTypeName();
				}
			});

			label = new Label(rootComposite, SWT.NONE);
			label.setText(Messages.getMessage("dts.dialog.DestDataTypeDialog.button.viewDest") + ":");
			destText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
			destText.setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, true, false));
			destText.setEditable(false);

			return rootComposite;
		}

		/**
		 * Builds a one-column source description from the inputs and asks the dialect adapter for
		 * the matching destination column. For example, type text with precision "20" and an empty
		 * scale gives precision 20 and scale -1; if the adapter returns precision 20 and scale -1,
		 * only the precision suffix is appended to the type name.
		 */
		private void setDestTypeName() {

			// An empty type name shows a red message and returns before any column is built or any
			// number is parsed.
			if (StringUtil.isEmpty(combo.getText())) {
				destText.setText(Messages.getMessage("dts.dialog.DestDataTypeDialog.check.sourceType_is_emptye"));
				destText.setForeground(ColorFactory.getSystemColor(SWT.COLOR_RED));
				return;
			}

			Column sourceColumn = new Column();
			sourceColumn.setColumnName("C1");
			sourceColumn.setColumnTypeName(combo.getText());
			sourceColumn.setPrecision(
					StringUtil.isEmpty(precisionText.getText()) ? -1 : Integer.parseInt(precisionText.getText()));
			sourceColumn.setScale(StringUtil.isEmpty(scaleText.getText()) ? -1 : Integer.parseInt(scaleText.getText()));

			Column destColumn = transformer.getDialectAdapter().getDestColumn(null, sourceColumn);
			String str = destColumn.getColumnTypeName();
			// Negative precision or scale from the adapter means that part is left out of the
			// preview text.
			if (destColumn.getPrecision() >= 0) {
				str += (" " + Messages.getMessage("dts.dialog.DestDataTypeDialog.destPrecise") + destColumn.getPrecision());
			}
			if (destColumn.getScale() >= 0) {
				str += (" " + Messages.getMessage("dts.dialog.DestDataTypeDialog.destScale") + destColumn.getScale());
			}
			destText.setText(str);
			// Blue marks a computed result, in contrast to the red used for the empty-type
			// message.
			destText.setForeground(ColorFactory.getSystemColor(SWT.COLOR_BLUE));

		}
	}
}
