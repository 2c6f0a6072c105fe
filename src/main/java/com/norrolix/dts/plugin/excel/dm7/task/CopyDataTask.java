/*
 * Reads one worksheet of an Excel file and writes its rows in batches to the destination table
 * through putRows. internalExp first maps each destination column to a source column position. It
 * then picks one of three readers: a row stream for .xlsx when the OpenXml setting is on, a
 * SpreadsheetML parse when the cached workbook is an XmlExcel, or direct cell access otherwise.
 * Cell text is converted by strToObject according to the destination column's java.sql.Types code,
 * and Excel day serials become date or time strings through floatToDateTime and getTimeStr.
 */
package com.norrolix.dts.plugin.excel.dm7.task;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelReader;
import com.norrolix.common.excel.ExcelStreamReader;
import com.norrolix.common.excel.WorkBook;
import com.norrolix.common.excel.XmlExcel;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamReader;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;
import java.util.zip.ZipFile;
import javax.xml.stream.XMLStreamConstants;

/**
 * 读取excel文档（可按字符串形式读取单元格）后导入目标表。
 */
public class CopyDataTask extends BaseDm7CopyDataTask  {
	/**
	 * Cell text equal to this marker is stored as SQL null; the constructor replaces the default
	 * with the source file's own setting.
	 */
	private String nullString="NULL";
	
    public CopyDataTask(ITransformer transformer, BaseItem item) {
		super(transformer, item);
		TransformFile transformFile = ((TransformerMetaData)transformer.getMetaData()).getSourceFiles()[0];
		this.setTaskName(this.createTaskName(Messages.getMessage("task.name.transformtodb", new Object[]{transformFile.getDtsFileName(),this.destTableName}))); 
		impWaiting = false;
		nullString=transformFile.getNullString();
	}
	
	/**
	 * The workbook object is cached on the transform file, so it is loaded only when no document
	 * is stored there yet. Every reader path shares batchRowNumber, objs and rowHaveExported, so
	 * the final partial flush below works the same for all three.
	 */
	@Override
	public void internalExp() throws Throwable {
		TransformerMetaData transformMetaData = (TransformerMetaData) transformer.getMetaData();
		ExcelTransformFile transformFile = (ExcelTransformFile)transformMetaData.getSourceFiles()[0];
		String fileFullPath = transformMetaData.getPaths().getDtsFileFullPath(transformFile.getFile());
		ExcelReader excelReader = ExcelHandlerFactory.getExcelReader(fileFullPath, transformMetaData.getPrivateConfig().readExcelByOpenXml,transformMetaData.getPrivateConfig().readExcelUseXml);
		Object document = transformFile.getDocument();
		if(document == null){
			document = excelReader.getWorkbook(fileFullPath);
			transformFile.setDocument(document);
		}
		boolean isXmlExcel = document instanceof XmlExcel;

		String sheetName = item.getSourceTable().getName();
		boolean isCellAsString = transformFile.isCellAsString();
		java.util.zip.ZipFile zipFile = null;
		XMLStreamReader handler = null;
		try {
			// 目标列在源表中的列序号，没有映射的列按目标列位置取
			int[] index = new int[destColumns.length];
			for (int i = 0; i < destColumns.length; i++) {
				Column column = destColumns[i];
				index[i] = -1;
				Column sourceColumn = ((TransformItem) item).getColumnsMap().get(column);
				if (sourceColumn != null) {
					for (Column col2 : item.getSourceTable().getColumns()) {
						index[i]++;
						if (col2.getColumnName().equals(sourceColumn.getColumnName())) {
							break;
						}
					}
				} else {
					index[i] = i;
				}
			}
			Object sheet = excelReader.getSheet(document, sheetName);
			int datarCount = excelReader.getRowCount(sheet);
			
			
			
			
			int rowIndex = 0;
			this.createBuffer();
			
			Object[][] objs = new Object[batchSize][];
		    int batchRowNumber =0;	
		    seqNo = 1;
		    int tmpRowNumber =0;
		    // A positive value caps rowHaveExported; zero or a negative value reads the whole
		    // sheet.
		    long maxRow = getMaxRow();
			// The extension check ignores case, and the document must be a WorkBook whose file can
			// be opened as a zip archive.
			if (transformMetaData.getPrivateConfig().readExcelByOpenXml &&fileFullPath.toLowerCase().endsWith(".xlsx")) {
				zipFile = new java.util.zip.ZipFile(((WorkBook)document).getExcelFile());
				handler = ((ExcelStreamReader)excelReader).getSheetStreamReader(zipFile,document,sheet);
				// datarCount bounds the number of rows pulled, including a header row.
				while (tmpRowNumber < datarCount) {
				         if(Thread.interrupted() || importError != null || this.getTaskStatus() == TaskStatus.CANCELED || (maxRow>0 && this.rowHaveExported >= maxRow)){					         	
				        	 break;
				         }
				         if(batchRowNumber == 0) {
				        	 objs= new Object[batchSize][];
				         }
						 
						 String[] values = ((ExcelStreamReader)excelReader).getRow(handler,document,sheet);
						 tmpRowNumber++;
						 
						 // 不按字符串读取时首行为表头，跳过
						 if(tmpRowNumber==1 && !isCellAsString) {
							 continue;
						 }
						 // A null or empty row ends the sheet, even if datarCount says more rows
						 // follow.
						 if(values==null || values.length==0) {
							 break;
						 }
						 
				         objs[batchRowNumber++] = convertStringsToValues(values,destColumns,index);
				         rowHaveExported ++;
				        			        	
				         if(batchRowNumber==batchSize) {
				        	 putRows(objs, false);
				        	 batchRowNumber=0;
				         }		         		      
				}
			} else if(isXmlExcel){
			if (datarCount == 0) {
				return;
			}
                // A separate event parser reads the file itself; the parsed document is not used
                // on this path, and the parser is stored in handler so finally closes it.
                XMLStreamReader xmlHandler = XMLHandlerFactory.getXMLStreamReader(fileFullPath);
				handler = xmlHandler;

				// Zero-based column of the current cell: it advances at each Cell end, resets at
				// each Row end and is overridden by a Cell's 1-based Index attribute.
				int colIndex = 0;
				int colLength = destColumns.length;
				String val = null;
				boolean inSheet = false;
				xmlLoop:
				while (xmlHandler.hasNext()) {
					if (Thread.interrupted() || importError != null || this.getTaskStatus() == TaskStatus.CANCELED || (maxRow>0 && this.rowHaveExported >= maxRow)) {					         	
			        	 break;
			         }
					int event = xmlHandler.getEventType();
					switch (event) {
					case XMLStreamConstants.START_ELEMENT:
						String name = xmlHandler.getLocalName();
						// Only the rows of the worksheet named after the source table are read.
						if ("Worksheet".equalsIgnoreCase(name)) {
							for (int a = 0; a < xmlHandler.getAttributeCount(); a++) {
								if ("Name".equals(xmlHandler.getAttributeLocalName(a))) {
									inSheet = sheetName.equals(xmlHandler.getAttributeValue(a));
								}
							}
						}
						if (inSheet && "Row".equalsIgnoreCase(name)) {
							if (batchRowNumber == 0) {
								// Every row slot of the new batch is pre-sized to the destination
								// width, so a cell missing from a row leaves null in that column.
								objs= new Object[batchSize][colLength];
							}
						}
						// A cell's ss:Index gives its column when the cells before it are left out.
						if (inSheet && "Cell".equalsIgnoreCase(name)) {
							for (int a = 0; a < xmlHandler.getAttributeCount(); a++) {
								if ("Index".equals(xmlHandler.getAttributeLocalName(a))) {
									colIndex = Integer.parseInt(xmlHandler.getAttributeValue(a)) - 1;
								}
							}
						}
						if (inSheet && "Data".equalsIgnoreCase(name)) {
							val = xmlHandler.getElementText();
							// Only the first destination column mapped to this colIndex receives
							// the value, because of the break below.
							for (int j = 0; j < index.length; j++) {
								if (colIndex == index[j]) {
									// In header-skipping mode, the first row's values are never
									// written, so its slot is reused by the next row.
									if (rowIndex > 0 || isCellAsString) {
										if (val == null || StringUtil.equals(nullString, val)) {
											objs[batchRowNumber][j] = null;
										} else if ("".equals(val)) {
											objs[batchRowNumber][j] = "";
										} else {
											objs[batchRowNumber][j] = strToObject(destColumns[j].getColumnType(), val, destColumns[j].getColumnTypeName());
										}
									}
									break;
								}
							}
						}
						break;
					case XMLStreamConstants.END_ELEMENT:
						name = xmlHandler.getLocalName();
						if (inSheet && "Cell".equalsIgnoreCase(name)) {
							// After a Cell with Index 3, colIndex is 2 inside the cell and 3 after
							// it, so an unindexed next cell lands in the fourth column.
							colIndex++;
						}
						// Each row end counts one row, even a row without Data cells, which yields
						// all nulls; the header row only advances rowIndex and leaves the switch.
						if (inSheet && "Row".equalsIgnoreCase(name)) {
							colIndex = 0;
							if (rowIndex == 0 && !isCellAsString) {
								rowIndex++;
								break;
							}
							rowHaveExported++;
							batchRowNumber++;
							rowIndex++;
							if (batchRowNumber == batchSize) {
								putRows(objs, false);
								batchRowNumber = 0;
							}
						}
						// The end of that worksheet's Table stops reading, so later worksheets are
						// ignored.
						if (inSheet && "Table".equalsIgnoreCase(name)) {
							break xmlLoop;
						}
					}
					xmlHandler.next();
				}
			}else{
				// Starting at row 1 skips the header when cells are read as typed values.
				if(isCellAsString) {
					rowIndex = 0;
				}else {
					rowIndex = 1;
				}
				while(rowIndex < datarCount && this.getTaskStatus() != TaskStatus.CANCELED && !Thread.currentThread().isInterrupted()&& importError==null && (maxRow<=0 || rowHaveExported < maxRow)) {
					Object[] objects = new Object[destColumns.length];
					 int realColumn = 0;
					 for(int column = 0 ; column < destColumns.length ; column ++) {
						 Column col=destColumns[column];
				         if(isCellAsString) {
				        	 int colType=col.getColumnType();
				        	 String val= excelReader.getCellValue(sheet,rowIndex, index[column]);
				        	 if(val==null || StringUtil.equals(nullString,val)){
				        		objects[realColumn] = null; 
					        }else if("".equals(val)){
					        	objects[realColumn] = "";
					        }else{
					        	objects[realColumn] = strToObject(colType,val,col.getColumnTypeName());
					        }
				         }else{
				        	 // Typed cell values skip strToObject and are compared with nullString
				        	 // only.
				        	 Object val = excelReader.getRealCellValue(sheet,rowIndex, index[column]);
				        	 if(val==null || (nullString!=null && nullString.equals(val))) {
				        		 objects[realColumn] =null;
				        	 }else{
				        		 objects[realColumn] =val;
				        	 }
				         }
				         realColumn ++;
				     }				     
				     objs[batchRowNumber]=objects;
				     rowHaveExported++;
				     batchRowNumber++;
				     if(batchRowNumber==batchSize) {
				        putRows(objs, false);
				        batchRowNumber=0;
				        objs=new Object[batchSize][];
				     }
				     rowIndex++;
				}
				
			}
			
			// The trimmed copy gives putRows only the filled rows; on the XML path the batch array
			// also holds pre-sized empty rows past batchRowNumber.
			if(batchRowNumber>0 && batchRowNumber<batchSize ) {
				Object[][] tmp=new Object[batchRowNumber][];
				System.arraycopy(objs, 0, tmp, 0, batchRowNumber);
				putRows(tmp, false);		
				tmp=null;
			}
				
			objs=null;	
			// 退出循环时，一定要注意再次刷新
            doTaskUpdate(false);
		} catch (Throwable e) {		//这里捕获任务中出现的异常
			// The failure is recorded in exportError before it propagates.
			this.exportError = e;
			throw e;
		} finally {			
			// Close errors from the parser are ignored so that the zip file is still closed and
			// exportFinished is still called on every exit.
			if(handler != null ){
				try{
					handler.close();
				}catch(Exception e){
				}
			}
			MiscUtil.close(zipFile);
			this.exportFinished();
		}		
				
	}
	
	/**
	 * Each destination column i takes values[columnIdxTransMap[i]]; a row shorter than the highest
	 * mapped position throws ArrayIndexOutOfBoundsException, and an empty string goes to
	 * strToObject.
	 */
	private Object[] convertStringsToValues(String[] values,Column[] destColumns,int[] columnIdxTransMap) throws Exception{
		Object[] objects = new Object[destColumns.length];
        
        String val="";
        String typeName ="";
		for(int i=0;i<destColumns.length;i++) {
			typeName=destColumns[i].getColumnTypeName();
		    val =values[columnIdxTransMap[i]];
		    if(val==null || (nullString!=null && nullString.equals(val))){
		    	objects[i] = null;
		    }else{
		    	objects[i] =this.strToObject(destColumns[i].getColumnType(),val,typeName);
		    }
		}
		
		return objects;
	}
	
	
	/**
	 * Numbers, booleans and hex binary become Java objects; date and time types stay strings,
	 * converted only when the text parses as a number; other types return the text unchanged. Any
	 * conversion failure is rethrown as a RuntimeException that carries the value and type name
	 * but not the cause.
	 */
	private Object strToObject(int columnType,String val,String typeName) {
		try {
			switch (columnType) {
			case Types.BOOLEAN:				
				if ("1".equals(val)){
					return true;
				}else if("0".equals(val)) {
					return false;
				}else{
					// Any text other than true, ignoring case, gives false.
					return Boolean.valueOf(val);
				}
			case Types.BIT:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
				// The fraction is cut off, not rounded: "12.7" becomes 12.
				if (val.indexOf('.') != -1)
					val = val.substring(0, val.indexOf('.'));

				switch (columnType) {
				case Types.BIT:
					// Other BIT text falls through to the INTEGER case, so "5" gives 5 and
					// non-numeric text fails.
					if(val.equalsIgnoreCase("true")||val.equals("1")){
						return 1;
					}else if(val.equalsIgnoreCase("false")||val.equals("0")) {
						return 0;
					}
				case Types.INTEGER:
					return Integer.valueOf(val);
				case Types.SMALLINT:
					return Short.valueOf(val);
				case Types.BIGINT:
					return Long.valueOf(val);
				case Types.TINYINT:
					return Byte.valueOf(val);
				}
			case Types.REAL:
				return Float.valueOf(val);
			case Types.NUMERIC:
			case Types.DECIMAL:
				return new BigDecimal(val);

			case Types.FLOAT:
			case Types.DOUBLE:
				return Double.valueOf(val);

			case Types.DATE:
				if(StringUtil.isDouble(val)){			
					val=floatToDateTime(val,Types.DATE);					
				}				
				break;
			case Types.TIME:
				if(StringUtil.isDouble(val)){
					val=floatToDateTime(val,Types.TIME);
					 
				}				
				break;
			case Types.TIMESTAMP: 
				if(StringUtil.isDouble(val)){
					val=floatToDateTime(val,Types.TIMESTAMP);					
				}
				break;	
			case  Types.BINARY:
			    return StringUtil.hexStringToBytes(val);
				
			default:
			}
			return val;
		}catch(Exception err) {
			throw new RuntimeException(Messages.getMessage("error.type.transform", new Object[]{val, typeName}));  
		}
	}
	
	
	/**
	 * TIME treats the whole number as a fraction of a day; DATE and TIMESTAMP split it at the dot
	 * into a day serial and a day fraction.
	 */
	private String floatToDateTime(String floatStr,int dateOrTimeType){
		if(StringUtil.isEmpty(floatStr)) 
			return floatStr;
		
		if(dateOrTimeType==Types.TIME){
			// "0.5" gives 43200 seconds, which is "12:00:00"; "1.5" gives "36:00:00" because hours
			// are not wrapped at 24.
			return this.getTimeStr(new BigDecimal(86400*Double.parseDouble(floatStr)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue());					
		}	
		String[] arr = floatStr.split("\\.");
		String intStr ="0";
		String floStr ="0.0";
		if(arr.length==1) {
			intStr=arr[0];
			floStr="0";
		}else if(arr.length==2) {
			intStr=arr[0];
			floStr="0."+arr[1];
		}
		// 整数部分为从 1900-01-01 起的天数，序号中含有 1900-02-29 这一天
		java.util.Date basicDate = DateUtil.parse("1900-1-1","yyyy-MM-dd");
		java.util.Date currentDate = DateUtil.getNextDate(basicDate,Integer.parseInt(intStr)-1,"d");
		String tmpDateStr =DateUtil.getDate(currentDate);
		if(DateUtil.isNotBefore(currentDate,DateUtil.parse("1900-02-29","yyyy-MM-dd"))){
			// Serial 60 lands on 1900-03-01 and is shown as "1900-02-29"; later serials are moved
			// back one day to make up for that extra day.
			if(DateUtil.getDate(currentDate).equals(DateUtil.getDate(DateUtil.parse("1900-3-1","yyyy-MM-dd")))){
				tmpDateStr = "1900-02-29";
			}else{
				tmpDateStr = DateUtil.getDate(DateUtil.getNextDate(currentDate,-1,"d"));
			}
		}

		// Only a value with no dot omits the time: "…0" as the fraction "0.0" still appends "
		// 00:00:00", and a fraction of 0.25 appends " 06:00:00".
		if(dateOrTimeType==Types.DATE || floStr.equals("0")){
			return tmpDateStr;
		}else{
			// The time of day in a timestamp is rounded to whole seconds, like TIME above.
			return (tmpDateStr
					+ " "
					+ this.getTimeStr(new BigDecimal(86400*Double.parseDouble(floStr)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue())).trim();
		}
	}
	
	
	/**
	 * Splits a second count into zero-padded hours, minutes and seconds: 3725 gives "01:02:05".
	 */
	private String getTimeStr(long second){
		long hh = second/3600;
		long mm = (second%3600)/60;
		long ss = second%60;
		StringBuilder sb = new StringBuilder();
		if(hh>=10){
			sb.append(hh).append(":");
		}else{
			sb.append("0").append(hh).append(":");
		}
		
		if(mm>=10){
			sb.append(mm).append(":");
		}else{
			sb.append("0").append(mm).append(":");
		}
		
		if(ss>=10){
			sb.append(ss);
		}else{
			sb.append("0").append(ss);
		}
		return sb.toString();
	}
	
    /**
     * 这里尝试读取excel的格式，当字符串中存在这种"/"标识的日期格式时去判断哪一个是代表年
     *   如果前者是四位则代表是以yyyy/MM/dd格式存储，用DateUtil去做解析和转换
     *   如果是后者是四位则代表是以MM/dd/yyyy格式存储，同样使用DateUtil去做解析和转换
     */
	public static String convertDate(String val,boolean withTime){
		// A slash at position 0 or a missing second slash returns the text unchanged.
		int idx = val.indexOf('/');
		int idx2 = val.indexOf('/',idx+1);
		if(idx<=0 || idx2<=0){
			return val;
		}
		String year = val.substring(0, idx);
		if(year.length()==4){
			String convertedDate = "";
			if(withTime){
				if(val.indexOf(":")!=-1){
					convertedDate = DateUtil.getDateTime(DateUtil.parse(val, "yyyy/MM/dd HH:mm:ss"));
				}else{
					convertedDate = DateUtil.getDateTime(DateUtil.parse(val, "yyyy/MM/dd"));
				}
			}else{
			    convertedDate = DateUtil.getDate(DateUtil.parse(val, "yyyy/MM/dd"));
			}
			// A parse result that does not start with the same four-digit year is discarded, and
			// the original text is returned.
			if(convertedDate.startsWith(year)){
				return convertedDate;	
			}else{
				return val;
			}
		}else{
			String mouth ;
			// With a time part, mouth holds only the text between the second slash and the first
			// space, so its length can be checked as a year.
			if(withTime && val.indexOf(" ")!=-1){
				mouth = val.substring(idx2+1, val.indexOf(" ")).trim();
			}else{
				mouth = val.substring(idx2+1);
			}
			if(mouth.length()==4){
				String convertedDate = "";
				if(withTime){
					if(val.indexOf(":")!=-1){
						convertedDate = DateUtil.getDateTime(DateUtil.parse(val, "MM/dd/yyyy HH:mm:ss"));
					}else{
						convertedDate = DateUtil.getDateTime(DateUtil.parse(val, "MM/dd/yyyy"));
					}
				}else{
					convertedDate = DateUtil.getDate(DateUtil.parse(val, "MM/dd/yyyy"));
				}
				if(convertedDate.startsWith(mouth)){
					return convertedDate;	
				}else{
					return val;
				}
			}
		}
		return val;
	}
    
	
}
