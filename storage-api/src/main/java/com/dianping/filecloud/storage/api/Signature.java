/*
 * Builds the sign value: the MD5 hex of the token's string, account and secret key joined by
 * hyphens, e.g. t-a-k.
 */
package com.dianping.filecloud.storage.api;

import org.apache.commons.codec.digest.DigestUtils;

public class Signature {

	private Token token;

	private String account;
	private String secretKey;

	public Signature(Token token, String account, String secretKey) {
		this.token = token;
		this.account = account;
		this.secretKey = secretKey;
	}

	@Override
	public String toString() {
		return DigestUtils.md5Hex(token.toString() + "-" + account + "-" + secretKey);
	}

}
