/*
 * Carries a client request to the service. The payload goes to the MSG base, the public type field
 * picks one of the request kinds, and the transform id and plugin type ride along.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.util.msg.MSG;

/**
 * dts客户端请求消息头
 */
public class DtsReqMsg extends MSG{
	private static final long serialVersionUID = -3686673443252169860L;

	/**
	 * 迁移ID
	 */
	private String transfromId;

	/**
	 * Stays -1 until setPluginType is called.
	 */
	private int pluginType = -1;

	/**
	 * 无类型
	 */
	public static final int TYPE_NULL = -1;
	/**
	 * 更新任务
	 */
	public static final int TYPE_REQ_TASK_UPDATE = 111;
	/**
	 * 添加任务
	 */
	public static final int TYPE_REQ_ADD_TASKS = 112;
	/**
	 * 迁移模型执行进度
	 */
	public static final int TYPE_REQ_EXECUTE_UPDATE = 113;

	/**
	 * Public and defaulting to TYPE_NULL, though the only constructor overwrites it.
	 */
	public int type = TYPE_NULL;
	
	/**
	 * 构造函数
	 * @param type
	 * @param data
	 */
	public DtsReqMsg(int type, Object data) {
		super(data);
		this.type = type;
	}
	
	public String getTransfromId() {
		return transfromId;
	}

	public void setTransfromId(String transfromId) {
		this.transfromId = transfromId;
	}

	public int getPluginType() {
		return pluginType;
	}

	public void setPluginType(int pluginType) {
		this.pluginType = pluginType;
	}
}
