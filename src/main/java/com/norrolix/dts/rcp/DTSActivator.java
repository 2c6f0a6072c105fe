package com.norrolix.dts.rcp;

import com.norrolix.common.gui.util.ImageFactory;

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
        ImageFactory.addImagePackage("/com/norrolix/dts/resource/image");
        // Lets ImageFactory load images from this bundle's class loader as well as from the
        // package path above.
        ImageFactory.addClassLoader(DTSActivator.class.getClassLoader());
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
