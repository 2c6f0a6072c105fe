/*
 * Text-file destination page shown with a CSV-specific description.
 */
package com.norrolix.dts.plugin.dm7.csv.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.dm7.txt.gui.wizard.DestPage;

public class CsvDestPage extends DestPage {

    public CsvDestPage() {
        setDescription(Messages.getMessage("page.description.csv"));
    }

}
