/*
 * Parses a JSON array of arrays into a rectangular String matrix whose row length comes from the
 * first inner array. JSON errors are rethrown as IllegalArgumentException carrying the input.
 */
package com.dianping.filecloud.download.api.util;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtils {
	
	/**
	 * 取字符串二维数组，目前最多只支持两个分层的二维数组
	 * @param content
	 *            JSON数组字符串
	 * @return 字符串二维数组
	 * @throws IllegalArgumentException
	 */
	public static String[][] convert2Array(String content)
			throws IllegalArgumentException {
		try {
			JSONArray firstLayer = new JSONArray(content);
			int xAxis = firstLayer.length();
			// An empty outer array, or a row shorter than the first, throws here or in getString;
			// longer rows are truncated.
			int yAxis = firstLayer.getJSONArray(0).length();
			String[][] result = new String[xAxis][yAxis];
			for (int i = 0; i < xAxis; i++) {
				JSONArray secondLayer = firstLayer.getJSONArray(i);
				for (int j = 0; j < yAxis; j++) {
					result[i][j] = secondLayer.getString(j);
				}
			}
			return result;
		} catch (JSONException e) {
			throw new IllegalArgumentException("Illegal config parameter: " + content);
		}
	}

}
