/*
 * Serves as the base for transformers that move query, table or view items through a migration
 * file. createTasks attaches a TransformFile to the item if it has none and sets a default file
 * name when needed. It then returns one copy-data task built by the subclass's createCopyDataTask,
 * with properties and data set on it. Any other item type yields an empty list.
 */
package com.norrolix.dts.plugin.support.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 涉及迁移文件的转换器基类
 */
public abstract class ToFileTransformer extends BaseTransformer {

	/**
	 * 创建迁移文件
	 */
	protected TransformFile createFile() {
		// The file type follows the destination type when the plugin id is a to-file id, and the
		// source type otherwise.
		if (PluginId.toFile(this.getId())) {
			return Globals.createTransformFile(this.getDestType());
		} else {
			return Globals.createTransformFile(this.getSourceType());
		}
	}

	@Override
	public List<ITask> createTasks(BaseItem _item) throws Throwable {
		List<ITask> tasks = new ArrayList<ITask>();
		// Non-data items get an empty list rather than an error, so the default branch below is
		// not reached for them.
		if (_item.getItemType() != ItemType.QUERY && _item.getItemType() != ItemType.TABLE && _item.getItemType() != ItemType.VIEW) {
			return tasks;
		}
		TransformItem item = (TransformItem) _item;
		TransformFile file = item.getTransformFile();
		if (file == null) {
			file = this.createFile();
			item.setTransformFile(file);
		}
		// A default name is set when the file has no file object or no name. An existing name on a
		// file that has a file object is kept.
		if (file.getFile() == null || StringUtil.isEmpty(file.getDtsFileName())) {
			file.setDtsFileName(file.getDefaultName(item));
		}
		BaseCopyDataTask task = null;
		switch (item.getItemType()) {
		case ItemType.QUERY:
		case ItemType.TABLE:
		case ItemType.VIEW: {
			task = createCopyDataTask(item);
			// Properties and strategies are applied before the item is attached as task data.
			setCopyDataTaskProperty(task, item, item.getStrategys());
			task.setData(item);
			tasks.add(task);
		}
			break;
		default:
			throw new RuntimeException("error transform item type");
		}
		return tasks;
	}

	protected abstract BaseCopyDataTask createCopyDataTask(TransformItem item);

}
