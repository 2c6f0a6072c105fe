/*
 * Holds one named text for the compare framework, along with an edit flag, a result code and an
 * ordered list of child elements that CompareTextComposite pairs by index. It hands its text to
 * the framework as a byte stream and picks its icon from the result code.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.dts.resource.image.Images;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.BufferedContent;
import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.IModificationDate;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

public class CompareTextElement extends BufferedContent
        implements ITypedElement, IModificationDate, IEditableContent {

    private String name; // the name of the element

    private String text; // the content of the element
    private boolean canEdit; // content can be edited or not
    private List<CompareTextElement> children = new ArrayList<CompareTextElement>();
    /**
     * -1 equals RESULT_ALL and means no known result: getImage then returns null, and the outline
     * filter always shows the node.
     */
    private int result = -1;

    public static final int RESULT_ALL = -1;
    public static final int RESULT_DIFF = 0;
    public static final int RESULT_SAME = 1;

    public CompareTextElement(String name, String text, boolean canEdit, int result) {
        this.name = name;
        this.text = text;
        this.canEdit = canEdit;
        this.result = result;
    }

    public boolean isEditable() {
        return canEdit;
    }

    /**
     * Returns null without changing either element.
     */
    public ITypedElement replace(ITypedElement dest, ITypedElement src) {
        return null;
    }

    /**
     * Reports the current time on every call, so the element always looks just modified.
     */
    public long getModificationDate() {
        return System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public Image getImage() {
        if (result == -1) {
            return null;
        }

        if (result == RESULT_DIFF) {
            return ImageFactory.getImage(Images.DIFF);
        }

        return ImageFactory.getImage(Images.SAME);
    }

    /**
     * "txt" is the compare framework's text type, which leads it to pick a text viewer for these
     * elements.
     */
    public String getType() {
        return "txt";
    }

    protected InputStream createStream() throws CoreException {
        if (text == null)
            return new ByteArrayInputStream(new byte[0]);
        // getBytes uses the platform's default charset; null text gives an empty stream.
        return new ByteArrayInputStream(text.getBytes());
    }

    public String getText() {
        return text;
    }

    public void addChild(CompareTextElement element) {
        this.children.add(element);
    }

    /**
     * Returns the live list, so anything added to it becomes a child of this element.
     */
    public List<CompareTextElement> getChildren() {
        return children;
    }

    public int getResult() {
        return result;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
