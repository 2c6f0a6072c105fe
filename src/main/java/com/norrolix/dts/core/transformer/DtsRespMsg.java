/*
 * Wraps a reply payload for the service, together with a public succ flag set at construction.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.util.msg.MSG;

/**
 * 返回的消息给dts服务
 */
public class DtsRespMsg extends MSG{
	private static final long serialVersionUID = -6994509434814883358L;
	
	/**
	 * 处理结果
	 */
	public boolean succ;

	/**
	 * 构造函数
	 * @param data
	 * @param succ
	 */
	public DtsRespMsg(Object data,boolean succ) {
		super(data);
		this.succ = succ;
	}
}
