/*
 * Splits the text of a Word document into rows and columns, honouring a text quote, a column
 * separator and a row separator. The whole document text is read again on every readRow call, and
 * parsing resumes at the character offset currentRowSize, which each call advances by the
 * characters it consumed. Quoted fields are unwrapped by textToValue. Resetting the position
 * through setCurrentRowSize or using a fresh clone starts again from the beginning.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.common.util.StringUtil;
import com.norrolix.common.word.WordReader;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.WordTransformFile;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.ArrayList;
import java.util.List;

public class WordDbDialectAdapter extends DialectAdapter {

    private int currentRowSize = 0;

    public WordDbDialectAdapter(IPluginer transformer) {
        super(transformer);
    }

    /**
     * 检测sb是否以suffix结尾
     * 
     * @param sb
     * @param suffix
     * @return
     */
    private boolean endsWith(StringBuilder sb, String suffix) {
        // Compares the last suffix.length() characters of sb with suffix. Callers check beforehand
        // that sb is at least as long as suffix.
        for (int i = sb.length() - suffix.length(), j = 0, len = sb.length(); i < len; i++, j++) {
            if (sb.charAt(i) != suffix.charAt(j)) {
                return false;
            }
        }
        return true;
    }
    
    public String[] readRow(WordReader wordReader, WordTransformFile transformFile) throws Exception {
        String fileName = transformer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());
        String txt = wordReader.getText(fileName);
        String textQuote = transformFile.textQuote;
        String rowSeparator = transformFile.rowSeparator;
        // An empty separator, "\r\n" and "\r" are all treated as "\n".
        if(StringUtil.isEmpty(rowSeparator) || rowSeparator.equals("\r\n") || rowSeparator.equals("\r")) {
            rowSeparator = "\n";
        }
        String columnSeparator = transformFile.columnSeparator;
        String doubleQuote = new StringBuilder(String.valueOf(textQuote)).append(textQuote).toString();
        int quoteCount = 0;
        int quoteLength = textQuote.length();
        int rowSepLength = rowSeparator.length();
        int colSepLength = columnSeparator.length();
        StringBuilder buffer = new StringBuilder(1024);
        List<String> values = new ArrayList<String>();
        
        StringBuilder currentRowStr = new StringBuilder(1024);
        // The loop starts at the offset left by the previous call. currentRowStr gathers every
        // character consumed in this call so the offset can be advanced afterwards.
        for (int i = currentRowSize; i < txt.length(); i++) {
            char c = txt.charAt(i);
            buffer.append(c);
            currentRowStr.append(c);
            
            // A closing quote raises quoteCount, and a doubled quote lowers it to cancel the
            // earlier raise. Tracing "a""b": counts run 1, 2, 1, 2, so the field ends even and
            // separators after it are honoured. Because this branch comes first, a character that
            // completes a quote is never checked as a separator.
            if (quoteLength > 0 && buffer.length() >= quoteLength && endsWith(buffer, textQuote)) {
                if (buffer.length() > quoteLength * 2 && endsWith(buffer, doubleQuote)) {
                    --quoteCount;
                } else {
                    ++quoteCount;
                }
            } else if (buffer.length() >= colSepLength && endsWith(buffer, columnSeparator)) {
                // Separators found while quoteCount is odd are inside a quoted value and stay part
                // of the buffer.
                if (quoteCount % 2 == 0) {
                    String value = buffer.substring(0, buffer.length() - colSepLength);
                    if (quoteLength > 0 && value.startsWith(textQuote)) {
                        value = textToValue(value, textQuote);
                    }
                    values.add(value);
                    buffer.delete(0, buffer.length());
                }
            } else if (buffer.length() >= rowSepLength && endsWith(buffer, rowSeparator)) {
                if (quoteCount % 2 == 0) {
                    String value = buffer.substring(0, buffer.length() - rowSepLength);
                    // An empty final field is not added. "a,b,\n" therefore yields [a, b], and a
                    // blank line yields an empty array.
                    if(value.length() > 0) {                        
                        if (quoteLength > 0 && value.startsWith(textQuote)) {
                            value = textToValue(value, textQuote);
                        }
                        values.add(value);
                    }
                    // 在此计算currentRowSize
                    currentRowSize += currentRowStr.toString().length();
                    return values.toArray(new String[values.size()]);
                }
            }
        }
        // End of text: leftover content counts as a value only if something other than CR and LF
        // remains. textToValue is applied to the raw buffer, which leaves unquoted text unchanged.
        if (buffer.length() > 0) {
            String temp = buffer.toString().replace("\r", "");
            temp = temp.replace("\n", "");
            if(temp.length() > 0) {
                values.add(textToValue(buffer.toString(), textQuote));
            }
        }
        //在此处计算currentRowSize
        currentRowSize+=currentRowStr.toString().length();
        return values.toArray(new String[values.size()]);
    }

    /**
     * 转换文本为字段的值; 例如转换""Tom"" => "Tom"
     * 
     * @param text
     * @param textQuote
     * @return
     */
    private String textToValue(String text, String textQuote) {
        // Removes one outer quote pair and turns each doubled quote inside into one. Text shorter
        // than two quotes is returned unchanged.
        if (textQuote.length() == 0 || text.length() < textQuote.length() * 2) {
            return text;
        }
        if (text.startsWith(textQuote) && text.endsWith(textQuote)) {
            text = text.substring(textQuote.length(), text.length() - textQuote.length()).replace(textQuote + textQuote, textQuote);
        }
        return text;
    }


    public int getCurrentRowSize() {
        return currentRowSize;
    }

    public void setCurrentRowSize(int currentRowSize) {
        this.currentRowSize = currentRowSize;
    }

    /**
     * Shares the transformer; the new adapter's read offset starts at 0.
     */
    @Override
    public WordDbDialectAdapter clone() {
        return new WordDbDialectAdapter(transformer);
    }

}
