/*
 * Deletes the nodes selected in the navigator tree through a DeleteDialog subclass. That subclass
 * labels each node and maps its model object to a TransformService delete call. For a group or
 * project, it first collects the plugins it owns and stores them on the node under "plugins".
 * After each deletion, it queues work on the UI thread that closes editors still showing the
 * deleted plugin, job, or collected plugins, then calls refreshEditor. The viewer comes from the
 * active part, or from the navigator view when the active part has none.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.editor.DTSEditor;
import com.norrolix.dts.rcp.editor.JobEditor;
import com.norrolix.dts.rcp.model.Agent;
import com.norrolix.dts.rcp.model.Group;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.rcp.view.navigator.DTSNavigator;
import com.norrolix.dts.rcp.view.navigator.tree.DTSTreeViewer;
import com.norrolix.dts.rcp.view.navigator.tree.node.AgentNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.GroupNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.JobNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.PluginNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ScheduleNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DeleteDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;

public class DeleteAction extends TreeNodeAction {

	/**
	 * No tree node is bound; the action always works on the current selection.
	 */
	public DeleteAction() {
		super(Messages.getMessage("action.delete"));
		setId("org.eclipse.ui.edit.delete");
		setActionDefinitionId("org.eclipse.ui.edit.delete");
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE));
	}

	@Override
	protected void doRun() throws Exception {
		//从当前活动的part中获取 viewer
		IWorkbenchPart workbenchPart = WorkbenchManager.getActivePart();	
		DTSTreeViewer treeViewer = (DTSTreeViewer) workbenchPart.getAdapter(Viewer.class);
		
		// When the active part does not adapt to a viewer, the navigator view is looked up by id.
		// If neither yields a viewer, nothing happens.
		if (treeViewer == null) {
			DTSNavigator navigator = (DTSNavigator) WorkbenchManager.getView("com.norrolix.dts.rcp.view.navigator.DTSNavigator");
			if (navigator != null) {
				treeViewer = (DTSTreeViewer) navigator.getCommonViewer();
			}
		}
		
		if (treeViewer == null) {
			return;
		}
		
		ITreeNode[] selectionNodes = treeViewer.getSelectionNodes();
		// An empty selection shows a message instead of opening the dialog.
		if (selectionNodes.length == 0) {
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("error.noObj.del"));
			return;
		}

		DeleteDialog dlg = new DeleteDialog(selectionNodes) {
			
			// One service instance serves all callbacks of this dialog.
			private TransformService transformService = TransformService.getInstance();

			@Override
			protected String getObjectType(ITreeNode node) {
				if (node instanceof ProjectNode) {
					return Messages.getMessage("node.project");
				} else if (node instanceof ScheduleNode) {
					return Messages.getMessage("node.schedule");
				} else if (node instanceof GroupNode) {
					return Messages.getMessage("node.transformGroup");
				} else if (node instanceof JobNode) {
					return Messages.getMessage("node.job");
				} else if (node instanceof PluginNode) {
					return Globals.getPluginTypeName(((Plugin) node.getNodeObject()).getType());
				} else if (node instanceof AgentNode) {
					return Messages.getMessage("dts.node.agent");
				}
				return "";
			}

			@Override
			protected void deleteNode(ITreeNode node) {
				Object nodeObject = node.getNodeObject();
				if (nodeObject instanceof Project) {
					transformService.deleteProject((Project) nodeObject);
				} else if (nodeObject instanceof Schedule) {
					transformService.deleteSchedule((Schedule) nodeObject);
				} else if (nodeObject instanceof Group) {
					transformService.deleteGroup((Group) nodeObject, ((Group) nodeObject).getPluginType());
				} else if (nodeObject instanceof Plugin) {
					ITreeNode parentNode = node.getParent();
					while (!(parentNode instanceof ProjectNode)) {
						parentNode = parentNode.getParent();
					}
					Project project = (Project) parentNode.getNodeObject();
					transformService.deletePlugin(project.getPath(), (Plugin) nodeObject);
				} else if (nodeObject instanceof Job) {
					transformService.deleteJob((Job) nodeObject);
				} else if (nodeObject instanceof Agent) {
					transformService.deleteAgent((Agent) nodeObject);
				}
			}

			@Override
			protected void deleteStarted(ITreeNode node) {
				super.deleteStarted(node);
				Object nodeObject = node.getNodeObject();
				if (nodeObject instanceof Group) {
					List<Plugin> plugins = transformService.getPlugins((Group) nodeObject, ((Group) nodeObject).getPluginType(), true);
					node.setData("plugins", plugins);
				}else if (nodeObject instanceof Project) {
					List<Plugin> plugins = new ArrayList<Plugin>();
					// For a project with id 7, one Group is built for each of these four types
					// with project id 7, and the plugins of all four queries are merged into one
					// list.
					for (PluginType type : new PluginType[] { PluginType.TRANSFORM, PluginType.ESTIMATE, PluginType.COMPARE ,PluginType.CONVERT}) {
						Group group = new Group(type);
						group.setProjectId(((Project) nodeObject).getId());
						plugins.addAll(transformService.getPlugins(group, type, true));
					}
					node.setData("plugins", plugins);
				}
			}

			// 删除完成后关闭对应的编辑器并刷新
			@Override
			protected void deleteFinished(final int result, final ITreeNode node) {
				super.deleteFinished(result, node);
				getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						Object nodeObject = node.getNodeObject();
						IEditorReference[] editorReferences = WorkbenchManager.getActivePage().getEditorReferences();
						// A plugin's editor is found by identity of the Plugin its input adapts
						// to; only the first match is closed.
						if (nodeObject instanceof Plugin) {
							for (IEditorReference editorReference : editorReferences) {
								IEditorPart editorPart = editorReference.getEditor(false);
								if (editorPart == null) {
									continue;
								}
								if (nodeObject == editorPart.getEditorInput().getAdapter(Plugin.class)) {
									((DTSEditor) editorPart).close();
									break;
								}
							}
							DeleteAction.this.refreshEditor(nodeObject);
						} else if (nodeObject instanceof Group || nodeObject instanceof Project) {
							@SuppressWarnings("unchecked")
							List<Plugin> plugins = (List<Plugin>) node.getData("plugins");
							// Editors of a deleted group or project are matched against each
							// collected plugin by id rather than by identity; at most one editor
							// is closed per plugin.
							for (Plugin plugin : plugins) {
								for (IEditorReference editorReference : editorReferences) {
									IEditorPart editorPart = editorReference.getEditor(false);
									if (editorPart == null) {
										continue;
									}
									Object editorTransform = editorPart.getEditorInput().getAdapter(Plugin.class);
									if ((editorTransform != null) && (editorTransform instanceof Plugin)
											&& (((Plugin) editorTransform).getId() == plugin.getId())) {
										((DTSEditor) editorReference.getEditor(false)).close();
										break;
									}
								}
							}
							DeleteAction.this.refreshEditor(nodeObject);
						}else if (nodeObject instanceof Schedule) {
							DeleteAction.this.refreshEditor(nodeObject);
						}
						// This is a separate if, not part of the chain above. A Job's editor is
						// matched by identity of the adapted Job and closed as a JobEditor.
						if (nodeObject instanceof Job) {
							for (IEditorReference editorReference : editorReferences) {
								IEditorPart editorPart = editorReference.getEditor(false);
								if (editorPart == null) {
									continue;
								}
								if (nodeObject == editorPart.getEditorInput().getAdapter(Job.class)) {
									((JobEditor) editorPart).close();
									break;
								}
							}
							DeleteAction.this.refreshEditor(nodeObject);
						}
					}
				});
			}

			@Override
			protected void afterDeleted(List<ITreeNode> deletedNodes) {
				super.afterDeleted(deletedNodes);
			}
		};
		dlg.open();
	}

}
