/*
 * Reuses the text-file format page unchanged and only swaps in CSV-specific title and description
 * texts from the message bundle.
 */
package com.norrolix.dts.plugin.csv.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.txt.dm7.gui.wizard.FileFormatPage;

public class CsvFileFormatPage extends FileFormatPage {
    public CsvFileFormatPage() {
        setTitle(Messages.getMessage("page.title.csvformat"));
        setDescription(Messages.getMessage("page.description.csvseperator"));
    }
}
