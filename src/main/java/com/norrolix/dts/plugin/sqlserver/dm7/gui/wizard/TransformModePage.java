/*
 * Sets the transform mode page's schema table column widths and answers true to the base page's
 * destination-schema default question.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

public class TransformModePage extends BaseCustomTransformModePage {

    @Override
    protected boolean destShcemaDefaultIsSource() {
        return true;
    }

    @Override
    protected int getSchemaTableColumnWidth(int i) {
        // For example, column 0 gets 24, columns 1, 2 and 8 get 125, and columns 3, 6 and 7 get
        // 100. Any other index, such as 4, 5 or 9, falls to the default of 40.
        switch (i) {
        case 0:
            return 24;
        case 3:
        case 6:
        case 7:

            return 100;
        case 8:
            return 125;
        case 1:
        case 2:
            return 125;
        default:
            return 40;
        }
    }
}
