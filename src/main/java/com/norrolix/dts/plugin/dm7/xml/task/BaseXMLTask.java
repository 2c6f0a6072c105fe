/*
 * Base for tasks that write part of an XML destination through the stream writer held by the
 * transformer's destination file. A run lets the subclass write its elements, then closes as many
 * open elements as the caller set, and flushes the writer when marked to save. These tasks report
 * themselves as not async.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.task.BaseTransformTask;

abstract public class BaseXMLTask extends BaseTransformTask {

    protected boolean shouldSave;

    @Override
    public boolean isAsync(){
        return false;
    }

    public BaseXMLTask(ITransformer transformer, BaseItem item) {
        super(transformer,item);
    }

    /**
     * Number of end tags written after the subclass builds its content; zero writes none.
     */
    protected int countOfElementNeedClose = 0;

    public void setCountOfElementNeedClose(int countOfElementNeedClose) {
        this.countOfElementNeedClose = countOfElementNeedClose;
    }

    public void setShouldSave(boolean shouldSave){
        this.shouldSave = shouldSave;
    }


    protected XMLStreamWriter getXMLStreamWriter() {
        // The cast requires the destination document to be an XMLStreamWriter.
        return (XMLStreamWriter) ((TransformerMetaData) transformer.getMetaData()).getDestFile().getDocument();
    }

    protected abstract void buildXMLElement();

    @Override
    protected void doRun() throws Throwable {
        //build element
        buildXMLElement();

        //close element when current stage is done
        XMLStreamWriter xmlWriter = getXMLStreamWriter();
        // End tags are written after buildXMLElement, so they close elements that this stage left
        // open.
        for (int i = 0; i < countOfElementNeedClose; i++) {
            xmlWriter.writeEndElement();
        }

        //save document
        if (shouldSave) {
            // Only tasks marked to save flush the writer; the others do not.
            xmlWriter.flush();
        }
    }

}
