/*
 * Builds the per-column encryption and hashing controls that this dialog adds above the column
 * mapping area, but only when the destination session is connected. It loads engines and
 * algorithms from the destination service, and writes each choice straight into the first selected
 * Column through selection listeners. When a row is selected with the create strategy checked,
 * encryptOptionSelectChanged resets the controls and refills them from that Column. The
 * loadingOptions flag keeps that refill from being written back as a password edit. Each listener
 * reads the mapping viewer's current selection, so the stored values always follow whichever row
 * is selected.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.Cipher;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Crypto;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.transformer.BaseMetaData;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * DM数据库表字段映射对话框
 * 目标连接可用时添加加密选项的选择
 */
public class DmDmTableMappingDialog extends ToDm7TableMappingDialog {
	protected Combo comboCrypto;
	protected Combo comboCipher;
	protected Combo comboHashCrypto;
	protected Combo comboHashCipher;
	/**
	 * Its items map, through setData keyed by item text, to the encryption type chars 'N' (none),
	 * 'M' (partial) and 'A' (transparent) that are stored on the Column.
	 */
	protected Combo comboEncryptMode;
	/**
	 * Its items map to the hash type chars 'S' (salted) and 'H' (not salted); the salt listener
	 * reads this mapping back with charAt(0).
	 */
	protected Combo comboSalt;
	/**
	 * Stays null when supportPassword returns false, which is why every use below checks it for
	 * null first.
	 */
	protected Text textPassword;
	/**
	 * True only if the destination session existed and was connected when the controls were built;
	 * the encryption controls and the selection refresh both depend on it.
	 */
	private boolean isDestSource = false;
	/**
	 * Set while encryptOptionSelectChanged fills the controls, so the password ModifyListener
	 * ignores text set by code rather than typed by the user.
	 */
	private boolean loadingOptions = false;
	
	public DmDmTableMappingDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void createControls(Composite container) {
		Session destSession = transformer.getMetaData().getDestSession();
		if(destSession!= null && destSession.isConnect()){
			isDestSource = true;
		}
		// The flag is set before delegating, so any later call to createColumnMappingArea already
		// knows whether to add the encryption options.
		super.createControls(container);
	}

	@Override
	protected void createColumnMappingArea(Composite columnComposite) {
		if (isDestSource) {
			// The options are built before the parent's mapping area, so they appear above it in
			// the same composite.
			createEncryptOptions(columnComposite);
		}
		super.createColumnMappingArea(columnComposite);
	}

	protected void createEncryptOptions(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 5;
		container.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		container.setLayoutData(gridData);
		// All labels share this fixed 200-pixel width so the two-column grid lines up; later the
		// combos share the fill-width gridData built below.
		GridData gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData1.widthHint = 200;
		/*
         * 加密方式,0 不加密，1 部分加密，2 透明加密
         */
		Label label = new Label(container, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.model"));
		label.setLayoutData(gridData1);
		comboEncryptMode = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		comboEncryptMode.setLayoutData(gridData);
		
		/*
         * 加密引擎
         */
		label = new Label(container, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.passwordengine"));
		label.setLayoutData(gridData1);
		comboCrypto = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		comboCrypto.setLayoutData(gridData);
		/*
		 * 加密算法
		 */
		label = new Label(container, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.arithmetic"));
		label.setLayoutData(gridData1);
		comboCipher = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		comboCipher.setLayoutData(gridData);
		/*
		 * 密码
		 */
		if (supportPassword()) {
			label = new Label(container, SWT.NONE);
			label.setText(Messages.getMessage("dialog.label.password"));
			label.setLayoutData(gridData1);
			textPassword = new Text(container, SWT.BORDER | SWT.PASSWORD);
			textPassword.setLayoutData(gridData);
		}
		
		/*
		 * 散列引擎
		 */
		label = new Label(container, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.hashengine"));
		label.setLayoutData(gridData1);
		comboHashCrypto = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		comboHashCrypto.setLayoutData(gridData);
		/*
		 * 散列算法
		 */
		label = new Label(container, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.hasharithmetic"));
		label.setLayoutData(gridData1);
		comboHashCipher = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		comboHashCipher.setLayoutData(gridData);
		/*
		 * 散列加盐
		 */
		label = new Label(container, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.hashsalt"));
		label.setLayoutData(gridData1);
		comboSalt = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		comboSalt.setLayoutData(gridData);
		
		BaseMetaData metaData = transformer.getMetaData();
		Session session = metaData.getDestSession();
		// Engines are fetched once per dialog build; a null list leaves both engine combos holding
		// only the blank entry.
		List<Crypto> cryptoList = transformer.getDestService().getCryptos(session);
		comboEncryptMode.add(Messages.getMessage("dialog.combo.noencrypt"));
		comboEncryptMode.add(Messages.getMessage("dialog.combo.half"));
		comboEncryptMode.add(Messages.getMessage("dialog.combo.transparence"));
		
		comboEncryptMode.select(0);
		// Keys are the localized item texts, so getData(getText()) turns the visible choice back
		// into its type char.
		comboEncryptMode.setData(Messages.getMessage("dialog.combo.noencrypt"), 'N');
		comboEncryptMode.setData(Messages.getMessage("dialog.combo.half"), 'M');
		comboEncryptMode.setData(Messages.getMessage("dialog.combo.transparence"), 'A');
		
		// The blank first entry means no engine, and the engine listeners treat empty text as
		// clearing the stored engine and algorithm names.
		comboCrypto.add("");
		comboHashCrypto.add("");
		if(cryptoList!=null){
			for(Crypto crypto:cryptoList){
				comboCrypto.add(crypto.getName());
				// Each name maps to the engine id, which is later parsed as an int to query that
				// engine's algorithms; two engines with the same name would share one key.
				comboCrypto.setData(crypto.getName(), crypto.getId());
				comboHashCrypto.add(crypto.getName());
				comboHashCrypto.setData(crypto.getName(), crypto.getId());
			}
		}
		comboCrypto.select(0);
		comboHashCrypto.select(0);
		// With the blank entry selected just above, this check is false, so the algorithm combo
		// stays empty until an engine is picked.
		if(StringUtil.isNotEmpty(comboCrypto.getText())){
			session = metaData.getDestSession();
			List<Cipher> cipherList = transformer.getDestService().getNoHashCiphers(session,Integer.parseInt(comboCrypto.getData(comboCrypto.getText()).toString()));
			for(Cipher cipher:cipherList){
				comboCipher.add(cipher.getName());
				comboCipher.setData(cipher.getName(), cipher.getId());
			}
			comboCipher.select(0);
		}
		
		comboSalt.add(Messages.getMessage("dialog.combo.salt"));
		comboSalt.add(Messages.getMessage("dialog.combo.nosalt"));
		comboSalt.setData(Messages.getMessage("dialog.combo.salt"), 'S');
		comboSalt.setData(Messages.getMessage("dialog.combo.nosalt"), 'H');
		// Salted is the default, so a Column with no hash type recorded shows the salted choice.
		comboSalt.select(0);
		if(StringUtil.isNotEmpty(comboHashCrypto.getText())) {
			session = metaData.getDestSession();
			List<Cipher> cipherList = transformer.getDestService().getHashCiphers(session,Integer.parseInt(comboHashCrypto.getData(comboHashCrypto.getText()).toString()));
			if(cipherList!=null){
				for(Cipher cipher:cipherList){
					comboHashCipher.add(cipher.getName());
					comboHashCipher.setData(cipher.getName(), cipher.getId());
				}
			}
			comboHashCipher.select(0);
		}
		
		comboEncryptMode.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only the first selected row is updated; with no selection the change has no
                // effect on any Column.
                Object[] elements = mappingTableViewer.getSelectionElements();
                if (elements.length > 0) {
                    Column column = (Column) elements[0];
                    if (comboEncryptMode.getText().equals(Messages.getMessage("dialog.combo.noencrypt"))) {
                    	comboCrypto.setEnabled(false);
                    	comboCipher.setEnabled(false);
                    	comboHashCrypto.setEnabled(false);
                    	comboHashCipher.setEnabled(false);
                    	comboSalt.setEnabled(false);
                    	if (textPassword != null) {
                    		textPassword.setEnabled(false);
                    	}
                        column.setEnc_type('N');
                    } else {
                    	comboCrypto.setEnabled(true);
                    	// notifyListeners runs each combo's own listener, so the current engine
                    	// and algorithm choices are written into the Column as if the user had
                    	// picked them. The engine listener runs first and refills the algorithm
                    	// list before the algorithm listener stores its text.
                    	comboCrypto.notifyListeners(SWT.Selection, null);
                    	comboCipher.setEnabled(true);
                    	comboCipher.notifyListeners(SWT.Selection, null);
                    	comboHashCrypto.setEnabled(true);
                    	comboHashCrypto.notifyListeners(SWT.Selection, null);
                    	comboHashCipher.setEnabled(true);
                    	comboHashCipher.notifyListeners(SWT.Selection, null);
                    	comboSalt.setEnabled(true);
                    	
                    	// encryptOptionSelectChanged rebuilds the salt items, so this is a
                    	// fallback in case the combo was left empty.
                    	if(comboSalt.getItemCount()<=0) {
                    		comboSalt.add(Messages.getMessage("dialog.combo.salt"));
                    		comboSalt.add(Messages.getMessage("dialog.combo.nosalt"));
                    		comboSalt.setData(Messages.getMessage("dialog.combo.salt"), 'S');
                    		comboSalt.setData(Messages.getMessage("dialog.combo.nosalt"), 'H');
                    	}
                    	comboSalt.select(0);
                    	// Forces the salt listener to store the selected hash type, for example
                    	// 'S' after the select(0) above.
                    	comboSalt.notifyListeners(SWT.Selection, null);
                    	if (comboEncryptMode.getText().equals(Messages.getMessage("dialog.combo.transparence"))) {
                    		if (textPassword != null) {
                    			textPassword.setEnabled(true);
                    		}
                        	column.setEnc_type('A');
                        } else {
                        	if (textPassword != null) {
                        		textPassword.setEnabled(false);
                        	}
                        	column.setEnc_type('M');
                        }
                    }
                }
            }
        });
		comboCrypto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = mappingTableViewer.getSelectionElements();
				if (elements.length > 0) {
					Column column = (Column) elements[0];
					// A blank engine clears the algorithm list and both stored names, then returns
					// before any id is parsed from the blank entry.
					if(comboCrypto.getText()==null || "".equals(comboCrypto.getText())){
						comboCipher.removeAll();
						column.setEnc_crypto_name("");
						column.setEnc_cipher_name("");
						return;
					}
					Session session =transformer.getMetaData().getDestSession();
					// The engine id stored with the visible name is turned into an int to ask the
					// destination service for that engine's non-hash algorithms.
					List<Cipher> cipherList = transformer.getDestService().getNoHashCiphers(session,Integer.parseInt(comboCrypto.getData(comboCrypto.getText()).toString()));
					comboCipher.removeAll();
					for(Cipher cipher:cipherList){
						comboCipher.add(cipher.getName());
						comboCipher.setData(cipher.getName(), cipher.getId());
					}
					// The first algorithm becomes the default and is stored at once, because
					// select(0) fires no selection event.
					comboCipher.select(0);
					column.setEnc_crypto_name(comboCrypto.getText());
					column.setEnc_cipher_name(comboCipher.getText());
				}
			}
		});
		comboCipher.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = mappingTableViewer.getSelectionElements();
				if (elements.length > 0) {
					Column column = (Column) elements[0];
					column.setEnc_cipher_name(comboCipher.getText());
				}
			}
		});

		comboHashCrypto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = mappingTableViewer.getSelectionElements();
				if (elements.length > 0) {
					Column column = (Column) elements[0];
					// Same handling as the encryption engine, but it uses the hash algorithm list
					// and the Column's hash fields.
					if(comboHashCrypto.getText()==null || "".equals(comboHashCrypto.getText())){
						comboHashCipher.removeAll();
						column.setHash_crypto_name("");
						column.setHash_cipher_name("");
						return;
					}
					Session session = transformer.getMetaData().getDestSession();
					List<Cipher> cipherList = transformer.getDestService().getHashCiphers(session,Integer.parseInt(comboHashCrypto.getData(comboHashCrypto.getText()).toString()));
					comboHashCipher.removeAll();
					for(Cipher cipher:cipherList){
						comboHashCipher.add(cipher.getName());
						comboHashCipher.setData(cipher.getName(), cipher.getId());
					}
					comboHashCipher.select(0);
					column.setHash_crypto_name(comboHashCrypto.getText());
					column.setHash_cipher_name(comboHashCipher.getText());
				}
			}
		});

		comboHashCipher.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = mappingTableViewer.getSelectionElements();
				if (elements.length > 0) {
					Column column = (Column) elements[0];
					column.setHash_cipher_name(comboHashCipher.getText());
				}
			}
		});
		
		comboSalt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = mappingTableViewer.getSelectionElements();
				if (elements.length > 0) {
					Column column = (Column) elements[0];
					// The mapped Character, for example 'H', becomes "H" and then the char 'H'.
					column.setHash_type(comboSalt.getData(comboSalt.getText()).toString().charAt(0));
				}
			}
		});
		if (textPassword != null) {
			textPassword.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent event) {
					Object[] elements = mappingTableViewer.getSelectionElements();
					// Skipped while encryptOptionSelectChanged loads values, so clearing the field
					// or showing the mask there does not overwrite the stored password.
					if (elements.length > 0 && !loadingOptions) {
						Column column = (Column) elements[0];
						// Blank text and a typed ten-asterisk mask both store an empty password.
						// Any other text is stored trimmed.
						if (StringUtil.isNotEmpty(textPassword.getText().trim()) && !"**********".equals(textPassword.getText().trim()))
							column.setPassword(textPassword.getText().trim());
						else
							column.setPassword("");
					}
				}
			});
		}
		// Everything starts disabled; encryptOptionSelectChanged enables the mode combo once a row
		// is selected with the create strategy checked.
		comboEncryptMode.setEnabled(false);
		comboCrypto.setEnabled(false);
		comboCipher.setEnabled(false);
		if (textPassword != null) {
			textPassword.setEnabled(false);
		}
		comboHashCrypto.setEnabled(false);
		comboHashCipher.setEnabled(false);
		comboSalt.setEnabled(false);
	}
	
	/**
	 * Resets every control to its default and then shows the selected Column's saved settings.
	 * Selections made by code fire no SWT selection events, so this only displays values and does
	 * not write back to the Column. Engine names are restored before their algorithm lists are
	 * fetched, and algorithm names only after that, because setText on a read-only combo can only
	 * pick an item that already exists.
	 */
	protected void encryptOptionSelectChanged() {
		comboCrypto.select(0);
    	comboCipher.removeAll();
    	comboHashCrypto.select(0);
    	comboHashCipher.removeAll();
    	comboSalt.removeAll();
    	comboSalt.add(Messages.getMessage("dialog.combo.salt"));
		comboSalt.add(Messages.getMessage("dialog.combo.nosalt"));
		comboSalt.setData(Messages.getMessage("dialog.combo.salt"), 'S');
		comboSalt.setData(Messages.getMessage("dialog.combo.nosalt"), 'H');
		// The salt items are rebuilt on every refresh, so the salt listener's getData lookup
		// always finds a mapping.
		comboSalt.select(0);
		loadingOptions = true;
		if (textPassword != null) {
			// Each setText fires the password ModifyListener, which ignores it while the options
			// are being loaded.
			textPassword.setText("");
		}
    	comboEncryptMode.setEnabled(true);
		Object[] elements = mappingTableViewer.getSelectionElements();
		if(elements.length>0){
			Column column = (Column)elements[0];
			// 'A' also shows the ten-asterisk mask instead of the stored password; the
			// ModifyListener treats the mask as no new password.
			if('A'==column.getEnc_type()) {
				comboEncryptMode.setText(Messages.getMessage("dialog.combo.transparence"));
				comboCrypto.setEnabled(true);
	        	comboCipher.setEnabled(true);
	        	comboHashCrypto.setEnabled(true);
	        	comboHashCipher.setEnabled(true);
	        	comboSalt.setEnabled(true);
	        	if (textPassword != null) {
	        		textPassword.setEnabled(true);
	        		textPassword.setText("**********");
	        	}
			}else if('M'==column.getEnc_type()) {
				comboEncryptMode.setText(Messages.getMessage("dialog.combo.half"));
				comboCrypto.setEnabled(true);
				comboCipher.setEnabled(true);
				comboHashCrypto.setEnabled(true);
				comboHashCipher.setEnabled(true);
				comboSalt.setEnabled(true);
				if (textPassword != null) {
					textPassword.setEnabled(false);
					textPassword.setText("");
				}
			}else if ('N' == column.getEnc_type()) {
            	comboEncryptMode.setText(Messages.getMessage("dialog.combo.noencrypt"));
            	comboCrypto.setEnabled(false);
            	comboCipher.setEnabled(false);
            	comboHashCrypto.setEnabled(false);
            	comboHashCipher.setEnabled(false);
            	comboSalt.setEnabled(false);
				if (textPassword != null) {
					textPassword.setEnabled(false);
				}
			} else{
				comboEncryptMode.setText(Messages.getMessage("dialog.combo.noencrypt"));
				comboCrypto.setEnabled(false);
	        	comboCipher.setEnabled(false);
	        	comboHashCrypto.setEnabled(false);
	        	comboHashCipher.setEnabled(false);
	        	comboSalt.setEnabled(false);
	        	if (textPassword != null) {
	        		textPassword.setEnabled(false);
	        	}
			}
			// The saved engine name picks its item, and that item's id loads the matching
			// algorithm list before the saved algorithm name is applied. A saved name that is
			// missing from the engine combo leaves the blank entry selected.
			if(StringUtil.isNotEmpty(column.getEnc_crypto_name())) {
				comboCrypto.setText(column.getEnc_crypto_name());
				Session session =transformer.getMetaData().getDestSession();
				List<Cipher> cipherList = transformer.getDestService().getNoHashCiphers(session,Integer.parseInt(comboCrypto.getData(comboCrypto.getText()).toString()));
				comboCipher.removeAll();
				for(Cipher cipher:cipherList){
					comboCipher.add(cipher.getName());
					comboCipher.setData(cipher.getName(), cipher.getId());
				}
				comboCipher.select(0);
			}
			if(StringUtil.isNotEmpty(column.getEnc_cipher_name())) {
				comboCipher.setText(column.getEnc_cipher_name());
			}
			if(StringUtil.isNotEmpty(column.getHash_crypto_name())) {
				comboHashCrypto.setText(column.getHash_crypto_name());
				Session session =transformer.getMetaData().getDestSession();
				List<Cipher> cipherList = transformer.getDestService().getHashCiphers(session,Integer.parseInt(comboHashCrypto.getData(comboHashCrypto.getText()).toString()));
				comboHashCipher.removeAll();
				for(Cipher cipher:cipherList){
					comboHashCipher.add(cipher.getName());
					comboHashCipher.setData(cipher.getName(), cipher.getId());
				}
				comboHashCipher.select(0);
			}
			if(StringUtil.isNotEmpty(column.getHash_cipher_name())) {
				comboHashCipher.setText(column.getHash_cipher_name());
			}
			// A hash type that is neither 'S' nor 'H' leaves the salted default shown from the
			// reset above.
			if('S'==column.getHash_type()) {
				comboSalt.setText(Messages.getMessage("dialog.combo.salt"));
			}else if('H'==column.getHash_type()) {
				comboSalt.setText(Messages.getMessage("dialog.combo.nosalt"));
			}
		}
		// The flag is cleared only after every setText on the password field, so later typing is
		// stored again.
		loadingOptions = false;
	}
	
	@Override
	protected void mappingTableSelectionChanged() {
		super.mappingTableSelectionChanged();
		// The refresh runs only when the destination is connected and the create strategy is
		// checked; otherwise the controls keep their last state.
		if (isDestSource && strategysComposite.isButtonCheck(ObjectStrategyConfigs.create)) {
			encryptOptionSelectChanged();
			return;
		}
	}

	
	/**
	 * Subclasses can override this to return false, which leaves out the password row and leaves
	 * textPassword null.
	 */
	protected boolean supportPassword() {
		return true;
	}
	
}
