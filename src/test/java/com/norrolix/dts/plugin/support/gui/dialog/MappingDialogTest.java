package com.norrolix.dts.plugin.support.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformItem;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * "Apply to others" with only the parameter option ticked in the list dialog.
 */
class MappingDialogTest {

	@Test
	void noStrategyPickedKeepsTheOtherItemsStrategies() {
		TransformItem other = new TransformItem();
		other.setItemType(ItemType.TABLE);
		other.addCreateStrategy();

		// what the list dialog hands back when no strategy row is checked
		new MappingDialog(null).applyToOthers(new TransformItem[] { other }, new ArrayList<StrategyConfig>());

		assertTrue(other.needCreate());
	}
}
