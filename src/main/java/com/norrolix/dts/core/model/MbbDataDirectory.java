package com.norrolix.dts.core.model;

/**
 * One entry of the directory file of a queue file: the queue file index and byte position where a
 * block of records starts and the number of records in it. id and finish are filled by readers for
 * the records they hand out.
 */
public class MbbDataDirectory extends BaseModel {

	private static final long serialVersionUID = 2871694624587043104L;

	private long id;

	private int index;

	private int position;

	private int length;

	private boolean finish;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}
}
