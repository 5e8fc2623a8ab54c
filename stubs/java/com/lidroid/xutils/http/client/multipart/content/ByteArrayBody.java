// Stand-in for xUtils 2's binary part (com.lidroid.xutils), not available here: httpmime's ByteArrayBody.
package com.lidroid.xutils.http.client.multipart.content;

public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody {

	public ByteArrayBody(byte[] data, String filename) {
		super(data, filename);
	}
}
