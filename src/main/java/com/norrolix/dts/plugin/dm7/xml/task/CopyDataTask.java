/*
 * Streams the rows of one source table into an XML data-transfer file, either inline in the shared
 * destination document or in a per-table XML file that the shared document points to. Rows arrive
 * as batches from the inherited buffer, and internalImp keeps taking batches until it gets an
 * empty one. Each row goes to writeRowValue, or to writeEncryptRowValue when the destination
 * writer carries a cipher, and becomes one comma-separated text line inside a Row element. LOB
 * values are either streamed into the row or written to files in a shared data directory, with a
 * '#'-prefixed relative path left in the row. Encryption keys come from createCipher, which uses
 * the destination file's password and salt.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.Base64;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BufObject;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.LobDataReader;
import com.norrolix.dts.plugin.support.task.BaseDbFileCopyDataTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * <p>
 * Description: 将源表中的数据拷贝到xml文档
 * </p>
 */
public class CopyDataTask extends BaseDbFileCopyDataTask
{
	/* 锁，确保只有一个线程在写XML文件 */
	private final static Lock xmlWriterLock = new ReentrantLock();

	/** 数据写入文件的全路径名*/
	private String fileName;
	
	/** 是否为每张表创建独立文件 */
	private boolean saveInSeperateFile;
	
	/** 是否将LOB数据存储在独立文件 */
	private boolean saveLobInSeperateFile;
	
	/**
	 * Created lazily by the LOB branches of both row writers, replaced once it reports terminated,
	 * shared by all rows of this task and closed in internalImp's finally block.
	 */
	private LobDataReader lobReader;
	
	/** LOB文件的路径 */
	private File dataDir;
	
	/** Base64编码器 */
	private Base64 base64;
	
	/** 加密数据文件所用的口令 */
	private Cipher cipherForSeperateFile;
	
	/** 加密表时，加密数据所用的口令 */
	private Cipher cipherForTable;

	public CopyDataTask(ITransformer transformer, BaseItem transformItem)
	{
		// The task name combines the source table name with the destination dts file name, and the
		// one Base64 instance made here is reused for every binary value and every encrypted
		// fragment.
		super(transformer, transformItem);
		setTaskName(this.createTaskName(Messages.getMessage(
				"task.name.transformtofile", new Object[] {sourceTableName,
				((TransformerMetaData) transformer.getMetaData()).getDestFile().getDtsFileName()})));
		this.base64 = Base64.newInstance();
	}

	/**
	 * 设置是否为每张表创建独立的dtf文件
	 */
	public void setSaveInSeperateFile(boolean saveInSeperateFile)
	{
		this.saveInSeperateFile = saveInSeperateFile;
		
		// Choosing separate files fixes fileName at once. It becomes a per-table path inside the
		// data directory, which generateFileName also stores in dataDir; otherwise it is the full
		// path of the shared destination file.
		if (saveInSeperateFile)
			this.fileName = generateFileName();
		else 
		{
			TransformFile file = ((TransformerMetaData) transformer.getMetaData()).getDestFile();
			this.fileName = this.transformer.getMetaData().getPaths().getDtsFileFullPath(file.getFile());
		}
	}

	/**
	 * 设置是否将LOB数据存储在独立文件
	 */
	public void setSaveLobInSeperateFile(boolean saveLobInSeperateFile)
	{
		this.saveLobInSeperateFile = saveLobInSeperateFile;
	}

	@Override
    public boolean isAsync() 
    {
	    // Only tasks that write their own per-table file report as async; inline tasks write into
	    // the shared document.
	    return this.saveInSeperateFile;
    }

	@Override
	public void internalImp() throws Throwable
	{
		// 空表导出时只获得了Column的元数据信息，数据为空
		if (this.buf != null && this.buf.size() == 1&& this.buf.peek().getRows().length == 0)
		{
			// 无数据时直接关闭源语句及连接
			this.closeSourceStmt();
			this.closeSourceConnection();
			return;
		}

		Table destTable = this.item.getDestTable();
		Column[] columns = destTable.getColumns();
		// 获得dtf文件输出流
		XMLStreamWriter xmlStreamWriter = (XMLStreamWriter) ((TransformerMetaData) transformer.getMetaData()).getDestFile().getDocument();
		XMLStreamWriter seperateWriter = null;
		try 
		{
			// In separate-file mode the shared document gets only an empty Rows element naming the
			// table and its dataFile path. The static lock keeps concurrent async tasks from
			// interleaving these elements in the one shared writer.
			if (this.saveInSeperateFile)
			{
				xmlWriterLock.lock();
				try
				{
					xmlStreamWriter.writeStartElement("Rows");
					xmlStreamWriter.writeAttribute("schema", destTable.getSchemaName());
					xmlStreamWriter.writeAttribute("table", destTable.getName());
					xmlStreamWriter.writeAttribute("saveLobInSeperateFile", String.valueOf(this.saveLobInSeperateFile));
					String shortFileName = "";
					if (StringUtil.isNotEmpty(destTable.getCatalogName()))
						shortFileName += destTable.getCatalogName() + '_';
					// For catalog C, schema S and table T this gives C_S_T.xml, or S_T.xml with an
					// empty catalog; generateFileName builds the same name, so the dataFile
					// attribute matches fileName.
					shortFileName += destTable.getSchemaName() + '_' + destTable.getName() + ".xml";
					
					// 建立数据存储路径
					if (this.dataDir == null) 
						this.dataDir = this.generateDir();
						
					if (!this.dataDir.isDirectory())
						this.dataDir.mkdir();
						
					xmlStreamWriter.writeAttribute("dataFile", this.dataDir.getName() + File.separator + shortFileName);
					xmlStreamWriter.writeEndElement();
				}
				finally
				{
					xmlWriterLock.unlock();
				}

				// The separate file is opened with the destination encoding and given the shared
				// writer's cipher, so it is encrypted exactly when the main file is.
				String encoding = ((TransformerMetaData) transformer.getMetaData()).getDestFile().getEncoding();
				Cipher cipher = xmlStreamWriter.getCipher();
				xmlStreamWriter = XMLHandlerFactory.getXMLStreamWriter(this.fileName, encoding);
				seperateWriter = xmlStreamWriter;
				xmlStreamWriter.writeStartDocument(encoding, "1.0");
				xmlStreamWriter.setCipher(cipher);
			}
			
			// From here xmlStreamWriter is either the shared writer or the separate one, and the
			// table's Rows element opens in it.
			xmlStreamWriter.writeStartElement("Rows");
			xmlStreamWriter.writeAttribute("schema", destTable.getSchemaName());
			xmlStreamWriter.writeAttribute("table", destTable.getName());
			
			this.createBuffer();
				
			// rowIndex counts from 1 across all batches, so the LOB file names of one table stay
			// unique per row.
			int rowIndex = 1;
				
			// cipherForTable encrypts the row text by hand in writeEncryptRowValue; it is created
			// once per task, only when the target writer is encrypted.
			if (xmlStreamWriter.getCipher() != null)
				this.cipherForTable = this.createCipher();
				
			while (true) 
			{
				// Each batch comes from the inherited buffer, and a batch with no rows is the end
				// marker.
				BufObject bufObject = this.buf.take();
				Object[][] rows = bufObject.getRows();
					
				// On the end marker the separate document is finished and closed, and
				// seperateWriter is cleared so finally does not close it again. In shared mode
				// only the Rows element is closed, because the document belongs to the destination
				// file.
				if (rows.length == 0) 
				{
					if (this.saveInSeperateFile) 
					{
						xmlStreamWriter.writeEndDocument();
						xmlStreamWriter.flush();
						xmlStreamWriter.close();
						seperateWriter = null;
					} else 
					{
						xmlStreamWriter.writeEndElement();
						xmlStreamWriter.flush();
					}
					break;
				}
					
				// After an error or cancel, batches are still taken but discarded, so the loop
				// keeps draining until the end marker arrives.
				if (!this.taskIsErroredOrCanceled()) 
				{
					int len;
	
					if (xmlStreamWriter.getCipher() == null)
					{
						len = rows.length;
						for (int i = 0; i < len; i++)
						{
							xmlStreamWriter.writeStartElement("Row");
							this.writeRowValue(rows[i], columns, rowIndex, xmlStreamWriter);
							xmlStreamWriter.writeEndElement();
							// Every row is flushed as soon as it is written, and rowHaveCopied
							// advances together with rowIndex.
							xmlStreamWriter.flush();
							rowIndex++;
							this.rowHaveCopied++;
						}
					}
					else 
					{
						len = rows.length;
						
						for (int i = 0; i < len; i++)
						{
							xmlStreamWriter.writeStartElement("Row");
							this.writeEncryptRowValue(rows[i], columns, rowIndex, xmlStreamWriter);
							xmlStreamWriter.writeEndElement();
							xmlStreamWriter.flush();
							rowIndex++;
							this.rowHaveCopied++;
						}
					}
		
					// Progress is reported once per batch, not once per row.
					this.doTaskUpdate(false);
				}
			}
	
		}
		catch(Throwable t)
		{
			// The failure is recorded and the task terminated before rethrowing, so the caller
			// still sees the original throwable.
			this.importError = t;
			this.terminateExp();
			throw t;
		}
		finally 
		{
			// Runs on success, error and early break alike: the source is closed, the buffer
			// cleared, the LOB reader closed, and the separate writer closed if it was not already
			// closed normally.
			this.closeSourceStmt();
			this.closeSourceConnection();
			this.clearBuffer();
			if (this.lobReader != null)
				MiscUtil.close(this.lobReader);
			MiscUtil.close(seperateWriter);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object getValueFromRs(Connection sourceConn, ResultSet rs, int columnIndex, int columnType,
			String columnTypeName, Column destColumn) throws SQLException 
	{
		Object value;
		switch(columnType)
		{
			// BIT is read as a byte, so the value is a Byte; wasNull turns SQL NULL back into null
			// instead of 0.
			case Types.BIT:
				value = rs.getByte(columnIndex);
				return (rs.wasNull() ? null : value);
			// STRUCT data is read whole from the binary stream and kept as a hex string. A null
			// stream gives null, and read failures are wrapped in SQLException.
			case Types.STRUCT:
				InputStream in = rs.getBinaryStream(columnIndex);
				
				if (in == null)
					return null;
				
				try
				{
					return StringUtil.bytesToHexString(in.readAllBytes());
				}
				catch(Exception e)
				{
					throw new SQLException(e);
				}
		}

		// Every other type uses the inherited conversion.
		return super.getValueFromRs(sourceConn, rs, columnIndex, columnType, columnTypeName, destColumn);
	}
	
	/**
	 * 写LOB实际内容及编码字段值
	 * @throws Throwable 
	 */
	private void writeRowValue(Object[] values, Column[] columns, int rowIndex, XMLStreamWriter xmlStreamWriter) throws Throwable
	{
		// Builds one row's text: values are separated by commas with none after the last, null
		// becomes nullString, numbers stay unquoted, binary becomes Base64, and other types are
		// double-quoted. For example, values 5, null and abc give 5, then the nullString text,
		// then "abc".
		int columnIndex = 0;
		Object value = null;
		
		for(Column column : columns)
		{
			// values is indexed in step with columns, so it must have at least as many entries as
			// there are columns.
			value = values[columnIndex];
			
			if(value == null)
				xmlStreamWriter.writeCharacters(this.nullString);
			else
			{
				switch(column.getColumnType())
				{
					case Types.BOOLEAN:
					case Types.BIT:
					case Types.DECIMAL:
					case Types.NUMERIC:
					case Types.SMALLINT:
					case Types.TINYINT:
					case Types.INTEGER:
					case Types.BIGINT:
					case Types.REAL:
					case Types.FLOAT:
					case Types.DOUBLE:
						xmlStreamWriter.writeCharacters(String.valueOf(value));
						break;
					case Types.BLOB:
					case Types.LONGVARBINARY:
						Blob blob = (Blob) values[columnIndex];

						// With separate LOB files the cell holds '#', the data directory name, a
						// separator and the file name instead of the data. For schema S, table T,
						// row 3 and the second column that is #export_data/S_T_3_2.img when the
						// dts file is export.dtf.
						if (this.saveLobInSeperateFile)
						{
							Table destTable = this.item.getDestTable();
							
							// 建立LOB数据存储路径
							if (this.dataDir == null) 
							{
								this.dataDir = this.generateDir();
								if (!this.dataDir.isDirectory())
									this.dataDir.mkdir();
							}
							
							// 构造LOB文件名
							String blobFileName = destTable.getSchemaName() + '_' + destTable.getName() + '_' + rowIndex + '_' + (columnIndex + 1) + ".img";
							// 将二进制LOB数据内容替换为LOB文件路径名
							xmlStreamWriter.writeCharacters(new StringBuilder(String.valueOf('#')).append(this.dataDir.getName()).append(File.separator).append(blobFileName).toString());
							// 将LOB数据内容写入LOB文件
							File blobFile = new File(this.dataDir, blobFileName);
							
							// One reader is reused across LOBs and rebuilt only after it reports
							// terminated.
							if (this.lobReader == null || this.lobReader.isTerminated())
								this.lobReader = new LobDataReader();
								
							this.lobReader.readBlob(blob, null, blobFile, null);
						}
						else
						{
							if (this.lobReader == null || this.lobReader.isTerminated())
								this.lobReader = new LobDataReader();
								
							// Inline, the callback receives the BLOB content as strings and writes
							// each piece straight into the row.
							this.lobReader.readBlob(blob, null, null, str ->
							{
								xmlStreamWriter.writeCharacters(str);
								return true;
							});
						}
						
						break;
					case Types.BINARY:
					case Types.VARBINARY:
						// Binary arrays are Base64-encoded so they fit in XML text.
						xmlStreamWriter.writeCharacters(this.base64.encode((byte[]) value));
						break;
					case Types.CLOB:
					case Types.LONGVARCHAR:
						Clob clob = (Clob) values[columnIndex];
						
						if(this.saveLobInSeperateFile)
						{
							Table destTable = this.item.getDestTable();

							// 建立LOB数据存储路径
							if (this.dataDir == null) 
							{
								this.dataDir = this.generateDir();
								if (!this.dataDir.isDirectory())
									this.dataDir.mkdir();
							}

							// 构造LOB文件名
							String clobFileName = destTable.getSchemaName() + '_' + destTable.getName() + '_' + rowIndex + '_' + (columnIndex + 1) + ".txt";
							
							// 将CLOB数据内容替换为CLOB文件路径名
							xmlStreamWriter.writeCharacters(new StringBuilder(String.valueOf('#')).append(this.dataDir.getName()).append(File.separator).append(clobFileName).toString());
							
							// 将LOB数据内容写入LOB文件
							File clobFile = new File(this.dataDir, clobFileName);

							if (this.lobReader == null || this.lobReader.isTerminated())
								this.lobReader = new LobDataReader();
								
							// CLOBs follow the BLOB scheme but use a .txt file; the file is passed
							// to the reader as the target.
							this.lobReader.readClob(clob, null, false, clobFile, null);
						}
						else 
						{
							if (this.lobReader == null || this.lobReader.isTerminated())
								this.lobReader = new LobDataReader();
								
							this.lobReader.readClob(clob, null, false, null, str ->
							{
							    xmlStreamWriter.writeCharacters(str);
							    return true;
							});
						}
						
						break;
					case Types.CHAR:
					case Types.VARCHAR:
					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
						xmlStreamWriter.writeCharacters("\"");
						// Character and temporal values are wrapped in double quotes, with
						// SQLUtil.processQuoteOfName applied for the double-quote character; the
						// default branch formats the same way.
						xmlStreamWriter.writeCharacters(SQLUtil.processQuoteOfName(String.valueOf(value), "\""));
						xmlStreamWriter.writeCharacters("\"");
						break;
					default:  
						xmlStreamWriter.writeCharacters("\"");
						xmlStreamWriter.writeCharacters(SQLUtil.processQuoteOfName(String.valueOf(value), "\""));
						xmlStreamWriter.writeCharacters("\"");
						break;
				}
			}
			
			// A comma is written only between columns, never after the last one.
			if(columnIndex != columns.length - 1)
				xmlStreamWriter.writeCharacters(",");
			columnIndex++;
		}
	}
	
	/**
	 * 编码、写LOB实际内容及编码字段值
	 * @throws Throwable 
	 */
	private void writeEncryptRowValue(Object[] values, Column[] columns, int rowIndex, XMLStreamWriter xmlStreamWriter) throws Throwable
	{
		int columnIndex = 0;
		Object value = null;
		// The writer's own cipher is detached for this row. Every fragment is then already
		// encrypted by cipherForTable and Base64-encoded before it is written, and the cipher is
		// put back at the end.
		Cipher cipher = xmlStreamWriter.getCipher();
		xmlStreamWriter.setCipher(null);

		for(Column column : columns)
		{
			value = values[columnIndex];
			
			// Null is encrypted as the literal text null, not as nullString.
			if(value == null)
				xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, "null"));
			else
			{
				switch(column.getColumnType())
				{
					case Types.BOOLEAN:
					case Types.BIT:
					case Types.DECIMAL:
					case Types.NUMERIC:
					case Types.SMALLINT:
					case Types.TINYINT:
					case Types.INTEGER:
					case Types.BIGINT:
					case Types.REAL:
					case Types.FLOAT:
					case Types.DOUBLE:
						xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, String.valueOf(value)));
						break;
					case Types.BLOB:
					case Types.LONGVARBINARY:
						Blob blob = (Blob) values[columnIndex];

						if (this.saveLobInSeperateFile)
						{
							Table destTable = this.item.getDestTable();

							// 建立LOB数据存储路径
							if (this.dataDir == null) 
							{
								this.dataDir = this.generateDir();
								if (!this.dataDir.isDirectory())
									this.dataDir.mkdir();
							}

							String blobFileName = destTable.getSchemaName() + '_' + destTable.getName() + '_' + rowIndex + '_' + (columnIndex + 1) + ".img";
							// 将二进制LOB数据内容替换为LOB文件路径名
							xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, new StringBuilder(String.valueOf('#')).append(this.dataDir.getName()).append(File.separator).append(blobFileName).toString()));
							
							File blobFile = new File(this.dataDir, blobFileName);
							
							BufferedWriter out = null;

							try
							{
								// The LOB file is wrapped in a CipherOutputStream using
								// cipherForSeperateFile, which is created on first use from the
								// same password and salt.
								if (cipher != null)
								{
									if (this.cipherForSeperateFile == null)
										this.cipherForSeperateFile = this.createCipher();
									
									out = new BufferedWriter(new OutputStreamWriter(new CipherOutputStream(new FileOutputStream(blobFile), this.cipherForSeperateFile)));
								}
								else
									out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(blobFile)));
									
								if (this.lobReader == null || this.lobReader.isTerminated())
									this.lobReader = new LobDataReader();
									
								this.lobReader.readBlob(blob, out, null, null);
							}
							finally
							{
								// Closing the writer also closes the CipherOutputStream, which
								// finishes that file's encryption.
								MiscUtil.close(out);
							}
						}
						else
						{
							if (this.lobReader == null || this.lobReader.isTerminated())
								this.lobReader = new LobDataReader();
								
							this.lobReader.readBlob(blob, null, null, str ->
							{
							    // Inline BLOB pieces are encrypted one by one through the same
							    // cipherForTable stream as the rest of the row.
							    xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, str));
							    return true;
							});
						}
						
						break;
					case Types.BINARY:
					case Types.VARBINARY:
						xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, this.base64.encode((byte[]) value)));
						break;
					case Types.CLOB:
					case Types.LONGVARCHAR:
						Clob clob = (Clob) values[columnIndex];
						
						if(this.saveLobInSeperateFile)
						{
							// The CLOB file's text is written in the destination file's encoding.
							String encoding = ((TransformerMetaData) this.transformer.getMetaData()).getDestFile().getEncoding();
							Table destTable = this.item.getDestTable();

							// 建立LOB数据存储路径
							if (this.dataDir == null) 
							{
								this.dataDir = this.generateDir();
								if (!this.dataDir.isDirectory())
									this.dataDir.mkdir();
							}

							String clobFileName = destTable.getSchemaName() + '_' + destTable.getName() + '_' + rowIndex + '_' + (columnIndex + 1) + ".txt";
							// 将CLOB数据内容替换为CLOB文件路径名
							xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, new StringBuilder(String.valueOf('#')).append(this.dataDir.getName()).append(File.separator).append(clobFileName).toString()));
							File clobFile = new File(this.dataDir, clobFileName);
							
							Writer writer = null;

							try
							{
								if (cipher != null)
								{
									if (this.cipherForSeperateFile == null)
										this.cipherForSeperateFile = this.createCipher();
									
									writer = new BufferedWriter(new OutputStreamWriter(new CipherOutputStream(new FileOutputStream(clobFile), this.cipherForSeperateFile), encoding));
								}
								else
									writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(clobFile), encoding));
									
								if (this.lobReader == null || this.lobReader.isTerminated())
									this.lobReader = new LobDataReader();
									
								this.lobReader.readClob(clob, writer, false, null, null);
							}
							finally
							{
								MiscUtil.close(writer);
							}
						}
						else
						{
							if (this.lobReader == null || this.lobReader.isTerminated())
								this.lobReader = new LobDataReader();
								
							this.lobReader.readClob(clob, null, false, null, str ->
							{
								xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, str));
								return true;
							});
						}
						
						break;
					case Types.CHAR:
					case Types.VARCHAR:
					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
						// Quotes and value are encrypted as separate fragments, but through one
						// cipher stream, so together they form one continuous ciphertext for the
						// row.
						xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, "\""));
						xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, SQLUtil.processQuoteOfName(String.valueOf(value), "\"")));
						xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, "\""));
						break;
					default:  
						xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, "\""));
						xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, SQLUtil.processQuoteOfName(String.valueOf(value), "\"")));
						xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, "\""));
						break;
				}
			}
			
			if(columnIndex != columns.length - 1)
				xmlStreamWriter.writeCharacters(this.getEncryptStr(this.cipherForTable, ","));
			
			columnIndex++;
		}
		
		// cipherForTable.doFinal emits the last padded block and resets the cipher to its
		// initialized state, so the next row starts fresh; base64.doFinal then ends this row's
		// encoded text.
		xmlStreamWriter.writeCharacters(this.base64.update(this.cipherForTable.doFinal()));
		xmlStreamWriter.writeCharacters(this.base64.doFinal());
		// Restores the writer's cipher for the Row end element and later rows.
		xmlStreamWriter.setCipher(cipher);
	}
	
	private final String getEncryptStr(Cipher cipher, String str) throws Exception
	{
		// Empty input is returned unchanged and leaves the cipher untouched.
		if (StringUtil.isEmpty(str))
			return str;
		
		// Only update is called, so the ciphertext may lag the input until a later update or the
		// row's doFinal; the result is the Base64 text for whatever bytes the cipher released.
		byte[] bs = cipher.update(str.getBytes("UTF-8"));
		
		return this.base64.update(bs);
	}

	/**
     * 返回数据的存储路径
     * @return
     */
    private File generateDir()
    {
    	// The data directory sits beside the dts file: for export.dtf it is export_data under
    	// getDtsFileFullPath(null). It is created if absent, and repeated calls give the same
    	// path.
    	String fileName = ((TransformerMetaData) this.transformer.getMetaData()).getDestFile().getDtsFileName();
    	String nameWithoutSuffix = fileName.substring(0, fileName.lastIndexOf('.'));
    	File dir = new File(this.transformer.getMetaData().getPaths().getDtsFileFullPath(null) + SystemUtil.FILE_SEPARATOR + nameWithoutSuffix + '_' + "data");
    	
    	if (!dir.isDirectory()) 
    		dir.mkdir();
    	
    	return dir;
    }
    
	/**
     * 返回该表输出文件的文件名
     * @return
     */
    private String generateFileName()
    {
    	File newFile;
    	
    	// Side effect: dataDir is set here and later reused by internalImp and the LOB branches.
    	if (this.dataDir == null)
    		this.dataDir = this.generateDir();
    	
    	Table destTable = this.item.getDestTable();
		String shortFileName = "";
		if (StringUtil.isNotEmpty(destTable.getCatalogName()))
			shortFileName += destTable.getCatalogName() + '_';
		shortFileName += destTable.getSchemaName() + '_' + destTable.getName() + ".xml";
		newFile = new File(this.dataDir, shortFileName);
    	
    	try
        {
	        // The canonical path is preferred; if resolving it fails, the stack trace is printed
	        // and the absolute path is returned instead.
	        return newFile.getCanonicalPath();
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
    	
        return newFile.getAbsolutePath();
    }
    
    private Cipher createCipher() throws GeneralSecurityException
    {
    	TransformFile transformFile = ((TransformerMetaData) this.transformer.getMetaData()).getDestFile();
    	// Each call derives a new, independent PBEWithMD5AndDES encrypting cipher from the
    	// destination file's password, salt and Constant.ITERATION_COUNT, so the row cipher and
    	// the LOB file cipher keep separate state. The destination file must be an
    	// XMLTransformFile for the salt cast.
    	PBEParameterSpec pbeParamSpec = new PBEParameterSpec(((XMLTransformFile) transformFile).getSalt(), Constant.ITERATION_COUNT);  
        PBEKeySpec pbeKeySpec = new PBEKeySpec(transformFile.getPassword().toCharArray());
        SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");  
        SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
        Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
        pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
        
        return pbeCipher;
    }
}
