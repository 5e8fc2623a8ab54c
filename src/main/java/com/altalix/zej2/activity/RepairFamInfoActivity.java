/*
 * Shows the details of one repair request passed in the launching intent and lets the user act on
 * it: finish the order, rate the finished work, call the assigned worker, or open its photos full
 * screen. onCreate runs initView, initData and initEvent in that order, so views are bound before
 * the model fills them and before listeners are attached. initData picks the progress icons,
 * visible sections and texts from the request's status code and from Fpage, which lays the page
 * out either for a household (famView) or a public area (pubView) request. The finish and rating
 * actions run their server call on a background thread and post a result code to handler, which
 * acts on it on the main thread: 14 closes the page with RESULT_OK, 9 logs the user out, and 0 or
 * 15 show a failure toast.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.RepairInfoGridViewAdapter;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.models.EvaluationModel;
import com.altalix.zej2.models.RepairFamlistModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.view.MyGridView;
import com.altalix.zej2.view.RatingBarView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 报修详情
 */
public class RepairFamInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvStatedes;
    private TextView tvWorkerInfo;

    /**
     * Progress indicator: ivSatae0, ivSatae1 and ivSatae2 are the three step icons and
     * ivStateLine0 and ivStateLine1 the connectors between them; initData swaps icons to their
     * _check images and colours connectors blue_heavy as the status advances.
     */
    private ImageView ivSatae0;
    private ImageView ivStateLine0;
    private ImageView ivSatae1;
    private ImageView ivSatae2;
    private ImageView ivStateLine1;

    /**
     * Three of these labels change meaning with Fpage: for pubView, tvOrderTime shows the
     * community name, tvType the address and tvAddress the work type.
     */
    private TextView tvOrderTime;
    private TextView tvWorker;
    private TextView tvType;
    private TextView tvAddress;
    private TextView tvOddnumbers;

    private TextView tvReason;
    private MyGridView gvProblem;
    /**
     * llResponse holds the worker's reply text and gvResponse the after-repair photos; initData
     * reveals llResponse only for statuses 2 and 3.
     */
    private LinearLayout llResponse;
    private TextView tvResponse;
    private MyGridView gvResponse;

    private Button btnFinish;  // 一键完成

    /**
     * Made visible for statuses 2 and 3; status 2 leaves the form editable, status 3 fills it
     * read-only.
     */
    private LinearLayout evaluation;  // 服务评价部分
    private LinearLayout llEvaluation;

    private Button btnEvaluation; // 评价button
    private EditText et_Evaluation; // 评价的输入框
    /**
     * ratingbar takes the user's new rating; ratingbar2 only displays the stored score of an
     * already rated request (status 3).
     */
    private RatingBarView ratingbar,ratingbar2;

    /**
     * The request being shown, deserialized from the RepairFamlistModel extra; every later step
     * reads from it.
     */
    private RepairFamlistModel famlistModel;
    private String Fpage; // 页面来源：famView 或 pubView

    private RepairInfoGridViewAdapter imgAdapter, RsAdapter;
    /**
     * Set to the file paths of the tapped grid just before MyPhotoViewActivity starts, so the
     * image list is not carried in the intent; each tap replaces the previous list.
     */
    public static ArrayList<String> commentUrls;
    /**
     * Scratch list rebuilt on every photo tap and then handed to commentUrls.
     */
    private ArrayList<String> temp;

    /**
     * Starts at 0 and is changed only by the ratingbar listener; a value of 0 at submit time means
     * no rating was chosen and blocks the submit.
     */
    private int evaluationScore;  // 评价的分数
    private String evaluationContent; // 评价的内容

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper; the
     * worker threads in evaluationSubmit and repairFinish post only a what code, and all dialog
     * and UI changes happen here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 0 means the server returned an empty response, 15 that it reported failure or an
                // unrecognized code; both just end the loading state and toast.
                case 0:
                case 15:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(RepairFamInfoActivity.this, getString(R.string.operate_fail));
                    break;
                case 9: // 重新登录
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(RepairFamInfoActivity.this, getString(R.string.token_relogin));
                    loginOut();
                    break;
                case 14: // 操作成功
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // Success reports RESULT_OK to a caller that started this page for a result,
                    // then closes it; nothing on this page is refreshed in place.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_fam_info);
        // Registers this instance as CurrentBaseActivity before the init steps; the photo tap
        // handlers later use CurrentBaseActivity as the context for the viewer intent.
        CurrentBaseActivity = this;
        addActivityList(this);

        // Order matters: initData writes to views that initView looks up, and initEvent attaches
        // listeners to them; running either before initView would dereference null fields.
        initView();
        initData();
        initEvent();
    }

    /**
     * Binds every widget field and touches no data, so the layout's own visibility defaults stay
     * until initData changes them.
     */
    private void initView() {

        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.repair_info);

        ivBack = (ImageView) this.findViewById(R.id.ivBack);

        ivSatae0 = (ImageView) this.findViewById(R.id.ivSatae0);
        ivSatae1 = (ImageView) this.findViewById(R.id.ivSatae1);
        ivSatae2 = (ImageView) this.findViewById(R.id.ivSatae2);
        ivStateLine0 = (ImageView) this.findViewById(R.id.ivStateLine0);
        ivStateLine1 = (ImageView) this.findViewById(R.id.ivStateLine1);

        tvStatedes = (TextView) this.findViewById(R.id.tvStatedes);
        tvWorkerInfo = (TextView) this.findViewById(R.id.tvWorkerInfo);

        tvOrderTime = (TextView) this.findViewById(R.id.tvOrderTime);
        tvWorker = (TextView) this.findViewById(R.id.tvWorker);
        tvType = (TextView) this.findViewById(R.id.tvType);
        tvAddress = (TextView) this.findViewById(R.id.tvAddress);
        tvOddnumbers = (TextView) this.findViewById(R.id.tvOddnumbers);

        tvReason = (TextView) this.findViewById(R.id.tvReason);
        gvProblem = (MyGridView) this.findViewById(R.id.gvProblem);

        btnFinish = (Button) this.findViewById(R.id.btnFinish);

        evaluation = (LinearLayout) this.findViewById(R.id.evaluation);
        btnEvaluation = (Button) this.findViewById(R.id.btnEvaluation);
        et_Evaluation = (EditText) this.findViewById(R.id.et_Evaluation);

        ratingbar = (RatingBarView) this.findViewById(R.id.ratingbar);
        ratingbar2 = (RatingBarView) this.findViewById(R.id.ratingbar2);

        tvResponse = (TextView) this.findViewById(R.id.tvResponse);
        gvResponse = (MyGridView) this.findViewById(R.id.gvResponse);

        llResponse = (LinearLayout) this.findViewById(R.id.llResponse);

    }

    /**
     * When the model extra is missing nothing is filled and the layout defaults remain. Fpage is
     * compared with equals inside the model branch, so it must be present whenever the model is.
     */
    private void initData() {

        famlistModel = (RepairFamlistModel) getIntent().getSerializableExtra("RepairFamlistModel");
        Fpage = getIntent().getStringExtra("Fpage");

        if (famlistModel != null) {

            // 按报修状态设置进度显示
            if (famlistModel.status == 0) {

                // Statuses 0 and 1 draw the same progress, with only step 0 checked; they differ
                // in hint text, in status 0 setting no worker contact, and in its worker label
                // showing the worker_name_null placeholder.
                ivSatae0.setImageResource(R.drawable.repair0_check);
                ivSatae1.setImageResource(R.drawable.repair1_gray);
                ivSatae2.setImageResource(R.drawable.repair2_gray);
                tvStatedes.setText(R.string.repair_state0_hint);
                // Only household requests (famView) show the worker row; any other Fpage hides it.
                // Every status branch repeats this rule.
                if (Fpage.equals("famView")) {
                    tvWorker.setText(getString(R.string.worker_name) + "：" + getString(R.string.worker_name_null));
                } else {
                    tvWorker.setVisibility(View.GONE);
                }


            } else if (famlistModel.status == 1) {

                ivSatae0.setImageResource(R.drawable.repair0_check);
                ivSatae1.setImageResource(R.drawable.repair1_gray);
                ivSatae2.setImageResource(R.drawable.repair2_gray);
                tvStatedes.setText(R.string.repair_state1_hint);

                // tvWorkerInfo is filled only for statuses 1 and 4, the states with an assigned
                // but unfinished job; tapping it offers to call workPhone.
                String workerInfo = famlistModel.workUname + " " + famlistModel.workPhone;
                tvWorkerInfo.setText(workerInfo);

                if (Fpage.equals("famView")) {
                    tvWorker.setText(getString(R.string.worker_name) + "：" + famlistModel.workUname);
                } else {
                    tvWorker.setVisibility(View.GONE);
                }

            } else if (famlistModel.status == 4) {

                // Status 4 checks steps 0 and 1 and colours the first connector; among the
                // unfinished states it is the only one that hides the finish button.
                ivSatae0.setImageResource(R.drawable.repair0_check);
                ivStateLine0.setBackgroundColor(getResources().getColor(R.color.blue_heavy));
                ivSatae1.setImageResource(R.drawable.repair1_check);
                ivSatae2.setImageResource(R.drawable.repair2_gray);
                tvStatedes.setText(R.string.repair_state4_hint);

                btnFinish.setVisibility(View.GONE);  // 隐藏一键完成按钮

                String workerInfo = famlistModel.workUname + " " + famlistModel.workPhone;
                tvWorkerInfo.setText(workerInfo);

                if (Fpage.equals("famView")) {
                    tvWorker.setText(getString(R.string.worker_name) + "：" + famlistModel.workUname);
                } else {
                    tvWorker.setVisibility(View.GONE);
                }

            } else if (famlistModel.status == 2) {

                // Status 2: all steps are checked, the worker's reply and photos are shown, and
                // the rating form stays editable so ratingbar and et_Evaluation can be submitted
                // through btnEvaluation.
                llResponse.setVisibility(View.VISIBLE);
                tvResponse.setText(famlistModel.content);

                ivSatae0.setImageResource(R.drawable.repair0_check);
                ivSatae1.setImageResource(R.drawable.repair1_check);
                ivSatae2.setImageResource(R.drawable.repair2_check);
                ivStateLine0.setBackgroundColor(getResources().getColor(R.color.blue_heavy));
                ivStateLine1.setBackgroundColor(getResources().getColor(R.color.blue_heavy));

                btnFinish.setVisibility(View.GONE);  // 隐藏一键完成按钮

                evaluation.setVisibility(View.VISIBLE);  // 显示服务评价部分

                tvStatedes.setText(R.string.repair_state2_hint);

                if (Fpage.equals("famView")) {
                    tvWorker.setText(getString(R.string.worker_name) + "：" + famlistModel.workUname);
                } else {
                    tvWorker.setVisibility(View.GONE);
                }

            } else if (famlistModel.status == 3) {  // 已评价，只读展示

                // Status 3 repeats the status 2 layout but turns the rating form into a read-only
                // view of the stored rating.
                llResponse.setVisibility(View.VISIBLE);
                tvResponse.setText(famlistModel.content);

                ivSatae0.setImageResource(R.drawable.repair0_check);
                ivSatae1.setImageResource(R.drawable.repair1_check);
                ivSatae2.setImageResource(R.drawable.repair2_check);
                ivStateLine0.setBackgroundColor(getResources().getColor(R.color.blue_heavy));
                ivStateLine1.setBackgroundColor(getResources().getColor(R.color.blue_heavy));
                btnFinish.setVisibility(View.GONE);  // 隐藏一键完成按钮

                evaluation.setVisibility(View.VISIBLE);  // 显示服务评价部分
                ratingbar2.setVisibility(View.VISIBLE);
                // score arrives as a string and is parsed into the star count; a non-numeric value
                // throws NumberFormatException.
                ratingbar2.setStar(Integer.parseInt(famlistModel.score),true);
                ratingbar2.setClickable(false);

                // An empty stored comment is replaced by a fixed message; evaluation must not be
                // null here, since isEmpty is called on it.
                if(famlistModel.evaluation.isEmpty()){
                    et_Evaluation.setText("您没有填写评价！");
                }else{
                    et_Evaluation.setText(famlistModel.evaluation);
                }
                // Disabling the text field and hiding ratingbar and btnEvaluation leaves no way to
                // submit a second rating from this page.
                et_Evaluation.setEnabled(false);
                ratingbar.setVisibility(View.GONE);
                btnEvaluation.setVisibility(View.GONE);

                // Status 3 reuses the status 2 hint text.
                tvStatedes.setText(R.string.repair_state2_hint);

                if (Fpage.equals("famView")) {
                    tvWorker.setText(getString(R.string.worker_name) + "：" + famlistModel.workUname);
                } else {
                    tvWorker.setVisibility(View.GONE);
                }
            }

            // Each source pairs labels and views differently: famView writes appointment time,
            // work type and house address; pubView writes community name, public address and work
            // type into the same three views. Any other Fpage leaves all three as the layout has
            // them.
            if (Fpage.equals("famView")) {
                tvOrderTime.setText(getString(R.string.repair_ordertime) + "：" + famlistModel.aptTime);
                tvType.setText(getString(R.string.repair_type) + "：" + famlistModel.workType);
                tvAddress.setText(getString(R.string.house_add) + "：" + famlistModel.address);

            } else if (Fpage.equals("pubView")) {  // 公区报修
                tvOrderTime.setText(getString(R.string.cname) + "：" + famlistModel.cname);
                tvType.setText(getString(R.string.repair_pubadd) + "：" + famlistModel.address);
                tvAddress.setText(getString(R.string.repair_type) + "：" + famlistModel.workType);
            }

            tvOddnumbers.setText(getString(R.string.oddnumbers) + "：" + famlistModel.rid);  // 单号

            tvReason.setText(famlistModel.message);

            // A null list hides the grid; a non-null but empty list still shows it, with no cells.
            if (famlistModel.rsfList != null) {
                gvProblem.setVisibility(View.VISIBLE);
                imgAdapter = new RepairInfoGridViewAdapter(RepairFamInfoActivity.this, famlistModel.rsfList);
                gvProblem.setAdapter(imgAdapter);
            } else {
                gvProblem.setVisibility(View.GONE);
            }

            // 维修完毕上传照片
            if (famlistModel.completeList != null) {
                gvResponse.setVisibility(View.VISIBLE);
                RsAdapter = new RepairInfoGridViewAdapter(RepairFamInfoActivity.this, famlistModel.completeList);
                gvResponse.setAdapter(RsAdapter);
            } else {
                gvResponse.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires clicks to onClick and photo taps to the viewer; it runs even when initData found no
     * model, and the handlers read famlistModel only when tapped.
     */
    private void initEvent() {

        ivBack.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        tvWorkerInfo.setOnClickListener(this);
        btnEvaluation.setOnClickListener(this); // 评价button

        // 问题照片点击事件
        gvProblem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Rebuilds the full path list of the problem photos on each tap; the tapped
                // position is sent as pos alongside the whole list in commentUrls.
                temp = new ArrayList<String>();

                for (int i = 0; i < famlistModel.rsfList.size(); i++) {
                    temp.add(famlistModel.rsfList.get(i).filePath);
                }

                commentUrls = temp;  // 存放大图展示的url数据

                // intent is a shared field reused across taps; setClass and putExtra overwrite the
                // same keys each time.
                intent.setClass(CurrentBaseActivity, MyPhotoViewActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("page", "RepairFamInfoActivity");  // 标记专用图片展示

                startActivity(intent);
            }
        });


        // 维修完毕照片点击事件
        gvResponse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Same steps as the problem grid, but the paths come from completeList, the
                // after-repair photos.
                temp = new ArrayList<String>();

                for (int i = 0; i < famlistModel.completeList.size(); i++) {
                    temp.add(famlistModel.completeList.get(i).filePath);
                }

                commentUrls = temp;  // 存放大图展示的url数据

                intent.setClass(CurrentBaseActivity, MyPhotoViewActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("page", "RepairFamInfoActivity");  // 标记专用图片展示

                startActivity(intent);

            }
        });

        // Each rating change overwrites evaluationScore; the value is read only when btnEvaluation
        // is pressed.
        ratingbar.setOnRatingListener(new RatingBarView.OnRatingListener() {
            @Override
            public void onRating(Object bindObject, int ratingScore) {
                Log.e("TAG", "ratingScore" + ratingScore);
                evaluationScore = ratingScore;
            }
        });

    }

    /**
     * Dispatches by view id for the back arrow, the worker contact, the finish button and the
     * rating submit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.tvWorkerInfo:
                // The call dialog is built only for a non-empty phone number, so an absent number
                // never reaches the tel: URI.
                if (!MyHelper.isEmptyStr(famlistModel.workPhone)) {
                    callDialog(famlistModel.workPhone);
                } else {
                    MyHelper.ShowToast(RepairFamInfoActivity.this, getString(R.string.phone_error));  // 电话号码错误
                }
                break;

            case R.id.btnFinish:  // 一键完成
                // repairFinish returns at once; its outcome arrives later through handler.
                repairFinish();

                break;

            case R.id.btnEvaluation:  // 评价提交button
                // Only the score is checked; the text is sent as getEdString returns it, so a
                // rating with no comment is accepted.
                evaluationContent = MyHelper.getEdString(et_Evaluation);
                LogHelper.i("TAG", "et_Evaluation" + evaluationContent);//评价内容
                LogHelper.i("TAG", "et_Scores" + evaluationScore);//评价分数
                if (evaluationScore == 0) {
                    MyHelper.ShowToast(this, "评分不能为空");
                    return;
                }
                evaluationSubmit(evaluationContent, evaluationScore);
                break;
            default:
                break;
        }
    }

    // 评价提交的接口
    private void evaluationSubmit(final String evaluationContent, final int evaluationScore) {
        // Shown on the main thread before the request starts; each code the thread can post (0, 9,
        // 14, 15) dismisses it in handler.
        loadingDialog.show();
        // The blocking server call runs on a plain thread so the UI stays responsive; the thread
        // touches no views and reports only through handler.
        new Thread() {
            @Override
            public void run() {
                // The parameters shadow the fields of the same name, so the thread uses the
                // content and score captured when the button was pressed.
                String result = getServerData.evaluationSubmit(famlistModel.rid, evaluationScore, evaluationContent, ucode, famlistModel.suid, 0);
                LogHelper.i("evaluationSubmit", result);

                if (!MyHelper.isEmptyStr(result)) {
                    // getRawType() yields EvaluationModel.class, so gson maps the JSON straight
                    // onto that class.
                    Type type = new TypeToken<EvaluationModel>() {
                    }.getRawType();
                    EvaluationModel evaluationModel = gson.fromJson(result, type);

                    int resultCode = evaluationModel.data.result_code;
                    // Result codes 14, 15 and 9 are forwarded to the handler; any other code
                    // posts the failure message 15.
                    if (resultCode == 14) {
                        handler.sendEmptyMessage(14);
                    } else if (resultCode == 15) {
                        handler.sendEmptyMessage(15);
                    } else if (resultCode == 9) {
                        // token过期，则重新登录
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

    // 一键完成 接口
    private void repairFinish() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                String result;
                // Household requests (famView) pass 1 as the last argument and every other source
                // passes 0; the rest of the call is identical.
                if (Fpage.equals("famView")) {
                    result = getServerData.repairFinish(ucode, famlistModel.rid, 1);
                } else {
                    result = getServerData.repairFinish(ucode, famlistModel.rid, 0);
                }
                LogHelper.i("repairFinish", result);
                if (!MyHelper.isEmptyStr(result)) {
                    // The reply is parsed as SimpleModel rather than EvaluationModel; the code
                    // mapping matches evaluationSubmit: 14 success, 9 relogin, 15 or any other
                    // code failure, empty reply 0.
                    Type type = new TypeToken<SimpleModel>() {
                    }.getRawType();
                    SimpleModel simpleModel = gson.fromJson(result, type);
                    int resultCode = simpleModel.data.result_code;
                    if (resultCode == 14) {
                        handler.sendEmptyMessage(14);
                    } else if (resultCode == 15) {
                        handler.sendEmptyMessage(15);
                    } else if (resultCode == 9) {
                        // token过期，则重新登录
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

    // 拨打弹窗
    private void callDialog(final String phone) {
        // Sets up a two-button dialog whose body is the phone number; the left button, labelled
        // call, dials and the right, labelled cancel, only dismisses.
        final Btn2BackDialog callDialog = new Btn2BackDialog(RepairFamInfoActivity.this);
        // 设置内容
        callDialog.setDialogContent(phone, getString(R.string.call), getString(R.string.cancel));
        callDialog.setContentTxtColor(getResources().getColor(R.color.blue_heavy));
        callDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确认按钮逻辑
                callDialog.dismiss();
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // requires the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });
        callDialog.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog.dismiss();
            }
        });

    }
}
