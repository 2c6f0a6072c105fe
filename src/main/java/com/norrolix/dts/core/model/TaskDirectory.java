package com.norrolix.dts.core.model;

/**
 * One entry of a task directory file: the queue file index and byte position where a block of
 * stored tasks starts and the number of tasks in it. id is the number of a single task handed out
 * by a reader.
 */
public class TaskDirectory extends BaseModel {

	private static final long serialVersionUID = -7337958214512716310L;

	private int id;

	private int index;

	private int position;

	private int length;

	public int getId() {
		return id;
	}

	public void setId(int id) {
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
}
