/*
 * Shows DmPartition objects as editable table rows in one of three layouts: hash, range or list.
 * The constructor stores the layout type and the node names, then initTableViewer picks the column
 * headers and attaches combo-box editors. The type and the column index together choose the field
 * that modify writes and the field that getColumnText reads. In modify, the tablespace column's
 * text is parsed as an index into dpcNodes. In range mode, the relation column's text is parsed as
 * a flag for < or <=. addElement appends a partition named with the first unused PART_n.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BasePartition;
import com.norrolix.dts.core.model.DmPartition;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class PartitionTableViewer extends CommonTableViewer {
	/**分区类型*/
	public int type = PARTITION_TYPE_RANGE;

	public static final int PARTITION_TYPE_HASH = 0;
	public static final int PARTITION_TYPE_RANGE = 1;
	public static final int PARTITION_TYPE_LIST = 2;

	/**
	 * Choices for the tablespace combo, and the array that modify indexes with the parsed cell
	 * text to get the stored tablespace name.
	 */
	private String[] dpcNodes ;

	/**
	 * The order of each header array fixes the column indices used by modify and getColumnText.
	 * Hash is name, tablespace.
	 */
	private final String[] hashColumnNames = {
			Messages.getMessage("page.table.partitionTableViewer.partName"), /*分区名称*/
			Messages.getMessage("page.table.partitionTableViewer.partTableSpace")}; /*表空间*/

	/**
	 * Range is name (0), relation (1), value (2), tablespace (3).
	 */
	private final String[] rangeColumnNames = {
			Messages.getMessage("page.table.partitionTableViewer.partName"), /*分区名称*/
			Messages.getMessage("page.table.partitionTableViewer.relation"), /*条件*/
			Messages.getMessage("page.table.partitionTableViewer.partValue"), /*分区值*/
			Messages.getMessage("page.table.partitionTableViewer.partTableSpace")}; /*表空间*/
	
	/**
	 * List is name (0), value (1), tablespace (2).
	 */
	private final String[] listColumnNames = {
			Messages.getMessage("page.table.partitionTableViewer.partName"), /*分区名称*/
			Messages.getMessage("page.table.partitionTableViewer.partValue"), /*分区值*/
			Messages.getMessage("page.table.partitionTableViewer.partTableSpace")}; /*表空间*/
	public PartitionTableViewer(int type, Composite parent, String[] dpcNodes) {
		super(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);

		this.type = type;
		this.dpcNodes = dpcNodes;

		// Must run after type and dpcNodes are assigned, because it reads both.
		initTableViewer();
	}

	private void initTableViewer() {
		// Both editors are built for every type, but only the columns that the current type needs
		// get them.
		TableComboBoxCellEditor  partColTSCellEditor = new TableComboBoxCellEditor(getTable(), dpcNodes, SWT.BORDER | SWT.READ_ONLY);

		TableComboBoxCellEditor  partColRoptCellEditor = new TableComboBoxCellEditor(getTable(), new String[]{
				Messages.getMessage("dts.dialog.table_dialog.ropttype_less"), /*<*/
				Messages.getMessage("dts.dialog.table_dialog.ropttype_lessequal") /*<=*/ }, SWT.BORDER | SWT.READ_ONLY);

        // An unrecognised type sets no columns and no editors.
        switch (type) {
        case PARTITION_TYPE_HASH:
            setElements(hashColumnNames, null);

            setCellEditor(1, partColTSCellEditor);
            break;
        case PARTITION_TYPE_RANGE:
            setElements(rangeColumnNames, null);

            // The relation combo offers < at index 0 and <= at index 1, matching roptType 0 and 1.
            setCellEditor(1, partColRoptCellEditor);
            setCellEditor(3, partColTSCellEditor);
            break;
        case PARTITION_TYPE_LIST:
        	setElements(listColumnNames, null);
        	
        	setCellEditor(2, partColTSCellEditor);
        	break;
        default:
            break;
		}
	}

	public boolean isRowHeaderVisible() {
		return true;
	}

	@Override
	protected boolean canModify(Object element, int columnIndex) {
		return true;
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		DmPartition partition = (DmPartition) element;
		String text = (newValue != null) ? StringUtil.trimToEmpty(newValue
				.toString()) : "";

		
		// Each branch maps column indices to DmPartition fields in the same order as that type's
		// header array.
		if (type == PARTITION_TYPE_RANGE) {
            switch (columnIndex) {
            case 0:
                partition.setPartitionName(text);
                break;
            case 1:
            	// Only the exact text "0" selects <. Any other text, including empty, stores
            	// roptType 1 (<=). The label replaces the raw text before it reaches super.modify.
            	if( StringUtil.equals("0", text )){
            		text = Messages.getMessage("dts.dialog.table_dialog.ropttype_less"); /*<*/
            		partition.setRoptType(0);
            	}
            	else{
            		text = Messages.getMessage("dts.dialog.table_dialog.ropttype_lessequal"); /*<=*/
            		partition.setRoptType(1);
            	}
                break;
            case 2:
                partition.setPartColValue(text);
                break;
            case 3:
                // The text is parsed as an index into dpcNodes: "1" with two nodes stores the
                // second node's name. Non-numeric text, an index out of range or a null dpcNodes
                // is caught and stores an empty tablespace.
                try {
                	int siteIndex = 0;
					siteIndex = Integer.parseInt(text);
					text = dpcNodes[siteIndex];
				} catch (Exception e) {
					text = "";
				}
                partition.setDmDpcTableSpace(text);
                break;
            default:
                break;
            }
		}else if ( type == PARTITION_TYPE_LIST){
			switch (columnIndex) {
            case 0:
                partition.setPartitionName(text);
                break;
            case 1:
                partition.setPartColValue(text);
                break;
            case 2:
                try {
                	int siteIndex = 0;
					siteIndex = Integer.parseInt(text);
					text = dpcNodes[siteIndex];
				} catch (Exception e) {
					text = "";
				}
                partition.setDmDpcTableSpace(text);
                break;
            default:
                break;
            }
		}else if ( type == PARTITION_TYPE_HASH){
			switch (columnIndex) {
            case 0:
                partition.setPartitionName(text);
                break;
            case 1:
                try {
                	int siteIndex = 0;
					siteIndex = Integer.parseInt(text);
					text = dpcNodes[siteIndex];
				} catch (Exception e) {
					text = "";
				}
                partition.setDmDpcTableSpace(text);
                break;
            default:
                break;
            }
		}
			

		// The base class receives the converted text (a relation label or a node name), not the
		// raw index.
		super.modify(element, columnIndex, text);
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Hash uses 300/300, range uses 100/200/300/100 and list uses 100/300/200. Any other index
		// gets 100.
		switch (columnIndex) {
		case 0:
			return (type == PARTITION_TYPE_HASH) ? 300 : 100;

		case 1:
			return (type == PARTITION_TYPE_RANGE) ? 200 : 300;
			
		case 2:
			return (type == PARTITION_TYPE_RANGE) ? 300 : 200;

		case 3:
			return 100;

		default:
			return 100;
		}
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		DmPartition partition = (DmPartition) element;

		if (type == PARTITION_TYPE_RANGE) {
			switch (columnIndex) {
		                case 0:
		                    text = partition.getPartitionName(false);
		                    break;
		                case 1:
		                	// roptType 0 shows <. Every other value shows <=, the same split that
		                	// modify uses.
		                	if(partition.getRoptType() == 0){
		                		text = Messages.getMessage("dts.dialog.table_dialog.ropttype_less"); /*<*/
		                	}
		                	else{
		                		text = Messages.getMessage("dts.dialog.table_dialog.ropttype_lessequal"); /*<=*/
		                	}
		                    break;
		                case 2:
		                	text = partition.getPartColValue();
		                    break;
		                case 3:
		                    text = partition.getDmDpcTableSpace();
		                    break;
		                default:
		                    break;
			}
		}else if ( type == PARTITION_TYPE_LIST){
			switch (columnIndex) {
	            case 0:
	                text = partition.getPartitionName(false);
	                break;
	            case 1:
	                text = partition.getPartColValue();
	                break;
	            case 2:
	                text = partition.getDmDpcTableSpace();
	                break;
	            default:
	                break;
            }
		}else if ( type == PARTITION_TYPE_HASH){
			switch (columnIndex) {
	            case 0:
	                text = partition.getPartitionName(false);
	                break;
	            case 1:
	                text = partition.getDmDpcTableSpace();
	                break;
	            default:
	                break;
            }
		}

		return text;
	}

	/**
	 * Adds a partition element, naming it with the first unused PART_n name.
	 * 
	 * @param partition the partition to add, or null to add a new one
	 */
	public void addElement(BasePartition partition) {
		DmPartition dmPartition = null;
		if (partition != null) {
			// A non-null argument must be a DmPartition, or the cast throws ClassCastException.
			// Its existing name is overwritten below.
			dmPartition = (DmPartition) partition;
		} else {
			dmPartition = new DmPartition();
		}

		// Find the first unused partition name
		String newPartName = "PART_1";
		// Tries PART_1, PART_2, and so on. Each candidate is compared case-insensitively against
		// every current name and is accepted when the inner loop finds no match. With PART_1 and
		// part_2 present, the result is PART_3. The search ends because the element count is
		// finite.
		Object[] objs = this.getElements();
		if( objs != null && objs.length != 0 ){
			for (int i = 1; ; i++) {
				newPartName = "PART_" + i;
				int j;
				for ( j = 0; j < objs.length; j++) {
					if( StringUtil.equalsIgnoreCase(newPartName,((DmPartition)objs[j]).getPartitionName(false)) )
						break;
				}
				if( j == objs.length )
					break;
			}
		}
		dmPartition.setPartitionName(newPartName);
		// The new row is selected and scrolled into view after it is added.
		this.add(dmPartition);
		this.selectElement(dmPartition);
		this.reveal(dmPartition);
	}
}
