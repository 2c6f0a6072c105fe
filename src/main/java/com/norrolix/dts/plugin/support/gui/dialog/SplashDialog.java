package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.util.SWTUtility;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Borderless, always-on-top window showing one image, sized to that image and centred.
 */
public final class SplashDialog {
    /** Display for image. */
    private Display display;
    /** Image to be shown. */
    private Image image;
    /** Shell window. */
    private Shell shell;

    /**
     * Constructor.
     *
     * @param display
     *        Display for the image
     * @param image
     *        image to show
     */
    public SplashDialog(final Display display, final Image image) {
        this.display = display;
        this.image = image;
    }

    /**
     * Open window.
     */
    public void open() {
        shell = new Shell(this.display, SWT.ON_TOP | SWT.NO_TRIM);
        shell.setLayout(new FillLayout());
        ImageData imageData = this.image.getImageData();
        // The label gets a new Image built from the given image's data, not the caller's image.
        // That new image is disposed together with the shell.
        final Image shownImage = new Image(display, imageData);
        shell.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                shownImage.dispose();
            }
        });

        Label imageLabel = new Label(shell, SWT.NULL);
        imageLabel.setImage(shownImage);
        shell.setSize(shownImage.getImageData().width, shownImage.getImageData().height);
        SWTUtility.centerShell(shell);
        shell.open();
    }

    /**
     * Close window.
     */
    public void close() {
        // Valid only after open, since the shell is created there.
        shell.dispose();
    }
}
