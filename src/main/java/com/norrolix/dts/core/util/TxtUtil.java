/*
 * Converts database rows to delimited text and back. writeValues renders one row using the quote,
 * null string and separators of a TxtTransformFile, and hands blob and clob values to a
 * LobDataReader that it creates or reuses and then returns, so the caller can pass it into the
 * next call. readRow reads characters from a Reader and tracks quote parity so that separators
 * inside quoted text stay in the field; it returns the row's byte size and its string fields, with
 * textToValue stripping the outer quotes. convertStringsToValues then turns those strings into
 * Java values according to each column's JDBC type.
 */
package com.norrolix.dts.core.util;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.TxtTransformFile;

import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Struct;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * txt文件读写相关静态方法
 */
public class TxtUtil
{
    /**
     * Writes one row. Each value is wrapped in textQuote (a textQuote inside a text value is
     * doubled), columns are joined by columnSeparator, and rowSeparator follows the last column.
     * An empty columns array writes nothing, not even the row separator.
     */
    public static LobDataReader writeValues(Writer writer, Column[] columns, Object[] values, TxtTransformFile format,
        LobDataReader isLobReader)
        throws Throwable
    {
        // These four format values are used as they are; unlike readRow, this method does not
        // decode hex-flagged separators or quote.
        String textQuote = format.getTextQuote();
        String nullString = format.getNullString();
        String columnSeparator = format.getColumnSeparator();
        String rowSeparator = format.getRowSeparator();
        for (int i = 0; i < columns.length; i++)
        {
            Column column = columns[i];
            // 处理列前引号
            writer.write(textQuote);
            if (values[i] == null)
            {
                if (nullString == null)
                {
                    // The local is reused for the whole loop, so once replaced by "" every later
                    // null value also writes "". A null still sits between the two quotes, so with
                    // quote " and no null string it is written as "".
                    nullString = "";
                }
                writer.write(nullString);
            }
            else
            {
                switch (column.getColumnType())
                {
                    case Types.BIT:
                    case Types.BOOLEAN:
                    case Types.INTEGER:
                    case Types.TINYINT:
                    case Types.SMALLINT:
                    case Types.BIGINT:
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                    case Types.FLOAT:
                    case Types.DOUBLE:
                    case Types.REAL:
                        // Numeric and boolean values go through toString with no quote doubling.
                        writer.write(values[i].toString());
                        break;
                    case Types.BLOB:
                    case Types.LONGVARBINARY:
                        Blob blob = (Blob)values[i];
                        // The reader is kept while it is still running and is only closed and
                        // replaced once terminated; the same variable is returned, so one reader
                        // can span columns and rows.
                        if (isLobReader == null || isLobReader.isTerminated())
                        {
                            if (isLobReader != null)
                            {
                                MiscUtil.close(isLobReader);
                            }
                            isLobReader = new LobDataReader();
                        }
                        isLobReader.readBlob(blob, writer, null, null);
                        break;
                    case Types.BINARY:
                    case Types.VARBINARY:
                        // Byte arrays are written as hex text, which convertStringsToValues parses
                        // back with hexStringToBytes.
                        writer.write(StringUtil.bytesToHexString((byte[])values[i], true));
                        break;
                    case Types.CLOB:
                    case Types.LONGVARCHAR:
                        // A CLOB or LONGVARCHAR column may hold a plain value such as a String
                        // instead of a Clob; it is then written like VARCHAR text.
                        if (!(values[i] instanceof Clob))
                        {
                            writer.write(SQLUtil.processQuoteOfName(values[i].toString(), textQuote));
                            break;
                        }
                        Clob clob = (Clob)values[i];
                        if (isLobReader == null || isLobReader.isTerminated())
                        {
                            if (isLobReader != null)
                            {
                                MiscUtil.close(isLobReader);
                            }
                            isLobReader = new LobDataReader();
                        }
                        // the text quote doubled, as in the other text values
                        isLobReader.readClob(clob, null, false, null, str -> {
                            writer.write(SQLUtil.processQuoteOfName(str, textQuote));
                            return true;
                        });
                        break;
                    case Types.CHAR:
                    case Types.VARCHAR:
                        writer.write(SQLUtil.processQuoteOfName(values[i].toString(), textQuote));
                        break;
                    case Types.STRUCT:
                        if (values[i] instanceof Struct)
                        {
                            // The same convertStructTOstr conversion is also used for Array values
                            // below.
                            writer.write(SQLUtil.processQuoteOfName(SQLUtil.convertStructTOstr(values[i]), textQuote));
                        }
                        else
                        {
                            writer.write(SQLUtil.processQuoteOfName(values[i].toString(), textQuote));
                        }
                        break;
                    case Types.ARRAY:
                        if (values[i] instanceof Array)
                        {
                            writer.write(SQLUtil.processQuoteOfName(SQLUtil.convertStructTOstr(values[i]), textQuote));
                        }
                        else
                        {
                            writer.write(SQLUtil.processQuoteOfName(String.valueOf(values[i]), textQuote));
                        }
                        break;
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                        // Date and time values use their own toString form and get no quote
                        // doubling.
                        writer.write(values[i].toString());
                        break;
                    default:
                        // Types not listed above are matched by type name: any name containing
                        // INTERVAL, in any case, is written raw, and all others get quote
                        // doubling.
                        if (column.getColumnTypeName() != null
                            && column.getColumnTypeName().toUpperCase().indexOf("INTERVAL") != -1)
                        {
                            writer.write(values[i].toString());
                            break;
                        }
                        writer.write(SQLUtil.processQuoteOfName(values[i].toString(), textQuote)); // 其他类型的值也要处理引号
                        break;
                }
                // 处理列后引号
            }
            writer.write(textQuote);

            // Example: with quote ", separator "," and row separator "\n", the values 1, null
            // (with an empty null string) and the VARCHAR a"b are written as "1","","a""b"
            // followed by a newline.
            if (i != columns.length - 1)
            {
                writer.write(columnSeparator);
            }
            else
            {
                writer.write(rowSeparator);
            }
        }
        
        return isLobReader;
    }

    /**
     * 读取一行完整记录
     * @throws Exception
     */
    public static Object[] readRow(Reader reader, TxtTransformFile format)
        throws Exception
    {
        if (format.getRowSeparator().equals(" "))
        {
            // This changes the caller's format object itself, so the replacement also holds for
            // later calls and any other user of the format.
            format.setRowSeparator("\r\n");
        }
        String textQuote = format.getTextQuote();
        String rowSeparator = format.getRowSeparator();
        String columnSeparator = format.getColumnSeparator();
        // Hex-flagged separators and quote are decoded with the file encoding into locals only;
        // the format keeps the hex text, so they are decoded again on each call.
        if (format.isColumnSepHex())
        {
            columnSeparator = new String(StringUtil.hexStringToBytes(columnSeparator), format.getEncoding());
        }
        if (format.isRowSepHex())
        {
            rowSeparator = new String(StringUtil.hexStringToBytes(rowSeparator), format.getEncoding());
        }
        if (format.isTextSepHex())
        {
            textQuote = new String(StringUtil.hexStringToBytes(textQuote), format.getEncoding());
        }
        String enoding=format.getEncoding();
        int currentRowSize = 0;
        // A doubled quote is the escaped form of one quote inside a quoted field.
        String doubleQuote = new StringBuilder(String.valueOf(textQuote)).append(textQuote).toString();
        // An odd count means the reader is inside a quoted field, so separators seen there are not
        // field ends.
        int quoteCount = 0;
        int quoteLength = textQuote.length();
        int rowSepLength = rowSeparator.length();
        int colSepLength = columnSeparator.length();
        int colSepCount = 0;
        // str holds only the current field. currentRowStr holds every character of the row,
        // including separators and skipped blank lines, and is used only for the byte size.
        StringBuilder str = new StringBuilder(1024);
        List<String> values = new ArrayList<String>();
        StringBuilder currentRowStr=new StringBuilder(1024);
        int c;
        while ((c = reader.read()) != -1)
        {
            str.append((char)c);
            currentRowStr.append((char)c);
            // The checks run in this order: quote, then column separator, then row separator. A
            // character that completes a quote is therefore never tested as a separator.
            if ((quoteLength > 0) && (str.length() >= quoteLength) && (endsWith(str, textQuote)))
            {
                // The first quote of a pair has already added one, so this takes it back. Trace
                // for "a""b": the quote counts go 1, 2, 1, then 2 after the closing quote, which
                // is even. For "", the second quote gives 2, because the length is not over two
                // quotes.
                if ((str.length() > 2 * quoteLength) && (endsWith(str, doubleQuote)))
                {
                    quoteCount--;
                }
                else
                {
                    quoteCount++;
                }
            }
            else if ((str.length() >= colSepLength) && (endsWith(str, columnSeparator)))
            {
                if (quoteCount % 2 == 0)
                {
                    // A separator inside quotes is text, not the end of a field.
                    colSepCount++;
                    String value = str.substring(0, str.length() - colSepLength);
                    if ((quoteLength > 0) && (value.startsWith(textQuote)))
                    {
                        // The outer quotes are removed and a doubled quote inside becomes one.
                        value = textToValue(value, textQuote, false).replace(doubleQuote, textQuote);
                    }
                    values.add(value);
                    // quoteCount is not reset here; it is already even at this point.
                    str.delete(0, str.length());
                }
            }
            else if ((str.length() >= rowSepLength) && (endsWith(str, rowSeparator)))
            {
                if (quoteCount % 2 == 0)
                {
                    String value = str.substring(0, str.length() - rowSepLength);
                    if (value.length() > 0)
                    {
                        if ((quoteLength > 0) && (value.startsWith(textQuote)))
                        {
                            value = textToValue(value, textQuote, false).replace(doubleQuote, textQuote);
                        }
                        values.add(value);
                    }
                    else if ((colSepCount != 0) && (values.size() == colSepCount))
                    {
                        values.add("");
                    }
                    // The byte size covers every character read for this row in the format's
                    // encoding. Example: "a,é\r\n" in UTF-8 gives 1+1+2+2 = 6 bytes.
                    currentRowSize = currentRowStr.toString().getBytes(enoding).length;
                    // A line holding nothing but the row separator is skipped and reading goes on
                    // with the next line; its bytes still count in the size of the row returned.
                    if (values.size() == 0)
                	{
                    	str = new StringBuilder(1024);
                		continue;
                	}
                    // Element 0 is the Integer byte size and element 1 is the String[] of fields.
                    return new Object[] { currentRowSize, values.toArray(new String[values.size()]) };
                }
            }
        }
        // 最后一行
        if (str.length() > 0)
        {
            // At end of input, a leftover field is kept only if something other than CR and LF
            // remains once they are removed. The value added is the raw text, which may still hold
            // those characters.
            String temp = str.toString().replace("\r", "");
            temp = temp.replace("\n", "");
            if (temp.length() > 0)
            {
                String value = str.toString();
                if ((quoteLength > 0) && (value.startsWith(textQuote)))
                {
                    value = textToValue(value, textQuote, false).replace(doubleQuote, textQuote);
                }
                values.add(value);
            }
        }
        else if ((colSepCount != 0) && (values.size() == colSepCount))
        {
            values.add("");
        }
        currentRowSize = currentRowStr.toString().getBytes(enoding).length;
        // With nothing left to read, this returns a size of 0 and an empty field array.
        return new Object[] { currentRowSize, values.toArray(new String[values.size()]) };
    }

    /**
     * 把字符串的文本分隔符去除
     */
    public static String textToValue(String text, String textQuote, boolean noQuoteIsNull)
    {
        // With an empty quote, or text shorter than two quotes, the text comes back unchanged,
        // except that empty text with an empty quote becomes null when noQuoteIsNull is set.
        // Example: the single character " is returned as is.
        if ((textQuote.length() == 0) || (text.length() < 2 * textQuote.length()))
        {
            if ((noQuoteIsNull) && (textQuote.length() == 0) && (text.length() == 0))
            {
                return null;
            }
            return text;
        }
        // Both ends must carry the quote: "abc is returned unchanged, while "abc" becomes abc.
        // Doubled quotes inside are not touched here; readRow collapses them afterwards.
        if ((!text.startsWith(textQuote)) || (!text.endsWith(textQuote)))
        {
            return text;
        }
        else
        {
            return text.substring(textQuote.length(), text.length() - textQuote.length());
        }
    }

    /**
     * Compares the last str.length() characters of sb with str. Callers first check that sb is at
     * least as long as str, because a negative start index would make charAt throw. An empty str
     * returns true.
     */
    public static boolean endsWith(StringBuilder sb, String str)
    {
        for (int i = sb.length() - str.length(), j = 0, k = sb.length(); i < k; j++)
        {
            if (sb.charAt(i) != str.charAt(j))
            {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Maps the fields to columns by position. Text columns come back as strings, and other types
     * are parsed into their Java value or byte array.
     */
    public static Object[] convertStringsToValues(String[] strings, Column[] columns, String nullString)
        throws Exception
    {
        Object[] values = new Object[columns.length];
        String typeName = "";
        String str = "";

        try
        {
            for (int i = 0; i < columns.length; i++)
            {
                typeName = columns[i].getColumnTypeName();
                // A row with fewer fields than columns fills the missing ones with "" for text
                // types and null for all others.
                if (i >= strings.length)
                {
                    if (columns[i].getColumnType() == Types.CHAR || columns[i].getColumnType() == Types.VARCHAR
                        || columns[i].getColumnType() == Types.CLOB || columns[i].getColumnType() == Types.LONGVARCHAR)
                    {
                        values[i] = "";
                    }
                    else
                    {
                        values[i] = null;
                    }
                }
                else
                {
                    str = strings[i];

                    // The null-string match is checked first, so a field equal to it becomes null
                    // even for text columns.
                    if (StringUtil.equals(nullString, str))
                    {
                        values[i] = null;
                    }
                    else if (!StringUtil.isEmpty(strings[i])
                        || (columns[i].getColumnType() == Types.CHAR || columns[i].getColumnType() == Types.VARCHAR
                            || columns[i].getColumnType() == Types.CLOB || columns[i].getColumnType() == Types.LONGVARCHAR))
                    {
                        switch (columns[i].getColumnType())
                        {
                            case Types.BIT:
                                // BIT accepts true or false in any case, or 1 and 0; any other
                                // text is parsed as an int, so "2" gives 2 and "x" fails.
                                if ("true".equalsIgnoreCase(str) || "1".equals(str))
                                {
                                    values[i] = 1;
                                }
                                else if ("false".equalsIgnoreCase(str) || "0".equals(str))
                                {
                                    values[i] = 0;
                                }
                                else
                                {
                                    values[i] = Integer.parseInt(str);
                                }
                                break;
                            case Types.BOOLEAN:
                                // Boolean.valueOf gives true only for "true" in any case, so "1"
                                // becomes false here, unlike for BIT.
                                values[i] = Boolean.valueOf(str).booleanValue();
                                break;
                            case Types.TINYINT:
                                // Out-of-range text such as "300" for TINYINT throws
                                // NumberFormatException, which the catch below turns into the type
                                // error.
                                values[i] = Byte.valueOf(str).byteValue();
                                break;
                            case Types.SMALLINT:
                                values[i] = Short.valueOf(str).shortValue();
                                break;
                            case Types.INTEGER:
                                values[i] = Integer.valueOf(str).intValue();
                                break;
                            case Types.BIGINT:
                                values[i] = Long.valueOf(str).longValue();
                                break;
                            case Types.NUMERIC:
                            case Types.DECIMAL:
                                values[i] = new BigDecimal(str);
                                break;
                            case Types.FLOAT:
                            case Types.DOUBLE:
                                values[i] = Double.valueOf(str).doubleValue();
                                break;
                            case Types.REAL:
                                values[i] = Float.valueOf(str).floatValue();
                                break;
                            case Types.CHAR:
                            case Types.CLOB:
                            case Types.VARCHAR:
                            case Types.LONGVARCHAR:
                                values[i] = str;
                                break;
                            case Types.BINARY:
                            case Types.VARBINARY:
                            case Types.BLOB:
                            case Types.LONGVARBINARY:
                                values[i] = StringUtil.hexStringToBytes(str);
                                break;
                            default:
                                values[i] = str;
                        }
                    }
                    else
                    {
                        values[i] = null;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // str and typeName are declared outside the try, so the message names the field and
            // type name of the column that failed. The original exception is not attached.
            throw new Exception(Messages.getMessage("error.type.transform", new Object[] { str, typeName }));
        }

        return values;
    }
}
