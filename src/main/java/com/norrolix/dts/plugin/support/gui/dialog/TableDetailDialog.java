/*
 * Shows a read-only dialog with the table's name above a grid of eleven columns. For each table
 * column the grid lists the name, type, precision, scale and default, the virtual and nullable
 * flags, primary key membership and the identity settings. The viewer subclass supplies the
 * widths, alignments and cell text, and setElements at the end fills it with the headers and
 * table.getColumns().
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TableDetailDialog extends BaseDtsDialog {

	private Table table;

	public TableDetailDialog(Shell parent, Table table) {
		super(parent);
		this.table = table;
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dts.dialog.TableDetailDialog.title"));
		shell.setSize(550, 450);
		// The dialog reuses the parent shell's icon.
		shell.setImage(this.getParentShell().getImage());
		super.configureShell(shell);
	}
	
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite)super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout)rootComposite.getLayout();
        
        // 信息
        Composite infoComp = new Composite(rootComposite, SWT.NONE);
        // The info area gets its own one-column grid with no margins, so the label lines up with
        // the table below it.
        gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth  = 0;
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
        infoComp.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        infoComp.setLayoutData(gridData);
        //table name
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        Label sourceLabel = new Label(infoComp, SWT.NONE);
        // The header label shows the table through its toString.
        sourceLabel.setText(table.toString());
        sourceLabel.setLayoutData(gridData);

        // 表的列信息
        final CommonTableViewer columnTv = new CommonTableViewer(rootComposite, SWT.FULL_SELECTION| SWT.MULTI| SWT.BORDER| SWT.H_SCROLL| SWT.V_SCROLL) {
        	
    		// Widths in pixels for the eleven columns; any index past 10 falls back to 80.
    		@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 90;
				case 1:
					return 70;
				case 2:
				case 3:
					return 40;
				case 4:
					return 50;
				case 5:
					return 50;
				case 6:
					return 26;
				case 7:
					return 38;
				case 8:
					return 48;
				case 9:
					return 48;
				case 10:
					return 38;
				default:
					return 80;
				}
			}

			// Flags are shown as a check mark or empty text, and numbers are shown through
			// String.valueOf.
			protected Object getColumnText(Object element, int columnIndex) {
                Column column = (Column) element;
                  switch (columnIndex) {
                      case 0:
                          //列名
                          return column.getColumnName();
                      case 1:
                          //类型
                          return column.getColumnTypeName().toUpperCase();
                      case 2:
                          return String.valueOf(column.getPrecision());
                      case 3:
                          return String.valueOf(column.getScale());
                      case 4:
                      	  String defaultValue = column.getDefaultValue();
                          // A null default shows as an empty cell instead of the text null.
                          return defaultValue==null ? "" : defaultValue;
                      case 5:
                          //virtual
                          return column.isVirtual() ? "√" : "";
                      case 6:
                          //可空
                          return column.isNullable() ? "√" : "";
                      case 7:
                          //PK
              			PrimaryKey primaryKey = table.getPrimaryKey();
              			boolean isInPrimaryKey = false;
              			if (primaryKey != null) {
              				for (int i = 0; i < primaryKey.getColumnNames().length; i++) {
              					if (primaryKey.getColumnNames()[i]
              							.equals(column.getColumnName()))
              						isInPrimaryKey = true;
              				}
              			}
              			return isInPrimaryKey ? "√" : "";
                      case 8:
                          //identity
                          return column.isIdentity() ? "√" : "";
                      case 9:
                    	  // Seed and increment show only for identity columns, and a value of
                    	  // Integer.MIN_VALUE is shown as an empty cell rather than a number.
                    	  if(column.isIdentity()) {
	                    	  if(column.getSeed() == Integer.MIN_VALUE) {
	                    		  return "";
	                    	  }
	                    	  else {
	                    		  return String.valueOf(column.getSeed());
	                    	  }
                    	  }
                    	  else {
                    		  return "";
                    	  }
                          
                      case 10:
                    	  // Same rule as the seed column.
                    	  if(column.isIdentity()) {
	                    	  if(column.getIncrement() == Integer.MIN_VALUE) {
	                    		  return "";
	                    	  }
	                    	  else {
	                    		  return String.valueOf(column.getIncrement());
	                    	  }
                    	  }
                    	  else {
                    		  return "";
                    	  }
                      default:
                          return "";
                  }
            }

            // Name, type and default are left-aligned, precision and scale trail (the right edge
            // in left-to-right layouts), and the flag and identity columns are centered.
            protected int getColumnStyle(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                    case 1:
                    case 4:
                        return SWT.LEFT;
                    case 2:
                    case 3:
                    	return SWT.TRAIL;
                    default:
                        return SWT.CENTER;
                }
            }
        };
        columnTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The header order must match the case indexes in getColumnText and getColumnWidth; for
        // example, the fifth header, default, is index 4.
        columnTv.setElements(new String[] {
        		Messages.getMessage("mappingtable.column.sourcename"),
        		Messages.getMessage("mappingtable.column.type"),
        		Messages.getMessage("mappingtable.column.precision"),
        		Messages.getMessage("mappingtable.column.scale"),
        		Messages.getMessage("mappingtable.column.default"),
        		Messages.getMessage("mappingtable.column.virtual"),
        		Messages.getMessage("mappingtable.column.nullable"),
        		Messages.getMessage("mappingtable.column.key"),
        		Messages.getMessage("mappingtable.column.identity"),
        		Messages.getMessage("mappingtable.column.seed"),
        		Messages.getMessage("mappingtable.column.increment")
        }, table.getColumns());

        return rootComposite;
    }

}
