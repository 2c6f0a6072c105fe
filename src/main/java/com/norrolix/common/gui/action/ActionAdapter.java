package com.norrolix.common.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Wraps an action: shows its text, tool tip, images and enablement, runs it, and hands any
 * exception it throws to processException instead of letting it escape.
 */
public class ActionAdapter extends Action {

	private IAction action;

	public ActionAdapter(IAction action) {
		super(action.getText(), action.getStyle());
		this.action = action;
		copyProperties();
		action.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				copyProperties();
			}
		});
	}

	private void copyProperties() {
		setText(action.getText());
		setToolTipText(action.getToolTipText());
		setImageDescriptor(action.getImageDescriptor());
		setDisabledImageDescriptor(action.getDisabledImageDescriptor());
		setEnabled(action.isEnabled());
		setId(action.getId());
	}

	@Override
	public void run() {
		try {
			action.run();
		} catch (Throwable t) {
			processException(t);
		}
	}

	@Override
	public void runWithEvent(Event event) {
		try {
			action.runWithEvent(event);
		} catch (Throwable t) {
			processException(t);
		}
	}

	/**
	 * Handles an exception thrown by the wrapped action. The base prints it.
	 * 
	 * @param t the exception
	 */
	protected void processException(Throwable t) {
		t.printStackTrace();
	}
}
