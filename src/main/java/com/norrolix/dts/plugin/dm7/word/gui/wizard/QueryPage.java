/*
 * Query page for the Word wizard; it passes false to BaseQueryPage's constructor and otherwise
 * only calls the superclass.
 */
package com.norrolix.dts.plugin.dm7.word.gui.wizard;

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
