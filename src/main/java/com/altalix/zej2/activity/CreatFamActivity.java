/*
 * Runs a repair-request form: the user picks a bound room, a repair type, an appointment time, a
 * description, a contact name and phone, and attaches up to nine photos. Photos live in the static
 * list Bimp.tempSelectBitmap. They are uploaded one at a time by UploadFileTask, and the static
 * cursor updPos moves forward each time a broadcast reports state 2 for the current item. On
 * submit, toCreatFam checks the fields in a fixed order, joins the uploaded file URLs and calls
 * creatFam. creatFam sends the request on a worker thread and passes the server's result code to
 * the UI handler, which closes the screen when the code is 14.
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
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.GvImgAdapter;
import com.altalix.zej2.business.UploadFileTask;
import com.altalix.zej2.dialog.DateTimePickDialog;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.BindcomlistModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.picutil.Bimp;
import com.altalix.zej2.picutil.ImageItem;
import com.altalix.zej2.picutil.PublicWay;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MatchHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.view.MyGridView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Child screens return through onActivityResult, keyed by request code: 1 camera, 2 preview, 3
 * album, 21 room and 22 repair type.
 */
public class CreatFamActivity extends BaseActivity implements View.OnClickListener {
    /** 拍照结果 */
    private static final int TAKE_PICTURE = 1;
    public static Bitmap bimap;
    private TextView tvTitle;
    private ImageView ivBack;
    private LinearLayout llFsecom;
    private LinearLayout llForder;
    private LinearLayout llFtype;
    private EditText tvCom;
    private EditText tvOrder;
    private EditText tvType;
    private EditText etProblem;
    private EditText etName;
    private EditText etPhone;
    private MyGridView gvProblem;
    private Button btnCreat;

    private View parentView;
    /**
     * Index of the photo now being uploaded. It is static, so it outlives this instance and is
     * shared with any other instance. toCreatFam treats uploading as finished only once it reaches
     * the last index.
     */
    public static int updPos = 0;
    private GvImgAdapter picAdapter;//照片适配器
    /**
     * Upper limit on the photo count, checked before a camera result is added to the list.
     */
    private int qulaity_maxNum= PublicWay.NOTES_MAX_NUM9;

    private String orderTime,problem, uname, uphone;//预约时间、问题和联系人、联系方式
    private String aTypes;//故障类型
    private BindcomlistModel bindcomlistModel;//我的房间model
    /**
     * Uploaded photo URLs joined by "_", built by getAllUrl just before submitting.
     */
    private String filepath;//已上传图片地址
    /**
     * The current upload task, kept so updPic can cancel it before starting another.
     */
    UploadFileTask asyncTask;



    //弹出对话框
    private  DateTimePickDialog dateTimePickDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so the photo popup can be anchored to it later.
        parentView = getLayoutInflater().inflate(R.layout.activity_creay_fam, null);
        setContentView(parentView);
        CurrentBaseActivity = this;
        addActivityList(this);
        initView();
        initEvent();
        // Registered here and unregistered in onDestroy, so upload progress broadcasts reach only
        // a live screen.
        registerBoradcastReceiver();

    }

    /**
     * 获取控件
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.repailr_fam);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        llFsecom = (LinearLayout) findViewById(R.id.llFsecom);
        llForder = (LinearLayout) findViewById(R.id.llForder);
        llFtype = (LinearLayout) findViewById(R.id.llFtype);

        tvCom = (EditText) findViewById(R.id.tvCom);
        tvOrder = (EditText) findViewById(R.id.tvOrder);
        tvType = (EditText) findViewById(R.id.tvType);

        etProblem = (EditText) findViewById(R.id.etProblem);
        etName = (EditText) findViewById(R.id.etName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        gvProblem = (MyGridView) findViewById(R.id.gvProblem);
        btnCreat = (Button) findViewById(R.id.btnCreat);

        etNameFilter();
        // Empties the shared photo list before the adapter is bound to it, so photos left over
        // from an earlier screen are not shown.
        clearImglist();
        // The adapter is given the shared list itself, so adding to or editing
        // Bimp.tempSelectBitmap followed by update() or notifyDataSetChanged() redraws the grid.
        picAdapter = new GvImgAdapter(CreatFamActivity.this, Bimp.tempSelectBitmap, 4);
        gvProblem.setAdapter(picAdapter);
        adapterActionEvent();
    }

    /**
     * Limits the contact name to 4 characters. It is appended last in etNameFilter.
     */
    InputFilter lenFilter = new InputFilter.LengthFilter(4);

    /**
     * Keeps the filters etName already has and appends four more in this order: textFilter,
     * emojiFilter1, emojiFilter, then lenFilter. For example, with 1 existing filter the new array
     * has 5 slots, and indices 1 to 4 receive these four.
     */
    private void etNameFilter() {
        InputFilter[] filters = etName.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 4];
        for (int i = 0; i < filters.length; i++) {
            newFilters[i] = filters[i];
        }
        newFilters[newFilters.length - 3] = emojiFilter1;
        newFilters[newFilters.length - 4] = textFilter;
        newFilters[newFilters.length - 2] = emojiFilter;
        newFilters[newFilters.length - 1] = lenFilter;
        etName.setFilters(newFilters);

    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        ivBack.setOnClickListener(this);
        llFsecom.setOnClickListener(this);
        tvCom.setOnClickListener(this);
        llForder.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        llFtype.setOnClickListener(this);
        tvType.setOnClickListener(this);
        btnCreat.setOnClickListener(this);

    }

    private void adapterActionEvent() {
        //GvImgAdapter图片点击事件
        picAdapter.imgClickAction = new MyAction() {
            @Override
            public void OnAction(Object param) {
                super.OnAction(param);
                // The adapter passes the clicked position. A position equal to the list size is
                // the extra "add" cell after the last photo.
                int pos = Integer.parseInt(param.toString());
                //最后一张图  点击跳转拍照
                if (pos == Bimp.tempSelectBitmap.size()) {
                    // At nine photos the add cell only shows a toast instead of the camera and
                    // album popup.
                    if(Bimp.tempSelectBitmap.size() >=PublicWay.NOTES_MAX_NUM9){
                        MyHelper.ShowToast(CurrentBaseActivity,getString(R.string.only_choose9));
                    }else{
                        // The keyboard is closed before the popup opens from the bottom of
                        // parentView.
                        closekeyboard();
                        initPopupview();
                        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    }
                } else {
                    // Any existing photo opens the preview screen at its index. The result comes
                    // back as request 2.
                    intent.setClass(CurrentBaseActivity, GalleryActivity.class);
                    intent.putExtra("pos", pos);
                    startActivityForResult(intent,2);
                }
            }
        };
        //点击重置上传
        picAdapter.reupdAction = new MyAction() {
            @Override
            public void OnAction(Object param) {
                super.OnAction(param);
                int pos = Integer.parseInt(param.toString());
                // Ignores positions past the end of the list. It resets the item's progress and
                // state to 0, so updPic uploads it again instead of skipping it as finished.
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



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回上级页面
            case R.id.ivBack:
                finish();
                break;
            //预约时间
            case R.id.llForder:
            case R.id.tvOrder:
                // The dialog starts at the current time and writes the chosen value straight into
                // tvOrder.
                String curTime = DateTimeHelper.getCurrentDateTime111();
                dateTimePickDialog = new DateTimePickDialog(this,curTime);
                dateTimePickDialog.dateTimePicKet(tvOrder);
                break;
            //故障类型
            case R.id.llFtype:
            case R.id.tvType:
                // A room must be chosen first, because its cmid is passed to the type picker. The
                // chosen type comes back as request 22.
                if(bindcomlistModel!=null) {
                    intent.setClass(this, SelectRepairTypeActivity.class);
                    intent.putExtra("Fpage", "CreatFamActivity");
                    intent.putExtra("cmid",bindcomlistModel.cmid);
                    this.startActivityForResult(intent, 22);
                }else{
                    MyHelper.ShowToast(this,getString(R.string.room_null_first));
                }
                break;
            //房间地址
            case R.id.llFsecom:
            case R.id.tvCom:
                intent.setClass(this,SelectMyBindComActivity.class);
                this.startActivityForResult(intent,21);
                break;
            //提交报修
            case R.id.btnCreat:
                // isFastClick returning true means the click is allowed. Otherwise a "clicking too
                // fast" toast is shown.
                if (MyHelper.isFastClick()) {
                    toCreatFam();
                } else {
                    MyHelper.ShowToast(this, "点击过快，请稍后重试");
                }
                break;
        }
    }

    /**
     * Replaces the year, month and day characters with "-". When the result is exactly 16
     * characters long, ":00" is appended so it carries seconds. Strings of any other length are
     * returned unchanged.
     */
    private String tranceMyOrderTime(String orderTime){
        orderTime = orderTime.replace("年","-");
        orderTime = orderTime.replace("月","-");
        String myOtime =orderTime.replace("日","-");
        if(myOtime.length()==16)
            myOtime+=":00";
        return myOtime;

    }

    private  String address;
    /**
     * 提交报修
     */
    private void toCreatFam() {
        // Reads all inputs first. The checks below stop at the first failure, and each failure
        // shows its own toast.
        orderTime = MyHelper.getEdString(tvOrder);
        problem = MyHelper.getEdString(etProblem);
        uname = MyHelper.getEdString(etName);
        uphone = MyHelper.getEdString(etPhone);

        if (bindcomlistModel==null) {
            MyHelper.ShowToast(this, getString(R.string.repair_sehouse_hint));
        }else if(MyHelper.isEmptyStr(orderTime)){
            MyHelper.ShowToast(this, getString(R.string.repair_ordertime_hint));
        }else{
            String myOtime = tranceMyOrderTime(orderTime);
            String curTime = DateTimeHelper.getMyCurrentDate();//将要对比的日期(今天)

            // Only a 4-element result goes on to the remaining checks. Any other length ends
            // submission with no message.
            int[] orDerTimeDif = DateTimeHelper.getTimeDif(curTime, myOtime);

        if(orDerTimeDif.length==4) {
            if (orDerTimeDif[3] == 1) {//预约时间小于当前时间
                MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.error_after30_ordertime));
            } else if (orDerTimeDif[0] == 0 && orDerTimeDif[1] == 0 && orDerTimeDif[2] < 30) {//预约时间和当前时间差小于半小时
                MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.error_after30_ordertime));
            }else if (MyHelper.isEmptyStr(aTypes)) {
                MyHelper.ShowToast(this, getString(R.string.repair_type_hint));
            } else if (MyHelper.isEmptyStr(problem)) {
                MyHelper.ShowToast(this, getString(R.string.repair_desproblem_hint));
            } else if (MyHelper.isEmptyStr(uname)) {
                MyHelper.ShowToast(this, getString(R.string.contaces_hint));
            } else if (MyHelper.isEmptyStr(uphone)) {
                MyHelper.ShowToast(this, getString(R.string.contact_number_hint));
            } else if (!MatchHelper.isMobileNO(uphone)) {
                MyHelper.ShowToast(this, getString(R.string.phone_error));
            } else if (updPos < Bimp.tempSelectBitmap.size() - 1) {
                MyHelper.ShowToast(this, getString(R.string.postupdpic_nofull));
            } else if (NetworkStatusHelper.IsNetworkAvailable(CreatFamActivity.this)) {
                filepath = getAllUrl();
                // Only Image_State 0 submits and 1 shows a "not uploaded yet" toast. Any other
                // value does nothing.
                if (Constants.Image_State == 0)
                    creatFam();
                else if (Constants.Image_State == 1) {
                    MyHelper.ShowToast(this, "图片还未上传成功");
                }

            } else {
                MyHelper.ShowToast(this, getString(R.string.check_network));
            }
        }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码不等于取消时候
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case TAKE_PICTURE:
                if (Bimp.tempSelectBitmap.size() < qulaity_maxNum ) {// 最多选择9张图片
                    if (resultCode == RESULT_OK) {
                        // Rebuilds the same path that photo() passed to the camera, so this relies
                        // on photoName still holding the value set there.
                        String filePath=PHOTO_DIR+"/"+photoName+".jpeg";
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, BitmapFactory reads only the image size and
                        // returns no pixel data, so the item is mainly identified by its path.
                        opts.inJustDecodeBounds = true;
                        Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
                        ImageItem takePhoto=new ImageItem();
                        takePhoto.setState(0);
                        takePhoto.setProgressValue(0);
                        takePhoto.setImagePath(filePath);
                        takePhoto.setBitmap(bm);
                        Bimp.tempSelectBitmap.add(takePhoto);
                        picAdapter.update();
                        // Restarts uploading from index 0. updPic skips items already in state 2,
                        // so only new or failed photos are sent.
                        updPic(0, true);
                    }
                }
                break;
            case 22:
                if(resultCode==RESULT_OK){
                    aTypes=data.getStringExtra("repairType");
                    tvType.setText(aTypes);
                }
                break;
            case 21:
                if(resultCode==RESULT_OK){
                    // The returned room supplies cmid and chid for the request. It also supplies
                    // the address text, which is built by joining the community name, building,
                    // unit and house number with unit labels.
                    bindcomlistModel =(BindcomlistModel) data.getSerializableExtra("BindcomlistModel");
                    if (bindcomlistModel != null) {
                        address=bindcomlistModel.cname+bindcomlistModel.apart_building+getString(R.string.dw_build)+ bindcomlistModel.apart_unit+getString(R.string.dw_unit)+bindcomlistModel.apart_housenum;
                        tvCom.setText(address);

                    }
                }
                break;
            case 2://预览照片返回
            case 3://图片相册
                if(resultCode==RESULT_OK){
                    // The preview and album screens work on the shared list, so here the grid only
                    // needs to be redrawn.
                    picAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    //故障报修
    private void creatFam() {
        // The dialog is closed in the handler. Results are sent as messages because the network
        // call runs off the UI thread.
        loadingDialog.show();
        new Thread() {
            public void run() {
                // Sends the form values captured in toCreatFam. The 1 is a fixed argument.
                String result = getServerData.creatRepair(ucode, 1, address, filepath, problem, aTypes,bindcomlistModel.cmid,bindcomlistModel.chid, orderTime, uname, uphone);
                LogHelper.i("creatFamRepair", result);
                if (!MyHelper.isEmptyStr(result)) {
                    // getRawType yields SimpleModel.class, so Gson parses the reply as a plain
                    // SimpleModel.
                    Type type=new TypeToken<SimpleModel>(){}.getRawType();
                    SimpleModel simpleModel =gson.fromJson(result,type);
                    // Only codes 14, 15 and 9 are forwarded to the handler. An empty reply is sent
                    // as 0.
                    int resultCode= simpleModel.data.result_code;
                    if (resultCode == 14) {
                        handler.sendEmptyMessage(14);
                    }else if (resultCode == 15) {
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

    /**
     * Joins each item's file URL with "_" and then removes the trailing separator. For example,
     * URLs a and b give "a_b", and an empty list gives "".
     */
    private String getAllUrl() {
        String result = "";
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            String itemTemp = Bimp.tempSelectBitmap.get(i).getFileurl() + "_";
            result += itemTemp;
        }
        if (!MyHelper.isEmptyStr(result)) {
            result = result.substring(0, result.length() - 1);
        }
        LogHelper.i("getAllUrl", result);
        return result;
    }

    @Override
    protected void onRestart() {
        // On returning to this screen, the grid is redrawn and uploading resumes from index 0 when
        // photos exist. This covers photos added by other screens while this one was stopped.
        int num=Bimp.tempSelectBitmap.size();
        LogHelper.e("onRestart",""+num);
        picAdapter.update();
        if(num>0){
            updPic(0,true);//上传图片
        }
        super.onRestart();
    }

    /**
     * 上传图片
     */
    private void updPic(int pos, boolean isReupd) {
        // Does nothing when the list is empty or pos is past the end. Any running task is
        // cancelled first, so at most one upload is in flight.
        if (Bimp.tempSelectBitmap.size() > 0) {
            if (asyncTask != null) {
                asyncTask.cancel(true);
                asyncTask = null;
            }

            if (pos <= Bimp.tempSelectBitmap.size() - 1) {
                updPos = pos;
                asyncTask = new UploadFileTask(CurrentBaseActivity, ucode, Constants.AppVersion1);
                ImageItem imageItem = Bimp.tempSelectBitmap.get(pos);
                // State 2 marks an uploaded item. The cursor moves past it recursively. For states
                // [2, 2, 0], calling updPic(0) advances to 1, then to 2, and uploads item 2. If
                // every item is in state 2, the recursion ends once pos passes the last index.
                if (imageItem.state == 2) {
                    updPos++;
                    updPic(updPos, true);
                } else {
                    // 执行AsyncTask
                    asyncTask.execute(imageItem);
                }
            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static photo list so the next screen starts empty. The receiver is
        // unregistered to match the registration in onCreate.
        clearImglist();
        unregisterReceiver(mBroadcastReceiver);
    }
    private PopupWindow pop = null;
    private LinearLayout llPopup;
    private void initPopupview() {
        // Sets the shared upload broadcast tag to this screen each time the popup is built.
        Constants.UPDPIC_BROADCAST_TAG="CreatFamActivity";
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        llPopup = (LinearLayout) view.findViewById(R.id.llPopup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it. A new PopupWindow is created on every open.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        TextView tvCamera = (TextView) view.findViewById(R.id.tvCamera);
        TextView tvAlbum = (TextView) view.findViewById(R.id.tvAlbum);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);

        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Without camera permission only a toast is shown. An exception from the check
                    // shows the same toast.
                    if (ContextCompat.checkSelfPermission(CreatFamActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        MyHelper.ShowToastLongShow(CurrentBaseActivity,getString(R.string.permission_camera));
                    }else{
                        photo();
                        pop.dismiss();
                        llPopup.clearAnimation();
                    }
                }catch (Exception e){
                    MyHelper.ShowToastLongShow(CurrentBaseActivity,getString(R.string.permission_camera));
                }

            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album screen returns as request 3, which only triggers a grid refresh.
                intent.setClass(CreatFamActivity.this, PicAlbumActivity.class);
                startActivityForResult(intent, 3);//相册
                pop.dismiss();
                llPopup.clearAnimation();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    //广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing state extra defaults to 0, which only refreshes the grid.
            int state = intent.getIntExtra("state", 0);
            if (action.equals("com.altalix.elvt.UPDPIC_BROADCAST_CREATFAMREPAIR")) {
                picAdapter.notifyDataSetChanged();
                // State 2 means the current upload finished, so the cursor moves forward and the
                // next photo is uploaded. Whether the next item is the last one changes only the
                // flag passed to updPic.
                if(state==2){
                    updPos++;
                    if(updPos==Bimp.tempSelectBitmap.size()-1)
                    {
                        updPic(updPos, false);
                    }else {
                        updPic(updPos, true);
                    }
                }
            }

        }
    };
    /**
     * Listens only for the upload progress action that the receiver above handles.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.altalix.elvt.UPDPIC_BROADCAST_CREATFAMREPAIR");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    private String PHOTO_DIR=Constants.PHOTO_DIR;
    String photoName;
    //开启相机
    public void photo() {
        // mkdir creates only the last directory level, so the parent path must already exist.
        File file = new File(PHOTO_DIR); // 创建目录
        if (!file.isDirectory())
            file.mkdir();
        // The current time in milliseconds gives a new file name for each capture. The name is
        // kept in a field so onActivityResult can find the file.
        photoName = String.valueOf(System.currentTimeMillis());
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PHOTO_DIR + "/" + photoName + ".jpeg")));// 文件路径
        startActivityForResult(intentCamera, TAKE_PICTURE);// 启动相机



    }

    /**
     * Built during activity construction on the main thread, so its messages run on the UI thread
     * where dialogs and toasts can be used.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://联网失败
                case 15://操作失败
                    // Codes 0 (no reply) and 15 both close the loading dialog and show a generic
                    // failure toast.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(CreatFamActivity.this,getString(R.string.operate_fail));
                    break;
                case 9://用户已被他处登录，您已被迫下线
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(CreatFamActivity.this,getString(R.string.token_relogin));
                    // Code 9 signs the user out after telling them their session was taken over.
                    loginOut();
                    break;

                case 14:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Code 14 is success. RESULT_OK tells the calling screen that a request was
                    // created, and then this screen closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
