/*
 * Sets up the sequence comparison settings. It adds eight check boxes, each tied to one
 * COMPARE_SEQ_* TransformStrategy, on top of the general compare options of CompareConfigDialog.
 * supportDefineStrategyConfig returns true to opt into the define area, and createDefineComposite
 * builds the boxes in it. init checks each box when its strategy is already present,
 * addOrRemoveStrategys passes each box state back for its strategy, and compareDefineButtonChange
 * enables or disables the boxes together with the parent's controls. The buttons exist only after
 * createDefineComposite has run, so init, compareDdlButtonChange and addOrRemoveStrategys would
 * throw NullPointerException if called earlier.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.TransformStrategy;
import com.norrolix.dts.core.model.compare.CompareItem;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 *  对象比对sequence配置对话框
 */
public class CompareSequenceConfigDialog extends CompareConfigDialog {
	/**序列定义区域及各比对项按钮
	 */
	private Composite seqDefineCmp;
	/**
	 * Each button matches one strategy, and the same pairing is repeated in init,
	 * compareDdlButtonChange and addOrRemoveStrategys, so adding a property means touching all of
	 * them.
	 */
	private Button compareStartButton;
	private Button compareIncrementButton;
	private Button compareMinButton;
	private Button compareMaxButton;
	private Button compareCurButton;
	private Button compareCycleButton;
	private Button compareCacheButton;
	private Button compareOrderButton;

	/**
	 * <p>Title:构造函数</p>
	 * @param parent
	 */
	public CompareSequenceConfigDialog(Shell parent ) {
		super(parent);
	}

	/**
	 * Returning true tells the parent dialog that this subclass supplies a define-strategy area.
	 */
	@Override
	protected boolean supportDefineStrategyConfig() {
		return true;
	}
	/**
	 * colNums is not used; the boxes stack in a single column with zero margins, and the composite
	 * fills and takes up the available space.
	 */
	@Override
	public void createDefineComposite(Composite cmp,int colNums) {

		seqDefineCmp = new Composite(cmp, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		seqDefineCmp.setLayout(layout);
		seqDefineCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		compareStartButton = new Button(seqDefineCmp, SWT.CHECK);
		compareStartButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_seq_start"));

		compareIncrementButton = new Button(seqDefineCmp, SWT.CHECK);
		compareIncrementButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_seq_increment"));

		compareMinButton = new Button(seqDefineCmp, SWT.CHECK);
		compareMinButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_seq_min"));

		compareMaxButton = new Button(seqDefineCmp, SWT.CHECK);
		compareMaxButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_seq_max"));

		compareCurButton = new Button(seqDefineCmp, SWT.CHECK);
		compareCurButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_seq_cur"));

		compareCycleButton = new Button(seqDefineCmp, SWT.CHECK);
		compareCycleButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_seq_cycle"));

		compareCacheButton = new Button(seqDefineCmp, SWT.CHECK);
		compareCacheButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_seq_cache"));

		compareOrderButton = new Button(seqDefineCmp, SWT.CHECK);
		compareOrderButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_seq_order"));

	}


	/**
	 * Each button is disabled on its own as well as the composite, because in SWT a disabled
	 * parent blocks input but does not grey out its children.
	 */
	protected void compareDdlButtonChange(boolean compareDefine){

		seqDefineCmp.setEnabled(compareDefine);

		compareStartButton.setEnabled(compareDefine);
		compareIncrementButton.setEnabled(compareDefine);
		compareMinButton.setEnabled(compareDefine);
		compareMaxButton.setEnabled(compareDefine);
		compareCurButton.setEnabled(compareDefine);
		compareCycleButton.setEnabled(compareDefine);
		compareCacheButton.setEnabled(compareDefine);
		compareOrderButton.setEnabled(compareDefine);

	}
	@Override
	public void compareDefineButtonChange(boolean compareDefine) {
		// The parent updates its own controls first, then the sequence boxes follow the same flag.
		super.compareDefineButtonChange(compareDefine);
		compareDdlButtonChange(compareDefine);
	}

	/**
	 * Adds nothing beyond the parent's behaviour.
	 */
	@Override
	protected void afterCreate() {
		super.afterCreate();
	}

	@Override
	public void init() {
		// The parent initialises first, then each box mirrors the strategy set; for example, if
		// only COMPARE_SEQ_MIN is present, only the min box is checked.
		super.init();

		compareStartButton.setSelection(isContainStrategy(TransformStrategy.COMPARE_SEQ_START));
		compareIncrementButton.setSelection(isContainStrategy(TransformStrategy.COMPARE_SEQ_INCREMENT));
		compareMinButton.setSelection(isContainStrategy(TransformStrategy.COMPARE_SEQ_MIN));
		compareMaxButton.setSelection(isContainStrategy(TransformStrategy.COMPARE_SEQ_MAX));
		compareCurButton.setSelection(isContainStrategy(TransformStrategy.COMPARE_SEQ_CUR));
		compareCycleButton.setSelection(isContainStrategy(TransformStrategy.COMPARE_SEQ_CYCLE));
		compareCacheButton.setSelection(isContainStrategy(TransformStrategy.COMPARE_SEQ_CACHE));
		compareOrderButton.setSelection(isContainStrategy(TransformStrategy.COMPARE_SEQ_ORDER));
	}

	/**
	 * 业务检查，检查对话框内各种控件的内容是否合法
	 */
	@Override
	protected boolean checkFields() {

		// No checks are specific to sequences, so validation is the parent's alone.
		return  super.checkFields();
	}

	@Override
	public void addOrRemoveStrategys() {
		// Runs after the parent's strategies, then hands over each box's checked state paired with
		// its strategy.
		super.addOrRemoveStrategys();

		addOrRemoveStrategy(TransformStrategy.COMPARE_SEQ_START, isButtonSelection(compareStartButton));
		addOrRemoveStrategy(TransformStrategy.COMPARE_SEQ_INCREMENT, isButtonSelection(compareIncrementButton));
		addOrRemoveStrategy(TransformStrategy.COMPARE_SEQ_MIN, isButtonSelection(compareMinButton));
		addOrRemoveStrategy(TransformStrategy.COMPARE_SEQ_MAX, isButtonSelection(compareMaxButton));
		addOrRemoveStrategy(TransformStrategy.COMPARE_SEQ_CUR, isButtonSelection(compareCurButton));
		addOrRemoveStrategy(TransformStrategy.COMPARE_SEQ_CYCLE, isButtonSelection(compareCycleButton));
		addOrRemoveStrategy(TransformStrategy.COMPARE_SEQ_CACHE, isButtonSelection(compareCacheButton));
		addOrRemoveStrategy(TransformStrategy.COMPARE_SEQ_ORDER, isButtonSelection(compareOrderButton));
	}


	@Override
	protected void applyOneTransformItem(CompareItem item, Set<TransformStrategy> strategies) {
		// After the parent applies the strategies, the item's data configuration is reset from the
		// inherited mappingItem's data configuration.
		super.applyOneTransformItem(item,strategies);

		item.getDataConfig().reset(mappingItem.getDataConfig());

	}


	@Override
	protected String getContextId() {
		return "com.norrolix.dts.CompSequenceConfigDialog";
	}

}
