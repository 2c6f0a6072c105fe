/*
 * Declares the transformer plugin contract: a transformer builds items from a transform file or
 * from SQL, exposes a writer for error data, and reports TRANSFORM as its plugin type. Six shared
 * categories name the source-to-destination kinds.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.data.writer.DataWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.support.task.BaseTransformTask;

import java.util.List;

/**
 * 转换器接口,通过该接口实现 各种源数据到目的数据的转换,比如：DM->DM, DB->DM, DM->文件 等
 */
public interface ITransformer extends IPluginer {

	/**
	 * Each label is read from Messages when the interface is first loaded; the third argument is
	 * true only for DM_TO_DB, DM_TO_FILE and DB_TO_FILE.
	 */
	Category DM_TO_DM = new Category(1, Messages.getMessage("transformer.category.dm2dm"),false);
	Category DB_TO_DM = new Category(2, Messages.getMessage("transformer.category.db2dm"),false);
	Category DM_TO_DB = new Category(3, Messages.getMessage("transformer.category.dm2db"),true);
	Category FILE_TO_DM = new Category(4, Messages.getMessage("transformer.category.file2dm"),false);
	Category DM_TO_FILE = new Category(5, Messages.getMessage("transformer.category.dm2file"),true);
	Category DB_TO_FILE = new Category(6, Messages.getMessage("transformer.category.db2file"),true);

	List<BaseItem> createItem(TransformFile transFromFile);

	List<TransformItem> createSchemaItemsFormSqls();

	DataWriter getErrorDataWriter();

	@Override
	default PluginType getPluginType() {
		return PluginType.TRANSFORM;
	}

	/**
	 * Links a task to the task it must wait for, but only when a strategy is in effect or the
	 * plugin config contains allParallel, and never for a null dependency. When both checks pass,
	 * task must be a BaseTransformTask or the cast throws ClassCastException.
	 */
	default void setExeDependTask(ITask task,ITask exeDependTask,boolean hasStrategy) {
		if (!hasStrategy && !(getMetaData().getConfig().contain(GlobalStrategyConfigs.allParallel)) ) {
			return;
		}
		if (exeDependTask == null) {
			return;
		}
		((BaseTransformTask)task).setExeDependTask(exeDependTask);
	}
}
