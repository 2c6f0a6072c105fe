/*
 * Query page built with true passed to the base constructor; its create-check button is hidden.
 */
package com.norrolix.dts.plugin.dm7.sqlserver.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;

import org.eclipse.swt.widgets.Composite;

public final class QueryPage extends BaseQueryPage {
    public QueryPage() {
        super(true);
    }

    @Override
    public void lazyCreateControl(Composite parent) {
        super.lazyCreateControl(parent);
        // This must run after super.lazyCreateControl, which is where createCheckButton is built.
        createCheckButton.setVisible(false);
    }

}
