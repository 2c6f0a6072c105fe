/*
 * Builds the wizard's welcome page: a two-column grid with a fixed image on the left and a
 * read-only, word-wrapped introduction on the right. Both the page description and the
 * introduction come from the message bundle. Help requests on the page open a fixed help context
 * on the page's control.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class HomePage extends AbstractWizardPage {

	public HomePage() {
		super("Home");
		this.setDescription(Messages.getMessage("page.description.welcome"));
		// The title is left empty, so the page header shows only the welcome description.
		this.setTitle("");
	}

	@Override
	public void lazyCreateControl(Composite parent) {

		// create composite
		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two unequal columns: the first holds the image and the second holds the text.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		rootComposite.setLayout(gridLayout);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// add image
		Label imageLabel = new Label(rootComposite, SWT.NONE);
		imageLabel.setImage(ImageFactory.getImage(Images.WELCOME));
		// The image stays at its natural size in the top-left corner and does not grab horizontal
		// space, so any extra width goes to the text column.
		GridData gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true);
		imageLabel.setLayoutData(gridData);

		// add text message
		StyledText introText = new StyledText(rootComposite, SWT.NO_FOCUS | SWT.WRAP | SWT.READ_ONLY);
		// With NO_FOCUS and no editing, the text reads like a label, but it still wraps and allows
		// line spacing.
		introText.setEditable(false);
		introText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		introText.setLineSpacing(5);
		// The text takes the label's background so that it blends into the page instead of looking
		// like an input box.
		introText.setBackground(imageLabel.getBackground());
		// The leading newline pushes the introduction down one line, below the top edge of the
		// image.
		introText.setText(new StringBuilder("\n").append(Messages.getMessage("page.label.introduction")).toString());

	}

	@Override
	public void performHelp() {
		WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.HomePage");
	}

}
