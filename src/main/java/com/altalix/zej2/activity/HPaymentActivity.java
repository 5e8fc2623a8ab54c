/*
 * Shows the payable items for one apartment and lets the user start paying one of them or open its
 * payment record. The apartment id chid comes from the launching intent when Fpage is
 * "AlertMsgNoticeActivity", or from the community picked in SelectMyBindComActivity. Each time
 * chid is set, getPaylist fetches the list on a worker thread, and the handler switches between
 * the empty layout and the list layout on the main thread. Tapping an item's pay action opens
 * PaymenTypeActivity, and a successful return reloads the list for the same chid. Fpage also
 * decides where the record button reads the apartment id from.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.PaymentAdapter;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.BindcomlistModel;
import com.altalix.zej2.models.PaymentModel;
import com.altalix.zej2.models.PaymentlistModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class HPaymentActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llSelectAdd;
    private EditText tvAdd;
    private TextView tvConsult;
    private LinearLayout llnopayment, llpayment;
    private ListView lvPayment;
    private PaymentAdapter adapter;
    /**
     * Apartment id used for every request. 0 means no apartment is known, which on the notice path
     * blocks both the list load and the record screen.
     */
    private int chid;
    private ArrayList<PaymentlistModel> elists;
    /**
     * Last community returned by the picker. It stays null until one is picked, and the record
     * button checks for that on the HomeFragment path.
     */
    private BindcomlistModel bindcomlistModel;
    /**
     * Name of the launching screen. Only "AlertMsgNoticeActivity" and "HomeFragment" change
     * behaviour; any other value or an empty one does not.
     */
    private String Fpage;
    private TextView tvTitle, tvRight;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hpayment);
        CurrentBaseActivity = this;
        addActivityList(this);
        Fpage = getIntent().getStringExtra("Fpage");
        initView();
        initEvent();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRight = (TextView) findViewById(R.id.tvRight);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle.setText(R.string.wy_payment);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.payment_record);

        tvAdd = (EditText) findViewById(R.id.tvAdd);
        tvConsult = (TextView) findViewById(R.id.tvConsult);
        llSelectAdd = (LinearLayout) findViewById(R.id.llSelectAdd);
        llpayment = (LinearLayout) findViewById(R.id.llpayment);
        llnopayment = (LinearLayout) findViewById(R.id.llnopayment);
        lvPayment = (ListView) findViewById(R.id.lvPayment);
        // Only a launch from the notice screen preloads: the apartment text and chid come from the
        // intent and the list is fetched at once. From any other caller the screen waits for the
        // user to pick a community.
        if (!MyHelper.isEmptyStr(Fpage) && Fpage.equals("AlertMsgNoticeActivity")) {
            String apartmentnumber = getIntent().getStringExtra("apartmentnumber");
            chid = getIntent().getIntExtra("chid", 0);
            tvAdd.setText(apartmentnumber);
            // An intent without a chid extra yields the default 0, which is treated as no
            // apartment and only shows a toast.
            if (chid != 0) {
                getPaylist(ucode, chid, 1);
            } else {
                MyHelper.ShowToast(HPaymentActivity.this, getString(R.string.apartment_looknull));
            }
        }
    }

    private void initEvent() {
        tvRight.setOnClickListener(this);
        llSelectAdd.setOnClickListener(this);
        ivBack.setOnClickListener(this);

    }

    /**
     * Hooks the adapter's pay callback, so it must run after adapter has been built for the same
     * lists. The callback's parameter is the row position as text, so "2" becomes index 2 of
     * lists, and that model is passed on as a Serializable extra. Request code 2 makes
     * onActivityResult reload the list after a successful payment.
     */
    private void adapterAction(final ArrayList<PaymentlistModel> lists) {
        adapter.paySubAction = new MyAction() {
            @Override
            public void OnAction(Object param) {
                super.OnAction(param);
                int position = Integer.parseInt(param.toString());
                intent.setClass(CurrentBaseActivity, PaymenTypeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("PaymentlistModel", (Serializable) lists.get(position));
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSelectAdd:
                intent.setClass(HPaymentActivity.this, SelectMyBindComActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.ivBack:
                finish();
                break;
            // The record screen gets chid from the intent-supplied value on the notice path and
            // from the picked community on the home path. With an empty Fpage or any other value,
            // the tap does nothing.
            case R.id.tvRight:
                if (!MyHelper.isEmptyStr(Fpage)) {
                    if (Fpage.equals("AlertMsgNoticeActivity")) {
                        if (chid != 0) {
                            intent.setClass(HPaymentActivity.this, HPaymentRecordActivity.class);
                            intent.putExtra("chid", chid);
                            LogHelper.e("chid", chid + "");
                            startActivity(intent);
                        } else {
                            MyHelper.ShowToast(HPaymentActivity.this, getString(R.string.apartment_looknull));
                        }
                    } else if (Fpage.equals("HomeFragment")) {
                        if (bindcomlistModel != null) {
                            intent.setClass(HPaymentActivity.this, HPaymentRecordActivity.class);
                            intent.putExtra("chid", bindcomlistModel.chid);
                            startActivity(intent);
                        } else {
                            MyHelper.ShowToast(HPaymentActivity.this, getString(R.string.chid_null));
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the community picker started from llSelectAdd; request code 2 is the
        // payment screen started from adapterAction.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    bindcomlistModel = (BindcomlistModel) data.getSerializableExtra("BindcomlistModel");
                    if (bindcomlistModel != null) {
                        chid = bindcomlistModel.chid;
                        // The address is joined without spaces in this order: community name,
                        // building, the building unit word, unit, the unit word, then house
                        // number.
                        String address = bindcomlistModel.cname + bindcomlistModel.apart_building + getString(R.string.dw_build) + bindcomlistModel.apart_unit + getString(R.string.dw_unit) + bindcomlistModel.apart_housenum;
                        tvAdd.setText(address);
                        String consultTips = getString(R.string.payment_consult);

                        // Fills the consult tip's {paymentPhone} placeholder with the picked
                        // community's phone number.
                        consultTips = consultTips.replace("{paymentPhone}", bindcomlistModel.cm_phone);
                        tvConsult.setText(consultTips);
                        getPaylist(ucode, chid, 1);
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // Reloads the list for the unchanged chid after the payment screen reports
                    // success.
                    getPaylist(ucode, chid, 1);
                }
                break;
        }

    }

    /**
     * The request runs on a worker thread, and every outcome goes back through handler so views
     * are only touched on the main thread. Result code 14 carries the list, 15 and 0 (empty reply)
     * mean failure, 9 means the token must be renewed. Any other code is reported as a failure
     * like 15.
     */
    private void getPaylist(final String uid, final int chid, final int status) {
        loadingDialog.show();
        new Thread() {
            public void run() {
                String result = getServerData.getPayments(ucode, chid, status);
                LogHelper.i("getPayments", result);
                if (!MyHelper.isEmptyStr(result)) {
                    // getRawType yields the PaymentModel class, which Gson parses the reply into.
                    Type type = new TypeToken<PaymentModel>() {
                    }.getRawType();
                    PaymentModel paymentModel = gson.fromJson(result, type);
                    int resultCode = paymentModel.data.result_code;
                    if (resultCode == 14) {
                        Message msg = new Message();
                        msg.what = 14;
                        msg.obj = paymentModel.data.result_data;
                        handler.sendMessage(msg);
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
        }.start();
    }

    /**
     * The handler is created with the activity on the main thread, so every view and dialog change
     * posted by getPaylist runs there. Each branch dismisses the loading dialog before it reacts.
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
                    MyHelper.ShowToast(HPaymentActivity.this, getString(R.string.operate_fail));
                    break;
                case 9:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(HPaymentActivity.this, getString(R.string.token_relogin));
                    // An expired token shows a toast and then calls loginOut.
                    loginOut();
                    break;
                case 14:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // A null or empty list shows the no-payment layout. A non-empty list builds a
                    // fresh adapter on every load and reattaches the pay callback, because that
                    // callback lives on the adapter.
                    elists = (ArrayList<PaymentlistModel>) msg.obj;
                    if (elists != null) {
                        if (elists.size() == 0) {
                            llnopayment.setVisibility(View.VISIBLE);
                            llpayment.setVisibility(View.GONE);
                        } else if (elists.size() > 0) {
                            llnopayment.setVisibility(View.GONE);
                            llpayment.setVisibility(View.VISIBLE);
                            adapter = new PaymentAdapter(HPaymentActivity.this, elists);
                            lvPayment.setAdapter(adapter);
                            adapterAction(elists);
                        }
                    } else {
                        llnopayment.setVisibility(View.VISIBLE);
                        llpayment.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
}
