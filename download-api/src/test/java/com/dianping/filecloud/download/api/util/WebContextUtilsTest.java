/*
 * Checks WebContextUtils with mocked requests: picking the client address from X-Forwarded-For or
 * the remote address, and holding the request set on this thread until destroy clears it.
 */
package com.dianping.filecloud.download.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class WebContextUtilsTest {

	private static HttpServletRequest request(String forwardedFor, String remoteAddr) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getHeader("X-Forwarded-For")).thenReturn(forwardedFor);
		when(request.getRemoteAddr()).thenReturn(remoteAddr);
		return request;
	}

	@Test
	public void getsUserIP() {
		// The first entry of a comma-separated X-Forwarded-For is expected; an "unknown" header
		// falls back to the remote address, and when both are missing or "unknown" the result is
		// 0.0.0.0.
		assertEquals("10.0.0.1", WebContextUtils.getUserIP(request("10.0.0.1, 10.0.0.2", "10.0.0.9")));
		assertEquals("10.0.0.9", WebContextUtils.getUserIP(request("unknown", "10.0.0.9")));
		assertEquals("0.0.0.0", WebContextUtils.getUserIP(request(null, "unknown")));
	}

	@Test
	public void holdsRequestPerThread() {
		HttpServletRequest request = request(null, null);
		WebContextUtils.setRequestLocal(request);
		assertSame(request, WebContextUtils.getRequestLocal());
		WebContextUtils.destroy();
		assertNull(WebContextUtils.getRequestLocal());
	}

}
