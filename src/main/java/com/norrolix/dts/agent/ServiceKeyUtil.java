/*
 * Converts a ServiceKey to and from the bytes of the agent's key file, and installs or removes
 * that file. The layout is an int version, then the encrypted engine name as a length-prefixed
 * UTF-8 string, then the encrypted key the same way. The key is encrypted with the engine when one
 * is set, and otherwise with StringUtil's default.
 */
package com.norrolix.dts.agent;

import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.buffer.Buffer;

import java.io.File;
import java.io.IOException;

public class ServiceKeyUtil {

	public static byte[] encodeKey(ServiceKey key) {
		Buffer buffer = Buffer.allocate(256, true, 0);
		// Fields are written in the exact order decodeKey reads them; changing either side breaks
		// existing key files.
		buffer.writeInt(key.getVersion());
		buffer.writeStringWithLength(StringUtil.encrypt(key.getEngine()), DtsAgent.ENCODING);
		String encryptKey = StringUtil.isEmpty(key.getEngine()) ? StringUtil.encrypt(key.getPlainKey()) : StringUtil.encrypt(key.getPlainKey(), key.getEngine());
		buffer.writeStringWithLength(encryptKey, DtsAgent.ENCODING);
		return buffer.getBytes(0, buffer.length());
	}

	public static ServiceKey decodeKey(byte[] bytes) {
		Buffer buffer = Buffer.wrap(bytes, false, 0);
		int version = buffer.readInt();
		String engine = StringUtil.decrypt(buffer.readStringWithLength(DtsAgent.ENCODING));
		String encryptKey = buffer.readStringWithLength(DtsAgent.ENCODING);
		// Mirrors encodeKey: an empty engine selects the default decrypt, otherwise the engine
		// read from the file is used.
		String plainKey = StringUtil.isEmpty(engine) ? StringUtil.decrypt(encryptKey) : StringUtil.decrypt(encryptKey, engine);
		ServiceKey key = new ServiceKey();
		key.setVersion(version);
		key.setEngine(engine);
		key.setPlainKey(plainKey);
		return key;
	}

	/**
	 * Returns null both for a missing file and for any read or decode error, which is logged.
	 */
	public static ServiceKey decodeKey(String filePath) {
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			byte[] bytes = FileUtil.readBytes(file);
			return decodeKey(bytes);
		} catch (Exception e) {
			DtsAgent.log.error("Errors in read service.key file!", e);
			return null;
		}
	}

	public static boolean installKey(String keyFilePath, String engine, String password) throws IOException {
		// An empty engine becomes StringUtil's class name, so keys installed by
		// DtsAgent.fillServiceKey, which passes null, are encrypted with that engine.
		if (StringUtil.isEmpty(engine)) {
			engine = StringUtil.class.getName();
		}
		// An empty password returns false and leaves any existing file untouched.
		if (StringUtil.isEmpty(password)) {
			return false;
		}
		File file = new File(keyFilePath);
		// An existing file is deleted first; if it cannot be deleted, nothing is written and false
		// is returned.
		if (file.exists() && !FileUtil.delete(file)) {
			System.out.println("Key file already existed, uninstall it unsuccessfully!");
			return false;
		}
		ServiceKey key = new ServiceKey();
		key.setVersion(ServiceKey.VERSION);
		key.setEngine(engine);
		key.setPlainKey(password);

		// Errors from creating or writing the file propagate as IOException after the old file is
		// already gone.
		byte[] bytes = encodeKey(key);
		file.createNewFile();
		FileUtil.writeBytes(file, bytes);
		System.out.println("Key file: " + "\"" + keyFilePath + "\"" + " generated.");
		return true;
	}

	/**
	 * Reports the outcome on standard output rather than by return value or exception.
	 */
	public static void uninstall(String keyFilePath) {
		File file = new File(keyFilePath);
		if (file.exists()) {
			if (file.delete()) {
				System.out.println("Key file: \"" + keyFilePath + "\" deleted.");
			} else {
				System.out.println("Key file: \"" + keyFilePath + "\" could not be deleted.");
			}
		} else {
			System.out.println("Key file does not exists.");
		}
	}

}
