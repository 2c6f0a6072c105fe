/*
 * Lets the user pick an XML export file and turns it into the wizard's single source file. Picking
 * a file pre-selects the encoding declared in its XML prolog. Moving on checks that the file
 * exists and holds a Database element, then reads encryption attributes from the root element.
 * When the file is encrypted it asks for a password and builds a decryption cipher.
 * createPageMetadata and beforeNextPageShow both put one TransformFile into the transformer
 * metadata, but only beforeNextPageShow adds password, salt and cipher and saves the page; the
 * encrypted, pwdMD5 and salt fields carry state from getXMLEncryptionInfo into it.
 */
package com.norrolix.dts.plugin.xml.dm7.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.ILazyWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.Base64;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamReader;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.plugin.support.gui.wizard.FilePage;
import com.norrolix.dts.plugin.xml.dm7.gui.dialog.PasswordDialog;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import java.io.File;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.xml.stream.XMLStreamConstants;

import org.eclipse.jface.window.Window;

public final class SourcePage extends FilePage {

	private static final String[] FILTER_DESC = { Messages.getMessage("file.filter.xml"),
			Messages.getMessage("file.filter.all") };

	/**
	 * SWT separates patterns with ';', so the second entry matches names with or without an
	 * extension.
	 */
	private static final String[] FILTER_EXT = { "*.xml", "*.*;*" };

	/**
	 * Set by getXMLEncryptionInfo; Boolean.valueOf gives true only for "true" in any letter case,
	 * e.g. "TRUE" gives true and "yes" gives false.
	 */
	private boolean encrypted;
	/**
	 * Password attribute of the root element, handed as is to PasswordDialog.
	 */
	private String pwdMD5;
	/**
	 * Base64-decoded salt attribute; it is both stored on the XMLTransformFile and used as the PBE
	 * salt of the cipher.
	 */
	private byte[] salt;

	public SourcePage() {
		super("Source");
		setDescription(Messages.getMessage("page.description.xml", new Object[] { "" }));
		setSourcePage(true);
	}

	@Override
	protected String[] getFilterNames() {
		return FILTER_DESC;
	}

	@Override
	protected String[] getFilterExtensions() {
		return FILTER_EXT;
	}

	@Override
	protected boolean addSelfDetectEncoding() {
		return false;
	}

	@Override
	protected void openFileDialog() {
		super.openFileDialog();
		// Runs after the superclass dialog has filled fileText, and an empty path skips detection.
		// Any failure while reading, including a malformed file, is shown as an XML-format error
		// instead of propagating.
		try {
			// 设置文件的编码
			if (fileText.getText().length() > 0) {
				EncodingDetector sinodetector = new EncodingDetector();
				// 获取编码格式
				int type = sinodetector.detectEncoding(new File(fileText.getText()), 10000);
				// The detector's result indexes Encoding.javaname to give the charset the reader
				// is opened with; the encoding declared in the file, read below, is what ends up
				// in the combo.
				String encode = Encoding.javaname[type];

				// 开启XML流解析器
				XMLStreamReader streamReader = XMLHandlerFactory.getXMLStreamReader(fileText.getText(), encode);
				// Advances event by event to START_DOCUMENT. A declared encoding is added to the
				// combo if missing and then selected, e.g. a file declaring GBK adds and selects
				// GBK; with none declared the combo keeps its text.
				while (streamReader.hasNext()) {
					if (streamReader.getEventType() == XMLStreamConstants.START_DOCUMENT) {
						String encoding = streamReader.getCharacterEncodingScheme();
						if (encoding != null) {
							if (this.encodeCombo.indexOf(encoding) != -1) {
								this.encodeCombo.setText(encoding);
							} else {
								this.encodeCombo.add(encoding);
								this.encodeCombo.setText(encoding);
							}
						}
						break;
					}
					streamReader.next();
				}
				// 关闭流
				streamReader.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.xmlformat"));
		}
	}

	/**
	 * <p>
	 * <b>方法描述:</b>
	 * <p>
	 * 得到XML文件中的加密信息
	 * 
	 */
	private void getXMLEncryptionInfo() {
		// 获取xml格式文件中的加密信息
		EncodingDetector sinodetector = new EncodingDetector();
		// Opens a new reader with the detected charset, so the file is parsed again after
		// isValidXmlFile has already read it.
		int type = sinodetector.detectEncoding(new File(fileText.getText()), 10000);
		String encode = Encoding.javaname[type];
		// 得到相应的编码器
		XMLStreamReader streamReader = XMLHandlerFactory.getXMLStreamReader(fileText.getText(), encode);
		// Skips to the first START_ELEMENT and reads only that element. The break runs whether or
		// not it is named Database, so encryption attributes count only on the root element; names
		// match in any case, and other attributes are ignored.
		while (streamReader.hasNext()) {
			if (streamReader.getEventType() != XMLStreamConstants.START_ELEMENT) {
				streamReader.next();
				continue;
			}

			String elementName = streamReader.getLocalName();
			/* 获取相应的加密的信息 */
			if ("Database".equalsIgnoreCase(elementName)) {
				int len = streamReader.getAttributeCount();
				for (int i = 0; i < len; i++) {
					String attributeName = streamReader.getAttributeLocalName(i);
					if ("encrypted".equalsIgnoreCase(attributeName)) {
						encrypted = Boolean.valueOf(streamReader.getAttributeValue(i));
					} else if ("password".equalsIgnoreCase(attributeName)) {
						pwdMD5 = streamReader.getAttributeValue(i);
					} else if ("salt".equalsIgnoreCase(attributeName)) {
						salt = Base64.newInstance().decode(streamReader.getAttributeValue(i));
					}
				}
			}
			break;
		}
		// 关闭流
		streamReader.close();
	}

	@Override
	public void createPageMetadata() {
		// 向导不是AbstractPluginWizard时不处理
		if (!(this.getWizard() instanceof AbstractPluginWizard)) {
			return;
		}

		// Builds the same source file as beforeNextPageShow, but without password, salt or cipher,
		// and does not save the page.
		TransformFile tranformFile = this.createTransformFile();
		tranformFile.setDtsFileFullPath(fileText.getText(), !SystemUtil.isWindows());
		tranformFile.setEncoding(encodeCombo.getText());
		String nullString = null;
		// With a null-string field present, a null text becomes the empty string; without the
		// field no null string is set.
		if (nullText != null) {
			nullString = nullText.getText();
			if (nullString == null) {
				nullString = "";
			}
			tranformFile.setNullString(nullString);
		}
		this.getTransformerMetaData().setSourceFiles(new TransformFile[] { tranformFile });
	}

	@Override
	public boolean beforeNextPageShow() {
		// Existence is checked before parsing, and the encryption fields are read only after the
		// file proves to hold a Database element. Any exception here keeps the user on the page
		// with an XML-format error.
		try {
			File file = new File(fileText.getText());
			if (!file.exists()) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.noexist",
						new Object[] { fileText.getText() }));
				return false;
			}
			// 检查用户选择的文件是否符合格式的要求
			if (!isValidXmlFile()) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.xmlformat"));
				return false;
			}
			// 得到文件中相应的加密信息
			getXMLEncryptionInfo();
		} catch (Throwable t) {
			log.error(t.getMessage(), t);
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.xmlformat"));
			return false;
		}

		String fileName = fileText.getText();
		if (!checkFileName(fileName, fileText, false)) {
			return false;
		}
		/* 得到相应的密码 */
		String pwd = null;
		// Cancelling the password dialog keeps the user on this page; otherwise the entered
		// password feeds the cipher below.
		if (this.encrypted) {
			PasswordDialog passwordDialog = new PasswordDialog(getShell(), this.pwdMD5);
			if (passwordDialog.open() != Window.OK) {
				return false;
			}
			pwd = passwordDialog.getPassword();
		}
		String nullString = null;
		if (nullText != null) {
			nullString = nullText.getText();
			if (nullString == null) {
				nullString = "";
			}
		}

		/* 判断当前的向导是否不为AbstractPluginWizard */
		if (!(this.getWizard() instanceof AbstractPluginWizard)) {
			return true;
		}

		// The next page must implement ILazyWizardPage; the flag makes it reload when shown.
		ILazyWizardPage wizardPage = (ILazyWizardPage) getNextPage();
		wizardPage.setNeedRefresh(true);
		TransformFile tranformFile = this.createTransformFile();
		tranformFile.setDtsFileFullPath(fileName, !SystemUtil.isWindows());
		tranformFile.setEncoding(encodeCombo.getText());
		// 判断是否被加密
		if (this.encrypted) {
			// 设置文件的密码
			tranformFile.setPassword(pwd);
			// 设置salt
			((XMLTransformFile) tranformFile).setSalt(this.salt);
			// Specificed the parameters for PBEWithMD5AndDES algorithm
			PBEParameterSpec pbeParamSpec = new PBEParameterSpec(this.salt, Constant.ITERATION_COUNT);
			// Specificed the password
			PBEKeySpec pbeKeySpec = new PBEKeySpec(pwd.toCharArray());
			SecretKeyFactory keyFac;
			try {
				// Specificed the algorithm for PBEWithMD5AndDES
				keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
				// Get the instance of Secrey Key and Cipher
				SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
				Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
				pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);
				// 设置解密器
				((XMLTransformFile) tranformFile).setCipher(pbeCipher);
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
		}
		tranformFile.setNullString(nullString);
		this.getTransformerMetaData().setSourceFiles(new TransformFile[] { tranformFile });
		// A page left as it was shown reaches the saved configuration only here.
		savePageMetadata();
		return true;
	}

	/**
	 * <p>
	 * <b>方法描述:</b>
	 * <p>
	 * 判断是否是合法的XML文件
	 * 
	 * @return 是否是合法的XML文件
	 */
	private boolean isValidXmlFile() {
		boolean isValidDatabase = false;

		// 检查是否有Database标签
		EncodingDetector sinodetector = new EncodingDetector();
		int type = sinodetector.detectEncoding(new File(fileText.getText()), 10000);
		String encode = Encoding.javaname[type];
		// 开启XML流解析器
		XMLStreamReader streamReader = XMLHandlerFactory.getXMLStreamReader(fileText.getText(), encode);
		// Checks each start element until one named Database in any case appears, then stops; a
		// file without one is read to its end and rejected.
		while (streamReader.hasNext()) {
			if (streamReader.getEventType() == XMLStreamConstants.START_ELEMENT) {
				String elementName = streamReader.getLocalName();
				// 判断是否含有Database
				if (!isValidDatabase && "Database".equalsIgnoreCase(elementName)) {
					isValidDatabase = true;
				}
				// 如果包含Database则不检查直接返回
				if (isValidDatabase) {
					break;
				}
			}
			streamReader.next();
		}
		// 关闭流
		streamReader.close();
		return isValidDatabase;
	}

	@Override
	public void performHelp() {
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null)
				HelpSystem.displayHelp(contextId);
			else
				HelpSystem.displayHelp();
		} else
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageXml");
	}

}
