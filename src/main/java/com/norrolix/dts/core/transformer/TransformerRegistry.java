/*
 * Keeps the plugins found during scanning in four lists, one for each kind: transformers,
 * comparators, estimaters and converters. All of them sit behind a singleton that is created on
 * first use. Registered objects act as prototypes: the array getters and the id lookups build
 * fresh instances of the registered class by reflection, while the class-name lookups return the
 * registered object itself. getPluginers and getPluginer pick a list by PluginType. destroy
 * empties every list and drops the singleton, so the next getInstance starts empty.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.service.ServiceException;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.compare.IComparator;
import com.norrolix.dts.core.transformer.convert.IConverter;
import com.norrolix.dts.core.transformer.estimate.IEstimater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransformerRegistry {

	public final static String TRANSFORMER_CLASSPATH = "com.norrolix.transformer.classpath";

	private static TransformerRegistry instance;

	private List<ITransformer> transformerList;

	private List<IComparator> comparatorList;
	
	private List<IEstimater> estimaterList;
	
	private List<IConverter> converterList;

	protected TransformerRegistry() {
		transformerList = new ArrayList<ITransformer>();
		comparatorList = new ArrayList<IComparator>();
		estimaterList = new ArrayList<IEstimater>();
		converterList= new ArrayList<IConverter>();
	}

	/**
	 * The instance is created lazily on the first call, and every later call returns that same
	 * object until destroy.
	 */
	public final static TransformerRegistry getInstance() throws ServiceException {
		if (instance == null) {
			instance = new TransformerRegistry();
		}
		return instance;
	}

	/**
	 * Each element is a new instance built by reflection. Arrays.sort uses natural ordering, so
	 * the classes must be Comparable or ClassCastException follows. The list's own order is left
	 * unchanged.
	 */
	public ITransformer[] getTransformers() {
		ITransformer[] tables = new ITransformer[transformerList.size()];
		for (int i = 0; i < transformerList.size(); i++) {
			tables[i] = (ITransformer) ReflectUtil.newInstance(transformerList.get(i).getClass());
		}
		Arrays.sort(tables);
		return tables;
	}

	public ITransformer getTransformer(int id) {
		for (ITransformer table : transformerList) {
			// The first registered entry with a matching id wins, so a later duplicate id is never
			// returned. A miss returns null.
			if (table.getId() == id) {
				return (ITransformer) ReflectUtil.newInstance(table.getClass());
			}
		}
		return null;
	}

	public ITransformer getTransformer(String className) {
		for (ITransformer table : transformerList) {
			// Matches on the fully qualified class name and returns the registered object itself,
			// shared with every other caller of this lookup.
			if (table.getClass().getName().equals(className)) {
				return table;
			}
		}
		return null;
	}

	public void addTransformer(ITransformer table) {
		transformerList.add(table);
	}

	/**
	 * Objects that cached the previous instance keep that now-empty object rather than the next
	 * singleton.
	 */
	public void destroy() {
		transformerList.clear();
		comparatorList.clear();
		estimaterList.clear();
		converterList.clear();
		instance = null;
	}
	
	public IComparator[] getComparators() {
		IComparator[] tables = new IComparator[comparatorList.size()];
		for (int i = 0; i < comparatorList.size(); i++) {
			tables[i] = (IComparator) ReflectUtil.newInstance(comparatorList.get(i).getClass());
		}
		Arrays.sort(tables);
		return tables;
	}

	public IComparator getComparator(int id) {
		for (IComparator table : comparatorList) {
			if (table.getId() == id) {
				return (IComparator) ReflectUtil.newInstance(table.getClass());
			}
		}
		return null;
	}
	public IComparator getComparator(String className) {
		for (IComparator table : comparatorList) {
			if (table.getClass().getName().equals(className)) {
				return table;
			}
		}
		return null;
	}

	public void addComparator(IComparator table) {
		comparatorList.add(table);
	}
	
	public IEstimater[] getEstimaters() {
		IEstimater[] tables = new IEstimater[estimaterList.size()];
		for (int i = 0; i < estimaterList.size(); i++) {
			tables[i] = (IEstimater) ReflectUtil.newInstance(estimaterList.get(i).getClass());
		}
		Arrays.sort(tables);
		return tables;
	}

	public IEstimater getEstimater(int id) {
		for (IEstimater table : estimaterList) {
			if (table.getId() == id) {
				return (IEstimater) ReflectUtil.newInstance(table.getClass());
			}
		}
		return null;
	}
	
	public IEstimater getEstimater(String className) {
		for (IEstimater table : estimaterList) {
			if (table.getClass().getName().equals(className)) {
				return table;
			}
		}
		return null;
	}

	public IPluginer[] getPluginers(PluginType pluginType) {
		// Each case returns newly built, sorted instances. A type with no case gets an empty
		// array.
		switch (pluginType) {
		case TRANSFORM:
			return getTransformers();
		case COMPARE:
			return getComparators();
		case ESTIMATE:
			return getEstimaters();
		case CONVERT:
			return getConverters();
		}
		return new IPluginer[] {};
	}

	/**
	 * Delegates to the id lookup of the matching kind, so the result is a fresh instance or null.
	 * A type with no case gets null.
	 */
	public IPluginer getPluginer(PluginType pluginType, int id) {
		switch (pluginType) {
		case TRANSFORM:
			return getTransformer(id);
		case COMPARE:
			return getComparator(id);
		case ESTIMATE:
			return getEstimater(id);
		case CONVERT:
			return getConverter(id);
		}
		return null;
	}

	public void addEstimater(IEstimater table) {
		estimaterList.add(table);
	}
	
	public IConverter[] getConverters() {
		IConverter[] tables = new IConverter[converterList.size()];
		for (int i = 0; i < converterList.size(); i++) {
			tables[i] = (IConverter) ReflectUtil.newInstance(converterList.get(i).getClass());
		}
		Arrays.sort(tables);
		return tables;
	}

	public IConverter getConverter(int id) {
		for (IConverter table : converterList) {
			if (table.getId() == id) {
				return (IConverter) ReflectUtil.newInstance(table.getClass());
			}
		}
		return null;
	}
	public IConverter getConverter(String className) {
		for (IConverter table : converterList) {
			if (table.getClass().getName().equals(className)) {
				return table;
			}
		}
		return null;
	}

	public void addConverter(IConverter table) {
		converterList.add(table);
	}

}
