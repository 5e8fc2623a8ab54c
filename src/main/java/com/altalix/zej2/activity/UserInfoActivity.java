/*
 * Shows the signed-in user's name and head picture and lets the user change them. initData fills
 * the screen from the LoginDataModel passed as the "Uinfo" extra. Taps open either a popup for
 * taking or picking a photo, or SetUerInfoActivity for the name and phone. A picked or captured
 * image goes through a system crop request, and updHead uploads the cropped bitmap on a background
 * thread. Results come back through handler on the main thread, which refreshes civHead, and
 * toBack returns the current name and head URL to the caller.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.LoginDataModel;
import com.altalix.zej2.models.UpdHeadModel;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.view.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;

public class UserInfoActivity extends BaseActivity implements OnClickListener {
    private View parentView;
    private TextView tvTitle, tvUname, tvUphone;
    private ImageView ivBack;
    private CircleImageView civHead;
    private LinearLayout llUhead, llUname, llUphone, llPopup;
    private LoginDataModel loginDataModel;
    private String uheadurl, uname;

    /**
     * The camera writes to upload.jpeg in this directory, and request code 2 reads the file back
     * from the same path, so both places must use the same name.
     */
    private String PHOTO_DIR = Constants.PHOTO_DIR;

    /**
     * The handler is created when the activity is constructed on the main thread, so it is bound
     * to the main looper and handleMessage can touch views even though updHead posts from a worker
     * thread. Code 0 means the upload returned an empty response; 15, 9 and 14 are server result
     * codes forwarded by updHead.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 15:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(UserInfoActivity.this, getString(R.string.operate_fail));
                    break;
                case 9:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(UserInfoActivity.this, getString(R.string.token_relogin));
                    // The toast is shown before the inherited loginOut runs.
                    loginOut();
                    break;
                case 14:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Stores the new URL so that toBack returns it to the caller.
                    uheadurl = (String) msg.obj;
                    // skipMemoryCache makes Picasso neither read nor store this image in its
                    // memory cache. RGB_565 uses two bytes per pixel instead of four.
                    Picasso.with(BaseActivity.CurrentBaseActivity).load(uheadurl).skipMemoryCache().config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.head_default).error(R.drawable.head_default).into(civHead);
                    break;
                default:
                    break;
            }
        }
    };
    private PopupWindow pop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_user_info, null);
        setContentView(parentView);
        // CurrentBaseActivity is the static field that handler uses as its Picasso context, so it
        // must point at this activity.
        CurrentBaseActivity = this;
        addActivityList(this);
        // initView must run first because initData and initEvent use the views it looks up.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.uinfo_set);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvUname = (TextView) findViewById(R.id.tvUname);
        tvUphone = (TextView) findViewById(R.id.tvUphone);
        civHead = (CircleImageView) findViewById(R.id.civHead);

        llUhead = (LinearLayout) findViewById(R.id.llUhead);
        llUname = (LinearLayout) findViewById(R.id.llUname);
        llUphone = (LinearLayout) findViewById(R.id.llUphone);
    }

    private void initData() {
        loginDataModel = (LoginDataModel) getIntent().getSerializableExtra("Uinfo");
        // Without the extra, the screen keeps the layout defaults and uname and uheadurl stay
        // null, and toBack then returns those nulls.
        if (loginDataModel != null) {
            uname = loginDataModel.username;
            uheadurl = loginDataModel.headurl;
            tvUname.setText(uname);
            Picasso.with(this).load(uheadurl).skipMemoryCache().config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.head_default).error(R.drawable.head_default).into(civHead);
        }

    }

    private void initEvent() {
        this.ivBack.setOnClickListener(this);
        this.llUhead.setOnClickListener(this);
        this.llUname.setOnClickListener(this);
        this.llUphone.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through toBack so that the caller receives the current name and head
        // URL.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
        }
        return false;
    }

    private void toBack() {
        // intent is the same inherited object that onClick reuses to start SetUerInfoActivity, so
        // any "Fpage" extra put there earlier is still on it.
        intent.putExtra("uname", uname);
        intent.putExtra("uhead", uheadurl);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                toBack();
                break;
            case R.id.llUhead:
                initPopupview();
                // The popup is rebuilt on every tap and shown at the bottom of the root view.
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.llUname:
                intent.setClass(this, SetUerInfoActivity.class);
                intent.putExtra("Fpage", "Uname");
                startActivityForResult(intent, 21);
                break;
            case R.id.llUphone:
                intent.setClass(this, SetUerInfoActivity.class);
                intent.putExtra("Fpage", "Uphone");
                startActivityForResult(intent, 22);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are 1 for an album pick, 2 for a camera capture, 3 for the crop result and
        // 21 for a name edit. Code 22, used for the phone edit, has no branch here.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    LogHelper.e("img", data.getData().toString());
                    startPhotoZoom(data.getData());
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The camera wrote to the file passed as EXTRA_OUTPUT, so data is ignored and
                    // the file path is rebuilt.
                    File temp = new File(PHOTO_DIR + "/upload.jpeg");
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case 3:
                // The crop result carries the bitmap under "data" because startPhotoZoom asks for
                // return-data.
                if (data != null && resultCode != RESULT_CANCELED) {
                    Bitmap headBtp = data.getExtras().getParcelable("data");
                    // The dialog shown here is dismissed by handler on codes 0, 9, 14 and 15.
                    loadingDialog.show();
                    updHead(headBtp);
                }
                break;
            case 21:
                if (resultCode == RESULT_OK) {
                    // SetUerInfoActivity returns the new name under "Uname".
                    uname = data.getStringExtra("Uname");
                    tvUname.setText(uname);
                }
                break;

        }
    }


    /**
     * Sends the image to a crop activity with a 1:1 aspect ratio and a 360 by 360 output. The
     * result arrives with request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Runs the upload off the main thread. An empty response sends message 0, result codes 14, 15
     * and 9 send their own code, and any other code sends nothing.
     */
    private void updHead(final Bitmap bitmap) {
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.updHead(ucode, bitmap, "");
                LogHelper.i("updHead", result);
                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<UpdHeadModel>() {
                    }.getRawType();
                    UpdHeadModel updHeadModel = gson.fromJson(result, type);
                    int resultCode = updHeadModel.data.result_code;
                    if (resultCode == 14) {
                        String head = updHeadModel.data.headurl;
                        // On code 14, the stored user for ucode gets the new head URL before the
                        // main thread is told, so the database and the screen agree.
                        LoginDataModel loginDataModel = dbDao.getUser(ucode);
                        loginDataModel.headurl = head;
                        dbDao.updUser(loginDataModel, ucode);
                        Message msg = new Message();
                        msg.what = 14;
                        msg.obj = head;
                        handler.sendMessage(msg);
                    } else if (resultCode == 15) {
                        handler.sendEmptyMessage(15);
                    } else if (resultCode == 9) {
                        handler.sendEmptyMessage(9);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    private void initPopupview() {
        // The popup is built fresh on each call. An empty BitmapDrawable background, together with
        // focusable and outside-touchable, lets a tap outside the popup or the back key dismiss
        // it.
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        llPopup = (LinearLayout) view.findViewById(R.id.llPopup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        pop.setAnimationStyle(R.style.mypopwindow_anim_style);
        TextView tvCamera = (TextView) view.findViewById(R.id.tvCamera);
        TextView tvAlbum = (TextView) view.findViewById(R.id.tvAlbum);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                llPopup.clearAnimation();
                // EXTRA_OUTPUT makes the camera write a full image to upload.jpeg instead of
                // returning a thumbnail, and request code 2 reads that file back.
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PHOTO_DIR + "/upload.jpeg")));
                startActivityForResult(intentCamera, 2);
            }
        });
        tvAlbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                llPopup.clearAnimation();
                // Picking from external image media returns the chosen image's Uri with request
                // code 1.
                Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
                intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intentAlbum, 1);
            }
        });

        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup and starts no request.
                pop.dismiss();
                llPopup.clearAnimation();
            }

        });
    }
}
