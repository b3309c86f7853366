package com.velritor.shenshu.volleymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Issue 2: the bodies ByteArrayRequest sends from RequestParams. */
@RunWith(RobolectricTestRunner.class)
public class RequestBodyTest {

	@Test
	public void fieldsGoOutFormEncodedAndAFileMakesTheBodyMultipart() throws Exception {
		RequestParams params = new RequestParams();
		params.put("acc", "小明");
		params.put("pwd", "a b&c");
		ByteArrayRequest form = new ByteArrayRequest(Request.Method.POST, "http://h/x", params, null, null);
		assertTrue(form.getBodyContentType().startsWith("application/x-www-form-urlencoded"));
		assertEquals("acc=%E5%B0%8F%E6%98%8E&pwd=a+b%26c", new String(form.getBody(), StandardCharsets.UTF_8));

		File photo = File.createTempFile("head", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 'J', 'P', 'G' });
		params.put("file", photo);
		ByteArrayRequest multipart = new ByteArrayRequest(Request.Method.POST, "http://h/x", params, null, null);
		String type = multipart.getBodyContentType();
		assertTrue(type, type.startsWith("multipart/form-data; boundary="));
		String body = new String(multipart.getBody(), StandardCharsets.UTF_8);
		assertTrue(body, body.contains("name=\"acc\"") && body.contains("小明"));
		assertTrue(body, body.contains("name=\"file\"; filename=\"" + photo.getName() + "\""));
		assertTrue(body, body.contains("\u0001\u0002\u0003JPG"));
	}
}
