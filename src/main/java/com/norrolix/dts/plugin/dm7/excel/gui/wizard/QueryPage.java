/*
 * Query page for this wizard; it passes false to the base constructor and otherwise defers
 * entirely to BaseQueryPage.
 */
package com.norrolix.dts.plugin.dm7.excel.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;

import org.eclipse.swt.widgets.Composite;

public class QueryPage extends BaseQueryPage {

    public QueryPage() {
        super(false);
    }

    public void lazyCreateControl(Composite parent) {
        super.lazyCreateControl(parent);
    }

    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();
    }

}
