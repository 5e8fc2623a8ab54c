/*
 * Every public method builds one request and hands it to execute. execute takes a client from
 * HttpClientHelper, runs the request and then shuts its connection manager down. Parameters pass
 * through toPairs. The form posts append their extra fields after the param pairs, so a name used
 * in both places is sent twice.
 */
package com.altalix.zej2.business;

import android.graphics.Bitmap;

import com.altalix.zej2.io.FileHelper;
import com.altalix.zej2.network.HttpClientHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求。param 是 GetServerData.Map2Param 拼成的 k=v&k=v（未编码）：GET 接在 url 后，
 * POST 作为 UTF-8 表单字段（sendPost 为 multipart，图片为 "Filedata" 段）。
 * 返回 200 的响应体；其它状态或异常返回 ""。
 */
public class HttpRequest {

	public static String sendGet(String url, String param) {
		// toPairs gives the pairs and format percent-encodes them. An empty param yields an empty
		// query, so the bare url is requested with no trailing '?'.
		String query = URLEncodedUtils.format(toPairs(param), "UTF-8");
		return execute(new HttpGet(query.length() > 0 ? url + "?" + query : url));
	}

	// 上传图片（uid 已在 param 中）
	public static String sendPost(String uid, String url, String param,
			Bitmap bitmap, String filePath) {
		try {
			Charset utf8 = Charset.forName("UTF-8");
			MultipartEntity entity = new MultipartEntity();
			for (NameValuePair pair : toPairs(param)) {
				entity.addPart(pair.getName(), new StringBody(pair.getValue(), utf8));
			}
			byte[] data = null;
			if (bitmap != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// A bitmap takes precedence over filePath and is sent as JPEG at quality 90. When
				// neither yields data, the form is posted without a Filedata part.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				data = bos.toByteArray();
			} else {
				data = FileHelper.ReadFile(filePath);
			}
			if (data != null) {
				entity.addPart("Filedata", new ByteArrayBody(data, "image/jpeg", "pic.jpg"));
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			return execute(post);
		} catch (Exception e) {
			logError(url, e);
			return "";
		}
	}

	// 意见反馈、联动单回复
	public static String sendPost2(String url, String param, String msg) {
		return postForm(url, param, "msg", msg);
	}

	// 帖子留言
	public static String sendPostComments(String url, String param, String message) {
		return postForm(url, param, "message", message);
	}

	// 发帖、投诉建议
	public static String sendPostNotes(String url, String param, String message, String filePath) {
		return postForm(url, param, "message", message, "file_path", filePath);
	}

	// 报修
	public static String sendPostFamRepair(String url, String param, String message,
			String filepath, String aptdate) {
		return postForm(url, param, "message", message, "filepath", filepath, "aptdate", aptdate);
	}

	// 同步锁历史记录
	public static String sendPostHisData(String url, String param, String s) {
		return postForm(url, param, "s", s);
	}

	/**
	 * extra：依次为字段名、值；值为 null 时发 ""
	 */
	private static String postForm(String url, String param, String... extra) {
		try {
			List<NameValuePair> pairs = toPairs(param);
			// i + 1 < length stops at the last full name-value pair, so an odd trailing name is
			// dropped. For example, sendPostFamRepair adds message, filepath and aptdate in that
			// order.
			for (int i = 0; i + 1 < extra.length; i += 2) {
				pairs.add(new BasicNameValuePair(extra[i], extra[i + 1] == null ? "" : extra[i + 1]));
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			return execute(post);
		} catch (Exception e) {
			logError(url, e);
			return "";
		}
	}

	private static String execute(HttpUriRequest request) {
		HttpClient client = HttpClientHelper.getHttpClient();
		try {
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// A 200 with no entity, or any other status, is logged with only the path and returns
			// "".
			if (statusCode == 200 && response.getEntity() != null) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			LogHelper.e("HttpRequest", request.getURI().getPath() + " status " + statusCode);
		} catch (Exception e) {
			logError(request.getURI().getPath(), e);
		} finally {
			// Runs after success, failure and early return alike, so the connection manager is
			// shut down after every call.
			client.getConnectionManager().shutdown();
		}
		return "";
	}

	/**
	 * 拆分 k=v&k=v；不带 '=' 的一段属于上一个值（值里的 '&'）
	 */
	private static List<NameValuePair> toPairs(String param) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (MyHelper.isEmptyStr(param)) {
			return pairs;
		}
		// Example: "a=1&b=x&y&c=2" gives a=1, b="x&y" and c=2. Only the first '=' splits, so a
		// value keeps any later '='. A leading segment with no '=' is dropped because there is no
		// previous pair to join it to.
		for (String kv : param.split("&")) {
			int i = kv.indexOf('=');
			if (i >= 0) {
				pairs.add(new BasicNameValuePair(kv.substring(0, i), kv.substring(i + 1)));
			} else if (!pairs.isEmpty()) {
				NameValuePair last = pairs.remove(pairs.size() - 1);
				pairs.add(new BasicNameValuePair(last.getName(), last.getValue() + "&" + kv));
			}
		}
		return pairs;
	}

	// 只记路径：查询串里有 ucode
	private static void logError(String path, Exception e) {
		LogHelper.e("HttpRequest", path + " (" + HttpClientHelper.getExceptionCode(e) + ") "
				+ HttpClientHelper.getExceptionString(e));
	}
}
