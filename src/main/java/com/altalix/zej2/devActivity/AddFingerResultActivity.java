/*
 * Shows the outcome of adding a fingerprint, chosen by the integer RESULT extra, and sends the
 * user on from there. onCreate finds the views, then initData picks the success or failure panel
 * and title, then initEvent attaches the clicks. Every button also sets the shared
 * Constants.DOALONELOCK_REQFINGERPRINTCREAT flag, and only the retry path sets it true.
 */
package com.altalix.zej2.devActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.MyHelper;

public class AddFingerResultActivity extends BaseActivity implements View.OnClickListener {
    private Button btnOK, btnFailOK, btnReset;
    private LinearLayout llAddFingerOk, llAddFingerFail;

    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Outcome read from the RESULT extra: 1 for success, -1 for failure.
     */
    private int result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_finger_result);
        addActivityList(this);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llAddFingerOk = (LinearLayout) findViewById(R.id.llAddFingerOk);
        llAddFingerFail = (LinearLayout) findViewById(R.id.llAddFingerFail);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnFailOK = (Button) findViewById(R.id.btnFailOK);
        btnReset = (Button) findViewById(R.id.btnReset);
    }

    private void initData() {
        // A missing extra gives 0, which matches neither branch, so the title and the panel
        // visibilities stay as the layout defines them.
        result = getIntent().getIntExtra("RESULT", 0);

        if (result == 1) {
            tvTitle.setText(R.string.add_fingerprint_ok);
            addOKView();
        } else if (result == -1) {
            tvTitle.setText(R.string.add_fingerprint_fail);
            addFailView();
        }
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnFailOK.setOnClickListener(this);
        btnReset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case sets the fingerprint-create flag before the activity finishes; only btnReset
        // sets it true, so the create request stays marked while the name page is opened again.
        switch (v.getId()) {
            case R.id.btnFailOK:// 回到指纹列表页
                Constants.DOALONELOCK_REQFINGERPRINTCREAT = false;
                MyHelper.showActivity(AloneFingerprintActivity.class, true);
                finish();
                break;
            case R.id.btnOK:// 回到上一页
                Constants.DOALONELOCK_REQFINGERPRINTCREAT = false;
                finish();
                break;
            case R.id.btnReset:// 回到添加指纹名称页
                Constants.DOALONELOCK_REQFINGERPRINTCREAT = true;
                MyHelper.showActivity(AddFingerNameActivity.class, true);
                finish();
                break;
            case R.id.ivBack:
                Constants.DOALONELOCK_REQFINGERPRINTCREAT = false;
                finish();
                break;
        }
    }

    /**
     * After either helper runs, exactly one of the two panels is visible.
     */
    private void addOKView() {
        llAddFingerOk.setVisibility(View.VISIBLE);
        llAddFingerFail.setVisibility(View.GONE);
    }

    /**
     * Mirror of addOKView, used when RESULT is -1.
     */
    private void addFailView() {
        llAddFingerOk.setVisibility(View.GONE);
        llAddFingerFail.setVisibility(View.VISIBLE);
    }

}
