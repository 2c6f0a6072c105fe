package com.norrolix.common.gui.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;

/**
 * Two controls side by side (SWT.HORIZONTAL) or one above the other (SWT.VERTICAL), split by a
 * sash the user can drag. Both controls are children of this composite.
 * <p>
 * getLayout() answers a FormLayout whose margins callers may set: the controls keep that
 * distance from the composite's edges. The controls themselves are placed by the sash form, so
 * the layout data they were given for another layout does no harm.
 */
public class SplitComposite extends SashForm {

	private static final int WEIGHT_TOTAL = 1000;

	private final FormLayout margins = new FormLayout();

	private Control firstControl;

	private Control secondControl;

	private double divideLocation = 0.5;

	public SplitComposite(Composite parent, int style) {
		super(parent, (style & (SWT.HORIZONTAL | SWT.VERTICAL)) == 0 ? style | SWT.HORIZONTAL : style);
		setSashWidth(4);
	}

	/**
	 * The margins of the split, as a FormLayout.
	 */
	@Override
	public Layout getLayout() {
		return margins;
	}

	/**
	 * The client area less the margins.
	 */
	@Override
	public Rectangle getClientArea() {
		Rectangle area = super.getClientArea();
		int width = Math.max(0, area.width - 2 * margins.marginWidth);
		int height = Math.max(0, area.height - 2 * margins.marginHeight);
		return new Rectangle(area.x + margins.marginWidth, area.y + margins.marginHeight, width, height);
	}

	/**
	 * Sets the part of the space (0 to 1) the first control gets.
	 * 
	 * @param location the ratio
	 */
	public void setDivideLocation(double location) {
		this.divideLocation = Math.max(0, Math.min(1, location));
		applyWeights();
	}

	/**
	 * Sets the first (left or top) control; it must be a child of this composite.
	 * 
	 * @param control the control
	 */
	public void setFirstControl(Control control) {
		this.firstControl = control;
		if (secondControl != null && !secondControl.isDisposed()) {
			control.moveAbove(secondControl);
		} else {
			control.moveAbove(null);
		}
		applyWeights();
	}

	/**
	 * Sets the second (right or bottom) control; it must be a child of this composite.
	 * 
	 * @param control the control
	 */
	public void setSecondControl(Control control) {
		this.secondControl = control;
		if (firstControl != null && !firstControl.isDisposed()) {
			control.moveBelow(firstControl);
		} else {
			control.moveBelow(null);
		}
		applyWeights();
	}

	private void applyWeights() {
		if (firstControl == null || secondControl == null) {
			return;
		}
		int first = (int) Math.round(divideLocation * WEIGHT_TOTAL);
		int[] weights = new int[countControls()];
		if (weights.length != 2) {
			return;
		}
		weights[0] = first;
		weights[1] = WEIGHT_TOTAL - first;
		setWeights(weights);
	}

	private int countControls() {
		int count = 0;
		for (Control child : getChildren()) {
			if (!(child instanceof Sash)) {
				count++;
			}
		}
		return count;
	}
}
