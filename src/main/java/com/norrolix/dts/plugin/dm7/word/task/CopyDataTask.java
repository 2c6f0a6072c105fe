/*
 * Copies one source table's rows into a table inside the shared Word document. internalImp gets
 * the document from the destination TransformFile, or creates and stores it there if absent. It
 * writes a header row of column names, then takes row batches from the buffer until an empty batch
 * arrives. writeRow turns each value into cell text by its JDBC type. Large objects are either
 * inlined as text or written to numbered .txt files in a sibling data directory and linked from
 * the cell. Source statement, connection, buffer and LOB reader are released on every exit.
 */
package com.norrolix.dts.plugin.dm7.word.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.word.WordHandlerFactory;
import com.norrolix.common.word.WordWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BufObject;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.LobDataReader;
import com.norrolix.dts.plugin.support.task.BaseDbFileCopyDataTask;

import java.io.File;
import java.io.StringWriter;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Struct;
import java.sql.Types;
import java.util.Map;

public class CopyDataTask extends BaseDbFileCopyDataTask
{
  private WordWriter wordWriter;
  private LobDataReader bigObjectReader;
  /**
   * When true, BLOB/CLOB values go to separate files and the cell holds a link instead of the
   * content.
   */
  private boolean saveLobInSeperateFile;
  /**
   * Created lazily on the first LOB written to a file and reused for the rest of the task.
   */
  private File dataDir;

  public CopyDataTask(ITransformer transformer, BaseItem item)
  {
    super(transformer, item);
    String fileName = ((TransformerMetaData)transformer.getMetaData()).getDestFile().getDtsFileName();
    setTaskName(createTaskName(Messages.getMessage("task.name.transformtofile", new Object[] { this.sourceTableName, 
      fileName })));
  }

  public boolean isAsync() {
    return false;
  }

  public boolean isSaveLobInSeperateFile()
  {
    return this.saveLobInSeperateFile;
  }

  public void setSaveLobInSeperateFile(boolean saveLobInSeperateFile)
  {
    this.saveLobInSeperateFile = saveLobInSeperateFile;
  }

  protected void preparedColumns()
  {
    Table sourceTable = this.item.getSourceTable();
    Table destTable = this.item.getDestTable();
    // Keys are destination columns and values the matching source columns; keySet and values
    // iterate in the same order, so array positions pair up. With an empty map both tables keep
    // their own columns.
    Map columnsMap = ((TransformItem)this.item).getColumnsMap();
    if (!columnsMap.isEmpty()) {
      destTable.setColumns((Column[])columnsMap.keySet().toArray(new Column[columnsMap.size()]));
      sourceTable.setColumns((Column[])columnsMap.values().toArray(new Column[columnsMap.size()]));
    }
    this.sourceColumns = sourceTable.getColumns();
    this.destColumns = destTable.getColumns();
  }

  public void internalImp() throws Throwable
  {
    // A buffer holding only one empty batch means the source had no rows, so no table is added to
    // the document.
    if ((this.buf != null) && (this.buf.size() == 1) && (this.buf.peek().getRows().length == 0)) {
      closeSourceStmt();
      closeSourceConnection();
      return;
    }

    TransformFile tranformFile = ((TransformerMetaData)this.transformer.getMetaData()).getDestFile();
    Object tranformDoc = tranformFile.getDocument();

    this.wordWriter = WordHandlerFactory.getWordWriter(this.transformer.getMetaData().getPaths()
      .getDtsFileFullPath(tranformFile.getFile()));
    try
    {
      // Tables wider than 63 columns are rejected before anything is written to the document.
      if (this.destColumns.length > 63)
      {
        throw new Exception(Messages.getMessage("dts.error.word_table_too_many_columns"));
      }
      // If the document was not already created and stored on the TransformFile, it is created
      // here and stored for later tasks to share.
      if (tranformDoc == null) {
        String fileName = this.transformer.getMetaData().getPaths().getDtsFileFullPath(tranformFile.getFile());

        tranformDoc = this.wordWriter.createDocument(fileName);
        tranformFile.setDocument(tranformDoc);
      }
      Object table = this.wordWriter.createTable(tranformDoc, this.item.getDestTable().getName(), 1, 
        this.destColumns.length);

      // header row with the column names
      int i = 0;
      for (Column c : this.destColumns) {
        this.wordWriter.setCellValue(table, 0, i++, c.getColumnName(), "");
      }

      createBuffer();

      // Data rows are numbered from 1 because row 0 holds the header; this number only names LOB
      // files.
      int index = 1;
      while (true)
      {
        BufObject bufObject = this.buf.take();
        Object[][] rows = bufObject.getRows();
        // An empty batch marks the end of the data; returning here still runs the finally block.
        if (rows.length == 0)
          return;
        // After an error or cancel, batches are still taken but discarded, so the buffer keeps
        // draining until its end marker.
        if (!taskIsErroredOrCanceled())
        {
          int len = rows.length;
          for (i = 0; i < len; i++) {
            writeRow(table, this.destColumns, rows[i], index);

            this.rowHaveCopied += 1L;
            index++;
          }

          doTaskUpdate(false);
        }
      }
    }
    catch (Throwable e)
    {
      // Records the error and stops the LOB reader before rethrowing, so no partial LOB read
      // continues.
      this.importError = e;
      terminateExp();
      if (this.bigObjectReader != null) {
        this.bigObjectReader.cancel();
      }
      throw e;
    } finally {
      closeSourceStmt();
      closeSourceConnection();
      clearBuffer();
      if (this.bigObjectReader != null)
        MiscUtil.close(this.bigObjectReader);
    }
  }

  /**
   * Cell row is rowHaveCopied + 1, which skips the header; it advances in step with index. For
   * example, the third data row goes to cell row 3 with index 3.
   */
  private void writeRow(Object sheet, Column[] columns, Object[] rowData, int index)
    throws Throwable
  {
    String strValue = null;
    String hintString = null;

    for (int i = 0; i < columns.length; i++) {
      hintString = null;
      Column column = columns[i];
      // Null values become nullString whatever the column type.
      if (rowData[i] == null)
        strValue = this.nullString;
      else
        switch (column.getColumnType())
        {
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.BOOLEAN:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          strValue = rowData[i].toString();
          break;
        case Types.BIT:
          // For a column whose type name is bit, only text equal to true in any case gives 1;
          // anything else gives 0.
          if (columns[i].getColumnTypeName().equalsIgnoreCase("bit"))
            strValue = Boolean.valueOf(rowData[i].toString()).booleanValue() ? "1" : "0";
          else {
            strValue = rowData[i].toString();
          }
          break;
        case Types.LONGVARBINARY:
        case Types.BLOB:
          Blob hBlob = (Blob)rowData[i];
          StringWriter bsw = null;
          File ftFile = null;

          // large objects are either written to a separate file and linked, or inlined
          if (this.saveLobInSeperateFile) {
            Table table = this.item.getDestTable();
            if (this.dataDir == null) {
              this.dataDir = generateDir();
              if (!this.dataDir.isDirectory()) {
                this.dataDir.mkdir();
              }
            }
            // Names are schema_table_row_column with a 1-based column, for example schema S, table
            // T, row 3, column 2 gives S_T_3_2.txt.
            String fileName = table.getSchemaName() + '_' + table.getName() + '_' + index + '_' + (i + 1) + ".txt";

            // The cell text uses the platform separator while the link hint always uses a forward
            // slash.
            strValue = '#' + this.dataDir.getName() + File.separator + fileName;
            hintString = this.dataDir.getName() + "/" + fileName;

            ftFile = new File(this.dataDir, fileName);
          }
          else {
            bsw = new StringWriter();
          }

          // One reader is reused across cells and recreated only once it has terminated.
          if ((this.bigObjectReader == null) || (this.bigObjectReader.isTerminated())) {
            this.bigObjectReader = new LobDataReader();
          }
          // Exactly one of bsw and ftFile is set, choosing inline text or file output.
          this.bigObjectReader.readBlob(hBlob, bsw, ftFile, null);

          if (!this.saveLobInSeperateFile) {
            strValue = bsw.toString();
          }
          break;
        case Types.VARBINARY:
        case Types.BINARY:
          strValue = StringUtil.bytesToHexString((byte[])rowData[i], true);
          break;
        case Types.CLOB:
        case Types.LONGVARCHAR:
          Clob hClob = (Clob)rowData[i];
          long clobLen = hClob.length();
          // Empty CLOBs yield an empty cell and never create a file.
          if (clobLen == 0L) {
            strValue = "";
          } else if (this.saveLobInSeperateFile) {
            Table table = this.item.getDestTable();
            if (this.dataDir == null) {
              this.dataDir = generateDir();
              if (!this.dataDir.isDirectory()) {
                this.dataDir.mkdir();
              }
            }
            String fileName = table.getSchemaName() + '_' + table.getName() + '_' + index + '_' + (i + 1) + ".txt";

            strValue = '#' + this.dataDir.getName() + File.separator + fileName;
            hintString = this.dataDir.getName() + "/" + fileName;

            File clobFile = new File(this.dataDir, fileName);

            if ((this.bigObjectReader == null) || (this.bigObjectReader.isTerminated())) {
              this.bigObjectReader = new LobDataReader();
            }
            this.bigObjectReader.readClob(hClob, null, false, clobFile, null);
          } else {
            strValue = JdbcUtil.getClobData(hClob);
          }
          break;
        case Types.STRUCT:
          if ((rowData[i] instanceof Struct))
            strValue = SQLUtil.convertStructTOstr(rowData[i]);
          else {
            strValue = rowData[i].toString();
          }
          break;
        case Types.ARRAY:
          if ((rowData[i] instanceof Array))
            strValue = SQLUtil.convertStructTOstr(rowData[i]);
          else
            strValue = String.valueOf(rowData[i]);
          break;
        default:
          strValue = rowData[i].toString();
        }
      // A hint means the value went to a file, so the cell is written as a link to it.
      if (hintString != null)
        this.wordWriter.setCellLinkValue(sheet, (int)(this.rowHaveCopied + 1L), i, strValue, hintString, null);
      else
        this.wordWriter.setCellValue(sheet, (int)(this.rowHaveCopied + 1L), i, strValue, null);
    }
  }

  /**
   * Builds the directory from the destination file name up to its last dot (code 46 is '.') plus
   * _data, beside that file. For example, report.docx gives report_data. The file name is expected
   * to contain a dot.
   */
  private File generateDir()
  {
    TransformFile transformFile = ((TransformerMetaData)this.transformer.getMetaData()).getDestFile();
    String filePath = this.transformer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());
    File file = new File(filePath);

    String name = file.getName();
    name = name.substring(0, name.lastIndexOf(46));

    File dir = new File(file.getParentFile(), name + '_' + "data");
    if (!dir.isDirectory()) {
      dir.mkdir();
    }
    return dir;
  }
}
