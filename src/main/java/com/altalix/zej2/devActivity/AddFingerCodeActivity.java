/*
 * Shows the fingerprint capture screen with an animated lamp and waits for the FCODE broadcast,
 * whose integer state drives the screen. It starts on the first hint via leftView; state 14
 * switches to the second hint, states 1 and -1 open AddFingerResultActivity with that value and
 * close this screen, and states 13, 15, 16 and 17 only toast. The receiver is registered in
 * onCreate and unregistered in onDestroy, and the lamp animation runs over the same span. Back and
 * the back icon build a confirm dialog instead of leaving.
 */
package com.altalix.zej2.devActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.dialog.Btn1BackDialog;
import com.altalix.zej2.util.MyHelper;

/**
 * 录入指纹界面
 *
 */
public class AddFingerCodeActivity extends BaseActivity {
    private ImageView ivBack,ivSensor,ivLeft,ivRight,ivLamp;
    private TextView tvTitle,tvHintTxt;
    /**
     * Taken from ivLamp in initView, started there and stopped and released in onDestroy.
     */
    private AnimationDrawable animationDrawable;
    Btn1BackDialog backDialog,repeatedDialog;
    /**
     * A missing state extra defaults to 0, which matches no branch and is ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_FCODE")) {
                int state = intent.getIntExtra("state", 0);
                // 13, 15, 16 and 17 keep the user on this screen with a toast; 15 and 17 show the
                // same save-failed text.
                if (state == 13) {
                    MyHelper.ShowToast(AddFingerCodeActivity.this,getString(R.string.fingercode_exist));
                } else if (state == 14) {//第一次
                    // State 14 marks the first capture as done and shows the second-step hint.
                    rightView();
                }else if (state == 15) {
                    MyHelper.ShowToast(AddFingerCodeActivity.this, getString(R.string.fingercode_save_fail));
                }else if (state==16){
                    MyHelper.ShowToast(AddFingerCodeActivity.this, getString(R.string.fingercode_merge_fail));
                }else if (state==17){
                    MyHelper.ShowToast(AddFingerCodeActivity.this, getString(R.string.fingercode_save_fail));
                }else if (state==1) {
                    // 录入成功
                    toResult(1);
                } else if (state == -1) {
                    toResult(-1);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_finger_code);
        addActivityList(this);
        initView();
        initEvent();
        registerBro();
    }

    private void registerBro() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.altalix.elvt.BLE_DOALONELOCK_RETFINGERPRINTCREAT_FCODE");
        // Broadcasts arrive only between this registration and the unregister in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with registerBro; the animation is stopped before its reference is
        // dropped.
        unregisterReceiver(broadcastReceiver);
        animationDrawable.stop();
        animationDrawable = null;
    }


    /**
     * RESULT carries 1 for success or -1 for failure; finishing here keeps this screen out of the
     * back stack.
     */
    private void toResult(int result) {
        intent.setClass(AddFingerCodeActivity.this, AddFingerResultActivity.class);
        intent.putExtra("RESULT", result);
        startActivity(intent);
        finish();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.addfinger_code_title));
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivSensor= (ImageView) findViewById(R.id.ivSensor);
        ivLeft= (ImageView) findViewById(R.id.ivLeft);
        ivRight= (ImageView) findViewById(R.id.ivRight);
        tvHintTxt= (TextView) findViewById(R.id.tvHintTxt);
        ivLamp= (ImageView) findViewById(R.id.ivLamp);
        // The layout must give ivLamp an AnimationDrawable, otherwise this cast throws.
        animationDrawable = (AnimationDrawable) ivLamp.getDrawable();
        animationDrawable.start();
        leftView();
    }
    /**
     * leftView and rightView show exactly one of the two images and set the matching hint text.
     */
    private void leftView(){
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        tvHintTxt.setText(getString(R.string.addfinger_code1_hint));
    }
    private void rightView(){
        ivLeft.setVisibility(View.GONE);
        ivRight.setVisibility(View.VISIBLE);
        tvHintTxt.setText(getString(R.string.addfinger_code2_hint));
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled and it is consumed, so the activity stays open and
        // backDialog runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            backDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Builds a one-button dialog whose only listener dismisses it; nothing in it finishes the
     * activity.
     */
    private void backDialog(){
        backDialog=new Btn1BackDialog(this);
        backDialog.setDialogContent(getString(R.string.dialog_notgiveupaddfinger_title),getString(R.string.confirm));
        backDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
            }
        });
    }
    //重复录入的窗口
    private void repeatedFDialog(){
        // Same pattern as backDialog with the repeated-fingerprint text.
        repeatedDialog=new Btn1BackDialog(this);
        repeatedDialog.setDialogContent(getString(R.string.dialog_repeatedfinger_title),getString(R.string.confirm));
        repeatedDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatedDialog.dismiss();
            }
        });
    }
}
