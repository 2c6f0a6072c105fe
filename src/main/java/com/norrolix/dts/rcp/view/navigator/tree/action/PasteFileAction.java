/*
 * Pastes files copied to the system clipboard into a navigator group as new plugin entries. doRun
 * resolves the target group and its project, then reads file paths from the clipboard's file
 * transfer and an optional type, name and description from its text transfer. For each file it
 * picks an unused CopyOf_ name, writes a new <id>.xml into the project directory and adds a
 * PluginNode to the viewer. When the copied type differs from the target plugin type, the file is
 * parsed and rewritten through a target pluginer; otherwise it is copied as is.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.rcp.model.BaseModel;
import com.norrolix.dts.rcp.model.Group;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.rcp.view.navigator.tree.DTSTreeViewer;
import com.norrolix.dts.rcp.view.navigator.tree.node.GroupNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.PluginNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * 粘贴操作
 */
public class PasteFileAction extends TreeNodeAction {

	public PasteFileAction(ITreeNode treeNode) {
		super(Messages.getMessage("menu.paste"), treeNode);
		// Uses the platform paste id, so the standard paste command can route to this action.
		setId("org.eclipse.ui.edit.paste");
		setActionDefinitionId("org.eclipse.ui.edit.paste");
	}
	
	//在组节点中点击粘贴时返回当前点击节点
	protected ITreeNode getParentNode() {
		GroupNode groupNode = null;
		if (treeNode instanceof GroupNode) {
			groupNode = (GroupNode) treeNode;
		} else {
			groupNode = (GroupNode) treeNode.getParent();
		}
		return groupNode;
	}
	
	/**
	 * True only when a type was copied and it differs from getPluginType().getName(); an empty or
	 * null type counts as the same type.
	 */
	protected boolean isDiffType(String type) {
		if (StringUtil.isNotEmpty(type) && !StringUtil.equals(type, getPluginType().getName())) {
			return true;
		} else {
			return false;
		}
	}
	
	protected List<? extends BaseModel> getModels(Project project) {
		TransformService transformService = TransformService.getInstance();
		return transformService.getPlugins(project, getPluginType());
	}
	
	private PluginType getPluginType() {
		if (treeNode.getNodeObject() instanceof Group) {
			return ((Group) treeNode.getNodeObject()).getPluginType();
		} else {
			return ((Plugin) treeNode.getNodeObject()).getType();
		}
	}
	
	/**
	 * COMPARE, ESTIMATE and CONVERT each have their own registry lookup for the id; any other type
	 * falls back to getTransformer.
	 */
	protected IPluginer getToPluginer(int type){
		PluginType pluginType = getPluginType();
		switch (pluginType) {
		case COMPARE:
			return TransformerRegistry.getInstance().getComparator(type);
			
		case ESTIMATE:
			return TransformerRegistry.getInstance().getEstimater(type);
		case CONVERT:
			return TransformerRegistry.getInstance().getConverter(type);
		default:
			return TransformerRegistry.getInstance().getTransformer(type);
		}
	}	
	
	@Override
	protected void doRun() throws Exception {
		ITreeNode parentNode = getParentNode();
		// The ProjectNode reached here also supplies the tree viewer that receives the new nodes.
		ITreeNode node = parentNode.getParent();
		while(!(node instanceof ProjectNode)) {
			node = node.getParent();
		}
		Project project = (Project) node.getNodeObject();
		String[] fileNames = null;
		Clipboard clipboard = new Clipboard(getShell().getDisplay());
		try {
			Object data = clipboard.getContents(FileTransfer.getInstance());
			if (data instanceof String[]) {
				// Only index 0 of the name, description, type and history arrays is ever filled
				// from the text. Later files keep null and so get numbered names and an empty
				// description, and every file is judged by types[0].
				fileNames = (String[])data;
				//确定粘贴后的名称
				String[] transformNames = new String[fileNames.length];
				String[] transformDescs = new String[fileNames.length];
				String[] types = new String[fileNames.length];
				String[] maxHistorys = new String[fileNames.length];
				//内容分别为类型，名称和描述
				data = clipboard.getContents(TextTransfer.getInstance());
				// The text layout is type[__maxHistory], separator, name, separator, description.
				// For example, "X__10" + sep + "orders" + sep + "daily" gives type X, history 10,
				// name orders and description daily. Text with no separator becomes the whole
				// name.
				if (data instanceof String) {
					int index = ((String)data).indexOf(SystemUtil.LINE_SEPARATOR);
					if (index != -1) {
						types[0] = ((String)data).substring(0, index);
						int maxHistoryIndex = types[0].indexOf("__");
						if(maxHistoryIndex != -1) {
							String tmp = types[0];
							types[0] = tmp.substring(0, maxHistoryIndex);
							maxHistorys[0] = tmp.substring(maxHistoryIndex + 2);
						}
						String str = ((String)data).substring(index + 
								SystemUtil.LINE_SEPARATOR.length());
						index = str.indexOf(SystemUtil.LINE_SEPARATOR);
						if (index != -1) {
							transformNames[0] = str.substring(0, index);
							transformDescs[0] = str.substring(index + 
									SystemUtil.LINE_SEPARATOR.length());
						} else {
							transformNames[0] = str;
						}
					} else {
						transformNames[0] = (String)data;
					}
				}
				// Names are checked against all of the project's plugins of the target type, not
				// just those in the target group.
				List<? extends BaseModel> models = getModels(project);
				String newName = "";
				//根据复制的文件创建新的配置文件
				for (int i = 0; i < fileNames.length; i++) {
					int type = -1;
					IPluginer fromPluginer = null;
					// Parsing happens only for a cross-type paste of a non-empty file, and the
					// parsed id later selects the target pluginer.
					if (isDiffType(types[0]) && new File(fileNames[i]).length() > 0) {
						fromPluginer = ConfigurationHandler.parse(new File(fileNames[i]));
						if (fromPluginer == null) {
							throw new RuntimeException(Messages
									.getMessage("error.pasteFile"));
						}
						type = fromPluginer.getId();
						if (type == -1) {
							throw new RuntimeException(Messages
									.getMessage("error.pasteFile"));
						}
					}
					//如果无名称，则名称为CopyOf_序号
					if ( transformNames[i] == null){
						newName = "CopyOf_" + (i+1);
					} else {
						newName = "CopyOf_" + transformNames[i];
					}
					//如果重名，则为CopyOf_序号_名称
					int j = 2;
					while (existSameName(models, newName)) {
						if (transformNames[i] == null){
							newName ="CopyOf_" + j + "_" +  (i+1);
						} else {
							newName = "CopyOf_" + j + "_" + transformNames[i];
						}
						j++;
					}
					Plugin model = createNewNodeModel(project, parentNode);
					// Adding i keeps ids distinct when several files are pasted in the same
					// millisecond; the id also names the configuration file.
					model.setId(System.currentTimeMillis() + i);
					model.setName(newName);
					model.setDescription(transformDescs[i] == null ? "" : transformDescs[i]);
					try{
						// A history value that does not parse as an integer is silently dropped.
						if(maxHistorys[i] != null) {
							model.setMaxSaveHistoryCount(Integer.parseInt(maxHistorys[i]));
						}
					}catch(Exception e) {
					}
					//设置配置文件
					File transformFile = new File(project.getPath(), model.getId() + 
							".xml");
						try {
							// The file is created first, so it exists even when no target pluginer
							// is found and nothing is written to it.
							transformFile.createNewFile();
							if (isDiffType(types[0])) {
								IPluginer toPluginer = getToPluginer(type);		
								if(toPluginer != null){
									// Both pages are filled from the parsed configuration before
									// its sessions are copied over. Each target page is written
									// only when the target then has that session.
									fromPluginer.getConfiguration().fillPage(fromPluginer, "Source");
									fromPluginer.getConfiguration().fillPage(fromPluginer, "Destination");
									
									toPluginer.getMetaData().setSourceSession(fromPluginer.getMetaData().getSourceSession());
									toPluginer.getMetaData().setDestSession(fromPluginer.getMetaData().getDestSession());
									if(toPluginer.getMetaData().getSourceSession() != null){
										toPluginer.getConfiguration().writePage(toPluginer, "Source");
									}
									if(toPluginer.getMetaData().getDestSession() != null){
										toPluginer.getConfiguration().writePage(toPluginer, "Destination");
									}
									toPluginer.getConfiguration().write(toPluginer, 
											new FileOutputStream(transformFile));
								}
							} else {
								FileUtil.copy(new File(fileNames[i]), transformFile);
							}
						} catch (IOException e) {
							throw new RuntimeException(Messages
									.getMessage("error.pasteFile"), e);
						}
						
					// createNewNode stores the model through the service before the node is built
					// and added to the viewer.
					ITreeNode newNode = createNewNode(parentNode, model);
					DTSTreeViewer treeViewer = (DTSTreeViewer)((ResourceNode)node)
							.getOwnerTreeViewer();
					treeViewer.addNode(newNode);
					
				}
			}
		} finally {
			clipboard.dispose();
		}
	}

	protected Plugin createNewNodeModel(Project project, ITreeNode parentNode) {
		Plugin transform = new Plugin();
		transform.setType(getPluginType());
		transform.setProjectId(project.getId());
		transform.setGroupId(((Group)parentNode.getNodeObject()).getId());
		return transform;
	}
	
	protected ITreeNode createNewNode(ITreeNode parentNode, Plugin model) {
		TransformService transformService = TransformService.getInstance();
		transformService.addPlugin(model, null, null);
		return new PluginNode(parentNode, model);
	}

	private boolean existSameName(List<? extends BaseModel> models, String newName) {
		for (BaseModel model : models) {
			if (StringUtil.equals(newName, model.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the first clipboard path is checked for existence; an empty list or non-file content
	 * disables the action.
	 */
	public void checkEnable() {
		Clipboard clipboard = new Clipboard(getShell().getDisplay());
		try {
			Object data = clipboard.getContents(FileTransfer.getInstance());
			if (data instanceof String[]) {
				String[] fileNames = (String[])data;
				if (fileNames.length > 0 && new File(fileNames[0]).exists()) {
					setEnabled(true);
					return;
				}
			}
			setEnabled(false);
		} finally {
			clipboard.dispose();
		}
	}
}
