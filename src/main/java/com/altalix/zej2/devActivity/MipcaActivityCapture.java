/*
 * Runs a camera QR scanner and binds a box or a lock with the result, in a mode set by the integer
 * "myPageTag" extra read in onCreate. onResume builds a new CameraManager, and initCamera opens it
 * and creates the CaptureActivityHandler that drives decoding. Decoded text reaches handleDecode,
 * which either checks it locally or starts a server call on a background thread. That thread posts
 * a message code to the main-thread handler, which stops the loading animation and then opens the
 * next screen or shows a toast or a dialog.
 */
package com.altalix.zej2.devActivity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.myzxing.camera.CameraManager;
import com.altalix.zej2.myzxing.control.AmbientLightManager;
import com.altalix.zej2.myzxing.control.BeepManager;
import com.altalix.zej2.myzxing.decode.CaptureActivityHandler;
import com.altalix.zej2.myzxing.decode.FinishListener;
import com.altalix.zej2.myzxing.decode.InactivityTimer;
import com.altalix.zej2.myzxing.view.ViewfinderView;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.UIHelper;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

/**
 * This activity opens the camera, scans a QR code and then binds the scanned
 * box or lock according to the page type it was started with.
 */
public final class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Decode loop for the open camera. It is null from onResume until initCamera succeeds and
     * again after onPause, so getHandler returns null in those periods.
     */
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists. onResume uses it to choose between opening the camera
     * at once and waiting for surfaceCreated. onPause uses it to decide whether to remove the
     * surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    private CameraManager cameraManager;
    /**
     * A result held back while captureHandler is still null. The next initCamera sends it to
     * captureHandler through decodeOrStoreSavedBitmap.
     */
    private Result savedResultToShow;
    /**
     * Reset to null on each onResume and passed, together with characterSet and decodeHints, into
     * the CaptureActivityHandler constructor. No code here assigns decodeHints, so it is passed as
     * null.
     */
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    private TextView tvHint,tvTitle,tvLight;//提示语
    private Animation animation;//动画
    /**
     * Mirrors the flash state so the llLight click knows whether to call openF or stopF. It is
     * reset in onResume together with the icon and text.
     */
    private boolean isTorchOn = false;
    private LinearLayout llLight;
    private ImageView ivBack,ivLoading,ivLight;
    /**
     * bindType holds the "myPageTag" extra. handleDecode treats 2 as box, 1 as lock and -1 as
     * local lock, and any other value skips all three branches.
     */
    private int bindType,bindLockType;//操作类型
    /**
     * Returns the overlay view. It is null until the first onResume looks it up.
     */
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        // Reads the extras without a null check, so the activity must be started with an intent
        // that carries "myPageTag". The box EID is also read here, and toCheckLock later sends it
        // to the server.
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_capture);
        CurrentBaseActivity=this;
        addActivityList(this);
        CurrentBaseActivity=this;
        addActivityList(this);
        bindType=getIntent().getExtras().getInt("myPageTag");//从箱子过来为2 ，锁为1
        boxEid=getIntent().getExtras().getString(Constants.BOXEID);
        // Copies the mode into the shared Constants so that other screens can read which bind flow
        // started the scan.
        Constants.SELECTBINDTYPE=bindType;
        initMyData();

        // The camera itself is not opened here. onResume and surfaceCreated do that once the
        // surface and the CameraManager both exist.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);
    }
    /**
     * Last decoded text. The handler and the dialog buttons pass it to the next activity under the
     * "result" extra or the Constants.QRCODE extra.
     */
    String resultVaul;//二维码内容
    // 显示加载动画
    public void LoadShow() {
        ivLoading.setVisibility(View.VISIBLE);
        // Loads a new Animation object on every call. loadCancel cancels the most recent one, so
        // each handler message has a matching LoadShow, made in handleDecode before the thread
        // started.
        animation = AnimationUtils.loadAnimation(this, R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
        animation.setInterpolator(lin);
        ivLoading.startAnimation(animation);//开始动画
    }

    // 取消加载动画
    public void loadCancel() {
        // This relies on LoadShow having run first, because animation is null until then. Every
        // handler case that calls this comes from a thread started only after LoadShow.
        animation.cancel();
        ivLoading.clearAnimation();//把动画取消
        ivLoading.setVisibility(View.GONE);//隐藏
    }
    //初始化界面
    private void initMyData(){
        // Looks up the views once and wires their clicks. It must run after setContentView, and
        // onCreate calls it after bindType is set, so the hint text matches the mode.
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.qr));

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivLoading = (ImageView) findViewById(R.id.ivLoading);
        ivLight = (ImageView) findViewById(R.id.ivLight);
        tvHint=(TextView)findViewById(R.id.tvHint);
        tvLight=(TextView)findViewById(R.id.tvLight);
        llLight=(LinearLayout)findViewById(R.id.llLight);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //开启关闭闪光
        llLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTorchOn decides the action: off turns the light on and on turns it off.
                // onResume clears it, because a new camera starts with the light off.
                if(!isTorchOn){
                    // cameraManager is created in onResume, which Android runs before the user can
                    // tap this view, so the field is set by then.
                    cameraManager.openF();//开灯
                    ivLight.setImageResource(R.drawable.light_on);
                    tvLight.setText(R.string.off_light);
                }
                else{
                    cameraManager.stopF();//关灯
                    ivLight.setImageResource(R.drawable.light_off);
                    tvLight.setText(R.string.on_light);
                }
                isTorchOn=!isTorchOn;
            }
        });
        //判断是箱子还是锁，设置提示
        if(bindType==2){
            tvHint.setText(R.string.scan_box_text);
        }else{
            tvHint.setText(R.string.scan_lock_text);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // CameraManager is created here, not in onCreate().
        cameraManager = new CameraManager(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        // The old handler was cleared in onPause, and initCamera builds a new one only while this
        // field is null.
        captureHandler = null;
        resetStatusView();
        if (isTorchOn) {
            isTorchOn = false;
            ivLight.setImageResource(R.drawable.light_off);
            tvLight.setText(R.string.on_light);
        }
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        // The check for an open camera in initCamera keeps this path and a later surfaceCreated
        // from opening the driver twice.
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 推送缓冲
        }
        beepManager.updatePrefs();
        // Takes the new CameraManager made above, because onPause stopped the previous one.
        ambientLightManager.start(cameraManager);

        inactivityTimer.onResume();

        decodeFormats = null;
        characterSet = null;

    }

    @Override
    protected void onPause() {
        // quitSynchronously runs before closeDriver below, so decoding stops before the camera is
        // released.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        captureHandler = null;
        // Clearing the holder also disables the restart posted by handleDecode: that delayed
        // runnable checks surfaceHolder and does nothing after a pause.
        this.surfaceHolder = null;
        inactivityTimer.onPause();
        ambientLightManager.stop();
        cameraManager.closeDriver();
        // With a live surface the callback stays registered, so a later surfaceDestroyed can still
        // clear hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        // Runs before super.onDestroy, while viewfinderView is still set. It is found in onResume,
        // so this assumes onResume ran at least once.
        viewfinderView.recycleLineDrawable();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the hardware camera key. Every other key goes to the default
            // handling.
            case KeyEvent.KEYCODE_CAMERA:
                // Handle these events so they don't launch the Camera app
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no decode handler yet, the result is held in savedResultToShow. Otherwise a newly
     * passed result replaces the saved one, any pending result is sent to captureHandler as
     * message 200, and the field is cleared. initCamera calls this with null to flush a result
     * saved earlier.
     */
    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        // Bitmap isn't used
        if (captureHandler == null) {
            savedResultToShow = result;
        } else {
            if (result != null) {
                savedResultToShow = result;
            }
            if (savedResultToShow != null) {
                Message message = Message.obtain(captureHandler, 200, savedResultToShow);
                captureHandler.sendMessage(message);
            }
            savedResultToShow = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first callback after a destroy opens the camera. Repeated calls while
        // hasSurface is true do nothing.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);//holder 是camera的surfaceholder
        }
    }

    /**
     * Package-visible holder set in onResume and cleared in onPause. The delayed restart in
     * handleDecode reads it to learn whether the activity is still in front.
     */
    SurfaceHolder surfaceHolder;

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume will see false and wait for surfaceCreated again instead of opening
        // the camera at once.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * A valid barcode has been found, so give an indication of success and
     * handle its contents according to the bind type.
     *
     * @param rawResult
     *            The contents of the barcode.
     * @param scaleFactor
     *            amount by which thumbnail was scaled
     * @param barcode
     *            A greyscale bitmap of the camera data which was decoded.
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {

        // The beep and the timer reset come before any checks, so every decode gives feedback,
        // even text that is later rejected.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        resultVaul = rawResult.getText();//二维码的内容
        // For empty text the value is only replaced. None of the branches below run, so nothing is
        // bound and only the delayed restart follows.
        if (resultVaul == null || "".equals(resultVaul)) {
            resultVaul = "无法识别";
        }else{
            if(bindType==2){//对箱子操作
                if(NetworkStatusHelper.IsNetworkAvailable(this)){
                    LoadShow();
                    toBindBox(resultVaul);
                }else{
                    MyHelper.ShowToast(this, getString(R.string.check_network));
                }

            }else if(bindType==1){//对锁进行操作
                if(NetworkStatusHelper.IsNetworkAvailable(this)){
                    LoadShow();
                    toCheckLock(resultVaul);
                }else{
                    MyHelper.ShowToast(this, getString(R.string.check_network));
                }

            }else if(bindType==-1){//本地锁操作
                // Local lock mode checks the text's shape here without a server call: exactly 28
                // characters, a "01" prefix and a "161202" suffix. Any other shape gets the
                // invalid-QR toast.
                if(resultVaul.length()==28&&resultVaul.startsWith("01")&&resultVaul.endsWith("161202")){
                    // VPID holds the characters at indices 2 to 5, the four characters right after
                    // the "01" prefix.
                    String VPID=resultVaul.substring(2,6);
                    if(VPID.equals("1101")){
                        MyHelper.ShowToast(this, getString(R.string.lock_not_box));
                    }else if(VPID.equals("1111")||VPID.equals("0B11")||VPID.equals("0B12")){
                        // The code drops the 2-character prefix and the 6-character suffix. For a
                        // 28-character input that leaves characters 2 to 21, a 20-character
                        // lockQr, which is stored globally along with the key HexHelper derives
                        // from it.
                        String lockQr=resultVaul.substring(2,resultVaul.length()-6);
                        Constants.ALONELOCKQR=lockQr;
                        Constants.AESLOCKKEY=HexHelper.getALonelockKey(lockQr);
                        LogHelper.i("Constants.ALONELOCKQR",Constants.ALONELOCKQR);
                        // The network decides the next screen. Online, it sets DOALONELOCK_BIND
                        // and opens the scan-to-bind activity. Offline, it goes straight to the
                        // result screen with myPageTag -1.
                        if(NetworkStatusHelper.IsNetworkAvailable(this)){
                            Constants.DOALONELOCK_BIND=true;
                            MyHelper.showActivity(AloneLockBindScanActivity.class,true);
                            finish();
                        }else{
                            intent.setClass(this,AloneLockResultActivity.class);
                            intent.putExtra("myPageTag",-1);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        }
                    }else{
                        MyHelper.ShowToast(this, getString(R.string.invaild_qr));
                    }
                }else{
                    MyHelper.ShowToast(this, getString(R.string.invaild_qr));
                }
            }
        }
            // 3秒后重新开始预览和解码
            if (captureHandler != null) {
                captureHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceHolder != null) {
                            initCamera(surfaceHolder);
                            captureHandler.restartPreviewAndDecode();
                        }
                    }
                }, 3000);
            }
    }

    //檢測二維碼是否可以使用
    private void toBindBox(final String qrCode){
        // The server call runs off the main thread, and the result reaches the UI only through the
        // main-thread handler. Result codes 18 and 15 both map to message 124. A code outside this
        // list posts no message.
        new Thread(){
            public void run(){
                String boxResult=getServerData.bindBox(ucode,qrCode);
                LogHelper.i("bindBox", boxResult);
                // An empty server reply posts message 0, which the handler shows as a failure
                // toast.
                if (!MyHelper.isEmptyStr(boxResult)){
                    // getRawType gives the plain SimpleModel class, which Gson uses for the parse.
                    // A reply that does not parse, or that has no data object, throws on this
                    // background thread.
                    Type type = new TypeToken<SimpleModel>() {}.getRawType();
                    SimpleModel simpleModel=gson.fromJson(boxResult, type);
                    int resultCode=simpleModel.data.result_code;
                    if(resultCode==14){
                        handler.sendEmptyMessage(120);//箱子二维码没有被绑定
                    }else if(resultCode==17){
                        handler.sendEmptyMessage(121);//箱子二维码等待输入管理密码验证操作
                    }else if(resultCode==4){
                        handler.sendEmptyMessage(122);//箱子二维码非法
                    }else if(resultCode==2){
                        handler.sendEmptyMessage(123);//箱子已经被别人绑定
                    }else if(resultCode==18){
                        handler.sendEmptyMessage(124);//箱子在未锁定的状态
                    }else if(resultCode==203){
                        handler.sendEmptyMessage(125);//箱子当前用户未绑定
                    }else if(resultCode==15){
                        handler.sendEmptyMessage(124);//箱子在未锁定的状态
                    }else if(resultCode==9){
                        handler.sendEmptyMessage(9);//请重新登陆
                    }
                }else{
                    handler.sendEmptyMessage(0);//失败
                }
            }
        }.start();
    }

    //检测锁
    private String boxEid;
    /**
     * Works like toBindBox, but sends boxEid from the start intent along with the code. The codes
     * map to messages 126 to 134. Code 15 posts message 15, which the handler treats the same as
     * failure 0, and code 9 posts 9 to force a new login.
     */
    private void toCheckLock(final String qrCode){
        new Thread(){
            public void run(){
                String lockResult=getServerData.bindLock(37,ucode,boxEid,qrCode,null,0,null);
                LogHelper.i("bindLock", lockResult);
                if (!MyHelper.isEmptyStr(lockResult)){
                    Type type = new TypeToken<SimpleModel>() {}.getRawType();
                    SimpleModel simpleModel=gson.fromJson(lockResult, type);
                    int resultCode=simpleModel.data.result_code;
                    if(resultCode==14){
                        handler.sendEmptyMessage(126);//锁二维码没有被绑定
                    }else if(resultCode==17){
                        handler.sendEmptyMessage(127);//锁二维码等待输入管理密码验证操作
                    }else if(resultCode==4){
                        handler.sendEmptyMessage(128);//锁二维码非法
                    }else if(resultCode==18){
                        handler.sendEmptyMessage(129);//箱子在未锁定的状态
                    }else if(resultCode==200){
                        handler.sendEmptyMessage(130);//成功
                    }else if(resultCode==205){
                        handler.sendEmptyMessage(131);//忘记密码
                    }else if(resultCode==204){
                        handler.sendEmptyMessage(132);//非自己的锁
                    }else if(resultCode==206){
                        handler.sendEmptyMessage(133);//自己的锁仍被绑定
                    }else if(resultCode==207){
                        handler.sendEmptyMessage(134);//锁未被绑定
                    }else if(resultCode==15){
                        handler.sendEmptyMessage(15);//箱子在未锁定的状态
                    }else if(resultCode==9){
                        handler.sendEmptyMessage(9);//请重新登陆
                    }
                }else{
                    handler.sendEmptyMessage(0);//失败
                }
            }
        }.start();
    }
    Btn2BackDialog bindLockDialog;//提示框
    /**
     * Shows a two-button dialog for a lock that is already bound. With isYourselfLock true, either
     * button opens the lock wait screen, with locktype 0 from the left button or 2 from the right,
     * and closes this activity. With false, the buttons open the admin check screen with locktype
     * 2 or 1 and keep this activity open.
     */
    private void showClearBindedlockDialog(String contentText,String left,String right,final boolean isYourselfLock){
        bindLockDialog=new Btn2BackDialog(this);
        bindLockDialog.setDialogContent(contentText,left,right);
        bindLockDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindLockDialog.dismiss();
                if(isYourselfLock){
                    intent.setClass(MipcaActivityCapture.this, Bind2LockWaitActivity.class);
                    intent.putExtra("result",resultVaul);
                    intent.putExtra("locktype", 0);
                    intent.putExtra("myPageTag","myBindLockDirect");
                    startActivity(intent);
                    finish();
                }else{
                    intent.setClass(MipcaActivityCapture.this, BLCheckAdminActivity.class);
                    intent.putExtra(Constants.QRCODE, resultVaul);
                    intent.putExtra("locktype", 2);
                    startActivity(intent);
                }
            }
        });
        bindLockDialog.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindLockDialog.dismiss();
                if(isYourselfLock){
                    intent.setClass(MipcaActivityCapture.this, Bind2LockWaitActivity.class);
                    intent.putExtra("result",resultVaul);
                    intent.putExtra("locktype", 2);
                    intent.putExtra("myPageTag","myBindLockDirect");
                    startActivity(intent);
                    finish();
                }else{
                    intent.setClass(MipcaActivityCapture.this, BLCheckAdminActivity.class);
                    intent.putExtra(Constants.QRCODE, resultVaul);
                    intent.putExtra("locktype", 1);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Initialize the camera.
     *
     * @param surfaceHolder
     *            The surface object which the camera will draw preview frames
     *            into.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // The null check covers the delayed restart in handleDecode, and the isOpen check keeps
        // the driver from being opened twice.
        if (surfaceHolder == null) {
            return;
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            //初始化我的摄像头 Initialize the camera
            cameraManager.openDriver(surfaceHolder);
            // Creating the captureHandler starts the preview, which can also
            // throw a RuntimeException.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            // Any result saved while captureHandler was null is sent now that the handler exists.
            decodeOrStoreSavedBitmap(null, null);
        } catch (IOException ioe) {
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            displayFrameworkBugMessageAndExit();
        }
        // The overlay is laid out in pixels taken from the framing rectangle. The hint sits 30 dp
        // above the rectangle's top, and the light button sits 50 dp below its bottom.
        if(cameraManager.getFramingRect()!=null){
            rectTop=cameraManager.getFramingRect().top;
            rectBottom=cameraManager.getFramingRect().bottom;
            FrameLayout.LayoutParams lptv = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lptv.setMargins(0, rectTop - UIHelper.dip2px(this, 30), 0,UIHelper.dip2px(this, 15));

            lptv.gravity=Gravity.CENTER_HORIZONTAL;
            tvHint.setLayoutParams(lptv);
            FrameLayout.LayoutParams lpiv = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Half of the rectangle height minus 40 dp. For example, if the top is 300, the bottom
            // is 800 and UIHelper.dip2px(this,40) gives 120, then rectHalf is (500-120)/2 = 190
            // and the loading icon's top margin is 490.
            int rectHalf=(rectBottom-rectTop-UIHelper.dip2px(this,40))/2;
            lpiv.setMargins(0, rectTop+rectHalf, 0, 0);
            lpiv.gravity=Gravity.CENTER_HORIZONTAL;
            ivLoading.setLayoutParams(lpiv);

            FrameLayout.LayoutParams lpivLight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lpivLight.setMargins(0, rectBottom+UIHelper.dip2px(this,50), 0, 0);
            lpivLight.gravity=Gravity.CENTER_HORIZONTAL;
            llLight.setLayoutParams(lpivLight);
        }
    }

    private  int rectTop, rectBottom;
    /**
     * Both the OK button and cancelling the dialog go through FinishListener, so every way of
     * leaving the dialog uses the same finish path.
     */
    private void displayFrameworkBugMessageAndExit() {
        // camera error
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("警告");
        builder.setMessage("抱歉，相机出现问题，您可能需要到系统设置中打开允许调用摄像头权限或者重启设备");
        builder.setPositiveButton("确定", new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * Posts message 100 to the decode handler after delayMS, but only while a handler exists. The
     * viewfinder is made visible in either case.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(100, delayMS);
        }
        resetStatusView();
    }

    private void resetStatusView() {

            viewfinderView.setVisibility(View.VISIBLE);
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }
    /**
     * Created as a field, so it is tied to the main thread's looper. Messages from the server
     * threads are therefore handled on the UI thread. Each case stops the loading animation before
     * it navigates or shows a toast.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 120://箱子二维码没有被绑定
                    loadCancel();
                    // Message 120 and message 125 below both open the box result screen with
                    // BINDRESULT_OK and finish this activity.
                    intent.setClass(MipcaActivityCapture.this, Bind2BoxResultActivity.class);
                    intent.putExtra("myPageTag", Constants.BINDRESULT_OK);
                    startActivity(intent);
                    finish();
                    break;

                case 126://锁二维码没有被绑定，跳到等待绑定

                    loadCancel();
                    // Unlike the other cases, the intent is built from
                    // BaseActivity.CurrentBaseActivity, which onCreate sets to this activity.
                    intent.setClass(BaseActivity.CurrentBaseActivity, Bind2LockWaitActivity.class);
                    intent.putExtra("result",resultVaul);
                    intent.putExtra("myPageTag","myBindLockDirect");
                    startActivity(intent);
                    finish();
                    break;
                case 128://锁二维码非法
                    loadCancel();
                    MyHelper.ShowToast(MipcaActivityCapture.this, getString(R.string.qr_invail_lock));
                    break;

                case 127://锁二维码等待输入管理密码验证操作
                    loadCancel();
                    intent.setClass(MipcaActivityCapture.this, Bind2LockWaitActivity.class);
                    intent.putExtra("result",resultVaul);
                    intent.putExtra("myPageTag","myBindLockDirect");
                    startActivity(intent);
                    finish();
                    break;

                // Comes from server code 17 in toBindBox. It opens the box wait screen with the
                // scanned text and closes the scanner.
                case 121:

                    loadCancel();
                    intent.setClass(MipcaActivityCapture.this, Bind2BoxWatitActivity.class);
                    intent.putExtra("result",resultVaul);
                    startActivity(intent);
                    finish();
                    break;

                case 122:
                    loadCancel();
                    MyHelper.ShowToast(MipcaActivityCapture.this, getString(R.string.qr_invail_box));
                    break;
                case 123:
                    loadCancel();
                    MyHelper.ShowToast(MipcaActivityCapture.this, getString(R.string.boxbind_repeat_byother));
                    break;

                case 124:
                    loadCancel();
                    MyHelper.ShowToast(MipcaActivityCapture.this, getString(R.string.box_not_lock));
                    break;
                case 125:

                    loadCancel();
                    intent.setClass(MipcaActivityCapture.this, Bind2BoxResultActivity.class);
                    intent.putExtra("myPageTag", Constants.BINDRESULT_OK);
                    startActivity(intent);
                    finish();
                    break;
                // Message 15 falls through to case 0, so lock code 15 and an empty reply both show
                // the same failure toast.
                case 15://失败
                case 0:
                    loadCancel();
                    MyHelper.ShowToast(MipcaActivityCapture.this, getString(R.string.operate_fail));
                    break;
                case 130://绑定锁成功
                    loadCancel();
                    intent.setClass(MipcaActivityCapture.this, Bind2LockResultActivity.class);
                    intent.putExtra("myPageTag",Constants.BINDRESULT_OK);
                    startActivity(intent);
                    finish();
                    break;
                case 129:
                    loadCancel();
                    MyHelper.ShowToast(MipcaActivityCapture.this, getString(R.string.lock_not_box));
                    break;
                //绑定锁已存在时，提示管理密码且与本人相同，出现提示框
                case 131:
                    loadCancel();
                    showClearBindedlockDialog(getString(R.string.yourlock_dialog_content),getString(R.string.yourlock_dialog_left),getString(R.string.yourlock_dialog_right),true);
                    break;
                case 132:
                    loadCancel();
                    showClearBindedlockDialog(getString(R.string.notyourlock_dialog_content),getString(R.string.unbind_lock_left),getString(R.string.unbind_lock_right),false);
                    break;
                case 133:
                    loadCancel();
                    MyHelper.ShowToast(MipcaActivityCapture.this, getString(R.string.lock_still_binded));
                    break;
                case 134:
                    loadCancel();
                    MyHelper.ShowToast(MipcaActivityCapture.this, getString(R.string.flock_nobind));
                    break;
                // Message 9 comes from result code 9 in either server call. It shows a toast, then
                // calls loginOut from BaseActivity.
                case 9://请重新登录
                    loadCancel();
                    MyHelper.ShowToast(MipcaActivityCapture.this, getString(R.string.token_relogin));
                    loginOut();
                    break;
                // Codes with no case, such as 200 and 100, are ignored here.
                default:
                    break;
            }
        }
    };
}
