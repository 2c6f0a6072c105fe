/*
 * Renders a header row plus data rows as a fixed-width text table, either returned as a String by
 * getContent or written to the console by print. The constructor fixes each column's width once
 * from the untruncated cells. It counts characters outside tab and 0x00-0xff twice so that wide
 * characters line up. format then replaces tabs with spaces, cuts cells to 40 characters and pads
 * each cell to its column width with separators around it. The header decides the column count: a
 * shorter row fails in transpose and extra cells are dropped.
 */
package com.norrolix.dts.cmd.parse;

import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.console.ConsoleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class PrintTable {
    private static final int maxWidth = 40;

    private List<List<String>> content = new ArrayList<>();

    private List<Integer> maxWidthList;

    public PrintTable(List<String> head, List<List<String>> rows) {
        content.add(head);
        content.addAll(rows);
        maxWidthList = this.getMaxWidthList();
    }

    public int getRowCount() {
        return content.size();
    }

    public int getColCount() {
        return content.get(0).size();
    }

    private List<Integer> getMaxWidthList() {
        List<Integer> widthList = Arrays.stream(transpose())
                .map(rows -> Arrays.stream(rows).mapToInt(s -> {
                    // A null cell is later printed as the word null, so it counts as 4 columns.
                    if (s == null) return 4;
                    return s.length() + PrintTable.getZHCharCount(s);
                }).max().orElse(0))
                .collect(Collectors.toList());
        return widthList;
    }
    /**
     * Counts characters outside tab and 0x00-0xff by deleting them and comparing lengths; "ab中文"
     * gives 4 - 2 = 2, so that cell needs width 6.
     */
    private static int getZHCharCount(String str) {
        if(str == null) {return 0;}
        int totalLen = str.length();
        String reg = "[^\t\\x00-\\xff]";
        str = str.replaceAll(reg, "");
        return totalLen - str.length();
    }

    private String[][] transpose() {
        int rowCount = getRowCount();
        int colCount = getColCount();
        String[][] result = new String[colCount][rowCount];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                result[j][i] = content.get(i).get(j);
            }
        }
        return result;
    }

    private List<List<String>> format(String split) {
        // Rewrites content in place, so a second format call works on cells that are already
        // truncated.
        content = content.stream()
                .map(row ->
                            row.stream()
                                    .map(cell -> cell == null ? null : cell.replaceAll("\t", " "))
                                    .map(cell -> cell != null && cell.length() > maxWidth ? cell.substring(0, maxWidth) : cell)
                                    .collect(Collectors.toList()
                                    )
                )
                .collect(Collectors.toList());
        return content.stream()
                .map(row -> formatRow(row, split))
                .collect(Collectors.toList());
    }

    private List<String> formatRow(List<String> row, String split) {
        // AtomicInteger carries the column index through the lambda, which cannot update a plain
        // local.
        AtomicInteger i = new AtomicInteger(0);
        return row.stream()
                .limit(maxWidthList.size())
                .map(cell -> {
                    int j = i.getAndIncrement();
                    return formatString(cell, split, maxWidthList.get(j), j);
                })
                .collect(Collectors.toList());
    }

    private String formatString(String cell, String split, int maxWidth, int index) {
        int splitLen = split.length() + 2;
        // Wide characters take two columns but count as one char, so they are subtracted from the
        // char budget. For example, width 6, split "|" and cell "ab" give 6 + 3 - 0 = 9, plus 1 in
        // column 0 to hold the leading separator.
        int cellSize = maxWidth + splitLen - getZHCharCount(cell);
        if(index == 0){
            cellSize++;
        }
        return getPadString(cell, cellSize, split, index);
    }

    public String getContent() {
        StringBuilder splitRow = new StringBuilder();
        int colCount = getColCount();
        for (int i = 0; i < colCount; i++) {
            // The rule line uses a space as its separator, giving runs of dashes of each column's
            // width separated by spaces; it is repeated after every row.
            splitRow.append(formatString(StringUtil.repeat("-", maxWidthList.get(i)), " ", maxWidthList.get(i), i));
        }
        splitRow.append(StringUtil.LINE_SEPARATOR);
        String rule = splitRow.toString();
        List<List<String>> formatList = format("|");
        formatList.forEach(row -> {
            row.forEach(cell -> splitRow.append(cell));
            splitRow.append("");
            splitRow.append(StringUtil.LINE_SEPARATOR);
            splitRow.append(rule);
        });

        return splitRow.toString();
    }

    public void print() {
        StringBuilder splitRow = new StringBuilder();
        int colCount = getColCount();
        for (int i = 0; i < colCount; i++) {
            splitRow.append(formatString(StringUtil.repeat("-", maxWidthList.get(i)), " ", maxWidthList.get(i),i));
        }
        ConsoleUtil.println(splitRow.toString());
        List<List<String>> formatList = format("|");
        formatList.forEach(row -> {
            row.forEach(cell -> ConsoleUtil.print(cell));
            ConsoleUtil.println("");
            ConsoleUtil.println(splitRow);
        });
    }

    private String getPadString(String str, Integer len, String split, int index) {
        String orgStr = str + " ";
        if (index == 0) {
            // Column 0 gets the separator on both sides and the others only on the right, so
            // adjacent cells share one separator; with len 10, "ab" becomes "|ab      |".
            return split + getPadString(orgStr, len - 2) + split;
        }
        return getPadString(orgStr, len - 1) + split;
    }

    /**
     * Trims, then pads with spaces or cuts to exactly len characters.
     */
    private String getPadString(String str, Integer len) {
        str = str.trim();
        if (str.length() < len) {
            StringBuilder res = new StringBuilder();
            int diffLen = len - str.length();
            res.append(str).append(StringUtil.repeat(" ", diffLen));
            if (res.length() > len) {
                return res.substring(0, len);
            }
            res.append(StringUtil.repeat(" ", len - res.length()));
            return res.toString();
        } else {
            return str.substring(0, len);
        }
    }
}
