/*
 * Filter for CompareDiff log records: doFiltered returns true to hide a record and false to keep
 * it. A record is kept only when it passes the type, text, source row id, destination row id and
 * task checks together.
 */
package com.norrolix.dts.core.model.compare;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.dts.core.function.ExFunction;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.DataFilter;

import java.util.List;

public class CompareDiffFilter extends DataFilter {

	private static final long serialVersionUID = 5050843878790836039L;

	private int diffType = -1;

	private String filterText;

	private List<String> sourceRowids;

	private List<String> destRowids;

	// 当前的任务
	private long taskId = -1;

	/**
	 * Transient, so it is null after deserialization and the text check then uses the display
	 * values as they are.
	 */
	private transient ExFunction<CompareDiff, Boolean> processDataFun;

	public CompareDiffFilter() {
	}

	public CompareDiffFilter(int diffType, String filterText, List<String> sourceRowids, List<String> destRowids,
			long taskId) {
		this.diffType = diffType;
		this.filterText = filterText;
		this.sourceRowids = sourceRowids;
		this.destRowids = destRowids;
		this.taskId = taskId;
	}

	@Override
	protected boolean doFiltered(BaseLogData data) {
		CompareDiff diff = (CompareDiff) data;
		CompareObject sourceCo = diff.getSourceDetail() == null ? null : diff.getSourceDetail();
		CompareObject destCo = diff.getDestDetail() == null ? null : diff.getDestDetail();

		// Runs the callback only when a text filter is set, and swallows any exception so the
		// checks below still run.
		if (CStringUtil.isNotEmpty(filterText) && processDataFun != null) {
			try {
				processDataFun.apply(diff);
			} catch (Exception e) {
			}
		}

		// A value of -1 for diffType or taskId, or a null row id list, means no restriction, while
		// an empty list rejects every record. Example: with diffType 1 and filterText "ab", a
		// type-1 diff whose source display value is "xABy" matches case-insensitively, so the
		// method returns false.
		boolean noFiltered = ((diffType == -1 || diffType == diff.getType()))
				&& ((CStringUtil.isEmpty(filterText))
						|| (sourceCo != null && sourceCo.getDisplayValue() != null
								&& sourceCo.getDisplayValue().toLowerCase().contains(filterText.toLowerCase()))
						|| (destCo != null && destCo.getDisplayValue() != null
								&& destCo.getDisplayValue().toLowerCase().contains(filterText.toLowerCase())))
				&& (sourceRowids == null || (sourceCo != null && sourceCo.getRowid() != null
						&& sourceRowids.contains(sourceCo.getRowid())))
				&& (destRowids == null
						|| (destCo != null && destCo.getRowid() != null && destRowids.contains(destCo.getRowid())))
				&& (taskId == -1 || taskId == diff.getTaskIndex());

		return !noFiltered;
	}

	public void setProcessDataFun(ExFunction<CompareDiff, Boolean> processDataFun) {
		this.processDataFun = processDataFun;
	}

}
