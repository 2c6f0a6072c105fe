package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * Clears the content it was made for (a log, a console). Subclasses give run() its meaning;
 * this class gives the text and the image.
 */
public class ClearAction extends ActionBase {

	public ClearAction() {
		super(Messages.getMessage("tool.action.clear"));
		setToolTipText(Messages.getMessage("tool.action.clear"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.CLEAR));
	}
}
