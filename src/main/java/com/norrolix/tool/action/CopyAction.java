package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;

/**
 * Copies the selection of the control it was made for to the clipboard. Subclasses give run() its
 * meaning; this class gives the text, the image and the copy key binding (Ctrl+C).
 */
public class CopyAction extends ActionBase {

	public CopyAction() {
		super(Messages.getMessage("tool.action.copy"));
		setToolTipText(Messages.getMessage("tool.action.copy"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.COPY));
		setActionDefinitionId("org.eclipse.ui.edit.copy");
		setAccelerator(SWT.MOD1 | 'C');
	}
}
