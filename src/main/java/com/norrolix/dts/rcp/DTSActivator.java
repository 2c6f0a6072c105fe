package com.norrolix.dts.rcp;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.registry.RegistryActivator;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.help.HelpSystem;

import java.util.Locale;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class DTSActivator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.norrolix.dts";

    // The shared instance
    private static DTSActivator plugin;

    /**
     * The constructor
     */
    public DTSActivator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        // The base start runs first. The shared instance is published only after the image setup,
        // so getDefault is null until images can be resolved.
        super.start(context);
        // The texts, images and help of the tools and of DTS, as the wizard's start sets them up.
        Locale locale = SystemUtil.getExternalLocale();
        Messages.setDefaultLocale(locale);
        SystemUtil.setDefaultLocale(locale);
        for (String i18n : new String[] { "", "base/", "commons_gui/", "commons_sql/", "commons_dao/", "dts/" }) {
            Messages.registerResource("/com/norrolix/tool/resource/i18n/" + i18n + "messages", this);
        }
        HelpSystem.initialize("contexts_dts.xml");
        ImageFactory.addImagePackage("/com/norrolix/tool/resource/image");
        ImageFactory.addImagePackage("/com/norrolix/dts/resource/image");
        // Lets ImageFactory load images from this bundle's class loader as well as from the
        // package path above.
        ImageFactory.addClassLoader(DTSActivator.class.getClassLoader());
        // The plugins of the product's bundles register in the background, after the texts they
        // read; the workbench advisor's preStartup waits for them.
        RegistryActivator.getInstance().start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before the base stop, so getDefault returns null while the plug-in shuts down.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     */
    public static DTSActivator getDefault() {
        return plugin;
    }

    /**
     * 取得指定图标
     *
     * @param path
     *            图标相对路径。如，/com/norrolix/dts/resource/icons/test.gif
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
}
