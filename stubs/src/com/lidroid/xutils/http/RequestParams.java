package com.lidroid.xutils.http;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Stand-in for xUtils 2 (not served by any registry): the body of a request: a given entity, else a
 * multipart form when a file is added, else a URL-encoded form.
 */
public class RequestParams {

	private final List<NameValuePair> fields = new ArrayList<NameValuePair>();
	private final List<Object[]> files = new ArrayList<Object[]>();
	private HttpEntity bodyEntity;

	public void addBodyParameter(String name, String value) {
		fields.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] { name, file });
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public HttpEntity getEntity() {
		if (bodyEntity != null) {
			return bodyEntity;
		}
		if (files.isEmpty()) {
			return new UrlEncodedFormEntity(fields, StandardCharsets.UTF_8);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);
		ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
		for (NameValuePair field : fields) {
			builder.addTextBody(field.getName(), field.getValue() == null ? "" : field.getValue(), text);
		}
		for (Object[] file : files) {
			builder.addBinaryBody((String) file[0], (File) file[1]);
		}
		return builder.build();
	}
}
