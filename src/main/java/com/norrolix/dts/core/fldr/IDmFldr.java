/*
 * Defines a closeable bulk loader that sends row batches, reports sent, committed and failed rows,
 * and gives its last error message. Static helpers pick the implementation from typeEquals and
 * turn a property string into the supported items it names.
 */
package com.norrolix.dts.core.fldr;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.function.ExBiFuntion;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DMFldrPropertyItem;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.IPluginer;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public interface IDmFldr extends Closeable {

	public long getCommitRow() throws Exception;
	
	public String getErrorMsg();
	
	public long getSendRows();
	
	public long getErrorRows();
	
	public long executeBatch(int threadNo, int sendNo, Object[][] data, ExBiFuntion<Object, Column, Object> convertFunction, BiFunction<Object[], Throwable, Boolean> exceptionFun) throws Throwable;
	
	public long commit();
	
	public long setControl(IPluginer pluginer, TransformItem transform);
	
	/**
	 * True selects JavaFldr, false JniFldr.
	 */
	public static IDmFldr getFldr(boolean typeEquals, Session session, DmFldrConfig config, String fldrConfig) {
		if(typeEquals) {
			return new JavaFldr(session, config, fldrConfig);
		}else {
			return new JniFldr(session, config, fldrConfig);
		}
	}
	
	public static DMFldrPropertyItem[] getSupportItems(boolean typeEquals) {
		if(typeEquals) {
			return JavaFldr.getSupportItems();
		}
		return JniFldr.getSupportItems();
	}
	
	/**
	 * Each token needs an "=" and is split at the first one, so "b=x=y" gives the value "x=y". The
	 * trimmed key matches an item name ignoring case and the first match wins; the item with id 19
	 * is skipped unless setName is true. The matched items themselves receive the value and are
	 * returned.
	 */
	public static List<DMFldrPropertyItem> parseProperties(boolean typeEquals, boolean setName, String configStr) {
		String[] paras = CStringUtil.splitString(configStr, "[ |\r|\n]");
		DMFldrPropertyItem[] items = getSupportItems(typeEquals);
		List<DMFldrPropertyItem> configItems = new ArrayList<DMFldrPropertyItem>();
		for (String para : paras) {
			if(para.indexOf("=") == -1) {
				continue;
			}
			String[] kvs = para.split("=", 2);
			for(DMFldrPropertyItem item : items) {
				if(CStringUtil.trim(kvs[0]).equalsIgnoreCase(item.getName())) {
					if(!setName && item.getId() == 19) {
						break;
					}
					item.setValue(kvs[1]);
					configItems.add(item);
					break;
				}
			}
		}
		return configItems;
	}
	
}
