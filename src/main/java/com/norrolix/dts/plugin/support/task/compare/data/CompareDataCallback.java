/*
 * Collects one page of compare differences while a DataReader streams records to it, applying a
 * result-type filter, a text filter and rowid filters to each record. readData counts every record
 * that passes and keeps it only when its position among the matches falls inside the requested
 * page, loading both sides' details first. Details come from one B+ tree processor per side,
 * created on first need. readEnd closes the processors, and getTotal and getCurDatas give the
 * count and page once reading is done.
 */
package com.norrolix.dts.plugin.support.task.compare.data;

import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.log.data.DataReader;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.support.task.compare.diff.BPlusTreeCompareProcessor;
import com.norrolix.dts.plugin.support.task.compare.diff.ICompareDiffProcessor;

import java.util.ArrayList;
import java.util.List;

public class CompareDataCallback implements DataReader.DataCallback{
    long curPageNumber = -1;
    long pageSize = -1;
    long total = 0;
    long start = 0;
    List<com.norrolix.dts.core.model.BaseLogData> curDatas = new ArrayList<>();
    /**
     * A value of -1 turns the type filter off; otherwise only diffs whose getType equals it pass.
     */
    int filterResult;
    String filterText;
    private BaseComparator comparator;
    private ICompareDiffProcessor sourceProcessor;
    private ICompareDiffProcessor destProcessor;
    private String taskId;
    /**
     * When a list is null, that side has no rowid restriction. When it is set, a record passes
     * only if that side's detail has a rowid in the list.
     */
    private List<String> sourceRowids;
    private List<String> destRowIds;
    /**
     * Leaves both rowid lists null, so neither rowid filter applies.
     */
    public CompareDataCallback(BaseComparator comparator, CompareItem item,
            long curPageNumber, long pageSize, int filterResult, String filterText, String taskId) {
        this.curPageNumber = curPageNumber;
        this.pageSize = pageSize;
        // Zero-based index of the first match kept on the page, with curPageNumber counted from 1.
        // For example, page 3 with pageSize 50 gives start 100.
        this.start = (curPageNumber -1) * pageSize;
        this.filterResult = filterResult;
        this.filterText = filterText;
        this.comparator = comparator; 
        this.taskId = taskId;
    }
    public CompareDataCallback(BaseComparator comparator, CompareItem item,
            long curPageNumber, long pageSize, int filterResult, String filterText, 
            List<String> sourceRowids, List<String> destRowIds, String taskId) {
        this.curPageNumber = curPageNumber;
        this.pageSize = pageSize;
        this.start = (curPageNumber -1) * pageSize;
        this.filterResult = filterResult;
        this.filterText = filterText;
        this.comparator = comparator; 
        this.taskId = taskId;
        this.sourceRowids = sourceRowids;
        this.destRowIds = destRowIds;
    }
    
    /**
     * Each side reads its own diff key and value files for this task. The processor is opened only on the
     * first detail lookup and closed in readEnd.
     */
    private ICompareDiffProcessor createCompareProcessor(boolean source) {
        // Both paths are taken from the metadata paths for the chosen side and this task id. The
        // two size settings come from the private config.
        return new BPlusTreeCompareProcessor(comparator.getMetaData().getPaths().getCompareDiffDataKeyPath(source, taskId),
            comparator.getMetaData().getPaths().getCompareDiffDataValuePath(source, taskId), 
            comparator.getMetaData().getPrivateConfig().compareDiffKeyM, comparator.getMetaData().getPrivateConfig().compareDiffValueM);
    }
    @Override
    public void readEnd() {
        // A processor left null means no detail was requested on that side.
        MiscUtil.close(sourceProcessor);
        MiscUtil.close(destProcessor);
    }
    /**
     * Returns the display text of a compare object, filling its details from that side's processor
     * only when they are not loaded yet. A null object, an object still without details, or a
     * failed lookup all give an empty string, so a non-empty filterText never matches them.
     */
    public String getDetail(boolean source, CompareObject co){
        if (co == null){
            return "";
        }
        if (co.getDetails() != null){
            return co.getDisplayValue();
        }
        try {
            if (source){
                if (sourceProcessor == null){
                    sourceProcessor = createCompareProcessor(source);
                }
                sourceProcessor.fillDetail(co);
            }else{
                if (destProcessor == null){
                    destProcessor = createCompareProcessor(source);
                }
                destProcessor.fillDetail(co);
            }
            if (co.getDetails() == null){
                return "";
            }
            return co.getDisplayValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    @Override
    public void readData(BaseLogData data) throws Throwable {
        CompareDiff diff = (CompareDiff)data;
        CompareObject sourceCo = diff.getSourceDetail() == null? null:diff.getSourceDetail();
        CompareObject destCo = diff.getDestDetail() == null? null:diff.getDestDetail();
        // Each filter stage ANDs onto noFiltered, so a record survives only if all of them pass.
        boolean noFiltered = (filterResult == -1 || filterResult == diff.getType());
        
        // Matching is case-insensitive against either side. A non-empty filterText forces detail
        // lookups even for records that fall outside the page.
        noFiltered = noFiltered && (StringUtil.isEmpty(filterText) 
                || (sourceCo != null && getDetail(true, sourceCo).toLowerCase().contains(filterText.toLowerCase()))
                || (destCo != null && getDetail(false, destCo).toLowerCase().contains(filterText.toLowerCase())));
        
        noFiltered = noFiltered && (sourceRowids == null
                || (sourceCo != null && sourceCo.getRowid() != null && sourceRowids.contains(sourceCo.getRowid())));

        noFiltered = noFiltered && (destRowIds == null
                || (destCo != null && destCo.getRowid() != null && destRowIds.contains(destCo.getRowid())));
        if (!noFiltered){
            return;
        }
        // Only matches advance total, so with start 100 and pageSize 50 the 101st to 150th matches
        // are stored, and later matches are only counted.
        if (curDatas.size() < pageSize && data != null
                && total >= start){
            // load the details so they are filled in the page data
            getDetail(true, sourceCo);
            getDetail(false, destCo);
            curDatas.add(data);
        }
        // Counts every match, whether on the page or not, giving the filtered size that paging
        // needs.
        total++;
    }
    
    public long getTotal(){
        return total;
    }
    
    public List<BaseLogData> getCurDatas(){
        return curDatas;
    }
}
