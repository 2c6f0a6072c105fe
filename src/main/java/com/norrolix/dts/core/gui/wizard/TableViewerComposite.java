/*
 * A plain SWT composite with no style, layout or children set up here.
 */
package com.norrolix.dts.core.gui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TableViewerComposite extends Composite {
    
    public TableViewerComposite(Composite parent) {
        super(parent, SWT.None); 
    } 
}
