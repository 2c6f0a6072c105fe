package com.norrolix.dts.plugin.support.gui.dialog.compare;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.compare.CompareItem;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * "Apply to others" with only the parameter option ticked in the list dialog.
 */
class CompareConfigDialogTest {

	@Test
	void noStrategyPickedKeepsTheOtherItemsStrategies() {
		CompareItem other = new CompareItem();
		other.setItemType(ItemType.TABLE);
		other.getStrategyConfigs(ObjectStrategyConfigs.objCompareStrategys).add(Strategy.COMPARE_DEFINE);

		// what the list dialog hands back when no strategy row is checked
		new CompareConfigDialog(null).applyToOthers(new CompareItem[] { other }, new ArrayList<StrategyConfig>());

		assertTrue(other.getStrategyConfigs(ObjectStrategyConfigs.objCompareStrategys).contains(Strategy.COMPARE_DEFINE));
	}
}
