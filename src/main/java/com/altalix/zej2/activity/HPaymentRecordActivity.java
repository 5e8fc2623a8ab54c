/*
 * Shows the payment history of one apartment as an expandable list grouped by year. onCreate binds
 * the views, then initData reads chid from the intent (default 0), and getPaylist fetches the
 * records with status 0 on a worker thread. On the main thread, the handler toasts a failure or a
 * server message. For a non-empty list it splits the records into year groups with getGroupList
 * and buildChildData, binds ExPaymentAdapter and expands every group.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.ExPaymentAdapter;
import com.altalix.zej2.models.PaymentModel;
import com.altalix.zej2.models.PaymentlistModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HPaymentRecordActivity extends BaseActivity {
    private LinearLayout llnopayment, llpayment;
    private ExpandableListView exlvpayment;
    private ArrayList<PaymentlistModel> elists;
    /**
     * Holds the distinct years in first-seen order. childData is keyed by each group's index in
     * this list, not by the year itself.
     */
    private ArrayList<Integer> grouplists = new ArrayList<>();
    private Map<Integer, ArrayList<PaymentlistModel>> childData = new HashMap<>();
    private ExPaymentAdapter adapter;
    private int chid;
    private TextView tvTitle;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hpayment_record);
        CurrentBaseActivity = this;
        addActivityList(HPaymentRecordActivity.this);
        initView();
        initData();
    }

    private void initData() {
        chid = getIntent().getIntExtra("chid", 0);
        // A missing chid is sent as 0 with no local check, unlike the payment screen, which stops
        // on 0 before requesting.
        getPaylist(ucode, chid, 0);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.payment_record);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llpayment = (LinearLayout) findViewById(R.id.llpayment);
        llnopayment = (LinearLayout) findViewById(R.id.llnopayment);
        exlvpayment = (ExpandableListView) findViewById(R.id.exlvpayment);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getPaylist(final String uid, final int chid, final int status) {
        loadingDialog.show();
        new Thread() {
            public void run() {
                String result = getServerData.getPayments(ucode, chid, status);
                LogHelper.i("getPayments", result);
                if (!MyHelper.isEmptyStr(result)) {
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
                    } else if (resultCode == 50) {
                        Message msg = new Message();
                        msg.what = 50;
                        msg.obj = paymentModel.data.msg;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * The handler is created with the activity on the main thread, so every branch runs there.
     * Each branch dismisses the loading dialog before it reacts.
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
                    MyHelper.ShowToast(HPaymentRecordActivity.this, getString(R.string.operate_fail));
                    break;
                case 9:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(HPaymentRecordActivity.this, getString(R.string.token_relogin));
                    loginOut();
                    break;
                case 14:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    elists = (ArrayList<PaymentlistModel>) msg.obj;
                    if (elists != null) {
                        if (elists.size() == 0) {
                            llnopayment.setVisibility(View.VISIBLE);
                            llpayment.setVisibility(View.GONE);
                        } else if (elists.size() > 0) {
                            llnopayment.setVisibility(View.GONE);
                            llpayment.setVisibility(View.VISIBLE);
                            // Groups and children are rebuilt from the new list on each load, so
                            // records from an earlier load are never mixed in.
                            grouplists = getGroupList(elists);
                            childData = buildChildData(grouplists, elists);
                            adapter = new ExPaymentAdapter(HPaymentRecordActivity.this, grouplists, childData);
                            exlvpayment.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // Expands every year so all records are visible without tapping a
                            // header.
                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                exlvpayment.expandGroup(i);
                            }
                        }
                    } else {
                        llnopayment.setVisibility(View.VISIBLE);
                        llpayment.setVisibility(View.GONE);
                    }
                    break;
                case 50:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String errorMsg = (String) msg.obj;
                    MyHelper.ShowToast(HPaymentRecordActivity.this, errorMsg);
                    break;
            }
        }
    };

    // 获取有共有几个年份记录
    private ArrayList<Integer> getGroupList(ArrayList<PaymentlistModel> childlists) {
        ArrayList<Integer> grouplist = new ArrayList<>();
        // On the first pass the list is empty and i is 0, so the first record's year is added.
        // Each later pass scans the whole input and adds any unseen year, so the second pass
        // collects every year and the rest add nothing. The years 7, 7, 6, 7 give [7, 6], one
        // record gives a single group, and an empty input gives an empty list.
        for (int i = 0; i < childlists.size(); i++) {
            if (grouplist.size() == 0) {
                if (i == 0) {
                    grouplist.add(childlists.get(i).s_year);
                } else if (i > 0) {
                    if (childlists.get(i).s_year != childlists.get(i - 1).s_year) {
                        grouplist.add(childlists.get(i).s_year);
                    }
                }
            } else {
                for (int j = 0; j < childlists.size(); j++) {
                    if (!grouplist.contains(childlists.get(j).s_year)) {
                        grouplist.add(childlists.get(j).s_year);
                    }
                }
            }
        }
        return grouplist;
    }

    // 构造二级数据
    private Map<Integer, ArrayList<PaymentlistModel>> buildChildData(
            ArrayList<Integer> grouplists, ArrayList<PaymentlistModel> hislists) {
        // Keys are positions in grouplists. With groups [7, 6], key 0 holds every year-7 record
        // and key 1 every year-6 record, each in input order.
        Map<Integer, ArrayList<PaymentlistModel>> childData = new HashMap<Integer, ArrayList<PaymentlistModel>>();
        for (int j = 0; j < grouplists.size(); j++) {
            // 将组内元素临时存放在myList中
            ArrayList<PaymentlistModel> myList = new ArrayList<PaymentlistModel>();
            for (int k = 0; k < hislists.size(); k++) {
                if (grouplists.get(j) == hislists.get(k).s_year) {
                    myList.add(hislists.get(k));
                }
            }
            // Groups built by getGroupList from the same list always contain at least one record,
            // so with the handler's inputs every group index gets an entry.
            if (myList.size() > 0) {
                childData.put(j, myList);
                Log.i("TAG", "add2map-------" + childData.get(j).get(0).s_year
                        + "--" + myList.size());
            }
        }
        return childData;
    }
}
