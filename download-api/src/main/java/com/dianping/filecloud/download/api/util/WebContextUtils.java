package com.dianping.filecloud.download.api.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class WebContextUtils {

	private static ThreadLocal<HttpServletRequest> requestLocal = new ThreadLocal<HttpServletRequest>();

	private final static String HEADER_X_FORWARDED_FOR = "X-Forwarded-For";
	private final static String DEFAULT_IP = "0.0.0.0";
	private final static String UNKNOWN = "unknown";

	public static String getUserIP(HttpServletRequest request) {
		String userIP = request.getHeader(HEADER_X_FORWARDED_FOR);

		if (StringUtils.isBlank(userIP) || UNKNOWN.equalsIgnoreCase(userIP)) {
			userIP = request.getRemoteAddr();
		}

		if (StringUtils.isBlank(userIP) || UNKNOWN.equalsIgnoreCase(userIP)) {
			return DEFAULT_IP;
		}

		// For a header like "a, b" only "a", the text before the first comma, is returned.
		if (userIP.contains(",")) {// 如果有一堆ip
			userIP = StringUtils.substringBefore(userIP, ",");
		}
		return userIP;
	}

	public static HttpServletRequest getRequestLocal() {
		return requestLocal.get();
	}

	public static void setRequestLocal(HttpServletRequest hsRequest) {
		requestLocal.set(hsRequest);
	}

	/**
	 * Clears this thread's request so a reused thread does not carry it into the next request.
	 */
	public static void destroy() {
		requestLocal.set(null);
	}

}
