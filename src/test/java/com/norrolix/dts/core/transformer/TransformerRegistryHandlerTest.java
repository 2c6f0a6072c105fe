package com.norrolix.dts.core.transformer;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.norrolix.common.registry.manager.IRegistryManager;
import com.norrolix.common.registry.manager.impl.DefaultRegistryManager;
import com.norrolix.common.scanner.ClassScanner;

import java.io.File;

import org.junit.jupiter.api.Test;

class TransformerRegistryHandlerTest {

	@Test
	void classScanRegistersTheTransformersOfTheTree() throws Exception {
		File classes = new File(
				TransformerRegistryHandler.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		IRegistryManager manager = new DefaultRegistryManager() {

			@Override
			protected ClassScanner createClassScanner() {
				return new ClassScanner() {

					@Override
					protected boolean isMatch(String text) {
						return text.startsWith("com/norrolix/dts/plugin/mysql/") && super.isMatch(text);
					}
				};
			}
		};
		manager.addHandler(new TransformerRegistryHandler());
		manager.addBundles(new Object[] { classes });
		manager.start();
		manager.waitFinish();

		assertNotNull(TransformerRegistry.getInstance()
				.getTransformer(com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer.class.getName()));
	}

}
