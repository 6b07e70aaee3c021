/*
 * Checks that FileDownloadAPI builds download URLs whose last path segment is URL-safe Base64
 * options, a '.', and an MD5 signature over them. The options helper verifies that signature and
 * decodes the options, and each test then checks prefix, option order, file name, key and expiry.
 */
package com.dianping.filecloud.download.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import com.dianping.filecloud.download.api.util.CodecUtils;

public class FileDownloadAPITest {

	/**
	 * Holds a space, '&' and '=', which would break the split-based parsing in options unless the
	 * name is URL-encoded inside the Base64 options.
	 */
	private static final String NAME = "报告 a&b=c.txt";

	// 校验签名并解出选项
	private static Map<String, String> options(String url) throws Exception {
		String part = url.substring(url.lastIndexOf('/') + 1);
		String encoded = part.substring(0, part.lastIndexOf('.'));
		// The signature is the MD5 hex of the encoded options plus "|secret", the secret passed to
		// the constructor.
		assertEquals(DigestUtils.md5Hex(encoded + "|secret"), part.substring(part.lastIndexOf('.') + 1));
		Map<String, String> options = new LinkedHashMap<String, String>();
		for (String pair : CodecUtils.urlBase64DecodeToString(encoded).split("&")) {
			String[] kv = pair.split("=");
			options.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return options;
	}

	@Test
	public void formatsSignedUrl() throws Exception {
		FileDownloadAPI api = new FileDownloadAPI("notes", "demo", "secret");
		api.setRequestUrl("files.example:8080");
		long before = System.currentTimeMillis();
		String url = api.formatFileUrl("0a1b", NAME);
		long after = System.currentTimeMillis();
		assertTrue(url, url.startsWith("http://files.example:8080/download/notes/0a1b/"));
		Map<String, String> options = options(url);
		// The map keeps insertion order, so this also fixes the order of the options.
		assertEquals("[expiredTime, fn, k]", options.keySet().toString());
		assertEquals(NAME, options.get("fn"));
		assertEquals("/download/notes/0a1b", options.get("k"));
		// Default expiry is ten minutes after the call: with before 1000 and after 1003 the value
		// must lie in 601000 to 601003.
		assertExpires(options, before + 600000, after + 600000);
	}

	private static void assertExpires(Map<String, String> options, long from, long to) {
		long expiredTime = Long.parseLong(options.get("expiredTime"));
		assertTrue(String.valueOf(expiredTime), expiredTime >= from && expiredTime <= to);
	}

	// 过期时间从生成URL时算起,而非设置时
	@Test
	public void countsExpiryFromEachUrl() throws Exception {
		FileDownloadAPI api = new FileDownloadAPI("notes", "demo", "secret");
		api.setExpiredTime(60);
		// The pause separates setting the expiry from building the URL, so an expiry counted from
		// the setter would come out at least 50 ms too early.
		Thread.sleep(50);
		long before = System.currentTimeMillis();
		String url = api.formatFileUrl("0a1b", NAME);
		long after = System.currentTimeMillis();
		assertExpires(options(url), before + 60000, after + 60000);
	}

	@Test
	public void cutsKeyAtUnderscoreAndIgnoresBlankRequestUrl() throws Exception {
		FileDownloadAPI api = new FileDownloadAPI("notes", "demo", "secret");
		api.setRequestUrl(" ");
		String url = api.formatFileUrl("0a1b_2", NAME);
		assertTrue(url, url.startsWith("/download/notes/0a1b_2/"));
		assertEquals("/download/notes/0a1b", options(url).get("k"));
	}

}
