/*
 * Uploads one picture as a multipart POST on a background thread and reports progress and outcome
 * to the screen that started it. The screen is chosen by the name in
 * Constants.UPDPIC_BROADCAST_TAG. At each step the image item is updated, written back into the
 * shared Bimp.tempSelectBitmap list at that screen's updPos, and announced with that screen's
 * broadcast action. The item's state goes from 0 (started) to 1 (sending), then to 2 on success or
 * 3 on failure, and the same number is sent as the broadcast's state extra. The server's JSON
 * reply decides success.
 */
package com.altalix.zej2.business;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.altalix.zej2.activity.CreatFamActivity;
import com.altalix.zej2.activity.CreatPubActivity;
import com.altalix.zej2.activity.PicPostActivity;
import com.altalix.zej2.activity.SuggestionAddActivity;
import com.altalix.zej2.models.Updpic0Model;
import com.altalix.zej2.picutil.Bimp;
import com.altalix.zej2.picutil.FileUtils;
import com.altalix.zej2.picutil.ImageItem;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.CustomMultipartEntity;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.multipart.content.ByteArrayBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class UploadFileTask extends AsyncTask<ImageItem, Integer, String> {
	public static int sendPos = 0;
	Context context;
	String ucode, sv;
	ImageItem myImgItem;
	/**
	 * Body length in bytes; it is set once the multipart entity is complete and is the divisor for
	 * the progress percentage.
	 */
	private long totalSize;
	private Gson gson;
    private Handler handler;

	public UploadFileTask(Context context, String ucode, String sv) {
		this.context = context;
		this.ucode = ucode;
		this.sv = sv;

		gson = new Gson();
		handler = new Handler();
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(ImageItem... params) {
		String result = null;
		// Only the first item passed to execute is uploaded.
		myImgItem = params[0];
		String filePath = myImgItem.getImagePath();
		// Resets the item to state 0 with no progress before it is written back to the list.
		myImgItem.setState(0);
		myImgItem.setProgressValue(0);

		// Each known screen name selects its own position field and broadcast action; an unknown
		// name updates nothing and sends nothing.
		if(!MyHelper.isEmptyStr(Constants.UPDPIC_BROADCAST_TAG)) {
			if (Constants.UPDPIC_BROADCAST_TAG.equals("PicPostActivity")) {

				// The position is written only when it lies inside the list, so the list is never
				// indexed past its end.
				if (PicPostActivity.updPos < Bimp.tempSelectBitmap.size()) {
					Bimp.tempSelectBitmap.set(PicPostActivity.updPos, myImgItem);
				}
				broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_PICPOST", 0, 0);
			} else if (Constants.UPDPIC_BROADCAST_TAG.equals("CreatFamActivity")) {

				if (CreatFamActivity.updPos < Bimp.tempSelectBitmap.size()) {
					Bimp.tempSelectBitmap.set(CreatFamActivity.updPos, myImgItem);
				}
				broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_CREATFAMREPAIR", 0, 0);
			} else if (Constants.UPDPIC_BROADCAST_TAG.equals("CreatPubActivity")) {

				if (CreatPubActivity.updPos < Bimp.tempSelectBitmap.size()) {
					Bimp.tempSelectBitmap.set(CreatPubActivity.updPos, myImgItem);
				}
				broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_CREATPUBREPAIR", 0, 0);
			} else if (Constants.UPDPIC_BROADCAST_TAG.equals("SuggestionAddActivity")) {

				if (SuggestionAddActivity.updPos < Bimp.tempSelectBitmap.size()) {
					Bimp.tempSelectBitmap.set(SuggestionAddActivity.updPos, myImgItem);
				}
				broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_SUGGESTIONADD", 0, 0);
			}
		}



		try {
			// 自定义的multipartEntity 的含进度
			CustomMultipartEntity multipartEntity = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Turns bytes written into a whole percent; for example, 512 of a
							// 2048-byte body gives 25. publishProgress hands the value to
							// onProgressUpdate on the main thread.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});
			// 读取图片文件的字节
			byte[] data = FileUtils.getBytes(filePath);

			// Sends the file bytes under the part name "Filedata" with the fixed file name
			// "pic.jpg".
			ByteArrayBody bab = new ByteArrayBody(data, "pic.jpg");
			// 将二进制数据放到请求体里
			multipartEntity.addPart("Filedata", bab); // Filedata为服务器接收文件的字段名
			// 设置其他字段参数
			multipartEntity.addPart("size", new StringBody("20"));
			multipartEntity.addPart("maxlength", new StringBody("20"));
			multipartEntity.addPart("uid", new StringBody(ucode));
			multipartEntity.addPart("submit", new StringBody("上传"));
			// Read after every part is added, so the length covers the whole body before any byte
			// is written.
			totalSize = multipartEntity.getContentLength();

			String req_head_url = "http://upload.example/fileclient/api/cream/uploadpic.do";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", ucode);
			// The version sent in the query is Constants.AppVersion1.
			map.put("sv", Constants.AppVersion1);
			// Gives a query such as "uid=...&sv=...", in HashMap iteration order.
			String req_param = Map2Param(map);

			// 设置相应参数
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			// 从连接池获取连接的超时
			ConnManagerParams.setTimeout(basicHttpParams, 5000);
			// 连接超时与读取超时
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, 10000);
			HttpConnectionParams.setSoTimeout(basicHttpParams, 10000);
			// With these parameters the client waits at most 5 s for a pooled connection, 10 s to
			// connect and 10 s between reads.
			HttpClient mHttpClient = new DefaultHttpClient(basicHttpParams);

			// The uid goes both in this query string and as a body part.
			String uploadpic_url = req_head_url + "?" + req_param;
			LogHelper.e("uploadpic_url ", uploadpic_url);

			HttpPost httppost = new HttpPost(uploadpic_url);
			httppost.setEntity(multipartEntity);
			HttpResponse response = mHttpClient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			LogHelper.e("statusCode ", statusCode + "");

			// Any status other than 200, or any I/O or protocol error caught below, leaves result
			// null.
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					result = EntityUtils.toString(entity, "UTF-8");
				}
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Turns the percent back into a fraction (25 becomes 0.25) and marks the item as sending
		// (state 1).
		int value = values[0];
		float progress = value / 100f;
		Log.e("tag", "value-------------" + value + "," + progress);
		myImgItem.setProgressValue(progress);
		myImgItem.setState(1);

		if(!MyHelper.isEmptyStr(Constants.UPDPIC_BROADCAST_TAG)) {
			if (Constants.UPDPIC_BROADCAST_TAG.equals("PicPostActivity")) {

				if (PicPostActivity.updPos < Bimp.tempSelectBitmap.size()) {
					Bimp.tempSelectBitmap.set(PicPostActivity.updPos, myImgItem);
				}
				broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_PICPOST", 1, 0);
			} else if (Constants.UPDPIC_BROADCAST_TAG.equals("CreatFamActivity")) {

				if (CreatFamActivity.updPos < Bimp.tempSelectBitmap.size()) {
					Bimp.tempSelectBitmap.set(CreatFamActivity.updPos, myImgItem);
				}
				broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_CREATFAMREPAIR", 1, 0);
			} else if (Constants.UPDPIC_BROADCAST_TAG.equals("CreatPubActivity")) {

				if (CreatPubActivity.updPos < Bimp.tempSelectBitmap.size()) {
					Bimp.tempSelectBitmap.set(CreatPubActivity.updPos, myImgItem);
				}
				broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_CREATPUBREPAIR", 1, 0);
			} else if (Constants.UPDPIC_BROADCAST_TAG.equals("SuggestionAddActivity")) {

				if (SuggestionAddActivity.updPos < Bimp.tempSelectBitmap.size()) {
					Bimp.tempSelectBitmap.set(SuggestionAddActivity.updPos, myImgItem);
				}
				broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_SUGGESTIONADD", 1, 0);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("tag", "result1-------------" + result);

		Type type;
		// A reply counts as success only when it parses as Updpic0Model with result_code 0;
		// result_data is then kept as the uploaded file's URL. A parse error, a null parse, a
		// non-zero code or a result rejected by isEmptyStr all end in updResultFail.
		if (!MyHelper.isEmptyStr(result)) {
			// For this non-generic type, the raw type is Updpic0Model itself.
			type = new TypeToken<Updpic0Model>(){}.getRawType();
			Updpic0Model updpic0Model = null;
			try {
				updpic0Model = gson.fromJson(result, type);
			} catch (JsonParseException e) {
				Log.e("tag", "" + e.getMessage());
			}
			if (updpic0Model == null) {
				updResultFail();
				return;
			}
			int resultCode = updpic0Model.result_code;
			if(resultCode == 0) {
				String fileUrl = updpic0Model.result_data;
				updResultOK(fileUrl);
			}
			else {
				updResultFail();
			}
		}  else {
			updResultFail();
		}

	}

	private void updResultOK(String fileurl) {
		// Sets state 2, full progress and the server URL on the item before it is written back.
		myImgItem.setState(2);
		myImgItem.setProgressValue(1f);
		myImgItem.setFileurl(fileurl);
		if(Constants.UPDPIC_BROADCAST_TAG.equals("PicPostActivity")) {
			if (PicPostActivity.updPos < Bimp.tempSelectBitmap.size()) {
				Bimp.tempSelectBitmap.set(PicPostActivity.updPos, myImgItem);
			}
			broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_PICPOST", 2, 0);
		} else if(Constants.UPDPIC_BROADCAST_TAG.equals("CreatFamActivity")) {
			if (CreatFamActivity.updPos < Bimp.tempSelectBitmap.size()) {
				Bimp.tempSelectBitmap.set(CreatFamActivity.updPos, myImgItem);
			}
			broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_CREATFAMREPAIR", 2, 0);
		} else if(Constants.UPDPIC_BROADCAST_TAG.equals("CreatPubActivity")) {
			if (CreatPubActivity.updPos < Bimp.tempSelectBitmap.size()) {
				Bimp.tempSelectBitmap.set(CreatPubActivity.updPos, myImgItem);
			}
			broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_CREATPUBREPAIR", 2, 0);
		} else if(Constants.UPDPIC_BROADCAST_TAG.equals("SuggestionAddActivity")) {
			if (SuggestionAddActivity.updPos < Bimp.tempSelectBitmap.size()) {
				Bimp.tempSelectBitmap.set(SuggestionAddActivity.updPos, myImgItem);
			}
			broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_SUGGESTIONADD", 2, 0);
		}
	}

	private void updResultFail() {
		// Sets state 3. Progress is also set to 1, so only the state tells failure from success.
		myImgItem.setState(3);
		myImgItem.setProgressValue(1f);
		if(Constants.UPDPIC_BROADCAST_TAG.equals("PicPostActivity")) {
			if (PicPostActivity.updPos < Bimp.tempSelectBitmap.size()) {
				Bimp.tempSelectBitmap.set(PicPostActivity.updPos, myImgItem);
			}
			broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_PICPOST", 3, 0);
		} else if(Constants.UPDPIC_BROADCAST_TAG.equals("CreatFamActivity")) {
			if (CreatFamActivity.updPos < Bimp.tempSelectBitmap.size()) {
				Bimp.tempSelectBitmap.set(CreatFamActivity.updPos, myImgItem);
			}
			broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_CREATFAMREPAIR", 3, 0);
		} else if(Constants.UPDPIC_BROADCAST_TAG.equals("CreatPubActivity")) {
			if (CreatPubActivity.updPos < Bimp.tempSelectBitmap.size()) {
				Bimp.tempSelectBitmap.set(CreatPubActivity.updPos, myImgItem);
			}
			broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_CREATPUBREPAIR", 3, 0);
		} else if(Constants.UPDPIC_BROADCAST_TAG.equals("SuggestionAddActivity")) {
			if (SuggestionAddActivity.updPos < Bimp.tempSelectBitmap.size()) {
				Bimp.tempSelectBitmap.set(SuggestionAddActivity.updPos, myImgItem);
			}
			broadcastUpdate("com.altalix.elvt.UPDPIC_BROADCAST_SUGGESTIONADD", 3, 0);
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param action
	 */
	public void broadcastUpdate(String action, int state, int value) {
		// This class always sends value 0; receivers read the step from "state".
		final Intent intent = new Intent(action);
		intent.putExtra("state", state);
		intent.putExtra("value", value);
		context.sendBroadcast(intent);
	}

	public String Map2Param(Map<String, Object> map) {
		// Builds "k=v&" for each entry and drops the last character, so {uid=a, sv=3} gives
		// "uid=a&sv=3" in iteration order. An empty map leads to substring(0, -1), which throws
		// StringIndexOutOfBoundsException.
		String param = "";
		Iterator<Map.Entry<String, Object>> item = map.entrySet().iterator();
		while (item.hasNext()) {
			Map.Entry<String, Object> entry = item.next();
			String aStr = entry.getKey() + "=" + entry.getValue() + "&";
			param += aStr;
		}
		return param.substring(0, param.length() - 1);
	}
}
