package com.norrolix.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Passwords of task files and the service key go through encrypt and must come back unchanged
 * from decrypt.
 */
public class StringUtilTest {

	@Test
	public void encryptRoundTripWithDefaultKey() {
		String plain = "p@ss word 口令 \"<&>\"";
		String encrypted = StringUtil.encrypt(plain);
		assertNotEquals(plain, encrypted);
		// hex only, so it fits an XML attribute and a command line
		assertTrue(encrypted.matches("[0-9A-F]+"));
		assertEquals(plain, StringUtil.decrypt(encrypted));
		assertEquals("", StringUtil.decrypt(StringUtil.encrypt("")));
		assertNull(StringUtil.decrypt(StringUtil.encrypt(null)));
	}

	@Test
	public void encryptRoundTripWithEngineKey() {
		String engine = "my.engine";
		String encrypted = StringUtil.encrypt("SYSDBA123", engine);
		assertEquals("SYSDBA123", StringUtil.decrypt(encrypted, engine));
		// the default key is the StringUtil class name, as ServiceKeyUtil relies on
		assertEquals("SYSDBA123", StringUtil.decrypt(StringUtil.encrypt("SYSDBA123"), StringUtil.class.getName()));
		assertThrows(IllegalArgumentException.class, () -> StringUtil.decrypt(encrypted, "another.engine"));
	}

	@Test
	public void encryptGivesTheSameTextForTheSamePassword() {
		// the plugin editor tells a change by comparing the written task text with the saved one
		assertEquals(StringUtil.encrypt("dts"), StringUtil.encrypt("dts"));
		// "dts" as tasks were saved before, with a random IV, must still load
		assertEquals("dts", StringUtil.decrypt("1D6674BCF10868DF02BA758DC4496335F216C7043DA52D7D029EACA10A388CEC"));
	}

	@Test
	public void cryptFieldModelKeepsOnlyTheEncryptedForm() {
		CryptFieldModel model = new CryptFieldModel();
		model.setFieldStr("secret");
		assertEquals("secret", model.getFieldStr());
		assertTrue(!JsonUtil.toJson(model).contains("secret"));
		assertEquals("secret", JsonUtil.fromJson(JsonUtil.toJson(model), CryptFieldModel.class).getFieldStr());
	}
}
