/*
 * An action bar advisor that only passes its configurer to the Eclipse base class and adds no
 * actions of its own.
 */
package com.norrolix.dts.rcp.advisor;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }
}
