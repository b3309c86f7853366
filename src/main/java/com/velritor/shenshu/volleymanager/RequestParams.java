package com.velritor.shenshu.volleymanager;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fields of a POST. Without a file they go out form-urlencoded in UTF-8; once a File has been
 * put, the whole body is multipart/form-data with each field as a part named by its key.
 */
public class RequestParams {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, File file) {
		fileParams.put(key, file);
	}

	/**
	 * Built anew on each call; ByteArrayRequest reads its content type and writes its body.
	 */
	public HttpEntity getEntity() {
		if (fileParams.isEmpty()) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			return new UrlEncodedFormEntity(pairs, UTF_8);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// As a browser sends it: only a file part carries a Content-Type header.
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(UTF_8);
		ContentType textType = ContentType.create("text/plain", UTF_8);
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			builder.addTextBody(entry.getKey(), entry.getValue(), textType);
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			builder.addPart(entry.getKey(), new FileBody(entry.getValue()));
		}
		return builder.build();
	}
}
