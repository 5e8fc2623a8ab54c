/*
 * Lets the user write a post, attach images from the camera or an album, upload each image in
 * turn, and then submit the text together with the image URLs. The selected images live in the
 * static list Bimp.tempSelectBitmap, which the grid adapter shows. The list is cleared when the
 * screen is created and when it is destroyed. Uploads run one at a time through UploadFileTask:
 * the static updPos marks the current position, and the broadcast receiver moves it forward and
 * starts the next upload when a broadcast reports state 2. Posting runs on a background thread and
 * reports back through the handler, whose message code decides whether to finish, log out or show
 * a failure.
 */
package com.altalix.zej2.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.GvImgAdapter;
import com.altalix.zej2.business.UploadFileTask;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.picutil.Bimp;
import com.altalix.zej2.picutil.ImageItem;
import com.altalix.zej2.picutil.PublicWay;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.view.MyGridView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

public class PicPostActivity extends BaseActivity implements View.OnClickListener {
    private View parentView;
    private LinearLayout llPopup;
    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etContent;
    private TextView tvRight;
    private MyGridView gvImages;
    private GvImgAdapter picAdapter;
    private String content;
    /**
     * Static, so the broadcast receiver and updPic share one cursor; onClick also compares it with
     * the list size before allowing a post.
     */
    public static int updPos = 0;//当前执行上传文件的position
    UploadFileTask asyncTask;
    /**
     * Cap on the list size, checked before a camera photo is added in onActivityResult.
     */
    private int qulaity_maxNum = PublicWay.NOTES_MAX_NUM9;

    /**
     * Runs on the main thread and turns the codes sent from doPost into UI actions; each branch
     * first dismisses the loading dialog that doPost showed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9://token失效
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    MyHelper.ShowToast(PicPostActivity.this,
                            getString(R.string.token_relogin));
                    loginOut();
                    break;
                case 14://成功
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    // Returns result code 3 to the calling activity before this screen closes.
                    setResult(3);
                    finish();
                    break;
                // Code 0 is sent by doPost when the server reply is empty; it shares the failure
                // toast with code 15.
                case 0://网络
                case 15://失败
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    MyHelper.ShowToast(PicPostActivity.this,
                            getString(R.string.operate_fail));
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in a field because the popup menu is shown anchored to it.
        parentView = getLayoutInflater().inflate(R.layout.activity_post, null);
        setContentView(parentView);
        CurrentBaseActivity = this;
        addActivityList(this);
        initView();
        iniEvent();
        registerBoradcastReceiver();
    }

    private void iniEvent() {
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText(R.string.realse);
        tvRight.setVisibility(View.VISIBLE);
        etContent = (EditText) findViewById(R.id.etContent);
        gvImages = (MyGridView) findViewById(R.id.gvImages);
        tvTitle.setText(R.string.post_title);
        // The image list is emptied before the adapter is built, so each new post screen starts
        // with no images.
        clearImglist();
        picAdapter = new GvImgAdapter(this, Bimp.tempSelectBitmap, 3);
        gvImages.setAdapter(picAdapter);
        adapterActionEvent();
    }

    private void adapterActionEvent() {
        picAdapter.imgClickAction = new MyAction() {//图片点击
            @Override
            public void OnAction(Object param) {
                super.OnAction(param);
                // The adapter passes the cell position; a position equal to the list size is the
                // cell after the last image, used to add more. Example: with 2 images, pos 2 opens
                // the camera/album menu, while pos 0 or 1 opens GalleryActivity on that image with
                // request code 2.
                int pos = Integer.parseInt(param.toString());
                if (pos == Bimp.tempSelectBitmap.size()) {
                    if (Bimp.tempSelectBitmap.size() >= PublicWay.NOTES_MAX_NUM9) {
                        MyHelper.ShowToast(PicPostActivity.this, getString(R.string.only_choose9));
                    } else {
                        closekeyboard(etContent);
                        initPopupview();
                        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    }
                } else {
                    intent.setClass(PicPostActivity.this, GalleryActivity.class);
                    intent.putExtra("pos", pos);
                    startActivityForResult(intent, 2);
                }

            }
        };
        // Retry for one image: its progress and state go back to 0, so the grid redraws it as
        // pending, and then the upload restarts at that position.
        picAdapter.reupdAction = new MyAction() {//重新更新
            @Override
            public void OnAction(Object param) {// pos
                super.OnAction(param);
                int pos = Integer.parseInt(param.toString());
                // Ignores a position that the list no longer has.
                if (Bimp.tempSelectBitmap.size() > pos) {
                    ImageItem myImgItem = Bimp.tempSelectBitmap.get(pos);
                    myImgItem.setProgressValue(0);
                    myImgItem.setState(0);
                    Bimp.tempSelectBitmap.set(pos, myImgItem);
                    picAdapter.update();
                    updPic(pos, false);

                }
            }
        };
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvRight:
                closekeyboard(etContent);
                content = MyHelper.getEdString(etContent);
                if (MyHelper.isEmptyStr(content)) {
                    MyHelper.ShowToast(this, getString(R.string.postcontent_null));
                    return;
                }

                // Posting is refused while the upload cursor is still before the last image.
                // Example: with 3 images updPos must be at least 2; with no images, size - 1 is -1
                // and the check passes.
                if (updPos < Bimp.tempSelectBitmap.size() - 1) {
                    MyHelper.ShowToast(this, getString(R.string.postupdpic_nofull));
                    return;
                }

                String value1 = SPHelper.getString(this, "SE_cmid_new", null);//上一个页面 选择的id
                String allUrl = getAllUrl();
                // Without a stored id no post is sent; only a toast is shown.
                if (value1 != null) {
                    // Image_State 0 sends the post and 1 only shows a toast; any other value does
                    // nothing.
                    if (Constants.Image_State == 0) {
                        doPost(content, allUrl,value1);
                    } else if (Constants.Image_State == 1) {
                        MyHelper.ShowToast(this, "您还有图片没有上传成功");
                    }
                }else {
                    MyHelper.ShowToast(this, "发帖失败，请在上一页面选择小区");
                }

                Intent intent = getIntent();
                if (intent != null) {
                    String value = intent.getStringExtra("key");
                    LogHelper.e("postNotes tvRight", value);
                }
                LogHelper.e("postNotes tvRight", content);
                LogHelper.e("postNotes tvRight", allUrl);
                break;
        }
    }

    /**
     * The request runs on a plain thread, and the result is passed back through the handler. A
     * result code other than 14 or 9 is handled as the failure code 15.
     */
    private void doPost(final String message, final String allUrl,final String value) {
        // The dialog stays up until the handler receives one of the codes sent from the thread
        // below.
        loadingDialog.show();
        new Thread() {// 请求网络
            public void run() {
                Intent intent = getIntent();
                if (intent != null) {
                    String result = getServerData.postNotes(ucode, content, allUrl,value);
                    if (!MyHelper.isEmptyStr(result)) {
                        // getRawType yields the plain SimpleModel class, which gson uses to parse
                        // the reply; the result code is then read from its data field.
                        Type type = new TypeToken<SimpleModel>() {
                        }.getRawType();
                        SimpleModel simpleModel = gson.fromJson(result, type);
                        int resultCode = simpleModel.data.result_code;
                        if (resultCode == 14) {
                            handler.sendEmptyMessage(14);
                        } else if (resultCode == 15) {
                            handler.sendEmptyMessage(15);
                        } else if (resultCode == 9) {
                            handler.sendEmptyMessage(9);
                        } else {
                            handler.sendEmptyMessage(15);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }.start();
    }

    private String getAllUrl() {
        String result = "";
        // Example: file URLs a and b build "a_b_", and the trailing underscore is cut to give
        // "a_b"; an empty list leaves "" and skips the cut.
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            String itemTemp = Bimp.tempSelectBitmap.get(i).getFileurl() + "_";
            result += itemTemp;
        }
        if (!MyHelper.isEmptyStr(result))
            result = result.substring(0, result.length() - 1);
        LogHelper.i("getAllUrl",result);
        return result;
    }

    private PopupWindow pop = null;

    /**
     * 显示更多菜单PopupView
     */
    private void initPopupview() {
        Constants.UPDPIC_BROADCAST_TAG = "PicPostActivity";
        // A new popup is built each time the menu opens; pop is a field because the button
        // handlers dismiss it.
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
                null);
        llPopup = (LinearLayout) view.findViewById(R.id.llPopup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable combined with focusable and outside-touchable lets a touch outside
        // the popup close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        TextView tvCamera = (TextView) view.findViewById(R.id.tvCamera);
        TextView tvAlbum = (TextView) view.findViewById(R.id.tvAlbum);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);

        tvCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                try {
                    // Without the camera permission only a toast is shown and the menu stays open;
                    // an exception from the check or the camera launch shows the same toast.
                    if (ContextCompat.checkSelfPermission(PicPostActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        MyHelper.ShowToastLongShow(CurrentBaseActivity,
                                getString(R.string.permission_camera));
                    } else {
                        photo();
                        pop.dismiss();
                        llPopup.clearAnimation();
                    }
                } catch (Exception e) {
                    MyHelper.ShowToastLongShow(CurrentBaseActivity,
                            getString(R.string.permission_camera));
                }

            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // Album results come back with request code 3, which only refreshes the grid.
                intent.setClass(PicPostActivity.this, PicAlbumActivity.class);
                startActivityForResult(intent, 3);
                pop.dismiss();
                llPopup.clearAnimation();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                pop.dismiss();

            }
        });
    }

    /**
     * Equal to 1, so camera results arrive in case 1 of onActivityResult.
     */
    private static final int TAKE_PICTURE = 0x000001;

    private String PHOTO_DIR = Constants.PHOTO_DIR;
    String photoName;

    /**
     * Builds a file name from the current time in milliseconds and asks the camera app to write
     * the full image to PHOTO_DIR/name.jpeg. photoName stays in a field so that onActivityResult
     * can rebuild the same path. mkdir creates only the last directory level, so the parent of
     * PHOTO_DIR must already exist.
     */
    public void photo() {
        File dir = new File(PHOTO_DIR);
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        photoName = String.valueOf(System.currentTimeMillis());
        Intent intentCamera = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(PHOTO_DIR + "/" + photoName + ".jpeg")));
        startActivityForResult(intentCamera, TAKE_PICTURE);
    }

    public String getString(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // The photo is added only when the result is RESULT_OK (-1) and the list is under
                // the cap. The new item starts at state 0, and uploads restart from position 0,
                // where updPic skips items already at state 2.
                if (Bimp.tempSelectBitmap.size() < qulaity_maxNum && resultCode == -1) {
                    String filePath = PHOTO_DIR + "/" + photoName + ".jpeg";
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setState(0);
                    takePhoto.setProgressValue(0);
                    takePhoto.setImagePath(filePath);
                    takePhoto.setBitmap(bm);
                    Bimp.tempSelectBitmap.add(takePhoto);
                    picAdapter.update();
                    updPic(0, true);
                }
                break;
            case 2:
                // The gallery screen works on the same static list, so a grid refresh is all that
                // is needed here.
                if (resultCode == RESULT_OK) {
                    picAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    LogHelper.e("onActivityResult3", "onActivityResult3");
                    picAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        // Each return to this screen, for instance from the album, restarts the upload chain from
        // the first image when the list is not empty; finished items are skipped inside updPic.
        int num = Bimp.tempSelectBitmap.size();
        LogHelper.e("onRestart", num + "");
        picAdapter.update();
        if (num > 0) {
            updPic(0, true);
        }
        super.onRestart();
    }

    /**
     * Starts at most one upload. Any running task is cancelled first, and a new UploadFileTask is
     * made for each call. An item already at state 2 is skipped by moving updPos on and recursing:
     * with states 2, 2, 0, a call at 0 moves updPos to 1, then 2, and uploads the third item. A
     * position past the end does nothing, which ends the chain.
     */
    private void updPic(int pos, boolean isReupd) {
        if (Bimp.tempSelectBitmap.size() > 0) {
            if (asyncTask != null) {//多次点击更新时，上一次停止
                asyncTask.cancel(true);// 停止后台保存任务
                asyncTask = null;
            }

            if (pos <= Bimp.tempSelectBitmap.size() - 1) {
                updPos = pos;

                asyncTask = new UploadFileTask(this, ucode, Constants.AppVersion1);

                ImageItem imageItem = Bimp.tempSelectBitmap.get(pos);
                if (imageItem.state == 2) {
                    updPos++;
                    updPic(updPos, true);
                } else {
                    asyncTask.execute(imageItem);
                }
            }
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast redraws the grid to show progress; only state 2 moves updPos
            // forward and starts the next upload. Example: with 2 images, finishing item 0 makes
            // updPos 1, equal to size - 1, so updPic(1, false) runs. Finishing item 1 makes updPos
            // 2, and updPic then does nothing.
            String action = intent.getAction();
            int state = intent.getIntExtra("state", 0);
            if (action.equals("com.altalix.elvt.UPDPIC_BROADCAST_PICPOST")) {
                picAdapter.notifyDataSetChanged();
                if (state == 2) {
                    LogHelper.e("mBroadcastReceiver", action);
                    PicPostActivity.updPos++;
                    if (PicPostActivity.updPos == Bimp.tempSelectBitmap.size() - 1) {
                        updPic(PicPostActivity.updPos, false);
                    } else {
                        updPic(PicPostActivity.updPos, true);
                    }
                    LogHelper.e("Broadcast--updPos", updPos + "");
                }

            }

        }

    };

    /**
     * Called from onCreate and paired with unregisterReceiver in onDestroy, so upload broadcasts
     * reach this screen for its whole life.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.altalix.elvt.UPDPIC_BROADCAST_PICPOST");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    public static Bitmap bimap;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static list here keeps this post's images out of the next post screen; the
        // running upload task is then cancelled.
        clearImglist();
        unregisterReceiver(mBroadcastReceiver);
        if (asyncTask != null) {//多次点击更新时，上一次停止
            asyncTask.cancel(true);// 停止后台保存任务
            asyncTask = null;
        }
    }
}
