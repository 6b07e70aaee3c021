/*
 * Joins map entries into a query string such as a=1&b=2, URL-encoding keys and values in UTF-8, in
 * the map's own iteration order.
 */
package com.dianping.filecloud.download.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class QueryStringUtils {

	private final static String CHARSET = "UTF-8";

	/**
	 * 按Map自身的顺序拼接查询串,键和值均以UTF-8做URL编码
	 * 
	 * @param params
	 *            参数
	 * @return 查询串,如 a=1&b=2
	 */
	public static String buildQueryString(Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> p : params.entrySet()) {
				// A separator precedes each pair but the first, so an empty map gives an empty
				// string.
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(p.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(p.getValue(), CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this should never run.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

}
