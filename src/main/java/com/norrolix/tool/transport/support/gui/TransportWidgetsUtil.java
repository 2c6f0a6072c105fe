package com.norrolix.tool.transport.support.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Builds the nested grid containers of the transfer dialogs.
 */
public class TransportWidgetsUtil {

	private TransportWidgetsUtil() {
	}

	/**
	 * A borderless container in a grid cell of the parent; see
	 * {@link #getSubContainer(Composite, int, int, int)}.
	 */
	public static Composite getSubContainer(Composite parent, int horizontalSpan, int numColumns) {
		return getSubContainer(parent, SWT.NONE, horizontalSpan, numColumns);
	}

	/**
	 * A container filling a grid cell of the parent (which must have a GridLayout), laid out in
	 * numColumns columns of unequal width without margins. Its layout data is a GridData that
	 * grabs the spare width and height, so callers may cast and adjust it.
	 *
	 * @param style style of the container, e.g. SWT.BORDER
	 * @param horizontalSpan number of the parent's columns it spans
	 */
	public static Composite getSubContainer(Composite parent, int style, int horizontalSpan, int numColumns) {
		Composite container = new Composite(parent, style);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = horizontalSpan;
		container.setLayoutData(gridData);
		return container;
	}

	/**
	 * Sets the alignment and grabbing of a composite's GridData, making one if it has none.
	 */
	public static void setCompositeGridAlignment(Composite composite, int horizontalAlignment, int verticalAlignment,
			boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace) {
		GridData gridData = composite.getLayoutData() instanceof GridData ? (GridData) composite.getLayoutData()
				: new GridData();
		gridData.horizontalAlignment = horizontalAlignment;
		gridData.verticalAlignment = verticalAlignment;
		gridData.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
		gridData.grabExcessVerticalSpace = grabExcessVerticalSpace;
		composite.setLayoutData(gridData);
	}
}
