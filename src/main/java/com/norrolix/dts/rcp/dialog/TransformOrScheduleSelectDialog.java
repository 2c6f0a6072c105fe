/*
 * A dialog for choosing, from a project's plugins (transform mode) or schedules (schedule mode),
 * the entries not already passed in, and for returning the checked ones once OK is pressed. The
 * isTransform flag is fixed at construction. It picks the title, icon, help id, columns and cell
 * text, and decides whether a plugin-type filter exists. createDialogArea builds the filter row,
 * then the table (which loads the candidate list and removes the existing entries), then the range
 * row, and finally calls refresh. refresh rebuilds the visible rows from the full list by name and
 * type filter, keeps checks on rows that survive, and resets the range text. okPressed copies the
 * checked rows into the list that getSelected returns.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.manager.model.Property;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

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

public class TransformOrScheduleSelectDialog extends AbstractDialog {

    private CommonTableViewer table;

    /**
     * Entries already chosen by the caller. They are removed from the candidate list in
     * createTableViewer, and the array is iterated there, so it must not be null.
     */
    private Object[] existsTransformOrSchedules;

    /**
     * Filled only by okPressed, so it stays empty if the dialog is cancelled.
     */
    private List<Object> selectedTransformOrSchedules = new ArrayList<Object>();

    private Project project;
    /**
     * Holds a 1-based inclusive range such as "2-5", which the Select button parses. refresh
     * resets it to span all visible rows.
     */
    protected Text rangeText;
    private boolean isTransform;

    private Text filterText;
    /**
     * Created only in transform mode and null otherwise, so refresh reads it only in the transform
     * branch.
     */
    private Combo typeFilterCombo;

    /**
     * The full, unfiltered candidates; only the list for the current mode is filled. refresh
     * filters from these every time, so rows hidden by a filter come back once the filter text is
     * cleared.
     */
    private List<Plugin> plugins;
    private List<Schedule> schedules;

    public TransformOrScheduleSelectDialog(Shell parent,
            Object[] existsTransformOrSchedules, Project project, boolean isTransform) {
        // The style bits make the dialog resizable and maximizable.
        super(parent, SWT.MAX | SWT.RESIZE);
        this.existsTransformOrSchedules = existsTransformOrSchedules;
        this.project = project;
        this.isTransform = isTransform;
    }

    @Override
    protected void configureShell(Shell newShell) {
        newShell.setSize(810, 660);
        if (isTransform) {
            newShell.setText(Messages.getMessage("dialog.transformSelect.title"));
            newShell.setImage(ImageFactory.getImage(Images.TRANSFORM));
        } else {
            newShell.setText(Messages.getMessage("dialog.scheduleSelect.title"));
            newShell.setImage(ImageFactory.getImage(Images.SCHEDULE));
        }
        super.configureShell(newShell);
        
        if (isTransform) {
            WorkbenchManager.setHelp(newShell, "com.norrolix.dts.TransformSelectDialog");
        } else {
            WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ScheduleSelectDialog");
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The casts assume the parent dialog area is a Composite laid out by a GridLayout.
        Composite rootContainer = (Composite) super.createDialogArea(parent);
        GridLayout rootLayout = (GridLayout) rootContainer.getLayout();
        rootLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        rootLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
        rootLayout.horizontalSpacing = 0;

        Composite btnComposite = new Composite(rootContainer, SWT.NONE);
        GridLayout gridLayout = new GridLayout(9, false);
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        btnComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.verticalIndent = GUIConstant.VERTICAL_MAGIN;
        btnComposite.setLayoutData(gridData);
        createTopButtons(btnComposite);
        
        this.createTableViewer(rootContainer);
        
        btnComposite = new Composite(rootContainer, SWT.NONE);
        gridLayout = new GridLayout(9, false);
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        btnComposite.setLayout(gridLayout);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.verticalIndent = GUIConstant.VERTICAL_MAGIN;
        btnComposite.setLayoutData(gridData);
        this.createButtons(btnComposite);
        
        // Must run only after all three areas exist, because refresh reads filterText, the
        // candidate lists, the table and rangeText.
        this.refresh();
        
        return rootContainer;
    }
    
    private void createTopButtons(Composite btnComposite) {
        Label choices = new Label(btnComposite, SWT.NONE);
        if(isTransform) {
            choices.setText(Messages.getMessage("dialog.transformSelect.label.choices"));
        } else {
            choices.setText(Messages.getMessage("dialog.scheduleSelect.label.choices"));
        }
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL | SWT.BEGINNING);
        // Turns off the horizontal grab that FILL_HORIZONTAL would otherwise give the label, so
        // the extra width is not taken by the label.
        gridData.grabExcessHorizontalSpace = false;
        choices.setLayoutData(gridData);
        
        filterText = new Text(btnComposite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        gridData.widthHint = 120;
        filterText.setLayoutData(gridData);
        filterText.setMessage(Messages.getMessage("dialog.transformSelect.filter.tip"));
        // Every keystroke refilters the table, so checks on rows that the new text hides are
        // dropped.
        filterText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                refresh();
            }
        });
        
        if(isTransform) {
            typeFilterCombo = new Combo(btnComposite, SWT.READ_ONLY);
            gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
            typeFilterCombo.setLayoutData(gridData);
            // Item order must match getPluginType: index 0 means all types, and indexes 1 to 3 map
            // to the three plugin types.
            typeFilterCombo.setItems(new String[] {
                    Messages.getMessage("dts.dialog.dataTypeMappingDialog.typeCombo.item.all"),
                    Globals.getPluginTypeName(PluginType.TRANSFORM),
                    Globals.getPluginTypeName(PluginType.ESTIMATE),
                    Globals.getPluginTypeName(PluginType.COMPARE)
                });
            // Starts on "all", so no type filter applies at first.
            typeFilterCombo.select(0);
            typeFilterCombo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    refresh();
                }
            });
        }
    }

    /**
     * 创建底部区域按钮
     *
     * @param btnComposite
     */
    protected void createButtons(Composite btnComposite) {
        Label rangeLabel = new Label(btnComposite, SWT.NONE);
        rangeLabel.setText(Messages.getMessage("page.label.selectrange"));
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.widthHint = 40;
        rangeText = new Text(btnComposite, SWT.BORDER);
        rangeText.setLayoutData(gridData);

        Button selectButton = new Button(btnComposite, SWT.NONE);
        selectButton.setText(Messages.getMessage("common.button.select"));
        selectButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Example: "2-5" gives start 1 and end 4 (0-based), so select checks the second to
                // fifth rows. Input without a dash makes substring(0, -1) throw, and text that is
                // not a number throws NumberFormatException; both land in the catch and show the
                // warning.
                String range = rangeText.getText();
                int start = -1;
                int end = -1;
                int itemCount = -1;

                try {
                    start = new Integer(range.substring(0, range.indexOf('-')).trim()).intValue() - 1;
                    end = new Integer(range.substring(range.indexOf('-') + 1, range.length()).trim()).intValue() - 1;
                    
                    itemCount  = table.getElementCount();
                    // Rejects 0 or less as a start, a reversed range, an end past the last row,
                    // and an empty table. A single row such as "3-3" is accepted.
                    if (start < 0 || start > end || end >= itemCount || itemCount == 0) {
                        // Throwing here sends invalid ranges to the same warning as a parse
                        // failure.
                        throw new Exception();
                    }

                    select(start, end);

                } catch (Exception e) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.selectrange"));
                }
            }
        });
        Button resetButton = new Button(btnComposite, SWT.NONE);
        resetButton.setText(Messages.getMessage("common.button.reset"));
        resetButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                deselectAll();
            }
        });
    }

    /**
     * 选中区域进行内容
     *
     * @param start
     * @param end
     */
    protected void select(int start, int end) {
        // Checks rows inside the range and unchecks every other row, so it replaces earlier checks
        // instead of adding to them.
        int rowCount = table.getElementCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            boolean checked = (rowIndex >= start) && (rowIndex <= end);
            table.setChecked(rowIndex, checked);
        }
    }

    /**
     * 全部反选
     */
    protected void deselectAll() {
        int rowCount = table.getElementCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            table.setChecked(rowIndex, false);
        }
    }

    /**
     * 创建表格编辑区域
     *
     * @param parent
     */
    private void createTableViewer(Composite parent) {
        // SWT.CHECK puts a checkbox on each row. SINGLE limits only the highlighted row, so many
        // rows can still be checked.
        table = new CommonTableViewer(parent, SWT.CHECK | SWT.FULL_SELECTION
                | SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE) {

            // Column 0 holds only the checkbox, so its width is fixed and the other columns can be
            // resized.
            public boolean canResize(int columnIndex) {
                if(columnIndex > 0) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                // In transform mode the type column (2) is centered, as is the checkbox column.
                if(isTransform) {
                    if(columnIndex == 2) return SWT.CENTER;
                }
                return columnIndex == 0 ? SWT.CENTER : SWT.LEFT;
            }

            @Override
            public int getColumnWidth(int columnIndex) {
                if(isTransform) {
                    switch (columnIndex) {
                    case 0:
                        return 24;
                    case 1:
                        return 200;
                    case 2:
                        return 90;
                    default:
                        return 200;
                    }
                } else {
                    switch (columnIndex) {
                    case 0:
                        return 24;
                    case 1:
                        return 150;
                    case 2:
                        return 450;
                    default:
                        return 100;
                    }
                }
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                // Elements are cast according to the mode, so the table must hold only Plugin
                // objects in transform mode and only Schedule objects otherwise.
                if(isTransform) {
                    Plugin plugin = (Plugin) element;
                    switch (columnIndex) {
                    case 0:
                        return "";
                    case 1:
                        return plugin.getName();
                    case 2:
                        return Globals.getPluginTypeName(plugin.getType());
                    case 3:
                        return plugin.getDescription();
                    default:
                        return "";
                    }
                } else  {
                    Schedule schedule = (Schedule) element;
                    switch (columnIndex) {
                    case 0:
                        return "";
                    case 1:
                        return schedule.getName();
                    case 2:
                        // The time column shows the timer text that Property builds from the
                        // schedule.
                        return Property
                                .getTimerInfomation(schedule);
                    case 3:
                        return schedule.getDescription();

                    default:
                        return "";
                    }
                }
            }
        };
        
        table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        TransformService transformService = TransformService.getInstance();
        if(isTransform) {
            // Sets the headers with an empty checkbox column and no rows; the rows are filled by
            // the refresh that runs later.
            table.setElements(new String[] { "",
                    Messages.getMessage("editor.job.jobTableViewer.col.name"),
                    Messages.getMessage("editor.job.pluginTableViewer.col.type"),
                    Messages.getMessage("editor.job.jobTableViewer.col.desc") },
                    new Object[0]);
            // Removing already-existing entries relies on Plugin equality. remove drops only the
            // first equal entry, so a duplicate in the loaded list would stay.
            plugins = transformService.getPlugins(project);
            for(Object existsTransform : existsTransformOrSchedules) {
                if(plugins.contains(existsTransform)) {
                    plugins.remove(existsTransform);
                }
            }
        } else {
            table.setElements(new String[] { "",
                    Messages.getMessage("projectSchedules.column.name"),
                    Messages.getMessage("editor.job.jobTableViewer.col.time"),
                    Messages.getMessage("projectSchedules.column.desc") },
                    new Object[0]);
            // As in the transform branch, existing schedules are removed by equality so they
            // cannot be chosen twice.
            schedules = transformService.getSchedules(project, null);
            for(Object existsSchedule : existsTransformOrSchedules) {
                if(schedules.contains(existsSchedule)) {
                    schedules.remove(existsSchedule);
                }
            }
        }
    }
    
    /**
     * Maps the combo index to a plugin type. Index 0 and any unknown index give null, which is why
     * refresh tests for index 0 before comparing types.
     */
    private PluginType getPluginType(int index) {
        switch (index) {
        case 1:
            return PluginType.TRANSFORM;
        case 2:
            return PluginType.ESTIMATE;
        case 3:
            return PluginType.COMPARE;
        default:
            return null;
        }
    }

    /**
     * 刷新表格数据
     */
    private void refresh() {
        // An empty filter lets every name pass.
        String filterStr = filterText.getText();
        
        if (isTransform) {
            List<Plugin> filteredPlugins = new ArrayList<Plugin>();
            for(Plugin plugin : plugins) {
                // Case-insensitive substring match on the name: the filter "Load" keeps a plugin
                // named "bulkload".
                if(!StringUtil.isEmpty(filterStr) && 
                        plugin.getName().toLowerCase().indexOf(filterStr.toLowerCase()) == -1) {
                    continue;
                }
                if(typeFilterCombo.getSelectionIndex() != 0
                        && getPluginType(typeFilterCombo.getSelectionIndex()) != plugin.getType()) {
                    continue;
                }
                filteredPlugins.add(plugin);
            }
            // Checked rows must be captured before setElements replaces the rows. A row stays
            // checked only if its name appears among the newly filtered rows, so a row that is
            // filtered out and later shown again comes back unchecked.
            Object[] elements = table.getElements() == null ? new Object[0]
                    : table.getElements();
            List<Object> selectedPlugins = new ArrayList<Object>();
            for (Object element : elements) {
                if (table.getChecked(element)) {
                    for(Plugin plugin : filteredPlugins) {
                        // Matching is done by name, not by identity. The old element itself is
                        // re-checked afterwards, which works because both lists hold objects taken
                        // from the same plugins list.
                        if(StringUtil.equals(plugin.getName(), ((Plugin) element).getName())) {
                            selectedPlugins.add((Plugin) element);
                            break;
                        }
                    }
                }
            }
            // Replacing the rows clears every check, which is why the saved selection is applied
            // again right after.
            table.setElements(filteredPlugins.toArray());
            for (Object selected : selectedPlugins) {
                table.setChecked(selected, true);
            }
        } else {
            // Schedules are filtered only by name, since schedule mode has no type combo.
            List<Schedule> filteredSchs = new ArrayList<Schedule>();
            for(Schedule schedule : schedules) {
                if(!StringUtil.isEmpty(filterStr) && 
                        schedule.getName().toLowerCase().indexOf(filterStr.toLowerCase()) == -1) {
                    continue;
                }
                filteredSchs.add(schedule);
            }
            Object[] elements = table.getElements() == null ? new Object[0]
                    : table.getElements();
            List<Object> selectedSchedules = new ArrayList<Object>();
            for (Object element : elements) {
                if (table.getChecked(element)) {
                    for(Schedule schedule : filteredSchs) {
                        if(StringUtil.equals(schedule.getName(), ((Schedule) element).getName())) {
                            selectedSchedules.add((Schedule) element);
                            break;
                        }
                    }
                }
            }
            table.setElements(filteredSchs.toArray());
            for (Object selected : selectedSchedules) {
                table.setChecked(selected, true);
            }
        }
        
        // Resets the range to cover every visible row (seven rows give "1-7") and highlights the
        // first row; an empty table clears the range text.
        if (table.getElementCount() > 0) {
            rangeText.setText(new StringBuilder("1-").append(table.getElementCount()).toString());
            table.setSelection(0);
        } else if(table.getElementCount() == 0) {
            rangeText.setText("");
        }
    }
    
    /**
     * 在创建之后，默认OK按钮获取焦点
     */
    @Override
    protected void afterCreate() {
        super.afterCreate();
        // Moves focus to the OK button once the dialog is built, so pressing Enter confirms.
        this.getOkButton().setFocus();
    }

    @Override
    public void okPressed() {
        // Clearing first keeps repeated OK presses from adding the same entries twice. Only rows
        // currently in the table are read, and rows hidden by a filter have already lost their
        // checks.
        selectedTransformOrSchedules.clear();
        Object[] allElements = table.getElements();
        for (Object element : allElements) {
            if (table.getChecked(element)) {
                selectedTransformOrSchedules.add(element);
            }
        }
        super.okPressed();
    }

    /**
     * 返回选中的列表
     *
     * @return
     */
    public final Object[] getSelected() {
        // Returns a new array of what okPressed collected, which is empty if OK was never pressed.
        return selectedTransformOrSchedules.toArray();
    }
}
