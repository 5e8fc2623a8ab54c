// Stand-in for xUtils 2's text part (com.lidroid.xutils), not available here: httpmime's
// StringBody, always UTF-8 (httpmime's one-argument form would send US-ASCII).
package com.lidroid.xutils.http.client.multipart.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text) throws UnsupportedEncodingException {
		super(text, Charset.forName("UTF-8"));
	}
}
