/*
 * Exports the rows of one mapped source table to a delimited text file, and can split the output
 * into numbered files once a byte limit is reached. The constructor resolves the output path and
 * creates its directory. preparedColumns pairs the source and destination columns. internalImp
 * then takes row batches from the shared buffer until an empty batch arrives, writing an optional
 * header and each row through TxtUtil. A TxtWriter wraps each output file and counts encoded
 * bytes, so the loop knows when to roll over to a new file.
 */
package com.norrolix.dts.plugin.dm7.txt.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringEncoder;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BufObject;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.LobDataReader;
import com.norrolix.dts.core.util.TxtUtil;
import com.norrolix.dts.plugin.support.task.BaseDbFileCopyDataTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

public class CopyDataTask extends BaseDbFileCopyDataTask{
	private TxtTransformFile format;
	/**
	 * TxtUtil.writeValues returns this reader, and it is passed back in for the next row. It is
	 * cancelled on failure and closed when the export ends.
	 */
	private LobDataReader bigObjectReader;
	private String fileName;
	/**
	 * When needSpilt is true, a new file starts once the current one reaches spliteSize megabytes.
	 * The default of 1 gives 1,048,576 bytes.
	 */
	private boolean needSpilt=true;
	private int spliteSize=1;

	
	public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);

		if(transformItem != null){
			TransformFile transformFile = ((TransformItem)transformItem).getTransformFile();
			// The short name is used only in the task name. The field is then overwritten with the
			// full path of the first output file.
			fileName = transformFile.getDtsFileName();
			setTaskName(createTaskName(Messages.getMessage("task.name.transformtofile", new Object[]{sourceTableName, fileName})));
			fileName = transformer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());
			File parentFile = new File(fileName).getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}

		}
	}

	public void setNeedSpilt(boolean needSpilt){
		this.needSpilt = needSpilt;
	}
	public void setSpliteSize(int spliteSize){
		this.spliteSize = spliteSize;
	}
	protected void preparedColumns() {
		// columns and values
		Table sourceTable =item.getSourceTable();
		Table destTable = item.getDestTable();
		Map<Column, Column> columnsMap = ((TransformItem)item).getColumnsMap();
		// Keys become destination columns and values become source columns. Both arrays come from
		// the same map, so index i in each forms one pair. An empty map keeps the tables' existing
		// columns.
		if (!columnsMap.isEmpty()) {
			destTable.setColumns(columnsMap.keySet().toArray(new Column[columnsMap.size()]));
			sourceTable.setColumns(columnsMap.values().toArray(new Column[columnsMap.size()]));
		}
		sourceColumns = sourceTable.getColumns();
		destColumns = destTable.getColumns();
	}
	
	public  void internalImp() throws Throwable{
		// A single queued batch with no rows means the source is empty. Resources are released and
		// no file is created.
		if (buf != null && buf.size() == 1 && buf.peek().getRows().length == 0) {
			closeSourceStmt();
			closeSourceConnection();
			return;
		}
		TxtTransformFile tranformFile = (TxtTransformFile)((TransformItem)item).getTransformFile();
		this.format = tranformFile;
		this.format.setNullString(nullString);
		String encoding= ((TransformerMetaData)transformer.getMetaData()).getDestFile().getEncoding();
		Writer writer = new TxtWriter(new OutputStreamWriter(new FileOutputStream(fileName), encoding),needSpilt,StringEncoder.getInstance(encoding));
		try {
			if (tranformFile.isShowColumnHeaders()) {
				writeHeader(writer);
			}
			createBuffer();
			int fileCount=1;
			// For example, spliteSize 5 gives 5 * 1024 * 1024 = 5,242,880 bytes. The long literals
			// keep the product from overflowing int.
			long maxSize = spliteSize*1024L*1024L;
			while (true) {
				BufObject bufObject=this.buf.take();
				Object[][] rows = bufObject.getRows();
				if (rows.length == 0)
					break;
				// After an error or cancel, batches are still taken but discarded, so the loop
				// runs until the empty end batch.
				if(this.taskIsErroredOrCanceled()){
					continue;
				}
				int len = rows.length;
				for (int i = 0; i < len; i++) {
					// The size is checked before each row, so a file can pass the limit by the row
					// that crossed it. The first file keeps the plain name, and later ones get _1,
					// _2 and so on, each with its own header.
					if(needSpilt && ((TxtWriter)writer).length>=maxSize){
						writer.flush();
						writer.close();
						writer = new TxtWriter(new OutputStreamWriter(new FileOutputStream(getFileName(fileName,fileCount++)), encoding),needSpilt,StringEncoder.getInstance(encoding));
						if (tranformFile.isShowColumnHeaders()) {
							writeHeader(writer);
						}
					}
					writeValues(writer, destColumns, rows[i]);
					rowHaveCopied++;
				}
				writer.flush();
				doTaskUpdate(false);
			}
		}catch(Throwable t){
			this.importError = t;
			this.terminateExp();
			if(bigObjectReader!=null){
				bigObjectReader.cancel();
			}
			throw t;
		}finally {
			writer.close();
			this.closeSourceStmt();
			this.closeSourceConnection();
			this.clearBuffer();
			if(bigObjectReader!=null){
				MiscUtil.close(bigObjectReader);
			}
		}
	}
	
	/**
	 * Inserts _fileCount before the extension, so /out/t.txt with 2 gives /out/t_2.txt. A dot
	 * before the last separator belongs to a directory, so /a.d/data with 1 gives /a.d/data_1.
	 */
	private String getFileName(String fileName,int fileCount){
		int dot = fileName.lastIndexOf(".");
		if(dot==-1 || dot < Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(File.separatorChar))){
			return fileName+"_"+fileCount;
		}else{
			String fileWithoutExtension = fileName.substring(0, dot);
			String extension = fileName.substring(dot+1);
			return fileWithoutExtension+"_"+fileCount+"."+extension;
		}
	}
	
	protected void writeHeader(Writer writer) throws java.lang.Exception {
		int i = 0;
		int columnCount = destColumns.length;
		for (Column column : destColumns) {
			writer.write(format.getTextQuote());
			writer.write(column.getColumnName());
			writer.write(format.getTextQuote());
			if (i < columnCount - 1)
				writer.write(format.getColumnSeparator());
			else
				writer.write(format.getRowSeparator());
			i++;
		}
	}
	
	public void writeValues(Writer writer,Column[] columns,Object[]values)throws java.lang.Throwable{
		bigObjectReader = TxtUtil.writeValues(writer, columns, values, format, bigObjectReader);
	}
	
	/**
	 * When splitting is on, only text passed to write(String) is added to length, measured in
	 * bytes of the target encoding.
	 */
	class TxtWriter extends BufferedWriter{
		   int length;
		   StringEncoder encoder;
		   boolean needSplit;
		   TxtWriter(Writer out,boolean needSplit,StringEncoder encoder) {
			   super(out,16*1024);
			   this.needSplit = needSplit;
			   this.encoder = encoder;
		   }
		   @Override
		   public void write(String str) throws IOException {
			   super.write(str);
			   if(needSplit){
				   this.length += encoder.getBytes(str).length;
			   }
		   }
	}
}
