/*
 * Posts an upload to a configured URL through HttpURLConnection and returns the JSON reply as a
 * flat string map. Callers set the URL and timeouts through the setters before calling either
 * public execute. Both public methods feed one private execute, which adds the token and its
 * Signature as the form fields nut and sign. A file goes out as multipart/form-data, with its
 * bytes streamed after the text fields, while a Base64 string goes out URL-encoded. getResult
 * picks the error or normal stream by status, and toMap turns the body into the map.
 */
package com.dianping.filecloud.storage.api;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUploadAPI {

	/**
	 * Must be set before execute; new URL throws MalformedURLException, an IOException, for a null
	 * or malformed value.
	 */
	private String requestURL;

	/**
	 * Left at 0 when unset, which HttpURLConnection treats as no timeout.
	 */
	private int connectTimeout;

	private int readTimeout;

	private String account;

	private String secretKey;

	/**
	 * Statuses at or above this, e.g. 404 or 500, make getResult read the error stream instead of
	 * the input stream.
	 */
	private final static int HTTP_ERROR_CODE = 400;

	public HttpUploadAPI(String account, String secretKey) {
		this.account = account;
		this.secretKey = secretKey;
	}

	/**
	 * 连接超时时间,毫秒单位
	 * 
	 * @param connectTimeout
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * 读取超时时间,毫秒单位
	 * 
	 * @param readTimeout
	 */
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * 设置上传的url地址
	 * 
	 * @param requestURL
	 */
	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	/**
	 * 上传,以stream的方式上传
	 * 
	 * @param token
	 * @param file
	 * @param fileName
	 * @param header
	 * @return
	 * @throws IOException
	 */
	public Map<String, String> execute(Token token, File file, String fileName, Map<String, String> header)
			throws IOException {
		BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
		try {
			// The empty base64 argument keeps fileBase64 out of the form, so only the streamed
			// file carries the content.
			return this.execute(token, inputStream, "", fileName, header);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * 上传
	 * 
	 * @param token
	 * @param base64
	 * @param header
	 * @return
	 * @throws IOException
	 */
	public Map<String, String> execute(Token token, String base64, Map<String, String> header) throws IOException {
		// A null stream sends the request down the URL-encoded branch; a blank base64 then sends
		// only nut and sign.
		return this.execute(token, null, base64, "", header);
	}

	private Map<String, String> execute(Token token, InputStream inputStream, String base64, String fileName,
			Map<String, String> header) throws IOException {
		if (inputStream != null && !(inputStream instanceof BufferedInputStream)) {
			inputStream = new BufferedInputStream(inputStream);
		}
		HttpURLConnection conn = null;
		OutputStream stream = null;
		PrintWriter writer = null;
		try {
			URL url = new URL(requestURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			// Caller headers go first, so a caller's Content-Type is overwritten by the one set in
			// either branch below.
			appendHeader(conn, header);
			Map<String, String> params = new HashMap<String, String>();
			params.put("nut", token.toString());
			params.put("sign", new Signature(token, account, secretKey).toString());

			if (base64 != null && base64.trim().length() > 0) {
				params.put("fileBase64", base64);// Base64编码
			}
			if (inputStream != null) {
				// The boundary ends in the hex of the current millis, e.g. 255 ms gives a suffix
				// of ff.
				String boundary = "-----------------------------" + Long.toHexString(System.currentTimeMillis());
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				conn.connect();
				stream = new BufferedOutputStream(conn.getOutputStream());
				writer = new PrintWriter(stream);
				for (Map.Entry<String, String> p : params.entrySet()) {
					writer.print("--" + boundary);
					appendHttpLineSeparate(writer);
					String key = "Content-Disposition: form-data; name=\"#0#\"";
					key = key.replaceAll("#0#", p.getKey());
					writer.print(key);
					appendHttpLineSeparate(writer);
					appendHttpLineSeparate(writer);
					writer.print(p.getValue());
					appendHttpLineSeparate(writer);
				}
				writer.flush();
				writer.print("--" + boundary);
				appendHttpLineSeparate(writer);
				String keyFile = "Content-Disposition: form-data; name=\"#0#\";" + "filename=\"";
				// The part's field name and filename are both fileName, e.g. a.jpg gives
				// name="a.jpg";filename="a.jpg".
				keyFile = keyFile.replace("#0#", fileName);
				keyFile = keyFile + fileName + "\"";
				writer.print(keyFile);
				appendHttpLineSeparate(writer);
				writer.print("Content-Type: application/octet-stream");
				appendHttpLineSeparate(writer);
				appendHttpLineSeparate(writer);
				// The part headers are flushed first because IOUtils.copy writes the file bytes
				// straight to stream, past the writer's buffer; otherwise they would land after
				// the file.
				writer.flush();
				// 写入文件
				IOUtils.copy(inputStream, stream);
				writer.flush();
				// A CRLF, then the boundary with a trailing --, closes the multipart body.
				appendHttpLineSeparate(writer);
				writer.print("--" + boundary + "--");

				appendHttpLineSeparate(writer);
				writer.flush();
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
				conn.connect();
				writer = new PrintWriter(conn.getOutputStream());
				// Pairs are joined with & only between entries, e.g. nut=x&sign=y, with no
				// trailing &.
				for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, String> p = iterator.next();
					writer.print(URLEncoder.encode(p.getKey(), "UTF-8"));
					writer.print("=");
					writer.print(URLEncoder.encode(p.getValue(), "UTF-8"));
					if (iterator.hasNext())
						writer.print("&");
				}
				writer.flush();
			}
			return getResult(conn);
		} finally {
			// In the multipart branch the writer wraps stream, so closing both quietly covers
			// whichever branch ran or failed.
			IOUtils.closeQuietly(stream);
			IOUtils.closeQuietly(writer);
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * A null map is allowed, and entries with null values are skipped rather than set.
	 */
	private void appendHeader(HttpURLConnection conn, Map<String, String> header) {
		if (header == null)
			return;
		Set<String> headerNames = header.keySet();
		for (String headerName : headerNames) {
			String headerValue = header.get(headerName);
			if (headerValue == null)
				continue;
			conn.setRequestProperty(headerName, headerValue);
		}
	}

	private void appendHttpLineSeparate(PrintWriter writer) {
		writer.print("\r\n");
	}

	private Map<String, String> getResult(HttpURLConnection conn) throws IOException {
		InputStream is = null;
		try {
			if (conn.getResponseCode() >= HTTP_ERROR_CODE)
				is = conn.getErrorStream();
			else
				is = conn.getInputStream();
			return toMap(IOUtils.toString(is));
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * Returns null for an empty body or one that is not a JSON object. Otherwise it adds each key
	 * whose getString succeeds and silently drops the rest.
	 */
	private Map<String, String> toMap(String result) {
		if (result == null || result.length() == 0)
			return null;
		Map<String, String> map = new HashMap<String, String>();
		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (JSONException e1) {
			return null;
		}
		for (Iterator<String> keys = json.sortedKeys(); keys.hasNext();) {
			String key = keys.next();
			try {
				map.put(key, json.getString(key));
			} catch (JSONException e) {
			}
		}
		return map;
	}

}
