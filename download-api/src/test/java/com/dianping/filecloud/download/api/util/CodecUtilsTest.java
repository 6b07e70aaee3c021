/*
 * Round-trips bytes and a Chinese string through the URL-safe Base64 helpers in CodecUtils.
 */
package com.dianping.filecloud.download.api.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class CodecUtilsTest {

	@Test
	public void urlBase64RoundTrip() {
		// Standard Base64 of these bytes holds '+', '/' and '=', as the next assertion pins, so
		// the check below shows the URL-safe form drops all three.
		byte[] src = { (byte) 0xfb, (byte) 0xff, (byte) 0xbf, 0x3e };
		assertEquals("+/+/Pg==", Base64.encodeBase64String(src));
		String encoded = CodecUtils.urlBase64Encode(src);
		assertFalse(encoded, encoded.matches(".*[+/=].*"));
		assertArrayEquals(src, CodecUtils.urlBase64Decode(encoded));
		assertEquals("中文", CodecUtils.urlBase64DecodeToString(CodecUtils.urlBase64EncodeFromString("中文")));
	}

}
