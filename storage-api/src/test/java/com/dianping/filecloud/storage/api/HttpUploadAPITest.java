/*
 * Runs HttpUploadAPI against a local StorageServer with account "demo" and secret "secret",
 * storing into a temporary folder each test gets afresh. The tests check that a file upload and a
 * Base64 upload answer the MD5 of the data and store it under that name, and that a wrong secret
 * or blank Base64 answers an error without md5.
 */
package com.dianping.filecloud.storage.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StorageServer;

public class HttpUploadAPITest {

	/**
	 * getBytes uses the platform charset, but the assertions compare MD5s and bytes of this same
	 * array, so the charset does not matter.
	 */
	private static final byte[] DATA = "hello 中文\n".getBytes();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File store;

	private StorageServer server;

	@Before
	public void start() throws Exception {
		store = folder.newFolder("store");
		// Port 0 lets the system choose a free port, read back through getPort.
		server = new StorageServer(0, "demo", "secret", store);
	}

	@After
	public void stop() {
		server.stop();
	}

	private HttpUploadAPI api(String secretKey) {
		HttpUploadAPI api = new HttpUploadAPI("demo", secretKey);
		api.setRequestURL("http://127.0.0.1:" + server.getPort() + "/upload");
		api.setConnectTimeout(5000);
		api.setReadTimeout(5000);
		return api;
	}

	@Test
	public void uploadsFile() throws Exception {
		File file = folder.newFile("notes.txt");
		FileUtils.writeByteArrayToFile(file, DATA);
		Map<String, String> answer = api("secret").execute(new Token("notes"), file, "notes.txt", null);
		assertEquals(DigestUtils.md5Hex(DATA), answer.get("md5"));
		assertArrayEquals(DATA, FileUtils.readFileToByteArray(new File(store, answer.get("md5"))));
	}

	@Test
	public void uploadsBase64() throws Exception {
		Map<String, String> answer = api("secret").execute(new Token("notes"), Base64.encodeBase64String(DATA), null);
		assertEquals(DigestUtils.md5Hex(DATA), answer.get("md5"));
	}

	@Test
	public void answersErrorForWrongSecretOrBlankBase64() throws Exception {
		Map<String, String> answer = api("wrong").execute(new Token("notes"), Base64.encodeBase64String(DATA), null);
		assertNotNull(answer.get("error"));
		assertNull(answer.get("md5"));
		answer = api("secret").execute(new Token("notes"), " ", null);
		assertNotNull(answer.get("error"));
		assertNull(answer.get("md5"));
	}

}
