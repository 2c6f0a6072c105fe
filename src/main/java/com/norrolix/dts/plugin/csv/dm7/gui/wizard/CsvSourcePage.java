/*
 * Adapts the text-file source page to CSV files: the file dialog filters and the expected file
 * suffix come from the three constants.
 */
package com.norrolix.dts.plugin.csv.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.txt.dm7.gui.wizard.SourcePage;

public class CsvSourcePage extends SourcePage {
    private static final String[] FILTER_DESC = new String[] {Messages.getMessage("page.filtername.csv"), Messages.getMessage("page.filtername.allfile")};
    /**
     * These entries pair by index with FILTER_DESC: the first shows .csv files and the second
     * shows all files.
     */
    private static final String[] FILTER_EXT = new String[] {"*.csv", "*.*;*"};
    private static final String FILE_SUFFIX = ".csv";

    @Override
    protected String[] getFilterNames() {
        return FILTER_DESC;
    }

    @Override
    protected String[] getFilterExtensions() {
        return FILTER_EXT;
    }

    @Override
    protected String getFileSuffix() {
        return FILE_SUFFIX;
    }
}
