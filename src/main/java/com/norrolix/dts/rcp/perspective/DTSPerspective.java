package com.norrolix.dts.rcp.perspective;

import com.norrolix.dts.rcp.view.navigator.DTSNavigator;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The workbench layout: the project navigator on the left, the editors on the right.
 */
public class DTSPerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(true);
        layout.addView(DTSNavigator.ID, IPageLayout.LEFT, 0.25f, editorArea);
    }
}
