package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * Exports the content it was made for to a file. Subclasses give run() its meaning; this class
 * gives the text and the image.
 */
public class ExportAction extends ActionBase {

	public ExportAction() {
		super(Messages.getMessage("tool.action.export"));
		setToolTipText(Messages.getMessage("tool.action.export"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPORT));
	}
}
