/*
 * Expects convert2Array to turn a JSON array of arrays into String[][] with numbers as text, and
 * to throw IllegalArgumentException on truncated JSON.
 */
package com.dianping.filecloud.download.api.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class JsonUtilsTest {

	@Test
	public void convertsTwoDimensionalArray() {
		String[][] result = JsonUtils.convert2Array("[[\"a\",\"b\"],[\"c\",1]]");
		assertArrayEquals(new String[][] { { "a", "b" }, { "c", "1" } }, result);
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsBrokenJson() {
		JsonUtils.convert2Array("[[\"a\",");
	}

}
