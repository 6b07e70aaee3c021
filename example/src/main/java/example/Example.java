/*
 * Uploads the file named by the fifth argument with HttpUploadAPI, prints the server's answer,
 * then prints a download URL built from the answer's md5 and the file name for the same business
 * ID.
 */
package example;

import java.io.File;
import java.net.URL;
import java.util.Map;

import com.dianping.filecloud.download.api.FileDownloadAPI;
import com.dianping.filecloud.storage.api.HttpUploadAPI;
import com.dianping.filecloud.storage.api.Token;

/**
 * 示例: 上传文件,再生成它的下载地址
 * 
 * 参数: 上传URL 帐号 密钥 业务ID 文件
 */
public class Example {

	public static void main(String[] args) throws Exception {
		URL uploadUrl = new URL(args[0]);
		File file = new File(args[4]);
		HttpUploadAPI upload = new HttpUploadAPI(args[1], args[2]);
		upload.setRequestURL(args[0]);
		Map<String, String> answer = upload.execute(new Token(args[3]), file, file.getName(), null);
		System.out.println(answer);

		FileDownloadAPI download = new FileDownloadAPI(args[3], args[1], args[2]);
		// Download URLs reuse the upload URL's host and port, taken from its authority.
		download.setRequestUrl(uploadUrl.getAuthority());
		System.out.println(download.formatFileUrl(answer.get("md5"), file.getName()));
	}

}
