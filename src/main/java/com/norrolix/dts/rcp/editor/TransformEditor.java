/*
 * Shows a transformer configuration file as an embedded wizard form and tracks unsaved changes. On
 * creation it reads the file's text, parses a transformer when the text is long enough, and builds
 * that transformer's own wizard; otherwise it uses a plain DTSWizard from which a transformer can
 * be chosen. A configuration listener re-serializes the transformer on each change into
 * currentText, and isDirty compares that with the text last read from disk. doSave first writes
 * the current page's metadata into the configuration, then writes the whole transformer to the
 * file, refreshes the schedule engine and reads the file back as the new baseline.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.common.gui.form.CommonWizardDialogForm;
import com.norrolix.common.gui.wizard.IWizardPageListener;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.config.ITransformerConfigurationListener;
import com.norrolix.dts.core.config.TransformerConfigurationHandler;
import com.norrolix.dts.core.gui.wizard.AbstractTransformWizardPage;
import com.norrolix.dts.core.gui.wizard.DTSWizard;
import com.norrolix.dts.core.gui.wizard.ITransformWizard;
import com.norrolix.dts.core.gui.wizard.TransformerSelectionPage;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;
import com.norrolix.dts.schedule.ScheduleEngine;
import com.norrolix.tool.editor.EditorPartBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISaveablePart;

public class TransformEditor extends EditorPartBase {

	private CommonWizardDialogForm wizardDialogForm;
	
	private ITransformer transformer;

	private String orginalText;

	private String currentText;

	/**
	 * The limit passed to FileUtil.readText, and the largest serialized size in bytes that the
	 * listener still copies into currentText.
	 */
	private int maxLen = 0;

	/**
	 * Forces a dirty state when the serialized configuration exceeds maxLen and so cannot be
	 * compared as text; cleared by doSave and by choosing a transformer.
	 */
	boolean isDirty = false;

	private TransformerConfigurationListener transformerConfigurationListener;
	
	private IWizard wizard;

	public TransformEditor(int maxLen) {
		this.maxLen = maxLen;
		// A single listener instance is kept so it can be removed and re-added without being
		// registered twice.
		this.transformerConfigurationListener = new TransformerConfigurationListener();
	}

	public void createPartControl(Composite parent) {
		DTSEditorInput dtsEditorInput = (DTSEditorInput) getEditorInput();

		File configFile = dtsEditorInput.getPath().toFile();
		try {
			this.orginalText = FileUtil.readText(configFile, "UTF-8", this.maxLen);
		} catch (IOException e1) {
			// An unreadable file is treated as empty, so no transformer is parsed and the fallback
			// wizard is used.
			this.orginalText = "";
		}
		this.currentText = this.orginalText;
		this.isDirty = false;

		// Only text longer than 20 characters is parsed. Parse errors are ignored, leaving
		// transformer null, which selects the DTSWizard branch below.
		if (this.orginalText != null && this.orginalText.length() > 20) {
			try {
				this.transformer = TransformerConfigurationHandler.parse(configFile);
				this.transformer.getConfiguration().addConfigurationListener(this.transformerConfigurationListener);
			} catch (Exception e1) {
			}
		}

		if (this.transformer != null) {
			// The wizard class named by the transformer is instantiated with the transformer's own
			// class loader.
			this.wizard = (IWizard) ReflectUtil.newInstance(this.transformer.getWizard(), this.transformer.getClass().getClassLoader());
			if(this.wizard instanceof ITransformWizard) {
				((ITransformWizard)this.wizard).setTransformer(this.transformer);
			}
			this.transformer.setTaskRunnerType(Constant.MULTI_TASK_RUNNER ? 2 : 1);
			this.transformer.setData("wizard", this.wizard);
			this.transformer.setData("dataTypeMapFile", ((DTSEditorInput)this.getEditorInput()).getPath().toFile().getParent());
		} else {
			DTSWizard dtsWizard = new DTSWizard();
			dtsWizard.setAboutAvailable(false);
			dtsWizard.setHelpAvailable(false);
			this.wizard = dtsWizard;
		}

		this.wizardDialogForm = new CommonWizardDialogForm(parent, SWT.NULL, this.wizard);
		this.wizardDialogForm.addWizardPageListener(new IWizardPageListener() {
			public void gotoPreviousPage(IWizardPage page) {
			}

			public void gotoNextPage(IWizardPage page) {
				// Leaving the transformer selection page makes the chosen transformer current.
				// Removing the listener before adding it keeps it registered once, and both texts
				// are reset to empty as the new baseline.
				if(page instanceof TransformerSelectionPage) {
					TransformerSelectionPage transformerSelectionPage = (TransformerSelectionPage)page;
					transformer = transformerSelectionPage.getCurrentTransformer();
					transformer.getConfiguration().removeConfigurationListener(transformerConfigurationListener);
					transformer.getConfiguration().addConfigurationListener(transformerConfigurationListener);
					orginalText = "";
					currentText = "";
					isDirty = false;
					transformer.setData("dataTypeMapFile", ((DTSEditorInput)getEditorInput()).getPath().toFile().getParent());
				}
			}
		});
		this.wizardDialogForm.setCancelAvailable(false);
		this.wizardDialogForm.open();
	}

	public void dispose() {
		if (this.wizard != null) {
			this.wizard.dispose();
		}
		super.dispose();
	}

	public ITransformer getTransformer() {
		return transformer;
	}

	public IWizardPage getCurrentPage() {
		return this.wizardDialogForm.getCurrentPage();
	}

	public String getCurrentText() {
		return this.currentText;
	}

	protected Control getControl() {
		return this.wizardDialogForm.getControl();
	}

	public void doSave(IProgressMonitor monitor) {
		IWizardPage wizardPage = this.getCurrentPage();
		// Only transform wizard pages have metadata to flush: object pages build their metadata
		// items, other pages their page metadata, and the result is written under the page's name.
		if (wizardPage instanceof AbstractTransformWizardPage) {
			if (wizardPage instanceof BaseTransformObjectPage) {
				((BaseTransformObjectPage) wizardPage).createMetadataItems();
			} else {
				((AbstractTransformWizardPage) wizardPage).createPageMetadata();
			}

			this.transformer.getConfiguration().writePage(this.transformer, wizardPage.getName());
		}

		DTSEditorInput dtsEditorInput = (DTSEditorInput) getEditorInput();
		File configFile = dtsEditorInput.getPath().toFile();
		try {
			// false truncates the file. On FileNotFoundException nothing is written, the engine
			// is not refreshed and the editor stays dirty.
			this.transformer.getConfiguration().writeTransformer(this.transformer, new FileOutputStream(configFile, false));
			ScheduleEngine.getInstance().refresh();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (monitor != null) {
				monitor.setCanceled(true);
			}
			return;
		}
		try {
			// Reading the file back makes it the new baseline, so isDirty reports clean until the
			// next configuration change.
			this.orginalText = FileUtil.readText(configFile, "UTF-8", this.maxLen);
		} catch (IOException e1) {
			this.orginalText = "";
		}
		this.currentText = this.orginalText;
		this.isDirty = false;
		this.firePropertyChange(ISaveablePart.PROP_DIRTY);
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		// Without a transformer the editor never reports dirty, so the fallback wizard cannot
		// trigger a save.
		if (this.transformer == null) {
			return false;
		}
		if (this.isDirty == true) {
			return true;
		} else if (this.currentText == null || this.currentText.equals(this.orginalText)) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	class TransformerConfigurationListener implements ITransformerConfigurationListener {
		public void configChanged() {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			transformer.getConfiguration().writeTransformer(transformer, bos);
			// For example, with maxLen 1000 a 1500-byte result only sets the flag and leaves
			// currentText unchanged, while a 600-byte result replaces currentText for comparison.
			if (bos.size() > maxLen) {
				isDirty = true;
			} else {
				try {
					currentText = new String(bos.toByteArray(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// The dirty-state change is posted to the display thread with asyncExec, so the
			// notification runs later on the UI thread.
			getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					firePropertyChange(ISaveablePart.PROP_DIRTY);
				}
			});
		}
	}
}
