/*
 * Shows a side-by-side compare of two trees of CompareTextElement inside a composite, using the
 * Eclipse compare framework. The constructor builds a CompareTextEditorInput and runs the compare
 * at once on the calling thread. Only when that yields a result does it listen for the input's
 * title events, give the input the inline container and lay out its controls with a status line.
 * The input turns the two element trees into a DiffNode tree paired by child index. The outline
 * pane shows that tree with a combo that filters nodes by each left element's result code,
 * selecting a node opens its text in the merge viewer, and refresh later swaps the root texts and
 * feeds the merge viewer a rebuilt tree.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.i18n.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareViewerPane;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.compare.internal.CompareContainer;
import org.eclipse.compare.internal.CompareStructureViewerSwitchingPane;
import org.eclipse.compare.internal.CompareUIPlugin;
import org.eclipse.compare.internal.ICompareUIConstants;
import org.eclipse.compare.internal.Utilities;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.DiffTreeViewer;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CompareTextComposite extends Composite implements IPropertyChangeListener {

    /**
     * Created once in the constructor; this composite is added as its property listener only when
     * the compare succeeded.
     */
    private final CompareTextEditorInput fCompareEditorInput;
    /**
     * Stays null until createContent runs, so the container drops status messages that arrive
     * before then or after a failed compare.
     */
    private Label statusLabel;

    @Override
    public void dispose() {
        super.dispose();
        // The listener is removed after the widget is gone; this also runs when the compare failed
        // and the listener was never added.
        fCompareEditorInput.removePropertyChangeListener(this);
    }

    public CompareTextComposite(Composite parent, CompareTextElement left, CompareTextElement right) {
        super(parent, 16);

        fCompareEditorInput = createInput(left, right);
        // Controls are built only after a successful compare; on an error, an empty result or a
        // cancel the user has already seen a dialog, and the composite stays empty.
        if (compareResultOK(fCompareEditorInput, null)) {
            fCompareEditorInput.addPropertyChangeListener(this);
            // fContainer is a field initializer, so although it appears further down it is already
            // set when this constructor body runs.
            fCompareEditorInput.setContainer(fContainer);
            createContent();
        }
    }

    private CompareTextEditorInput createInput(CompareTextElement left, CompareTextElement right) {

        return new CompareTextEditorInput(left, right);
    }

    /**
     * Performs the compare and returns whether to open the compare
     * editor.
     */
    public boolean compareResultOK(CompareEditorInput input, IRunnableContext context) {
        Shell shell = getShell();
        try {
            // The compare runs synchronously with no monitor; here it calls prepareInput, whose
            // DiffNode tree becomes the compare result.
            input.run(null);

            String message = input.getMessage();
            if (message != null) {
                MessageDialog.openError(shell, Utilities.getString("CompareUIPlugin.compareFailed"), message); //$NON-NLS-1$
                return false;
            }
            // A null compare result counts as no differences and keeps the composite from showing
            // anything.
            if (input.getCompareResult() == null) {
                MessageDialog.openInformation(shell, Utilities.getString("CompareUIPlugin.dialogTitle"), Utilities.getString("CompareUIPlugin.noDifferences"));
                return false;
            }
            return true;
        } catch (InterruptedException e) {
            // canceled
        } catch (InvocationTargetException x) {
            // The wrapped cause's message is shown; a cancel (InterruptedException) falls through
            // silently to false.
            MessageDialog.openError(shell, Utilities.getString("CompareUIPlugin.compareFailed"), x.getTargetException().getMessage()); //$NON-NLS-1$
        }
        return false;
    }

    /**
     * Hook read by the outline label provider in createDiffViewer; DiffNode rows show the name
     * built by getDiffNodeName, and anything else gets a blank label.
     */
    protected String getOutlineElementText(Object element) {
        if (element instanceof IDiffElement) {
            return ((IDiffElement) element).getName();
        }

        return "";
    }

    /**
     * Outline rows get no image unless a subclass overrides this hook.
     */
    protected Image getOutlineElementImg(Object element) {
        return null;
    }

    /**
     * Returned as the outline viewer's title; empty by default.
     */
    protected String getCompareOutlineTitle() {
        return "";
    }

    /**
     * Stored on the merge viewer's control in findContentViewer as its title; empty by default.
     */
    protected String getCompareContentTitle() {
        return "";
    }

    /**
     * Uses a <code>CompareEditorInput</code> to create the SWT
     * controls for this page.
     */
    private void createContent() {

        // The compare contents fill the grid's first row, and the status label takes the second
        // row, stretched only horizontally.
        GridLayout layout = new GridLayout();
        this.setLayout(layout);
        this.setLayoutData(new GridData(GridData.FILL_BOTH));
        // createContents builds the panes through the createStructureInputPane and
        // findContentViewer overrides below and feeds them the compare result.
        Control c = fCompareEditorInput.createContents(this);
        c.setLayoutData(new GridData(GridData.FILL_BOTH));
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * Mirrors the input's title and title image onto the enclosing shell, because the composite
     * has no title bar of its own; other properties are ignored.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getProperty().equals(CompareEditorInput.PROP_TITLE)) {
            this.getShell().setText(this.fCompareEditorInput.getTitle());
        } else if (event.getProperty().equals(CompareEditorInput.PROP_TITLE_IMAGE)) {
            this.getShell().setImage(this.fCompareEditorInput.getTitleImage());
        }
    }

    /**
     * Runs compare-framework work inline and routes its status messages to statusLabel instead of
     * an editor's status line.
     */
    private final CompareContainer fContainer = new CompareContainer() {

        /*
         * @see CompareContainer#run(boolean, boolean, IRunnableWithProgress)
         */
        public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
                throws InvocationTargetException, InterruptedException {
            // The fork and cancel flags are ignored: the runnable runs on the calling thread with
            // a monitor that reports nothing and never signals cancel.
            runnable.run(new NullProgressMonitor());
        }

        /*
         * @see CompareContainer#setStatusMessage(String)
         */
        public void setStatusMessage(String message) {
            // Show the message on the dialog's status line
            if (statusLabel != null && !statusLabel.isDisposed()) {
                // A null message clears the label, since SWT's setText rejects null.
                if (message == null)
                    message = "";
                statusLabel.setText(message);
            }
        }

    };

    public void refresh(String leftText, String rightText) {
        // Needs a prior successful compare with a content viewer already shown, because the input
        // writes straight into contentViewer.
        fCompareEditorInput.refresh(leftText, rightText);
    }

    /**
     * Compare input over one pair of element trees; it builds the DiffNode tree, supplies the
     * outline and merge viewers, and keeps the filter combo created in the outline pane's header.
     */
    class CompareTextEditorInput extends CompareEditorInput {

        CompareTextElement left;
        private CompareTextElement right;
        /**
         * Set in createTopLeft; setInput checks it for null because it may run before the pane
         * header exists.
         */
        CCombo filterCombo;
        /**
         * Last viewer returned by findContentViewer; refresh sets its input directly.
         */
        private Viewer contentViewer;
        /**
         * Set in createStructureInputPane and used to open rows from setInput and the selection
         * listener.
         */
        CompareViewerPane outlinePane;

        CompareTextEditorInput(CompareTextElement left, CompareTextElement right) {
            super(new CompareConfiguration());
            this.left = left;
            this.right = right;

            CompareConfiguration config = getCompareConfiguration();
            // Pseudo-conflicts are hidden; the edit rights and pane labels come from the two root
            // elements.
            config.setProperty("SHOW_PSEUDO_CONFLICTS", Boolean.FALSE);
            config.setLeftEditable(left.isEditable());
            config.setLeftLabel(left.getName());
            config.setRightEditable(right.isEditable());
            config.setRightLabel(right.getName());
        }

        /**
         * Called by run; the returned root node is the compare result tested in compareResultOK.
         */
        protected Object prepareInput(IProgressMonitor monitor)
                throws InvocationTargetException, InterruptedException {

            return createDiffNode();
        }

        /**
         * Combines the names of both sides. Left "a" and right "b" give "a/b"; equal names give
         * one copy; a missing side leaves its slot empty, as "a/" or "/b"; with neither side, the
         * ancestor's name or an empty string is used.
         */
        private String getDiffNodeName(DiffNode node) {
            String right = null;
            if (node.getRight() != null) {
                right = node.getRight().getName();
            }
            String left = null;
            if (node.getLeft() != null) {
                left = node.getLeft().getName();
            }
            if (right == null && left == null) {
                if (node.getAncestor() != null) {
                    return node.getAncestor().getName();
                }
                return "";
            }

            if (right == null) {
                return left + "/";
            }
            if (left == null) {
                return "/" + right;
            }

            if (right.equals(left)) {
                return right;
            }
            return left + "/" + right;
        }

        private DiffNode createDiffNode() {
            // The root has no parent and no ancestor and is marked a pseudo-conflict; its image is
            // suppressed and its name is derived from both sides.
            DiffNode diffNode = new DiffNode(null, Differencer.PSEUDO_CONFLICT, null, left, right) {

                @Override
                public Image getImage() {
                    return null;
                }

                @Override
                public String getName() {
                    return getDiffNodeName(this);
                }
            };
            // The whole tree is built again on every call, so refresh gets fresh nodes over the
            // same elements.
            addChildDiffNode(diffNode, left, right);
            return diffNode;
        }

        /**
         * Pairs children by position, so the i-th left child meets the i-th right child. The right
         * list must have at least as many children as the left, or get throws
         * IndexOutOfBoundsException, and extra right children get no node. Recursion follows the
         * left tree down to its leaves.
         */
        protected void addChildDiffNode(DiffNode parentNode, CompareTextElement left, CompareTextElement right) {
            if (left.getChildren().size() <= 0) {
                return;
            }

            for (int i = 0; i < left.getChildren().size(); i++) {
                CompareTextElement leftChild = left.getChildren().get(i);
                CompareTextElement rightChild = right.getChildren().get(i);

                DiffNode node = new DiffNode(leftChild, rightChild) {

                    @Override
                    public Image getImage() {
                        // The row icon comes from the left element's result code, so diff and same
                        // rows look different in the outline.
                        return leftChild.getImage();
                    }

                    @Override
                    public String getName() {
                        return getDiffNodeName(this);
                    }
                };
                parentNode.add(node);

                addChildDiffNode(node, leftChild, rightChild);
            }
        }

        @Override
        public Viewer findContentViewer(Viewer oldViewer, ICompareInput input, Composite parent) {
            IPreferenceStore store = CompareUIPlugin.getDefault().getPreferenceStore();
            // Writes into the compare plugin's shared preference store on every lookup, setting
            // navigation past the last difference to loop.
            store.setValue(ICompareUIConstants.PREF_NAVIGATION_END_ACTION, "loop");
            // The viewer is kept so that refresh can give it a new input later.
            this.contentViewer = super.findContentViewer(oldViewer, input, parent);

            // 设置右边的对比面板的标题
            if (this.contentViewer != null && this.contentViewer instanceof TextMergeViewer) {
                Control c = ((TextMergeViewer) this.contentViewer).getControl();
                if (c != null) {
                    c.setData("org.eclipse.compare.CompareUI.CompareViewerTitle", getCompareContentTitle());
                }
            }
            return this.contentViewer;
        }

        @Override
        public Viewer createDiffViewer(Composite parent) {
            // getSortedChildren is routed to the filtered children, so rows keep the order of the
            // element lists and the combo's filter applies to them.
            final DiffTreeViewer viewer = new DiffTreeViewer(parent, getCompareConfiguration()) {
                @Override
                public String getTitle() {
                    return CompareTextComposite.this.getCompareOutlineTitle();
                }

                @Override
                protected Object[] getSortedChildren(Object parent) {
                    return getFilteredChildren(parent);
                }
            };

            viewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    return CompareTextComposite.this.getOutlineElementText(element);
                }

                @Override
                public Image getImage(Object element) {
                    return CompareTextComposite.this.getOutlineElementImg(element);
                }
            });

            viewer.addSelectionChangedListener(new ISelectionChangedListener() {
                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    // Each selection change is re-sent to the tree control as a MouseDoubleClick
                    // event, reaching the listeners registered for double-clicks.
                    viewer.getControl().notifyListeners(SWT.MouseDoubleClick, null);
                }
            });

            return viewer;
        }

        public void refresh(String leftText, String rightText) {
            // Only the root elements' texts change; child elements are untouched, and the outline
            // pane keeps its input.
            left.setText(leftText);
            right.setText(rightText);
            // contentViewer is null until findContentViewer has run, so the content must be built
            // first.
            contentViewer.setInput(createDiffNode());

            CompareTextComposite.this.redraw();
        }

        @Override
        protected CompareViewerPane createStructureInputPane(Composite parent) {
            outlinePane = new CompareStructureViewerSwitchingPane(
                    parent, SWT.BORDER | SWT.FLAT, true, this) {

                @Override
                protected Viewer getViewer(Viewer oldViewer, Object input) {
                    // A container with children gets this input's filtered DiffTreeViewer;
                    // anything else falls back to the pane's default viewer lookup.
                    if (input instanceof IDiffContainer) {
                        if (((IDiffContainer) input).hasChildren()) {
                            return createDiffViewer(this);
                        }
                    }
                    return super.getViewer(oldViewer, input);
                }

                @Override
                public void setInput(Object input) {
                    super.setInput(input);

                    // 根据是否存在差异，选择默认的过滤项
                    if (filterCombo != null) {
                        // Only the left tree is scanned: if any left element at any depth is
                        // marked different, the combo starts on the diff entry, otherwise on all.
                        boolean existDiff = existDiff(Arrays.asList(left));
                        if (existDiff) {
                            filterCombo.select(1);
                        } else {
                            filterCombo.select(0);
                        }
                        // A programmatic select sends no Selection event, so one is fired by hand
                        // to install the matching filter.
                        filterCombo.notifyListeners(SWT.Selection, null);
                    }

                    // 对于当有选项的时候，则定位到第一个节点，并直接选择
                    if (!(getViewer() instanceof DiffTreeViewer)) {
                        return;
                    }

                    DiffTreeViewer viewer = (DiffTreeViewer) getViewer();

                    if (viewer.getTree().getItemCount() > 0) {
                        // Selecting the first visible row and opening it shows that pair in the
                        // merge viewer straight away.
                        viewer.getTree().select(viewer.getTree().getItem(0));
                        outlinePane.open(new OpenEvent(viewer, viewer.getSelection()));
                    }
                }

                @Override
                protected Control createTopLeft(Composite p) {
                    Composite cmp = (Composite) super.createTopLeft(p);
                    ((RowLayout) cmp.getLayout()).marginBottom = 2;
                    ((RowLayout) cmp.getLayout()).marginTop = 2;
                    // 创建一个下拉框，用来过滤对比结果
                    filterCombo = new CCombo(cmp, SWT.BORDER | SWT.READ_ONLY);
                    // The item order is fixed: index 0 is all, 1 is diff and 2 is same, matching
                    // the indices read by the filter below.
                    filterCombo.setItems(new String[]{
                            Messages.getMessage("dts.compare.result.all"),
                            Messages.getMessage("dts.compare.result.diff"),
                            Messages.getMessage("dts.compare.result.same")});
                    filterCombo.addSelectionListener(new SelectionAdapter() {

                        @Override
                        public void widgetSelected(SelectionEvent e) {

                            if (!(getViewer() instanceof DiffTreeViewer)) {
                                return;
                            }

                            final DiffTreeViewer viewer = (DiffTreeViewer) getViewer();

                            // 过滤掉不是选中的节点
                            ViewerFilter filter = new ViewerFilter() {
                                @Override
                                public boolean select(Viewer viewer, Object parentElement, Object element) {

                                    // 设置过滤的类型
                                    int filterType = CompareTextElement.RESULT_ALL;
                                    // The combo index is read on every select call, not captured
                                    // once, so the filter always follows the current choice.
                                    if (filterCombo.getSelectionIndex() == 1) {
                                        filterType = CompareTextElement.RESULT_DIFF;
                                    } else if (filterCombo.getSelectionIndex() == 2) {
                                        filterType = CompareTextElement.RESULT_SAME;
                                    }

                                    // 过滤
                                    return isFiltered(element, filterType);
                                }
                            };
                            // setFilters replaces any earlier filter, so repeated selections don't
                            // stack; a node that is filtered out also hides its whole subtree.
                            viewer.setFilters(new ViewerFilter[]{filter});
                        }
                    });
                    return cmp;
                }

                // Returning true keeps the element visible. For example, with the diff filter a
                // node whose left result is 1 (same) is hidden, and one whose result is 0 is kept;
                // a result of -1 counts as unknown.
                final boolean isFiltered(Object element, int filterType) {

                    if (filterType == CompareTextElement.RESULT_ALL) {
                        return true;
                    }
                    int cmpResult = -1;
                    if (element != null && element instanceof DiffNode) {
                        if (((DiffNode) element).getLeft() != null && ((DiffNode) element)
                                .getLeft() instanceof CompareTextElement) {
                            cmpResult = ((CompareTextElement) (((DiffNode) element).getLeft())).getResult();
                        }
                    }

                    // 如果没找到匹配的结果，也无法屏蔽任何节点，只能是先全显示
                    if (cmpResult == -1) {
                        return true;
                    }

                    if ((filterType == CompareTextElement.RESULT_DIFF && cmpResult != CompareTextElement.RESULT_DIFF)
                            || (filterType == CompareTextElement.RESULT_SAME
                            && cmpResult != CompareTextElement.RESULT_SAME)) {
                        return false;
                    }

                    return true;
                }
            };

            // 选中节点时，打开对应的对比内容
            outlinePane.addSelectionChangedListener(new ISelectionChangedListener() {

                public void selectionChanged(SelectionChangedEvent e) {
                    ISelection s = e.getSelection();
                    if (s != null && !s.isEmpty()) {
                        // The event source is cast to Viewer and the selection is forwarded as an
                        // open, so the merge pane shows the selected pair.
                        outlinePane.open(new OpenEvent((Viewer) e.getSource(), s));
                    }
                }
            });
            return outlinePane;
        }

        /**
         * Depth-first search that stops at the first element whose result is RESULT_DIFF; an
         * element's children are visited only when the element itself is not a diff. A null or
         * empty list gives false.
         */
        final boolean existDiff(List<CompareTextElement> elements) {
            if (elements == null || elements.size() == 0) {
                return false;
            }
            boolean existDiff = false;
            for (CompareTextElement element : elements) {
                if (element.getResult() == CompareTextElement.RESULT_DIFF) {
                    existDiff = true;
                    break;
                } else {
                    existDiff = existDiff(element.getChildren());
                    if (existDiff) {
                        break;
                    }
                }
            }

            return existDiff;
        }
    }
}
