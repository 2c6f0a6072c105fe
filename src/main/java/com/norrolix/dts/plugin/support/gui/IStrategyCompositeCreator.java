/*
 * Defines the callbacks that StrategyComposite hands its work to in its default branch: build
 * widgets under a parent, load a StrategyConfig into them, validate it and write it back, expose
 * the main control, refresh which widgets are enabled, and switch editing on or off.
 */
package com.norrolix.dts.plugin.support.gui;

import com.norrolix.dts.core.model.StrategyConfig;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IStrategyCompositeCreator {
    
	
	void createContent(Composite parent, StrategyConfig<?> strategyConfig) ;
	
	void init(StrategyConfig<?> strategyConfig) ;
	
	boolean check(StrategyConfig<?> strategyConfig);
	
	void fill(StrategyConfig<?> strategyConfig) ; 
	
	Control getControl();
	
	void updateControlStatus();
	
	void setCanEdit(boolean canEdit);

}
