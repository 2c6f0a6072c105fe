package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * Refreshes the content it was made for. Subclasses give run() its meaning; this class gives
 * the text, the image and the refresh key binding.
 */
public class RefreshAction extends ActionBase {

	public RefreshAction() {
		super(Messages.getMessage("tool.action.refresh"));
		setToolTipText(Messages.getMessage("tool.action.refresh"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
		setActionDefinitionId(ActionFactory.REFRESH.getActionDefinitionId());
	}
}
