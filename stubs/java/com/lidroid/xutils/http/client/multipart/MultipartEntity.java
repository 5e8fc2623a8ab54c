// Stand-in for xUtils 2's multipart entity (com.lidroid.xutils), not available here:
// httpmime's MultipartEntity does all the work.
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity() {
		super();
	}
}
