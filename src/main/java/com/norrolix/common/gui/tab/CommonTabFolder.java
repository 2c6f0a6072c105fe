package com.norrolix.common.gui.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Tab folder in the workbench look: the selected tab is highlighted while the folder has the
 * focus (setActive), and the maximize button fills a SashForm parent (SplitComposite) with the
 * folder.
 */
public class CommonTabFolder extends CTabFolder {

	private Image tabImage;

	public CommonTabFolder(Composite parent, int style) {
		super(parent, style);
		init();
	}

	/**
	 * Sets the folder up: rounded tabs, a maximize button, the active highlight following the
	 * focus. Subclasses may change it after calling this base.
	 */
	protected void init() {
		setSimple(false);
		setMaximizeVisible(true);
		setActive(false);
		addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void maximize(CTabFolderEvent event) {
				if (getParent() instanceof SashForm) {
					((SashForm) getParent()).setMaximizedControl(CommonTabFolder.this);
					setMaximized(true);
				}
			}

			@Override
			public void restore(CTabFolderEvent event) {
				if (getParent() instanceof SashForm) {
					((SashForm) getParent()).setMaximizedControl(null);
					setMaximized(false);
				}
			}
		});
		addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event event) {
				setActive(true);
			}
		});
		addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event event) {
				setActive(false);
			}
		});
	}

	/**
	 * Highlights the selected tab (active) or shows it plain.
	 * 
	 * @param active whether the folder has the focus
	 */
	public void setActive(boolean active) {
		if (active) {
			Color start = getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
			Color end = getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT);
			setSelectionBackground(new Color[] { start, end }, new int[] { 100 }, true);
			setSelectionForeground(getDisplay().getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
		} else {
			setSelectionBackground(new Color[] { getBackground(), getBackground() }, new int[] { 100 }, true);
			setSelectionForeground(getForeground());
		}
	}

	/**
	 * Sets the image of the tabs that have none.
	 * 
	 * @param image the image
	 */
	public void setTabImage(Image image) {
		this.tabImage = image;
		for (CTabItem item : getItems()) {
			applyTabImage(item);
		}
	}

	/**
	 * Selects a tab and tells the selection listeners.
	 * 
	 * @param item the tab
	 */
	public void select(CTabItem item) {
		applyTabImage(item);
		setSelection(item);
		Event event = new Event();
		event.item = item;
		notifyListeners(SWT.Selection, event);
	}

	/**
	 * The tab height that fits a control in the tab row (as a top right tool bar).
	 * 
	 * @param control the control
	 * @return the height in pixels
	 */
	public int computeTabHeight(Control control) {
		int controlHeight = control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		GC gc = new GC(this);
		int textHeight;
		try {
			textHeight = gc.getFontMetrics().getHeight();
		} finally {
			gc.dispose();
		}
		return Math.max(controlHeight, textHeight + 8);
	}

	private void applyTabImage(CTabItem item) {
		if (tabImage != null && item != null && !item.isDisposed() && item.getImage() == null) {
			item.setImage(tabImage);
		}
	}
}
