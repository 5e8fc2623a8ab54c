// Stand-in for xUtils 2's multipart entity (com.lidroid.xutils), not available here:
// httpmime's MultipartEntity does all the work.
package com.lidroid.xutils.http.client.multipart;

import org.apache.http.entity.mime.HttpMultipartMode;

import java.nio.charset.Charset;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity() {
		super();
	}

	public MultipartEntity(HttpMultipartMode mode) {
		super(mode);
	}

	public MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
		super(mode, boundary, charset);
	}
}
