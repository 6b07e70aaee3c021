package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 存储服务器的替身(stand-in),不是真正的存储服务: 仅在127.0.0.1上接收HttpUploadAPI的上传, 校验签名后把文件存到storeDir/&lt;md5&gt;,
 * 供本地试用和测试
 */
public class StorageServer implements HttpHandler {

	private final HttpServer server;

	private final String account;

	private final String secretKey;

	private final File storeDir;

	public StorageServer(int port, String account, String secretKey, File storeDir) throws IOException {
		this.account = account;
		this.secretKey = secretKey;
		this.storeDir = storeDir;
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/**
	 * 参数: 端口 帐号 密钥 存储目录
	 */
	public static void main(String[] args) throws IOException {
		StorageServer storage = new StorageServer(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
		System.out.println("storage stand-in on http://127.0.0.1:" + storage.getPort() + "/");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(final HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		byte[] data = null;
		final String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			try {
				for (FileItem item : new FileUpload(new DiskFileItemFactory()).parseRequest(new RequestContext() {
					public String getCharacterEncoding() {
						return "UTF-8";
					}

					public int getContentLength() {
						String length = exchange.getRequestHeaders().getFirst("Content-Length");
						return length == null ? -1 : Integer.parseInt(length);
					}

					public String getContentType() {
						return contentType;
					}

					public InputStream getInputStream() {
						return exchange.getRequestBody();
					}
				})) {
					if (item.getName() != null) {
						data = item.get();
					} else {
						fields.put(item.getFieldName(), item.getString("UTF-8"));
					}
				}
			} catch (FileUploadException e) {
				answer(exchange, 400, "{\"error\": \"bad multipart form\"}");
				return;
			}
		} else {
			for (String pair : IOUtils.toString(exchange.getRequestBody(), "UTF-8").split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
							URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
			if (fields.containsKey("fileBase64")) {
				data = Base64.decodeBase64(fields.get("fileBase64"));
			}
		}
		if (!DigestUtils.md5Hex(fields.get("nut") + "-" + account + "-" + secretKey).equals(fields.get("sign"))) {
			answer(exchange, 403, "{\"error\": \"bad sign\"}");
		} else if (data == null) {
			answer(exchange, 400, "{\"error\": \"no file\"}");
		} else {
			String md5 = DigestUtils.md5Hex(data);
			FileUtils.writeByteArrayToFile(new File(storeDir, md5), data);
			answer(exchange, 200, "{\"md5\": \"" + md5 + "\", \"size\": \"" + data.length + "\"}");
		}
	}

	private void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

}
