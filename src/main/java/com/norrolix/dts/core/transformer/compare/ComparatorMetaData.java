/*
 * Holds comparison metadata. The main job is building the per-object compare strategy map in
 * initCompareTypeAll. That method first resets the config mode, then collects the strategies the
 * dialect supports, and drops map entries for any others. It then fills in defaults for supported
 * strategies that still lack an entry. The config is always treated as a ComparatorConfigMode,
 * which createConfigMode supplies.
 */
package com.norrolix.dts.core.transformer.compare;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.compare.ComparatorConfigMode;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComparatorMetaData extends BaseMetaData {

	public ComparatorMetaData(IPluginer pluginer) {
		super(pluginer);
	}

	@Override
	protected BaseConfigMode createConfigMode() {
		return new ComparatorConfigMode();
	}

	public void initCompareTypeAll(DialectAdapter dialect) {
		((ComparatorConfigMode)this.config).initCompareTypeAll();
		Set<Strategy> strategies = getAllOjectStrategys(dialect);	
		//去掉非对比的对象
		Map<Strategy, Set<Strategy>> objStrategyMap = ((ComparatorConfigMode)this.config).getObjStrategyMap();
		// Walking the keys with an explicit iterator lets entries be removed during the loop
		// without a ConcurrentModificationException.
		Iterator<Strategy> it = objStrategyMap.keySet().iterator();
		while(it.hasNext()) {
			Strategy key = it.next();
			if(!strategies.contains(key)) {
				it.remove();
				objStrategyMap.remove(key);
			}
		}
		
		for(Strategy strategy : strategies) {
			// Entries already in the map are kept as they are, so only missing strategies get
			// defaults.
			if(objStrategyMap.get(strategy) != null)
				continue;		
			// Only the first item type mapped from the strategy is used to look up default
			// strategies.
			int[] types = ItemType.getItemType(strategy);
			List<StrategyConfig> list = pluginer.getDefaultStrategies(types[0], false);	
			StrategyConfig<Set<Strategy>> config = ObjectStrategyConfigs.getStrategy(list, ObjectStrategyConfigs.objCompareStrategys);
			// If the defaults hold no object-compare strategy config, the strategy gets no map
			// entry at all.
			if(config != null)
				objStrategyMap.put(strategy, config.getValue());
		}
	}
	
	@Override
	public void setSourceSession(Session session) {
		super.setSourceSession(session);
	}

	@Override
	public void setDestSession(Session session) {
		super.setDestSession(session);
	}
	
}
