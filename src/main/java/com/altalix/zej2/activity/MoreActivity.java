/*
 * Shows a menu screen of shortcuts and opens a different screen for each row tapped. onCreate
 * reads the stored community id, looks up the views, then wires every row and the back icon to
 * onClick. initView must run before initEvent, or the listener calls would hit null fields.
 * onClick switches on the tapped view's id. Two rows fill the inherited intent with extras and
 * start it directly, and the rest go through MyHelper.showActivity.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.util.MyHelper;

/**
 * 更多
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private LinearLayout llNotice;
    private LinearLayout llPhone;
    private LinearLayout llRepair;
    private LinearLayout llPayment;
    private LinearLayout llSuggestion; //投诉建议
    private LinearLayout llVistor;  //访客管理
    private LinearLayout llRental; //租售管理
    private TextView tvTitle;

    /**
     * Read once at creation from SPHelper under the key "SE_cmid". It stays null when nothing was
     * stored, and that null is passed on unchanged to the notice screen.
     */
    private String SE_cmid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more);
        initDate();
        initView();
        initEvent();
    }

    /**
     * Only needs a Context, so it can run before the layout views are found.
     */
    private void initDate(){
        SE_cmid = SPHelper.getString(this,"SE_cmid",null);
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        llNotice.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        llRepair.setOnClickListener(this);
        llPayment.setOnClickListener(this);
        llSuggestion.setOnClickListener(this);
        llVistor.setOnClickListener(this);
        llRental.setOnClickListener(this);

        // The title text is set here rather than in initView, after the listeners are attached.
        tvTitle.setText("更多");
    }

    private void initView() {
        ivBack = (ImageView)findViewById(R.id.ivBack);
        llNotice = (LinearLayout)findViewById(R.id.llNotice);
        llPhone = (LinearLayout)findViewById(R.id.llPhone);
        llRepair = (LinearLayout)findViewById(R.id.llRepair);
        llPayment = (LinearLayout)findViewById(R.id.llPayment);
        llSuggestion = (LinearLayout)findViewById(R.id.llSuggestion);
        llVistor = (LinearLayout)findViewById(R.id.llVistor);
        llRental = (LinearLayout)findViewById(R.id.llRental);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.llNotice:
                // The notice screen receives the id cached by initDate, while the payment branch
                // instead tags its launch with "Fpage" set to "HomeFragment". Both branches reuse
                // the same inherited intent object.
                this.intent.setClass(this, HNoticeActivity.class);
                this.intent.putExtra("SE_cmid", SE_cmid);
                startActivity(this.intent);
                break;
            case R.id.llPhone:
                MyHelper.showActivity(ConPhoneActivity.class, true);
                break;
            case R.id.llRepair:
                MyHelper.showActivity(RepairActivity.class, true);
                break;
            case R.id.llPayment:
                this.intent.setClass(this, HPaymentActivity.class);
                this.intent.putExtra("Fpage", "HomeFragment");
                startActivity(this.intent);
                break;
            case R.id.llSuggestion:
                MyHelper.showActivity(SuggestionActivity.class, true);
                break;
            case R.id.llVistor:
                MyHelper.showActivity(VisitorActivity.class, true);
                break;
            case R.id.llRental:
                MyHelper.showActivity(RentalInfoActivity.class, true);
                break;
            // Clicks from any view not registered above fall through with no effect.
            default:
                break;
        }
    }
}
