/*
 * Converts a T-SQL BACKUP DATABASE statement into one target BACKUP DATABASE statement per backup
 * device. needProcess scans the node's children once, counting DISK and TAPE devices and recording
 * the DIFFERENTIAL, COMPRESSION, DESCRIPTION and backup set name options in instance fields.
 * doProcess reads those fields to write all disk statements, then all tape statements, each with
 * the same options. endProcess resets the fields, so needProcess, doProcess and endProcess must
 * run in that order for one node before the next node is scanned.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class BackupDatabaseProcessor extends BaseConvertProcessor {

    /**
     * List returned by getSplitChilds for the device children; set by needProcess, then cleared
     * and set to null by endProcess.
     */
    List<Integer> splitChilds = new ArrayList<>();

    /**
     * Option state collected by needProcess for the current statement; counters start at zero and
     * strings at empty, so unset options write nothing.
     */
    boolean isIncrement = false;
    int diskCount = 0;
    int tapeCount = 0;
    boolean isCompressed = false;
    String backupInfo = "";
    String backupSetName = "";
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Backup_databaseContext.class);
        if (!need) {
            return need;
        }
        splitChilds = getSplitChilds(visitor, node, t -> t instanceof TSqlParser.Backup_deviceContext);
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChild(i) instanceof TSqlParser.Backup_deviceContext) {
                if (((TSqlParser.Backup_deviceContext)node.getChild(i)).DISK() != null) {
                    diskCount++;
                } else if (((TSqlParser.Backup_deviceContext)node.getChild(i)).TAPE() != null) {
                    tapeCount++;
                }
            } else if (((TSqlParser.Backup_databaseContext) node).DIFFERENTIAL().contains(node.getChild(i))) {
                isIncrement = true;
            } else if (node.getChild(i) instanceof TSqlParser.COMPRESSIONContext) {
                if (((TSqlParser.COMPRESSIONContext) node.getChild(i)).COMPRESSION() != null) {
                    isCompressed = true;
                }
            } else if (node.getChild(i) instanceof TSqlParser.DESCRIPTIONContext) {
                if (((TSqlParser.DESCRIPTIONContext) node.getChild(i)).STRING() != null) {
                    // The description literal is kept as written, quotes included, and is later
                    // appended after BACKUPINFO unchanged.
                    backupInfo = ((TSqlParser.DESCRIPTIONContext) node.getChild(i)).STRING().getText();
                }
            } else if (node.getChild(i) instanceof TSqlParser.BACKUP_SET_NAMEContext) {
                if (((TSqlParser.BACKUP_SET_NAMEContext) node.getChild(i)).STRING() != null) {
                    // A string literal is used as is; any other form is rendered through the
                    // visitor.
                    backupSetName = ((TSqlParser.BACKUP_SET_NAMEContext) node.getChild(i)).STRING().getText();
                } else {
                    backupSetName = visitChild(visitor, node.getChild(i));
                }
            }
        }

        return need;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // With no DISK or TAPE device the statement becomes a block comment instead of any backup
        // statement.
        if (diskCount <= 0 && tapeCount <= 0) {
            return addBlockDtsComment(visitor, "unsupport device type");
        }
        StringBuilder text = new StringBuilder();
        // Example: two DISK devices with DIFFERENTIAL give two BACKUP DATABASE INCREMENT DEVICE
        // TYPE DISK statements, the first followed by a semicolon and a line break.
        for (int i = 0; i < diskCount; i++) {
            // The text visitChannel returns for the whole node is repeated before every generated
            // statement.
            text.append(visitor.visitChannel(node));
            text.append("BACKUP DATABASE");
            if (isIncrement) { text.append(" INCREMENT"); }
            if (StringUtil.isNotEmpty(backupSetName)) { text.append(" BACKUPNAME ").append(backupSetName); }
            text.append(" DEVICE TYPE DISK");
            if (StringUtil.isNotEmpty(backupInfo)) { text.append(" BACKUPINFO ").append(backupInfo); }
            if (isCompressed) { text.append(" COMPRESSED");}
            // A ';' and a line break follow every disk statement except the last one when no tape
            // statement follows. For example, three disks and no tape give two separators.
            if (i != diskCount - 1 || tapeCount > 0) {
                text.append(";").append(StringUtil.LINE_SEPARATOR);
            }
        }

        for (int i = 0; i < tapeCount; i++) {
            text.append(visitor.visitChannel(node));
            text.append("BACKUP DATABASE");
            if (isIncrement) { text.append(" INCREMENT"); }
            if (StringUtil.isNotEmpty(backupSetName)) { text.append(" BACKUPNAME ").append(backupSetName); }
            text.append(" DEVICE TYPE TAPE");
            if (StringUtil.isNotEmpty(backupInfo)) { text.append(" BACKUPINFO ").append(backupInfo); }
            if (isCompressed) { text.append(" COMPRESSED");}
            // The last tape statement gets no separator, so the output ends without a semicolon
            // whenever a tape device exists.
            if (i != tapeCount - 1) {
                text.append(";").append(StringUtil.LINE_SEPARATOR);
            }
        }
        return text.toString();
    }

    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (splitChilds != null) {
            splitChilds.clear();
            splitChilds = null;
        }
        backupSetName = "";
        diskCount = 0;
        tapeCount = 0;
        isIncrement = false;
        isCompressed = false;
        backupInfo = "";
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("BACKUP DATABASE",
                "SPLIT BACKUP DATABASE");
    }
}
