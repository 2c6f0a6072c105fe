/*
 * Adds a panel of per-column encryption settings above the column mapping area of a table-mapping
 * dialog, but only when the destination session is connected and reports server series 5. The
 * panel has combos for mode, engine and algorithm, hash engine and algorithm, and salt, plus an
 * optional password field. Their lists come from the destination service for the destination
 * session. Listeners write each choice into the first selected Column of the mapping table, and
 * encryptOptionSelectChanged copies that Column back into the widgets when the selection changes
 * while the create strategy is checked.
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

public class ToDm6TableMappingDialog extends TableMappingDialog {

    protected Combo comboCrypto; // 加密引擎
    protected Combo comboCipher; // 加密算法 
    protected Combo comboHashCrypto; // Hash加密引擎
    protected Combo comboHashCipher; // Hash加密算法 
    protected Combo comboEncryptMode; // 脱敏模式
    protected Combo comboSalt; // 是否进行加盐
    /**
     * Created only when supportPassword() returns true and left null otherwise, so every use below
     * checks it for null first.
     */
    protected Text textPassword;
    /**
     * True only while setPasswordText runs, so the modify listener can tell a change made by code
     * from typing and leave the column's password untouched.
     */
    private boolean loadingPassword;
    /**
     * Set once in createControls and left false when the destination session is null or not
     * connected. While false the encryption panel is never built and its combos stay null.
     */
    private boolean isSecuritySerries=false;
    

    public ToDm6TableMappingDialog(Shell parent) {
        super(parent);
    }

    /**
     * Writes the field with the modify listener muted; the finally block clears the flag even if
     * setText throws, so later typing is still recorded.
     */
    private void setPasswordText(String text) {
        loadingPassword = true;
        try {
            textPassword.setText(text);
        } finally {
            loadingPassword = false;
        }
    }
    
    @Override
    protected void createControls(Composite container) {
    	// The flag is computed before the superclass builds its controls, so any call to
    	// createColumnMappingArea from then on reads the settled value.
    	Session destSession=transformer.getMetaData().getDestSession();
    	if(null!=destSession && destSession.isConnect()) {
    		isSecuritySerries=(5==destSession.getServerSeries());
    	}
        super.createControls(container);
    }

    @Override
    protected void createColumnMappingArea(Composite columnComposite) {
    	// The panel is created before the superclass content, so it comes first in the composite's
    	// child order.
    	if(isSecuritySerries) {
    		createEncryptOptions(columnComposite);
    	}
        super.createColumnMappingArea(columnComposite);
        
    }
    
    protected void createEncryptOptions(Composite parent) {
    	Composite container = new Composite(parent, SWT.NONE);
        // Two grid columns give one row per setting: a label on the left and its control stretched
        // on the right.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginBottom = 5;
        container.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        container.setLayoutData(gridData);

        // This layout data is shared by every label and gives each one a fixed 200-pixel width;
        // the control layout data is likewise reused for every input.
        GridData gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridData1.widthHint = 200;
        
        Label label = new Label(container, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.model"));
        label.setLayoutData(gridData1);
        
        comboEncryptMode = new Combo(container, SWT.READ_ONLY | SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);        
        comboEncryptMode.setLayoutData(gridData);
        
	      
	    label = new Label(container, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.passwordengine"));
        label.setLayoutData(gridData1);

        comboCrypto = new Combo(container, SWT.READ_ONLY | SWT.BORDER);
        comboCrypto.setLayoutData(gridData);

        label = new Label(container, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.arithmetic"));
        label.setLayoutData(gridData1);

        comboCipher = new Combo(container, SWT.READ_ONLY | SWT.BORDER);
        comboCipher.setLayoutData(gridData);
        
        // The password row is optional because subclasses can override supportPassword to drop it.
        if(supportPassword()) {
        	label = new Label(container, SWT.NONE);
    	    label.setText(Messages.getMessage("dialog.label.password"));
    	    label.setLayoutData(gridData1);
    	    textPassword = new Text(container, SWT.PASSWORD | SWT.BORDER);
    	    textPassword.setLayoutData(gridData);
        }
        
        label = new Label(container, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.hashengine"));
        label.setLayoutData(gridData1);

        comboHashCrypto = new Combo(container, SWT.READ_ONLY | SWT.BORDER);
        comboHashCrypto.setLayoutData(gridData);

        label = new Label(container, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.hasharithmetic"));
        label.setLayoutData(gridData1);

        comboHashCipher = new Combo(container, SWT.READ_ONLY | SWT.BORDER);
        comboHashCipher.setLayoutData(gridData);
        
        label = new Label(container, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.hashsalt"));
        label.setLayoutData(gridData1);
        
        comboSalt = new Combo(container, SWT.READ_ONLY | SWT.BORDER);
        comboSalt.setLayoutData(gridData);
        
        BaseMetaData metaData = transformer.getMetaData();
        Session session = metaData.getDestSession();
        
        // The engine list may be null; the loop below is skipped in that case and only the blank
        // entry remains.
        List<Crypto> cryptoList = transformer.getDestService().getCryptos(session);
		
        // Each mode's display text is also stored as a data key holding its one-letter code (N, M,
        // A). The mode listener itself compares the display text rather than reading this data.
        comboEncryptMode.add(Messages.getMessage("dialog.combo.noencrypt"));
	      comboEncryptMode.add(Messages.getMessage("dialog.combo.half"));
	      comboEncryptMode.add(Messages.getMessage("dialog.combo.transparence"));
	      comboEncryptMode.select(0);
	      comboEncryptMode.setData(Messages.getMessage("dialog.combo.noencrypt"),'N');
			comboEncryptMode.setData(Messages.getMessage("dialog.combo.half"), 'M');
			comboEncryptMode.setData(Messages.getMessage("dialog.combo.transparence"), 'A');

        // The leading blank item stands for "no engine". Selecting index 0 therefore leaves the
        // text empty, so the cipher-loading branches below are skipped when the panel is first
        // built, and cipher lists are filled later by the listeners.
        comboCrypto.add("");
        comboHashCrypto.add("");
		if (cryptoList != null) {
			for (Crypto crypto : cryptoList) {
				comboCrypto.add(crypto.getName());
				comboCrypto.setData(crypto.getName(), crypto.getId());

				comboHashCrypto.add(crypto.getName());
				comboHashCrypto.setData(crypto.getName(), crypto.getId());
			}
		}
		comboCrypto.select(0);
		comboHashCrypto.select(0);
		if(StringUtil.isNotEmpty(comboCrypto.getText())) {
			session = metaData.getDestSession();
	        // The engine id is stored as data under the engine's name; it is read back by the
	        // visible text and parsed to an int for the service call.
	        List<Cipher> cipherList = transformer.getDestService().getNoHashCiphers(session, Integer.parseInt(comboCrypto.getData(comboCrypto.getText()).toString()));
			for (Cipher cipher : cipherList) {
				comboCipher.add(cipher.getName());
				comboCipher.setData(cipher.getName(), cipher.getId());
			}
			comboCipher.select(0);
		}
		
		// Salt choices map to codes S and H, which the salt listener writes into the column's hash
		// type.
		comboSalt.add(Messages.getMessage("dialog.combo.salt"));
		comboSalt.add(Messages.getMessage("dialog.combo.nosalt"));
		comboSalt.setData(Messages.getMessage("dialog.combo.salt"),'S');
		comboSalt.setData(Messages.getMessage("dialog.combo.nosalt"), 'H');
		comboSalt.select(0);
		
		if(StringUtil.isNotEmpty(comboHashCrypto.getText())) {
			session = metaData.getDestSession();

	        List<Cipher> cipherList = transformer.getDestService().getHashCiphers(session, Integer.parseInt(comboHashCrypto.getData(comboHashCrypto.getText()).toString()));
			if (cipherList != null) {
				for (Cipher cipher : cipherList) {
					comboHashCipher.add(cipher.getName());
					comboHashCipher.setData(cipher.getName(), cipher.getId());
				}
			}
			
			comboHashCipher.select(0);
		}
		
		// The mode listener acts on the first selected column only. For "no encrypt" it disables
		// every other control and records N. For any other mode it enables the controls and fires
		// each combo's own selection listener, so the engine, algorithm and salt values currently
		// shown are written into the column before the mode letter is set.
		comboEncryptMode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = mappingTableViewer.getSelectionElements();
				
				if(elements.length > 0) {
					Column column = (Column)elements[0];
					if(comboEncryptMode.getText().equals(Messages.getMessage("dialog.combo.noencrypt"))) {
						comboCrypto.setEnabled(false);
						comboCipher.setEnabled(false);
						comboHashCrypto.setEnabled(false);
						comboHashCipher.setEnabled(false);
						comboSalt.setEnabled(false);
						if(null != textPassword) {
							textPassword.setEnabled(false);
						}
						column.setEnc_type('N');
						return;
					}
					else {
						comboCrypto.setEnabled(true);
						// A null event is allowed here; SWT builds a fresh Event, so the listener
						// runs as if the user had picked the current item.
						comboCrypto.notifyListeners(SWT.Selection, null);
						comboCipher.setEnabled(true);
						comboCipher.notifyListeners(SWT.Selection, null);
						comboHashCrypto.setEnabled(true);
						comboHashCrypto.notifyListeners(SWT.Selection, null);
						comboHashCipher.setEnabled(true);
						comboHashCipher.notifyListeners(SWT.Selection, null);
						comboSalt.setEnabled(true);
						// encryptOptionSelectChanged clears and refills the salt list, and this
						// guard restores both items if the list is found empty. The salt then
						// resets to the first item, so switching modes always records S.
						if (comboSalt.getItemCount() <= 0) {
							comboSalt.add(Messages.getMessage("dialog.combo.salt"));
							comboSalt.add(Messages.getMessage("dialog.combo.nosalt"));
							comboSalt.setData(Messages.getMessage("dialog.combo.salt"), 'S');
							comboSalt.setData(Messages.getMessage("dialog.combo.nosalt"), 'H');
						}
						comboSalt.select(0);
						comboSalt.notifyListeners(SWT.Selection, null);
						// Only the transparent mode (A) uses a password; the half mode (M)
						// disables the field.
						if(comboEncryptMode.getText().equals(Messages.getMessage("dialog.combo.transparence"))) {
							if(null != textPassword) {
								textPassword.setEnabled(true);
								
							}
							column.setEnc_type('A');
						}
						else {
							if(null != textPassword) {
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
				
				if(elements.length > 0) {
					Column column = (Column)elements[0];
					// Choosing the blank engine empties the algorithm list and clears both names
					// on the column, so no stale algorithm stays attached.
					if(comboCrypto.getText()==null||"".equals( comboCrypto.getText())) {
						comboCipher.removeAll();
						column.setEnc_crypto_name("");
						column.setEnc_cipher_name("");
						return;
					}
					Session session = transformer.getMetaData().getDestSession();
					// The algorithm list is reloaded for the new engine id and its first entry is
					// selected. Both the engine name and the default algorithm name are then
					// stored, so the column is consistent even if the user never touches the
					// algorithm combo.
					List<Cipher> cipherList = transformer.getDestService().getNoHashCiphers(session, Integer.parseInt(comboCrypto.getData(comboCrypto.getText()).toString()));

					comboCipher.removeAll();
					for (Cipher cipher : cipherList) {
						comboCipher.add(cipher.getName());
						comboCipher.setData(cipher.getName(), cipher.getId());
					}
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
				
				if(elements.length > 0) {
					Column column = (Column)elements[0];
					// Only the algorithm name changes; the engine recorded by the engine listener
					// stays as it is.
					column.setEnc_cipher_name(comboCipher.getText());
				}
			}
		});
	      
	    comboHashCrypto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = mappingTableViewer.getSelectionElements();
				
				if(elements.length > 0) {
					Column column = (Column)elements[0];
					// Same flow as the encryption engine, but the hash engine feeds the hash
					// algorithm list and the column's hash fields.
					if(comboHashCrypto.getText()==null||"".equals( comboHashCrypto.getText())) {
						comboHashCipher.removeAll();
						column.setHash_crypto_name("");
						column.setHash_cipher_name("");
						return;
					}
					Session session = transformer.getMetaData().getDestSession();
					List<Cipher> cipherList = transformer.getDestService().getHashCiphers(session, Integer.parseInt(comboHashCrypto.getData(comboHashCrypto.getText()).toString()));

					comboHashCipher.removeAll();
					for (Cipher cipher : cipherList) {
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
				
				if(elements.length > 0) {
					Column column = (Column)elements[0];
					column.setHash_cipher_name(comboHashCipher.getText());
				}
			}
		});
	    
	    comboSalt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = mappingTableViewer.getSelectionElements();
				
				if(elements.length > 0) {
					Column column = (Column)elements[0];
					// The code is taken from the data stored under the visible text. For example,
					// the salted item yields 'S', which becomes "S" through toString and then 'S'
					// through charAt(0).
					column.setHash_type(comboSalt.getData(comboSalt.getText()).toString().charAt(0));
				}
			}
		});
	    if(null != textPassword) {
	    	textPassword.addModifyListener(new ModifyListener() {
				
				@Override
				public void modifyText(ModifyEvent event) {
					// Text set through setPasswordText is ignored, so showing the mask or clearing
					// the field on reselection does not overwrite the stored password.
					if (loadingPassword) {
						return;
					}
					Object[] elements = mappingTableViewer.getSelectionElements();
					
					if(elements.length > 0) {
						Column column = (Column)elements[0];
						// Text that is blank after trimming, or that still equals the ten-asterisk
						// mask, stores an empty password; any other text is stored trimmed.
						if(StringUtil.isNotEmpty(textPassword.getText().trim())&&(!"**********".equals(textPassword.getText().trim()))) {
							column.setPassword(textPassword.getText().trim());
						}
						else {
							column.setPassword("");
						}
					}
				}
			 });
	    }
	    
		    // Every control starts disabled and is only enabled by encryptOptionSelectChanged once
		    // a column is selected.
		    comboEncryptMode.setEnabled(false);
			comboCrypto.setEnabled(false);
			comboCipher.setEnabled(false);
			if(null != textPassword) {
				textPassword.setEnabled(false);
			}
			comboHashCrypto.setEnabled(false);
			comboHashCipher.setEnabled(false);
			comboSalt.setEnabled(false);
        
    	
    }
    
    
    /**
     * Hook that subclasses can override to leave out the password row.
     */
    protected boolean supportPassword() {
    	return true;
    }
    
    /**
     * Resets every control to its default and then loads the first selected column's settings. The
     * order matters: engines are set and their algorithm lists reloaded before the saved algorithm
     * names are applied, since those names must already be items in the read-only combos.
     */
    protected void encryptOptionSelectChanged() {
    	comboCrypto.select(0);
		comboCipher.removeAll();
		comboHashCrypto.select(0);
		comboHashCipher.removeAll();
		comboSalt.removeAll();
		comboSalt.add(Messages.getMessage("dialog.combo.salt"));
		comboSalt.add(Messages.getMessage("dialog.combo.nosalt"));
		comboSalt.setData(Messages.getMessage("dialog.combo.salt"),'S');
		comboSalt.setData(Messages.getMessage("dialog.combo.nosalt"), 'H');
		comboSalt.select(0);
		if(null != textPassword) {
			// Cleared through setPasswordText so the modify listener does not wipe the previous
			// column's password.
			setPasswordText("");
		}
		
		comboEncryptMode.setEnabled(true);
		Object[] elements = mappingTableViewer.getSelectionElements();
		
		if(elements.length > 0) {
			Column column = (Column)elements[0];
			// A transparent column shows the ten-asterisk mask instead of its stored password. The
			// modify listener treats that mask like an empty field if the user leaves it
			// unchanged.
			if ('A' == column.getEnc_type()) {
				comboEncryptMode.setText(Messages.getMessage("dialog.combo.transparence"));
				comboCrypto.setEnabled(true);
				comboCipher.setEnabled(true);
				comboHashCrypto.setEnabled(true);
				comboHashCipher.setEnabled(true);
				comboSalt.setEnabled(true);
				if (null != textPassword) {
					textPassword.setEnabled(true);
					setPasswordText("**********");
				}
			}else if ('M' == column.getEnc_type()) {
				comboEncryptMode.setText(Messages.getMessage("dialog.combo.half"));
				comboCrypto.setEnabled(true);
				comboCipher.setEnabled(true);
				comboHashCrypto.setEnabled(true);
				comboHashCipher.setEnabled(true);
				comboSalt.setEnabled(true);
				if (null != textPassword) {
					textPassword.setEnabled(false);
					setPasswordText("");
				}
			}else if('N' == column.getEnc_type()) {
				comboEncryptMode.setText(Messages.getMessage("dialog.combo.noencrypt"));
				comboCrypto.setEnabled(false);
				comboCipher.setEnabled(false);
				comboHashCrypto.setEnabled(false);
				comboHashCipher.setEnabled(false);
				comboSalt.setEnabled(false);
				if(null != textPassword) {
					textPassword.setEnabled(false);
				}
			}
			else {
				comboEncryptMode.setText(Messages.getMessage("dialog.combo.noencrypt"));
				comboCrypto.setEnabled(false);
				comboCipher.setEnabled(false);
				comboHashCrypto.setEnabled(false);
				comboHashCipher.setEnabled(false);
				comboSalt.setEnabled(false);
				if(null != textPassword) {
					textPassword.setEnabled(false);
				}
			
			}
			
			// On a read-only combo, setText selects the item with that exact name, so the saved
			// engine name picks the matching entry before its id is read.
			if(StringUtil.isNotEmpty(column.getEnc_crypto_name())) {
				comboCrypto.setText(column.getEnc_crypto_name());
				Session session = transformer.getMetaData().getDestSession();
				List<Cipher> cipherList = transformer.getDestService().getNoHashCiphers(session, Integer.parseInt(comboCrypto.getData(comboCrypto.getText()).toString()));

				comboCipher.removeAll();
				for (Cipher cipher : cipherList) {
					comboCipher.add(cipher.getName());
					comboCipher.setData(cipher.getName(), cipher.getId());
				}
				comboCipher.select(0);
			}
			// Applied after the reload so the saved algorithm replaces the default first entry.
			if(StringUtil.isNotEmpty(column.getEnc_cipher_name())) {
				
				comboCipher.setText(column.getEnc_cipher_name());
				
			}
			
			// Same restore sequence as the encryption engine, but for the hash engine and its
			// algorithm list.
			if(StringUtil.isNotEmpty(column.getHash_crypto_name())) {
				comboHashCrypto.setText(column.getHash_crypto_name());
				Session session = transformer.getMetaData().getDestSession();
				List<Cipher> cipherList = transformer.getDestService().getHashCiphers(session, Integer.parseInt(comboHashCrypto.getData(comboHashCrypto.getText()).toString()));

				comboHashCipher.removeAll();
				for (Cipher cipher : cipherList) {
					comboHashCipher.add(cipher.getName());
					comboHashCipher.setData(cipher.getName(), cipher.getId());
				}
				comboHashCipher.select(0);
			}
			
			if(StringUtil.isNotEmpty(column.getHash_cipher_name())) {
				comboHashCipher.setText(column.getHash_cipher_name());
			}
			
			// A hash type other than S or H leaves the salt on its reset default, the first item.
			if ('S' == column.getHash_type()) {
				comboSalt.setText(Messages.getMessage("dialog.combo.salt"));
			}else if ('H' == column.getHash_type()) {
				comboSalt.setText(Messages.getMessage("dialog.combo.nosalt"));
			}
		}
	}
    
    @Override
    protected void mappingTableSelectionChanged() {
        super.mappingTableSelectionChanged();
        // The series flag also guarantees the encryption combos exist before
        // encryptOptionSelectChanged touches them. Without the create strategy checked, the panel
        // is not refreshed.
        if(isSecuritySerries && strategysComposite.isButtonCheck(ObjectStrategyConfigs.create)) {
        	encryptOptionSelectChanged();
            return;
        }
    }
}
