/*
 * Leaf node for a configuration template, labelled with the template's name. The properties
 * command, the single context-menu entry and double-click all go through one ConfigTemplateAction
 * bound to this node.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.model.TemplateModel;
import com.norrolix.dts.rcp.view.navigator.tree.action.ConfigTemplateAction;
import com.norrolix.dts.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class StrategyTemplateNode extends NavigatorTreeNode {
    protected ConfigTemplateAction openConfigAction;

    public StrategyTemplateNode(ITreeNode parent, Object nodeObject) {
        super(parent, nodeObject);
        openConfigAction = new ConfigTemplateAction(this);

    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    public String getCollapseImage() {
        return Images.CONFIG_TEMPLATE;
    }

    @Override
    public String getText() {
        return ((TemplateModel) nodeObject).getName();
    }

    @Override
    public void property() {
        // Properties runs the same action as double-click, so a change to that action affects
        // both.
        openConfigAction.run();
    }

    @Override
    public IAction[] getSingleActions() {
        return new IAction[] {openConfigAction};
    }

    @Override
    public IAction getDoubleClickAction() {
        return openConfigAction;
    }
}
