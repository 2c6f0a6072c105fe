/*
 * Identifies a data item by a source name and a numeric id, and converts between that pair and a
 * string key of the form source + "$DTS" + id. Static helpers build keys from id lists, parse keys
 * back into positions, filter positions by source, and rebuild positions under DTS_CENTER. A key
 * that cannot be parsed yields null or is skipped instead of throwing.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MbbDataPosition extends BaseModel {

	private static String SPERATOR = "$DTS";
	public static String DTS_CENTER = "CENTER";

	private static final long serialVersionUID = 7017159822899108947L;

	private long id;
	/**
	 * A new position belongs to DTS_CENTER until setSource is called.
	 */
	private String source = DTS_CENTER;

	public MbbDataPosition() {
	}

	public MbbDataPosition(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * For source "CENTER" and id 42 the key is "CENTER$DTS42"; keyToObject reverses it.
	 */
	public String toKey() {
		return this.source + SPERATOR + this.id;
	}

	public static List<String> getKey(List<Long> idList) {
		return getKey(DTS_CENTER, idList);
	}

	public static List<String> getKey(String source, List<Long> idList) {
		List<String> positions = new ArrayList<String>();
		// A null or empty id list gives a new empty list, never null.
		if (idList == null || idList.size() == 0) {
			return positions;
		}

		for (long id : idList) {
			positions.add(source + SPERATOR + id);
		}

		return positions;
	}

	/**
	 * Splits at the first "$DTS": for "CENTER$DTS42" indexOf returns 6, the source becomes
	 * "CENTER" and the remaining "42" is parsed as the id. Empty input, a missing separator or a
	 * non-numeric id each return null.
	 */
	public static MbbDataPosition keyToObject(String key) {
		if (CStringUtil.isEmpty(key)) {
			return null;
		}
		int index = key.indexOf(SPERATOR);
		if (index == -1) {
			return null;
		}
		try {
			MbbDataPosition position = new MbbDataPosition();
			position.setSource(key.substring(0, index));
			position.setId(Long.valueOf(key.substring(index + SPERATOR.length(), key.length())));
			return position;
		} catch (Exception e) {
			return null;
		}
	}

	public static List<Long> getIds(List<MbbDataPosition> positionList, String source) {
		List<Long> idList = new ArrayList<Long>();
		// A null list or empty source returns an empty list; otherwise only positions whose source
		// equals the given one contribute their ids, in list order.
		if (positionList == null || CStringUtil.isEmpty(source)) {
			return idList;
		}

		for (MbbDataPosition position : positionList) {
			if (!CStringUtil.equals(source, position.getSource())) {
				continue;
			}
			idList.add(Long.valueOf(position.getId()));
		}

		return idList;
	}

	public static List<MbbDataPosition> filterMbbDataPositions(List<MbbDataPosition> positionList, String source) {
		List<MbbDataPosition> idList = new ArrayList<MbbDataPosition>();
		if (positionList == null || CStringUtil.isEmpty(source)) {
			return idList;
		}

		for (MbbDataPosition position : positionList) {
			if (!CStringUtil.equals(source, position.getSource())) {
				continue;
			}
			idList.add(position);
		}

		return idList;
	}

	public static List<MbbDataPosition> getMbbDataPositions(List<Long> idList, String source) {
		List<MbbDataPosition> mbbDataPositions = new ArrayList<MbbDataPosition>();
		if (idList == null || CStringUtil.isEmpty(source)) {
			return mbbDataPositions;
		}

		for (long id : idList) {
			MbbDataPosition mbbDataPosition = new MbbDataPosition(id);
			mbbDataPosition.setSource(source);
			mbbDataPositions.add(mbbDataPosition);
		}

		return mbbDataPositions;
	}

	public static List<MbbDataPosition> getLocalMbbDataPositions(List<MbbDataPosition> positionList) {
		// Unlike the source-filtering helpers, a null input returns null; null entries are
		// skipped, and each remaining id is re-created under DTS_CENTER, dropping its original
		// source.
		if (positionList == null) {
			return null;
		}

		List<MbbDataPosition> idList = new ArrayList<MbbDataPosition>();
		for (MbbDataPosition position : positionList) {
			if (position == null) {
				continue;
			}
			idList.add(getLocalMbbDataPosition(position.getId()));
		}

		return idList;
	}

	public static List<MbbDataPosition> getLocalMbbDataPositionsById(List<Long> positionIdList) {
		if (positionIdList == null) {
			return null;
		}

		List<MbbDataPosition> idList = new ArrayList<MbbDataPosition>();
		for (Long position : positionIdList) {
			idList.add(getLocalMbbDataPosition(position));
		}

		return idList;
	}

	public static MbbDataPosition getLocalMbbDataPosition(long positionId) {
		MbbDataPosition position = new MbbDataPosition();
		position.setId(positionId);
		position.setSource(DTS_CENTER);
		return position;
	}

	public static List<MbbDataPosition> getSelectedPositions(List<String> selectedList) {
		// Keys that keyToObject cannot parse are dropped, so the result can be shorter than
		// selectedList.
		List<MbbDataPosition> selects = new ArrayList<MbbDataPosition>();
		for (String key : selectedList) {
			try {
				MbbDataPosition position = keyToObject(key);
				if (position != null) {
					selects.add(position);
				}
			} catch (Exception e) {
			}
		}

		return selects;
	}

	public static Map<MbbDataPosition, String> getSqlMap(Map<String, String> sqlMap) {
		if (sqlMap == null) {
			return null;
		}

		Map<MbbDataPosition, String> positionMap = new HashMap<>();
		// Each key goes through keyToObject, so an unparseable key becomes a null map key, and
		// several such keys leave only the last value visited under it.
		sqlMap.forEach((position, sql) -> {
			positionMap.put(keyToObject(position), sql);
		});

		return positionMap;
	}

}
