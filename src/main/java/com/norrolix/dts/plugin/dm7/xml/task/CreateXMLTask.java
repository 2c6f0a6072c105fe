/*
 * Opens the export file and writes the document header: the XML declaration, a comment, and the
 * opening Database element with encryption, host and port attributes plus User and Time children.
 * The writer is stored on the destination TransformFile so later tasks write into the same stream,
 * and SaveXMLTask ends and closes it; the Database element is left open for them. When a password
 * is set, createCipher derives a password-based cipher with a random salt, and the writer is given
 * that cipher.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.util.Base64;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.task.BaseTransformTask;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class CreateXMLTask extends BaseTransformTask{

	public CreateXMLTask(ITransformer transformer) {
		super(transformer);
		this.setTaskName(Messages.getMessage("task.xml.create"));
	}
	
	public int getTaskType() {
		return TaskType.OTHER;
	}

	@Override
	protected void doRun() throws Throwable {
		TransformFile transformFile = ((TransformerMetaData)transformer.getMetaData()).getDestFile();
		// Resolves the configured file into a full path and creates any missing parent directories
		// before the writer opens it.
		String fileName = transformer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());
		Paths.ensureFileParentExists(fileName);
		String encoding = transformFile.getEncoding();
		String password = transformFile.getPassword();
		XMLStreamWriter xmlSaver = XMLHandlerFactory.getXMLStreamWriter(fileName,encoding);
		// Stored on the destination file so every later task that reads this document writes into
		// the same stream.
		transformFile.setDocument(xmlSaver);
		
		xmlSaver.writeStartDocument(transformFile.getEncoding(), "1.0"); 
		xmlSaver.writeComment("Created by DM DTS");
		xmlSaver.writeStartElement("Database");
		
		boolean userEncrypt = StringUtil.isNotEmpty(password);
		// The encrypted attribute is written in both cases, so a reader can tell which branch was
		// taken.
		xmlSaver.writeAttribute("encrypted",String.valueOf(userEncrypt));
		if(userEncrypt){
			// Any failure while building the cipher or reading its parameters is rethrown as a
			// ServiceException, ending the task before host, port, user and time are written.
			try {
				Cipher cipher = createCipher(password);
				AlgorithmParameters params = cipher.getParameters();
				// The salt is read back from the initialised cipher's parameters, which carry the
				// salt createCipher passed to init. It is written Base64-encoded next to an MD5
				// digest of the password.
				PBEParameterSpec paramSpec = params.getParameterSpec(PBEParameterSpec.class);
				byte[] salt = paramSpec.getSalt();
				xmlSaver.writeAttribute("password",StringUtil.md5(password));
				xmlSaver.writeAttribute("salt",Base64.newInstance().encode(salt));
				xmlSaver.setCipher(cipher);
			} catch (Exception e) {
				throw new ServiceException(e);
			}
		}
		
		// Host, port and user name come from the source session, recording which database the
		// export was taken from.
		xmlSaver.writeAttribute("host",transformer.getMetaData().getSourceSession().getHost());
		xmlSaver.writeAttribute("port",transformer.getMetaData().getSourceSession().getPort());
		xmlSaver.writeStartElement("User");
		xmlSaver.writeCharacters(transformer.getMetaData().getSourceSession().getUserName());
		xmlSaver.writeEndElement();
		xmlSaver.writeStartElement("Time");
		xmlSaver.writeCharacters(DateUtil.getDateTime());
		xmlSaver.writeEndElement();
		
	}
	
	/**
	 * Builds a PBEWithMD5AndDES cipher in encrypt mode from the password, an 8-byte random salt
	 * and Constant.ITERATION_COUNT. It also stores the salt and the cipher on the destination
	 * file, and the cast requires that file to be an XMLTransformFile.
	 */
	private Cipher createCipher(String password) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException{
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		// The SHA1PRNG generator is reseeded with 32 bytes from its own seed source before the 8
		// salt bytes are drawn.
		byte[] seed = random.generateSeed(32);
		random.setSeed(seed);
		byte[] salt = new byte[8];
		random.nextBytes(salt);
		XMLTransformFile transformFile = (XMLTransformFile) ((TransformerMetaData)transformer.getMetaData()).getDestFile();
		transformFile.setSalt(salt);
		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, Constant.ITERATION_COUNT);
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
		SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
		SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
		Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
		pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
		transformFile.setCipher(pbeCipher);
		return pbeCipher;
	}
}
