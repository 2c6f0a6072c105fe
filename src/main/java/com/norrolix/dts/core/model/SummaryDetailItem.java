/*
 * Pairs a display name with a BaseItem, a simple holder with no logic of its own.
 */
package com.norrolix.dts.core.model;

public class SummaryDetailItem extends BaseModel {
    private static final long serialVersionUID = -67162064508374024L;

    private String showName;
    private BaseItem item;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public BaseItem getItem() {
        return item;
    }

    public void setItem(BaseItem item) {
        this.item = item;
    }
}
