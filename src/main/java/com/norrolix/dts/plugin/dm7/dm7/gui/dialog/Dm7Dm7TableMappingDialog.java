/*
 * Adds a per-column encryption editor to the DM-to-DM table mapping dialog for DM7.
 * createEncryptOptions builds a three-column grid of combos for encryption mode, cipher, hash
 * cipher and salt, fills them from the connected session's cipher list, and wires listeners. Each
 * listener writes the user's choice into the first selected Column of mappingTableViewer.
 * encryptOptionSelectChanged goes the other way and loads that column's stored settings back into
 * the widgets. The combos map display text to code characters through setData: N, M and A for
 * mode, and S and H for salt. The optional encryption-user and storage-password widgets are
 * touched only behind null checks.
 */
package com.norrolix.dts.plugin.dm7.dm7.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.model.Cipher;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.plugin.support.gui.dialog.DmDmTableMappingDialog;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class Dm7Dm7TableMappingDialog extends DmDmTableMappingDialog {

    /**
     * These widgets for the encryption user list and the storage password are optional. Every use
     * below checks the text field for null first and then uses its paired button, so the text and
     * button must be created together.
     */
    private Label encUserLabel;
    private Text encUserText;
    private Button chooseEncUserBtn;
    private Label encColumnStoragePwdLabel;
    private Text encColumnStoragePwdText;
    private Button wrappedEncColumnStoragePwdBtn;

    public Dm7Dm7TableMappingDialog(final Shell parent) {
        super(parent);
    }

    @Override
    protected void createEncryptOptions(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        // Each row holds a fixed-width label in the first column and a control spanning the other
        // two.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginBottom = 5;
        container.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        container.setLayoutData(gridData);

        GridData gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        // The label width hint is 100 pixels for a Chinese locale and 160 otherwise. The same
        // layout object is reused by all four labels.
        gridData1.widthHint = SystemUtil.isZH(Messages.getDefaultLocale()) ? 100 : 160;

        Label label = new Label(container, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.model"));
        label.setLayoutData(gridData1);

        comboEncryptMode = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
        // gridData is reassigned here, spans two columns, and is then shared by all four combos.
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        comboEncryptMode.setLayoutData(gridData);

        label = new Label(container, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.arithmetic"));
        label.setLayoutData(gridData1);

        comboCipher = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
        comboCipher.setLayoutData(gridData);

        label = new Label(container, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.hasharithmetic"));
        label.setLayoutData(gridData1);

        comboHashCipher = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
        comboHashCipher.setLayoutData(gridData);

        label = new Label(container, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.hashsalt"));
        label.setLayoutData(gridData1);

        comboSalt = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
        comboSalt.setLayoutData(gridData);

        // 设置选择选项值
        comboEncryptMode.add(Messages.getMessage("dialog.combo.noencrypt"));
        // The mode codes are stored as data keyed by each item's localized text: 'N' for no
        // encryption, 'M' for half and 'A' for transparent. The mode listener decides by comparing
        // text, not by reading this data.
        comboEncryptMode.add(Messages.getMessage("dialog.combo.half"));
        comboEncryptMode.add(Messages.getMessage("dialog.combo.transparence"));
        comboEncryptMode.select(0);
        comboEncryptMode.setData(Messages.getMessage("dialog.combo.noencrypt"), 'N');
        comboEncryptMode.setData(Messages.getMessage("dialog.combo.half"), 'M');
        comboEncryptMode.setData(Messages.getMessage("dialog.combo.transparence"), 'A');

        comboSalt.add(Messages.getMessage("dialog.combo.salt"));
        comboSalt.add(Messages.getMessage("dialog.combo.nosalt"));
        // The salt codes are 'S' for salted and 'H' for unsalted. The salt listener later looks
        // them up by the current text.
        comboSalt.setData(Messages.getMessage("dialog.combo.salt"), 'S');
        comboSalt.setData(Messages.getMessage("dialog.combo.nosalt"), 'H');
        comboSalt.select(0);

        // 初始化加密模块下拉列表项
        Session session = transformer.getMetaData().getDestSession();
        IDbService transformSerice = transformer.getDestService();
        // Without a destination session, ciphers are read through the source session and service
        // instead, so the list comes from whichever side is connected.
        if (session == null) {
            session = transformer.getMetaData().getSourceSession();
            transformSerice = transformer.getSourceService();
        }
        // When getCiphers returns null, both cipher combos stay empty and nothing is selected in
        // them.
        List<Cipher> cipherList = transformSerice.getCiphers(session);
        if (cipherList != null) {
            // Each cipher is keyed by name with its id as data, and a hash-type cipher is listed
            // in both combos.
            for (Cipher cipher : cipherList) {
                comboCipher.add(cipher.getName());
                comboCipher.setData(cipher.getName(), cipher.getId());
                // 类型 4 为哈希算法
                if (cipher.getType() == 4) {
                    comboHashCipher.add(cipher.getName());
                    comboHashCipher.setData(cipher.getName(), cipher.getId());
                }
            }
            comboCipher.select(0);
            comboHashCipher.select(0);
        }

        // The mode listener only acts when the viewer has a selection, and it treats the first
        // selected element as a Column. Any mode change marks the viewer modified.
        comboEncryptMode.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] elements = mappingTableViewer.getSelectionElements();
                if (elements.length > 0) {
                    Column column = (Column) elements[0];
                    mappingTableViewer.isModified = true;
                    // Choosing no encryption sets enc_type to 'N' and disables the cipher and salt
                    // combos. It also clears and disables the user and password widgets and
                    // unchecks the wrapped box.
                    if (comboEncryptMode.getText().equals(Messages.getMessage("dialog.combo.noencrypt"))) {
                        comboCipher.setEnabled(false);
                        comboHashCipher.setEnabled(false);
                        comboSalt.setEnabled(false);
                        column.setEnc_type('N');
                        if (encUserText != null) {
                            encUserText.setEnabled(false);
                            encUserText.setText("");
                            chooseEncUserBtn.setEnabled(false);
                        }
                        if (encColumnStoragePwdText != null) {
                            encColumnStoragePwdText.setEnabled(false);
                            encColumnStoragePwdText.setText("");
                            wrappedEncColumnStoragePwdBtn.setEnabled(false);
                            wrappedEncColumnStoragePwdBtn.setSelection(false);
                        }
                    } else {
                        comboCipher.setEnabled(true);
                        // Firing the cipher combos' selection listeners copies the names shown now
                        // into the column, even though the user did not pick them again.
                        comboCipher.notifyListeners(SWT.Selection, null);
                        comboHashCipher.setEnabled(true);
                        comboHashCipher.notifyListeners(SWT.Selection, null);
                        comboSalt.setEnabled(true);

                        // The salt items are restored if the combo has been emptied, so select(0)
                        // below always has an item to pick.
                        if (comboSalt.getItemCount() <= 0) {
                            comboSalt.add(Messages.getMessage("dialog.combo.salt"));
                            comboSalt.add(Messages.getMessage("dialog.combo.nosalt"));
                            comboSalt.setData(Messages.getMessage("dialog.combo.salt"), 'S');
                            comboSalt.setData(Messages.getMessage("dialog.combo.nosalt"), 'H');
                        }
                        // Switching to an encrypting mode always resets the column to salted
                        // hashing. select(0) shows the salt item, and the notified listener maps
                        // its text to 'S' and stores it.
                        comboSalt.select(0);
                        comboSalt.notifyListeners(SWT.Selection, null);
                        // Transparent mode stores 'A' and clears and locks the user and password
                        // fields. Any other encrypting choice, which is half, stores 'M' and
                        // unlocks them, keeping whatever text they hold.
                        if (comboEncryptMode.getText().equals(Messages.getMessage("dialog.combo.transparence"))) {
                            column.setEnc_type('A');
                            if (encUserText != null) {
                                encUserText.setEnabled(false);
                                encUserText.setText("");
                                chooseEncUserBtn.setEnabled(false);
                            }
                            if (encColumnStoragePwdText != null) {
                                encColumnStoragePwdText.setEnabled(false);
                                encColumnStoragePwdText.setText("");
                                wrappedEncColumnStoragePwdBtn.setEnabled(false);
                                wrappedEncColumnStoragePwdBtn.setSelection(false);
                            }

                        } else {
                            column.setEnc_type('M');
                            if (encUserText != null) {
                                encUserText.setEnabled(true);
                                chooseEncUserBtn.setEnabled(true);
                            }
                            if (encColumnStoragePwdText != null) {
                                encColumnStoragePwdText.setEnabled(true);
                                wrappedEncColumnStoragePwdBtn.setEnabled(true);
                            }
                        }
                    }
                }
            }
        });

        comboCipher.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] elements = mappingTableViewer.getSelectionElements();
                if (elements.length > 0) {
                    Column column = (Column) elements[0];
                    // The column keeps the cipher's display name, not the id stored as combo data.
                    column.setEnc_cipher_name(comboCipher.getText());
                    mappingTableViewer.isModified = true;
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
                    mappingTableViewer.isModified = true;
                }
            }
        });

        comboSalt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] elements = mappingTableViewer.getSelectionElements();
                if (elements.length > 0) {
                    Column column = (Column) elements[0];
                    // The data stored for the current text is a Character, so toString().charAt(0)
                    // returns its code. For example, the salted item gives 'S' and the unsalted
                    // item gives 'H'.
                    column.setHash_type(comboSalt.getData(comboSalt.getText()).toString().charAt(0));
                    mappingTableViewer.isModified = true;
                }
            }
        });

        if (encUserText != null) {
            encUserText.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    Object[] elements = mappingTableViewer.getSelectionElements();
                    if (elements.length > 0) {
                        Column column = (Column) elements[0];
                        // The user list is stored trimmed, and it is updated on every keystroke
                        // without marking the viewer modified.
                        column.setEncUserLst(StringUtil.trim(encUserText.getText()));
                    }
                }
            });
        }
        if (encColumnStoragePwdText != null) {
            encColumnStoragePwdText.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    Object[] elements = mappingTableViewer.getSelectionElements();
                    if (elements.length > 0) {
                        Column column = (Column) elements[0];
                        // A blank entry, or the ten-asterisk mask, stores an empty password.
                        // Anything else is stored trimmed, so "  abc " becomes "abc".
                        if (StringUtil.isNotEmpty(encColumnStoragePwdText.getText().trim()) && !"**********"
                                .equals(encColumnStoragePwdText.getText().trim())) {
                            column.setPassword(encColumnStoragePwdText.getText().trim());
                        } else {
                            column.setPassword("");
                        }
                    }
                }
            });
            wrappedEncColumnStoragePwdBtn.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    Object[] elements = mappingTableViewer.getSelectionElements();
                    if (elements.length > 0) {
                        Column column = (Column) elements[0];
                        // The column's wrapped flag mirrors the checkbox state directly.
                        column.setWrappedEncColStoragePwd(wrappedEncColumnStoragePwdBtn.getSelection());
                    }
                }
            });
        }

        // 初始化时禁用加密相关的选项
        comboEncryptMode.setEnabled(false);
        // Everything stays locked until encryptOptionSelectChanged enables the mode combo for a
        // selected column.
        comboCipher.setEnabled(false);
        comboHashCipher.setEnabled(false);
        comboSalt.setEnabled(false);
        if (encUserText != null) {
            encUserText.setEnabled(false);
            chooseEncUserBtn.setEnabled(false);
        }
        if (encColumnStoragePwdText != null) {
            encColumnStoragePwdText.setEnabled(false);
            wrappedEncColumnStoragePwdBtn.setEnabled(false);
        }

    }

    @Override
    protected void encryptOptionSelectChanged() {
        // The salt items are rebuilt from scratch so the combo always holds exactly two items,
        // with salted selected, before the column's values are applied.
        comboSalt.removeAll();
        comboSalt.add(Messages.getMessage("dialog.combo.salt"));
        comboSalt.add(Messages.getMessage("dialog.combo.nosalt"));
        comboSalt.setData(Messages.getMessage("dialog.combo.salt"), 'S');
        comboSalt.setData(Messages.getMessage("dialog.combo.nosalt"), 'H');
        comboSalt.select(0);
        comboEncryptMode.setEnabled(true);
        Object[] elements = mappingTableViewer.getSelectionElements();
        if (elements.length > 0) {
            Column column = (Column) elements[0];
            // Code 'A' shows transparent, and both 'M' and 'U' show half. 'N' and any unrecognized
            // code show no encryption.
            if ('A' == column.getEnc_type()) {
                comboEncryptMode.setText(Messages.getMessage("dialog.combo.transparence"));
                comboCipher.setEnabled(true);
                comboHashCipher.setEnabled(true);
                comboSalt.setEnabled(true);
                if (encUserText != null) {
                    encUserText.setEnabled(false);
                    encUserText.setText("");
                    chooseEncUserBtn.setEnabled(false);
                }
                if (encColumnStoragePwdText != null) {
                    encColumnStoragePwdText.setEnabled(false);
                    encColumnStoragePwdText.setText("");
                    wrappedEncColumnStoragePwdBtn.setEnabled(false);
                    wrappedEncColumnStoragePwdBtn.setSelection(false);
                }
            } else if ('M' == column.getEnc_type() || 'U' == column.getEnc_type()) {
                comboEncryptMode.setText(Messages.getMessage("dialog.combo.half"));
                comboCipher.setEnabled(true);
                comboHashCipher.setEnabled(true);
                comboSalt.setEnabled(true);
                if (encUserText != null) {
                    encUserText.setEnabled(true);
                    chooseEncUserBtn.setEnabled(true);
                }
                if (encColumnStoragePwdText != null) {
                    encColumnStoragePwdText.setEnabled(true);
                    wrappedEncColumnStoragePwdBtn.setEnabled(true);
                }
            } else if ('N' == column.getEnc_type()) {
                comboEncryptMode.setText(Messages.getMessage("dialog.combo.noencrypt"));
                comboCipher.setEnabled(false);
                comboHashCipher.setEnabled(false);
                comboSalt.setEnabled(false);
                if (encUserText != null) {
                    encUserText.setEnabled(false);
                    encUserText.setText("");
                    chooseEncUserBtn.setEnabled(false);
                }
                if (encColumnStoragePwdText != null) {
                    encColumnStoragePwdText.setEnabled(false);
                    encColumnStoragePwdText.setText("");
                    wrappedEncColumnStoragePwdBtn.setEnabled(false);
                    wrappedEncColumnStoragePwdBtn.setSelection(false);
                }
            } else {
                comboEncryptMode.setText(Messages.getMessage("dialog.combo.noencrypt"));
                comboCipher.setEnabled(false);
                comboHashCipher.setEnabled(false);
                comboSalt.setEnabled(false);
                if (encUserText != null) {
                    encUserText.setEnabled(false);
                    encUserText.setText("");
                    chooseEncUserBtn.setEnabled(false);
                }
                if (encColumnStoragePwdText != null) {
                    encColumnStoragePwdText.setEnabled(false);
                    encColumnStoragePwdText.setText("");
                    wrappedEncColumnStoragePwdBtn.setEnabled(false);
                    wrappedEncColumnStoragePwdBtn.setSelection(false);
                }
            }
            // The cipher combos are only changed when the column has a name. Otherwise they keep
            // whatever was shown before.
            if (StringUtil.isNotEmpty(column.getEnc_cipher_name())) {
                comboCipher.setText(column.getEnc_cipher_name());
            }
            if (StringUtil.isNotEmpty(column.getHash_cipher_name())) {
                comboHashCipher.setText(column.getHash_cipher_name());
            }
            // A hash type other than 'S' or 'H' leaves the salted item selected by the rebuild
            // above.
            if ('S' == column.getHash_type()) {
                comboSalt.setText(Messages.getMessage("dialog.combo.salt"));
            } else if ('H' == column.getHash_type()) {
                comboSalt.setText(Messages.getMessage("dialog.combo.nosalt"));
            }
            // The stored user list is copied into the field only when it is not null. Otherwise
            // the field keeps its previous text.
            if (encUserText != null) {
                encUserText.setEnabled(true);
                chooseEncUserBtn.setEnabled(true);
                if (column.getEncUserLst() != null) {
                    encUserText.setText(column.getEncUserLst());
                }
            }
            // The password text and wrapped flag are loaded from the column's stored values each
            // time.
            if (encColumnStoragePwdText != null) {
                encColumnStoragePwdText.setEnabled(true);
                wrappedEncColumnStoragePwdBtn.setEnabled(true);
                encColumnStoragePwdText.setText(column.getEncColStoragePwd());
                wrappedEncColumnStoragePwdBtn.setSelection(column.isWrappedEncColStoragePwd());
            }
        }
    }

    /**
     * Returns false unconditionally for this DM7 pairing.
     */
    @Override
    protected boolean supportPassword() {
        return false;
    }
}
