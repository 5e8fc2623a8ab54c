/*
 * Compound view that inflates layout_repair_fam and forwards the user's gestures to public
 * MyAction fields, which the owner assigns after construction. During construction a background
 * thread waits one second. It then starts a second thread that downloads the image at
 * Constants.REPAIR_IMAGE_URL through getHttpBitmap and stores it in the shared bitmap field.
 * runnableUi2 is then posted through the Handler, so the image is shown on the UI thread. The
 * owner switches between the list panel and the empty panel with setFamlvAdapter and setNoFams.
 */
package com.altalix.zej2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.RepairFamAdapter;
import com.altalix.zej2.devActivity.RepairImageActivity;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.RepairImageModel;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RepairFamView extends LinearLayout implements View.OnClickListener {
	private ListView lvFam;
	private Button btnFam;
	private Context context;
	/**
	 * Callbacks set by the owner; the swipe and button actions are skipped when null, but
	 * itemAction must be set before any list row can be tapped.
	 */
	public MyAction itemAction, famAction, topSwipAction, bottomSwipAction;
	public LinearLayout llFams, llNoFams;
	public RepairImageModel repairImageModel;
	public ImageView image_repair;
	/**
	 * Written by the download thread and read by runnableUi2 on the UI thread, with the handoff
	 * made through handler.post.
	 */
	private Bitmap bitmap;
	private int primaryWidth, primaryHeight;
	private double scaleWidth, scaleHeight;
	private SwipyRefreshLayout swipyrefreshlayout;
	private Handler handler = null;
	/**
	 * A single Intent is reused for every image tap; its target class is set again on each click.
	 */
	private Intent mintent;

	public RepairFamView(Context context) {
		super(context);
		this.context = context;
		mintent = new Intent();
		init();
	}

	public RepairFamView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mintent = new Intent();
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.layout_repair_fam, this);

		initView();
		initEvent();
	}

	private void initView() {
		// The no-argument Handler binds to the looper of the constructing thread, normally the UI
		// thread, so posted runnables may safely touch image_repair.
		handler = new Handler();

		image_repair = (ImageView) findViewById(R.id.image_repair);

		lvFam = (ListView) findViewById(R.id.lvFam);
		btnFam = (Button) findViewById(R.id.btnFam);
		llFams = (LinearLayout) findViewById(R.id.llFams);
		llNoFams = (LinearLayout) findViewById(R.id.llNoFams);
		swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);

		// Load the repair image off the UI thread after a short delay
		new Thread() {
			public void run() {
				super.run();
				try {
					Thread.sleep(1000);
					LogHelper.i("TAG", "Constants.REPAIR_IMAGE_URL222222222="
							+ Constants.REPAIR_IMAGE_URL);
					// The network download runs on its own thread so that getHttpBitmap's blocking
					// I/O never runs on the UI thread.
					new Thread(runnableUi).start();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	Runnable runnableUi = new Runnable() {
		public void run() {

			String url = Constants.REPAIR_IMAGE_URL;
			// Null when the download or decode fails.
			bitmap = getHttpBitmap(url);

			handler.post(runnableUi2);
		}
	};

	Runnable runnableUi2 = new Runnable() {

		@Override
		public void run() {

			// Resets the scale factors to 1 each time a newly loaded image is shown.
			scaleWidth = scaleHeight = 1;
			// A null bitmap here leaves the ImageView with no image.
			image_repair.setImageBitmap(bitmap);

		}
	};

	private void initEvent() {
		btnFam.setOnClickListener(this);
		image_repair.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mintent.setClass(context, RepairImageActivity.class);
				context.startActivity(mintent);

			}
		});

		lvFam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemAction.OnAction(position);
			}
		});
		swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					if (topSwipAction != null) {
						topSwipAction.OnAction();
					}
				} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
					if (bottomSwipAction != null) {
						bottomSwipAction.OnAction();
					}
				}
				// Clears the spinner right after dispatching, even when no callback is set or the
				// callback loads asynchronously.
				swipyrefreshlayout.setRefreshing(false);
			}
		});
	}

	public void setNoFams() {
		llNoFams.setVisibility(VISIBLE);
		llFams.setVisibility(GONE);
	}

	public void setFamlvAdapter(RepairFamAdapter adapter) {
		llNoFams.setVisibility(GONE);
		llFams.setVisibility(VISIBLE);
		lvFam.setAdapter(adapter);
	}

	public void setlvSelection(int position) {
		// Puts the row at position 60 pixels below the top edge of the list instead of flush
		// against it.
		lvFam.setSelectionFromTop(position, 60);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnFam:
			if (famAction != null) {
				famAction.OnAction();
			}
			break;
		default:
			break;
		}
	};

	/**
	 * Blocks on network I/O, so it must not run on the UI thread. It returns null on a malformed
	 * URL, a connect or read timeout over 6000 ms or undecodable data.
	 */
	public static Bitmap getHttpBitmap(String url) {

		URL myFileURL;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			myFileURL = new URL(url);

			conn = (HttpURLConnection) myFileURL
					.openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);

			conn.setDoInput(true);

			 // Skips any cached response so each call fetches the image again.
			 conn.setUseCaches(false);

			is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);

			is.close();

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so the stream and connection are released even
			// when decoding throws.
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Null whenever any step above threw or BitmapFactory could not decode the bytes.
		return bitmap;

	}
}
