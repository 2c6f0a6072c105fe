/*
 * Provides a combo-like control: a read-only text beside an arrow button that toggles a separate
 * on-top shell holding one check box per entry name. Toggling a box adds or removes its name in
 * the selections list, which is kept by reference, and rewrites the text as the chosen names
 * joined by ";" in entry order. One listener routes events by source widget. While the control has
 * focus it also registers a listener on its shell and a display-wide focus filter, and removes
 * them once focus leaves, so the control fires its own FocusIn and FocusOut once each. The pop-up
 * is hidden on move, deactivation and close, and rebuilt when the entries or selections are
 * replaced or the owning shell changes.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.multi;

import com.norrolix.common.cutil.CStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 下拉框方式的复选框, 可以选择多个条目.
 * 通过setButtons方法设置全部可选条目.(为方便区分,应该保证所有条目的名字唯一)
 * 通过setSelections方法设置已选择的条目.
 * 可通过setButtonMap设置条目名称到model的映射, 通过getSelectedList方法获取选定的模型
 * 该下拉框支持setMessage方法.当未选择任何条目时，显示特定信息
 */
public class MultipleSelectionCombo extends Composite {
    /** 显示选中值的文本框 */
    private Text text;
    
    /** 全部可选条目名称 */
    private List<String> buttons;
    
    /** 已经选择的条目名称 */
    private List<String> selections;
    
    /** 下拉时显示下拉框 */
    private Shell floatShell;
    
    /** 按钮控件 */
    private Button arrow;
    
    /** 自身事件监听控制器 */
    private Listener listener;
    /** 全局焦点过滤器, 用于判断焦点是否离开本控件 */
    private Listener filter;
    
    /** 是否获取焦点 */
    private boolean hasFocus;

    /** 条目名称到model的映射 */
    private Map<String, Object> buttonMap;
    
    /** 消息 */
    private String message;

    /**
     * Null lists become empty ArrayLists; given lists are kept and changed as boxes toggle, so an
     * unmodifiable list throws UnsupportedOperationException on the first click.
     */
    public MultipleSelectionCombo(Composite parent, List<String> buttons, List<String> selNames, int style) {
        super(parent, style);
        if (buttons == null ) {
            this.buttons = new ArrayList<String>();
        }else{
            this.buttons = buttons;
        }
        if(selNames == null){
            this.selections = new ArrayList<String>();
        }else{
            this.selections = selNames;
        }
        listener = new Listener() {
            public void handleEvent(Event event) {
                // One shared listener serves every part; identity checks pick the handler.
                if (floatShell == event.widget) {
                    floatShellEvent(event);
                    return;
                }
                if (arrow == event.widget) {
                    arrowEvent(event);
                    return;
                }
                if (text == event.widget) {
                    textEvent(event);
                    return;
                }
                if (MultipleSelectionCombo.this == event.widget) {
                    comboEvent(event);
                    return;
                }
                // Deactivation of the owning shell counts as focus leaving the control.
                if (getShell() == event.widget) {
                    handleFocus(SWT.FocusOut);
                    return;
                }
            }
        };
        filter = new Listener() {
            public void handleEvent(Event event) {
                // Sees every FocusIn on the display; focus landing anywhere in the owning shell
                // tries a focus-out, which handleFocus ignores while a part of this control still
                // has focus.
                Shell shell = ((Control) event.widget).getShell();
                if (shell == MultipleSelectionCombo.this.getShell()) {
                    handleFocus(SWT.FocusOut);
                }
            }
        };
        // Dispose releases the pop-up and focus hooks, and Move closes the drop-down.
        int[] comboEvents = new int[] { SWT.Dispose, SWT.Move, SWT.Resize};
        for (int i:comboEvents) {
            addListener(i, listener);
        }
        
        // The text and arrow must exist before listeners are attached to them below.
        init();
        initFloatShell();
        
        int[] arrowEvents = new int[]{ SWT.Selection, SWT.FocusIn };
        for (int i:arrowEvents) {
            arrow.addListener(i, listener);
        }
        int[] textEvents = new int[] { SWT.FocusIn };
        for (int i:textEvents) {
            text.addListener(i, listener);
        }
        
        // Shows any preselected names, or the message, from the start.
        updateText();
    }

    private void init() {
        GridLayout layout = new GridLayout(2,false);
        layout.marginBottom = 2;
        layout.marginTop = 2;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        text = new Text(this, SWT.READ_ONLY | SWT.LEFT);
        GridData gridData = new GridData(GridData.FILL_BOTH); 
        text.setLayoutData(gridData);
        text.setEditable(false);
        arrow = new Button(this,SWT.ARROW | SWT.DOWN);
    }
    
    private void initFloatShell(){
        // The pop-up stays hidden until dropDown(true) shows it.
        floatShell = new Shell(getShell(), SWT.ON_TOP | SWT.MULTI);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginBottom = 2;
        gridLayout.marginTop = 2;
        gridLayout.marginRight = 2;
        gridLayout.marginLeft = 2;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        floatShell.setLayout(gridLayout);
        if(buttons != null && buttons.size()>0){
            for (final String buttonName: buttons) {
                // Each box starts checked when its name is already in selections.
                createCheckButton(buttonName,selections.contains(buttonName));
            } 
        }
        int[] floatShellEvents = new int[] { SWT.Close, SWT.Deactivate };
        for (int i: floatShellEvents) {
            floatShell.addListener(i, listener);
        }
    }
    
    private void createCheckButton(final String buttonName, boolean selection) {
        final Button button = new Button(floatShell, SWT.CHECK);
        button.setText(buttonName);
        button.setSelection(selection);
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Removal takes out the first matching name only.
                if(button.getSelection()){
                    selections.add(buttonName);
                }else{
                    selections.remove(buttonName);
                }
                updateText();
            }
        });
    }
    
    
    /**
     * 根据状态更新文本
     */
    private void updateText(){
        // With nothing selected the text shows the message if set, else nothing.
        if(selections == null || selections.size()==0){
        	if( CStringUtil.isNotEmpty(message)){
        		text.setText(message);
        	}else{
        		text.setText("");
        	}
            return;
        }
        StringBuilder textContent = new StringBuilder();
        // Walks the entries, not the selections, so the text follows entry order: entries [A,B,C],
        // clicking C then A gives "A;C".
        for (String buttonName: buttons) {
            if(selections.contains(buttonName)){
            	textContent.append(buttonName).append(";");
            }
        }
        if(textContent.length()>0){
        	// Drops the trailing ";".
        	textContent.deleteCharAt(textContent.length()-1);
        }
        text.setText(textContent.toString());
    }
    
    private void handleFocus(int type) {
        if (isDisposed()) return;
        switch (type) {
        case SWT.FocusIn:
            // The guard sends one FocusIn per entry; removing before adding keeps the hooks from
            // being registered twice.
            if (hasFocus) return;
            hasFocus = true;
            Shell shell = getShell();
            shell.removeListener(SWT.Deactivate, listener);
            shell.addListener(SWT.Deactivate, listener);
            Display display = getDisplay();
            display.removeFilter(SWT.FocusIn, filter);
            display.addFilter(SWT.FocusIn, filter);
            Event e = new Event();
            notifyListeners(SWT.FocusIn, e);
            break;
        case SWT.FocusOut:
            if (!hasFocus) return;
            // Stays focused while the arrow, text or pop-up holds focus.
            if (arrow.isFocusControl() || floatShell.isFocusControl() || text.isFocusControl()) {
                return;
            }
            hasFocus = false;
            shell = getShell();
            shell.removeListener(SWT.Deactivate, listener);
            display = getDisplay();
            display.removeFilter(SWT.FocusIn, filter);
            e = new Event();
            notifyListeners(SWT.FocusOut, e);
            break;
        }
    }

    private void dropDown(boolean drop) {
        // Does nothing when already in the requested state.
        if (drop == isDropped()) return;
        if (!drop) {
            floatShell.setVisible(false);
            arrow.setEnabled(true);
            return;
        }
        // If the control now sits in another shell, the pop-up is rebuilt under it; box states
        // come from selections, so none are lost.
        if (getShell() != floatShell.getParent()) {
            floatShell.dispose();
            floatShell = null;
            initFloatShell();
        }
        // Converts to display coordinates and places the pop-up just below the control at the same
        // width; height is entries × (line height + 5), e.g. 4 entries at 15 pixels give 80.
        Point point = getParent().toDisplay(getLocation());
        Point size = getSize();
        Rectangle rectangle = new Rectangle(point.x, point.y + size.y, size.x, 0);
        floatShell.setBounds(rectangle.x,rectangle.y,rectangle.width,buttons.size()*(text.getLineHeight()+5));
        floatShell.setVisible(true);
        floatShell.setFocus();
        // The arrow is disabled while open, so the pop-up closes through deactivation, close or a
        // move.
        arrow.setEnabled(false);
    }
    
    private boolean isDropped () {
        if(floatShell != null && floatShell.getVisible()){
            return true;
        }
        return false;
    }
    
    private void arrowEvent(Event event) {
        switch (event.type) {
        case SWT.Selection:
            dropDown(!isDropped());
            break;
        case SWT.FocusIn:
            handleFocus(SWT.FocusIn);
            break;
        }
    }
    
    private void textEvent (Event event) {
        switch (event.type) {
        case SWT.FocusIn:
            handleFocus(SWT.FocusIn);
            break;
        }
    }
    
    private void comboEvent (Event event) {
        switch (event.type) {
        case SWT.Dispose:
            if (floatShell != null && !floatShell.isDisposed()) {
                floatShell.dispose();
            }
            Shell shell = getShell();
            // Removing the shell listener and display filter stops them calling into this disposed
            // control.
            shell.removeListener(SWT.Deactivate, listener);
            Display display = getDisplay();
            display.removeFilter(SWT.FocusIn, filter);
            text = null;
            floatShell = null;
            arrow = null;
            break;
        case SWT.Move:
            dropDown(false);
            break;
        }
    }

    private void floatShellEvent (Event event) {
        switch (event.type) {
        case SWT.Deactivate:
            if (arrow.isFocusControl()) return;
            // asyncExec hides the pop-up after the current event has been handled.
            getDisplay().asyncExec(new Runnable() {
               public void run() {
                   dropDown(false);
               }
            });
            break;
        case SWT.Close:
            // Cancels the close so the pop-up is only hidden and can be shown again.
            event.doit = false;
            dropDown(false);
            break;
        }
    }

    public boolean isFocusControl () {
        checkWidget();
        // The control counts as focused when any of its parts is.
        if (text.isFocusControl() || arrow.isFocusControl() || floatShell.isFocusControl()) {
            return true;
        }
        return super.isFocusControl();
    }

    public boolean setFocus () {
        checkWidget();
        // Focus goes to the arrow, whose FocusIn starts focus tracking.
        return arrow.setFocus();
    }

    public void setButtonMap(Map<String, Object> buttonMap) {
        this.buttonMap = buttonMap;
    }

    public Map<String, Object> getButtonMap() {
        return buttonMap;
    }

    /**
     * Null is ignored. The list is kept by reference; the check boxes and the text are rebuilt
     * from it.
     */
    public void setButtons(List<String> buttons) {
        if(buttons == null){
            return;
        }
        this.buttons = buttons;
        rebuildFloatShell();
    }

    private void rebuildFloatShell() {
        if (isDisposed()) return;
        dropDown(false);
        // The old pop-up is disposed before a new one is built from the current entries and
        // selections.
        if (floatShell != null && !floatShell.isDisposed()) {
            floatShell.dispose();
        }
        initFloatShell();
        updateText();
    }

    public List<String> getButtons() {
        return buttons;
    }

    /**
     * Null is ignored; the list is kept by reference and the boxes and text are rebuilt from it.
     */
    public void setSelections(List<String> selections) {
        if(selections == null){
            return;
        }
        this.selections = selections;
        rebuildFloatShell();
    }
    
    public List<? extends Object> getSelectedList(){
        // Without a map the live selections list itself is returned; with one, names map in
        // selection order and unmapped names drop out: selections [A,X] with map {A→1} give [1].
        if(buttonMap == null || buttonMap.size()==0){
            return selections;
        }
        List<Object> selectObjectList = new ArrayList<Object>();
        for (String name : selections) {
            if(buttonMap.containsKey(name)){
                selectObjectList.add(buttonMap.get(name));
            }
        }
        return selectObjectList;
    }
    
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling or disabling always hides an open pop-up.
        if(floatShell != null){
            floatShell.setVisible(false);
        }
        if(text != null){
            text.setEnabled(enabled);
        }
        if(arrow != null){
            arrow.setEnabled(enabled);
        }
    }
    
    public void setMessage(String message) {
        this.message = message;
        // The message shows only while nothing is selected.
        updateText();
    }
}
