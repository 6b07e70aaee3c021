package com.dianping.filecloud.download.api.util;

import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

public class CodecUtils {

	/**
	 * url base64 encode,主要是 1，base64 encode，2， 去掉最后的=号，3，_和-
	 * 
	 * @param src
	 *            原始字节
	 * @return url兼容的base64字符串
	 */
	public static String urlBase64Encode(byte[] src) {
		String base64 =  new String(Base64.encodeBase64(src));
		return encodeToUrlCompatibleFormat(base64);
	}

	/**
	 * url base64 decode,主要是 1，_和-置换，2，再次添加=，3，base64 decode
	 * 
	 * @param src
	 *            url兼容的base64字符串
	 * @return 解码后的字节
	 */
	public static byte[] urlBase64Decode(String src) {
		String base64 = decodeFromUrlCompatibleFormat(src);
		
		return Base64.decodeBase64(base64.getBytes());
	}

	public static String urlBase64EncodeFromString(String src) {
		// Encodes as UTF-8, matching urlBase64DecodeToString.
		return urlBase64Encode(src.getBytes(Charset.forName("utf-8")));
	}

	public static String urlBase64DecodeToString(String src) {
		return new String(urlBase64Decode(src), Charset.forName("utf-8"));
	}

	/**
	 * 转换为可以用做URL后缀的,与base64之间的关系是： 去掉base64末尾的=,/替换为_,+替换为-
	 * 
	 * @param base64
	 *            base64字符串
	 * @return url兼容的base64字符串
	 */
	private static String encodeToUrlCompatibleFormat(String base64) {
		String urlBase64 = base64;
		
		// 删除=
		if (urlBase64.indexOf('=') != -1) {
			// Padding '=' only appears at the end, so cutting at the first one drops just the
			// padding.
			urlBase64 = urlBase64.substring(0, urlBase64.indexOf('='));
		}
		// Example: "+/+/Pg==" becomes "-_-_Pg".
		urlBase64 = urlBase64.replace('/', '_').replace('+', '-');

		return urlBase64;
	}

	/**
	 * 从urlbase64转换为base64
	 * 
	 * @param urlBase64
	 *            url兼容的base64字符串
	 * @return base64字符串
	 */
	private static String decodeFromUrlCompatibleFormat(String urlBase64) {
		String base64 = urlBase64.replace('_', '/').replace('-', '+');
		// Padding is restored from the length mod 4: 3 adds "=", 2 adds "==", and 0 adds nothing.
		// "-_-_Pg" has length 6 and gets "==".
		int count = base64.length() % 4;
		String suffix = "";
		if (count == 3) {
			suffix = "=";
		} else if (count == 2) {
			suffix = "==";
		}
		base64 += suffix;

		return base64;
	}


}
