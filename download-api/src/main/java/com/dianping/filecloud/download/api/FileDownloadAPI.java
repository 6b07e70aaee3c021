/*
 * Builds signed download URLs for a file identified by business ID and MD5. formatFileUrl hands
 * off to formatUrl, which gathers the path, file name and an absolute expiry time into an option
 * map. buildOptionPart then sorts those options by key, encodes them as URL-safe Base64 and
 * appends an MD5 signature keyed by the secret. The result is the path plus "/encoded.signature",
 * prefixed by requestUrl when one is set; setters take effect on the next call because each call
 * reads the current fields.
 */
package com.dianping.filecloud.download.api;

import com.dianping.filecloud.download.api.util.CodecUtils;
import com.dianping.filecloud.download.api.util.QueryStringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 对外提供类,提供URL生成接口
 */
public class FileDownloadAPI {

	/**
	 * Default URL lifetime in seconds: 600, ten minutes.
	 */
	private static final int DEF_EXPIREDTIMES = 10 * 60;

	private final static int MILLISECONDS_SECONDS = 1000;

	private final static String HTTP_PREFIX = "http://";

	private String requestUrl;

	private String biz;
	private String account;

	private String secretKey;

	private long expiredTime;

	private final static String PREFIX = "/download";

	/**
	 * 构造方法
	 * 
	 * @param biz
	 *            业务ID
	 * @param account
	 *            用户帐号
	 * @param secretKey
	 *            密钥
	 */
	public FileDownloadAPI(String biz, String account, String secretKey) {
		this.biz = biz;
		this.account = account;
		this.secretKey = secretKey;
		this.expiredTime = DEF_EXPIREDTIMES;
	}

	/**
	 * 生成文件下载URL
	 * 
	 * @param fileMd5
	 *            文件Md5值
	 * @param fileName
	 *            文件名
	 * @return 文件下载地址
	 */
	public String formatFileUrl(String fileMd5, String fileName) {
		return formatUrl(fileMd5, fileName, null);
	}
	/**
	 * 生成文件下载URL地址
	 * 
	 * @param fileMd5
	 *            文件Md5值
	 * @param fileName
	 *            文件名
	 * @param params
	 *            其它操作参数
	 * @return 文件下载URL
	 */
	private String formatUrl(String fileMd5, String fileName, Map<String, String> params) {
		String url = PREFIX + "/" + biz + "/" + fileMd5;
		Map<String, String> options = new HashMap<String, String>();
		if (params != null) {
			options.putAll(params);
		}
		// These entries are put after params, so they override any caller keys named k, fn or
		// expiredTime.
		options.put("k", url);
		options.put("fn", fileName);
		// Expiry is absolute epoch milliseconds: with the default 600 seconds, a call at time T
		// yields T + 600000.
		options.put("expiredTime", String.valueOf(System.currentTimeMillis() + expiredTime * MILLISECONDS_SECONDS));
		url = getFormatUrlWithOptions(options);
		if (StringUtils.isNotBlank(requestUrl)) {
			url = this.requestUrl + url;
		}
		return url;
	}

	private String getFormatUrlWithOptions(Map<String, String> options) {
		String formatUrl = options.get("k");
		// A null or empty k gives back that value with no options part.
		if (StringUtils.isEmpty(formatUrl)) {
			return formatUrl;
		}
		String optionsPart = buildOptionPart(options);
		formatUrl = formatUrl + "/" + optionsPart;
		return formatUrl;
	}

	// 选项按键排序后编码，并用密钥生成md5签名
	private String buildOptionPart(Map<String, String> options) {
		TreeMap<String, String> optionMap = new TreeMap<String, String>();
		optionMap.putAll(options);
		String k = optionMap.get("k");
		if (k != null) {
			// Only the text before the first underscore of k goes into the signed options; with no
			// underscore, or one at index 0, k stays whole.
			int i = k.indexOf("_");
			if (i > 0) {
				optionMap.put("k", k.substring(0, i));
			}
		}
		String queryString = QueryStringUtils.buildQueryString(optionMap);
		String encodedOptions = CodecUtils.urlBase64EncodeFromString(queryString);
		// The signature covers the encoded text joined to the secret by "|", so any change to an
		// option changes the MD5.
		String signature = DigestUtils.md5Hex(encodedOptions + "|" + this.secretKey);
		return encodedOptions + "." + signature;
	}

	/**
	 * 获取URL的域名
	 */
	private String getDomain(String url) {
		int fromIndex = HTTP_PREFIX.length();
		int firstSlashIndex = url.indexOf("/", fromIndex);
		return url.substring(0, firstSlashIndex);
	}

	public void setRequestUrl(String requestUrl) {
		if (StringUtils.isNotBlank(requestUrl)) {
			if (!requestUrl.startsWith(HTTP_PREFIX)) {
				this.requestUrl = HTTP_PREFIX + requestUrl;
			} else {
				this.requestUrl = requestUrl;
			}
		}
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	/**
	 * Value is in seconds and is read on each formatUrl call.
	 */
	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

}
