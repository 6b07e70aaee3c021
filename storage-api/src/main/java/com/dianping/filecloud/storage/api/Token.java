/*
 * Upload credential whose text form is the business ID, '-', and the creation time in
 * milliseconds, such as notes-1000.
 */
package com.dianping.filecloud.storage.api;

/**
 * 上传凭证,作为表单字段nut发送,并由Signature签名
 */
public class Token {

	private String biz;

	private long time;

	/**
	 * 构造方法,记录生成时间(毫秒)
	 * 
	 * @param biz
	 *            业务ID
	 */
	public Token(String biz) {
		this.biz = biz;
		this.time = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return biz + "-" + time;
	}

}
