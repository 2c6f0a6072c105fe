/*
 * Query definition page for the text export wizard; it passes false to BaseQueryPage and otherwise
 * keeps the base behaviour unchanged.
 */
package com.norrolix.dts.plugin.dm7.txt.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;

import org.eclipse.swt.widgets.Composite;

/**
 * 用来定义查询语句的页面
 */
public class QueryPage extends BaseQueryPage {

    public QueryPage() {
        super(false);
    }

    @Override
    public void lazyCreateControl(Composite parent) {
        super.lazyCreateControl(parent);
    }

    @Override
    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();
    }
}
