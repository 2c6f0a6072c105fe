/*
 * CTabItem subclass that keeps CTabItem behaviour unchanged, passing the folder and style through.
 */
package com.norrolix.common.gui.tab;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

/**
 * A tab of a CommonTabFolder.
 */
public class CommonTabItem extends CTabItem {

	public CommonTabItem(CTabFolder parent, int style) {
		super(parent, style);
	}
}
