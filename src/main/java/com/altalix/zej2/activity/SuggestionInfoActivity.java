/*
 * Shows one suggestion taken from the launching intent, loads its progress log from the server,
 * and lets the user either mark it finished or submit a star rating with text, depending on the
 * suggestion's status. Each server call runs on a new background thread, parses the JSON reply
 * with Gson and posts a message code to the handler, which dismisses the loading dialog and
 * updates the views. The progress request also copies the worker's id, score and evaluation text
 * into fields. The rating submit later sends that id, and the handler's status-3 branch shows the
 * score and text in read-only views.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.SugScheduleAdapter;
import com.altalix.zej2.models.EvaluationModel;
import com.altalix.zej2.models.FnishSuggestion;
import com.altalix.zej2.models.SugScheduleLoglistModel;
import com.altalix.zej2.models.SugScheduleModel;
import com.altalix.zej2.models.SuggestionlistModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.view.RatingBarView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SuggestionInfoActivity<T> extends BaseActivity {
    private ImageView ivBack;
    private TextView tvTitle, tvType, tvProblem, tvCom, tvTime;
    private ListView lvSchdule;
    private Button btnFinish;
    private Button btnEvaluation;
    private SuggestionlistModel suggestionlistModel;
    private SugScheduleAdapter adapter;
    private ArrayList<SugScheduleLoglistModel> elist;
    /**
     * Worker id copied from the progress reply in getSchedule; evaluationSubmit sends it along
     * with the rating.
     */
    private String suid;
    private String evaluationContent;
    /**
     * Last score reported by the editable rating bar; it stays 0 until the user rates, and 0
     * blocks submission.
     */
    private int evaluationScore;
    private EditText et_Evaluation;

    /**
     * Evaluation text and score string from the progress reply; they are shown only when the
     * status is 3, where star is parsed as an integer.
     */
    private String et_evaluation;
    private String star;

    private RatingBarView ratingbar;  //评分控件
    private RatingBarView ratingbar2;  //回显评分控件
    private LinearLayout evaluation;  //评分
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_info);
        CurrentBaseActivity = this;
        addActivityList(this);
        initView();
        initData();

    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.suggestion);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvType = (TextView) findViewById(R.id.tvType);
        tvProblem = (TextView) findViewById(R.id.tvProblem);
        tvCom = (TextView) findViewById(R.id.tvCom);
        tvTime = (TextView) findViewById(R.id.tvTime);
        lvSchdule = (ListView) findViewById(R.id.lvSchdule);
        btnFinish = (Button) findViewById(R.id.btnFinish);
        ratingbar = (RatingBarView) findViewById(R.id.ratingbar);
        //评分条
        evaluation = (LinearLayout) findViewById(R.id.evaluation);
        btnEvaluation = (Button) findViewById(R.id.btnEvaluation);
        et_Evaluation = (EditText) findViewById(R.id.et_Evaluation);
        ratingbar2 = (RatingBarView) findViewById(R.id.ratingbar2);

        // Consuming every touch keeps this echo bar read-only, so the user can't change the stored
        // score it displays.
        ratingbar2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentBaseActivity.finish();
            }
        });
    }

    private void initData() {
        // The header fields below are filled from the model serialized under this key in the
        // intent.
        suggestionlistModel = (SuggestionlistModel) getIntent().getSerializableExtra("SuggestionlistModel");
        if (suggestionlistModel != null) {
            tvType.setText(suggestionlistModel.csName);
            tvProblem.setText(suggestionlistModel.message);
            String address = getString(R.string.roomnum);
            // The roomnum template's {address} placeholder is replaced by the suggestion's
            // address, so the address appears wherever the template puts it.
            address = address.replace("{address}", suggestionlistModel.address);
            tvCom.setText(address);
            String time = DateTimeHelper.getDateToString(suggestionlistModel.createdate);
            tvTime.setText(time);

            // The progress log is requested only when a network is available; otherwise a toast is
            // shown and the list stays empty.
            if (NetworkStatusHelper.IsNetworkAvailable(this)) {
                getSchedule(suggestionlistModel.csid);
            } else {
                MyHelper.ShowToast(this, getString(R.string.check_network));
            }
        }

        // Status chooses the action: 0 and 2 show the rating button (2 also reveals the rating
        // panel), 1 shows only the finish button, and 3 hides both. Other values leave the layout
        // defaults, and status 3 gets its stored rating from the handler once progress loads.
        if (suggestionlistModel.status == 0) {
            btnEvaluation.setVisibility(View.VISIBLE);  //评分按钮显示
            btnFinish.setVisibility(View.GONE);   //订单完成按钮隐藏
        } else if (suggestionlistModel.status == 1) {
            btnEvaluation.setVisibility(View.GONE);  //评分按钮隐藏
            btnFinish.setVisibility(View.VISIBLE);   //订单完成按钮显示
        } else if (suggestionlistModel.status == 2) {
            btnEvaluation.setVisibility(View.VISIBLE);  //评分按钮显示
            btnFinish.setVisibility(View.GONE);   //订单完成按钮隐藏
            evaluation.setVisibility(View.VISIBLE);
        } else if (suggestionlistModel.status == 3) {
            btnEvaluation.setVisibility(View.GONE);  //评分按钮隐藏
            btnFinish.setVisibility(View.GONE);   //订单完成按钮隐藏
        }
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSuggestion(suggestionlistModel.csid);
            }
        });

        // Stores the chosen star count in evaluationScore, which the submit button reads.
        ratingbar.setOnRatingListener(new RatingBarView.OnRatingListener() {
            //设置监听事件
            @Override
            public void onRating(Object bindObject, int ratingScore) {
                Log.e("TAG", "ratingScore" + ratingScore);
                evaluationScore = ratingScore;
            }
        });


        btnEvaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluationContent = MyHelper.getEdString(et_Evaluation);
                LogHelper.i("TAG", "et_Evaluation" + evaluationContent);
                LogHelper.i("TAG", "et_Scores" + evaluationScore);

                // A score of 0 means no star was chosen, so no request is sent and a toast is
                // shown instead.
                if (evaluationScore == 0) {
                    MyHelper.ShowToast(SuggestionInfoActivity.this, "评分不能为空");
                } else {
                    evaluationSubmit(suggestionlistModel.csid, evaluationContent, evaluationScore);
                }
            }
        });
    }

    /**
     * 评价提交数据给后台
     */
    private void evaluationSubmit(final int csid,
                                  final String evaluationContent, final int evaluationScore) {
        // Shown here and dismissed by whichever handler case the background thread's reply leads
        // to.
        loadingDialog.show();
        new Thread() {
            public void run() {
                // The server receives the worker id stored by getSchedule together with the score
                // and text.
                String result = getServerData.evaluationSubmit(csid, evaluationScore, evaluationContent, ucode, suid, 1);
                LogHelper.i("evaluationSubmit", result);
                if (!MyHelper.isEmptyStr(result)) {
                    // getRawType yields the plain EvaluationModel class, which is enough for Gson
                    // because the token's type has no type arguments.
                    Type type = new TypeToken<EvaluationModel>() {
                    }.getRawType();
                    EvaluationModel evaluationModel = (EvaluationModel) gson.fromJson(result, type);
                    int resultCode = evaluationModel.data.result_code;
                    // Success is posted as 100 rather than 14, so the handler takes the branch
                    // that sets RESULT_OK and closes the screen. Codes 15 and 9 are posted
                    // unchanged, and an empty reply posts 0.
                    if (resultCode == 14) {
                        handler.sendEmptyMessage(100);
                    } else if (resultCode == 15) {
                        handler.sendEmptyMessage(resultCode);
                    } else if (resultCode == 9) {
                        handler.sendEmptyMessage(resultCode);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }


    /**
     * 完成订单
     */
    private void finishSuggestion(final int csid) {
        loadingDialog.show();
        new Thread() {
            public void run() {
                String result = getServerData.finishSuggestion(ucode, csid);
                LogHelper.i("finishSuggestion", result);
                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<FnishSuggestion>() {
                    }.getRawType();
                    FnishSuggestion sugScheduleModel = (FnishSuggestion) gson.fromJson(result, type);
                    int resultCode = sugScheduleModel.data.result_code;
                    // Success here posts 11. That handler case closes the screen without setting a
                    // result, unlike the 100 used by the rating submit.
                    if (resultCode == 14) {
                        Message msg = new Message();
                        msg.what = 11;
                        handler.sendMessage(msg);
                    } else if (resultCode == 15) {
                        handler.sendEmptyMessage(resultCode);
                    } else if (resultCode == 9) {
                        handler.sendEmptyMessage(resultCode);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * 获取投诉建议进度
     */
    private void getSchedule(final int csid) {
        loadingDialog.show();
        new Thread() {
            public void run() {
                // Runs off the main thread; the reply carries both the progress log and the
                // worker's rating details.
                String result = getServerData.getSuggestionSchedule(ucode, csid);
                LogHelper.i("getSuggestionSchedule", result);
                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<SugScheduleModel>() {
                    }.getRawType();
                    SugScheduleModel sugScheduleModel = (SugScheduleModel) gson.fromJson(result, type);
                    int resultCode = sugScheduleModel.data.result_code;
                    /****************评分*********************/

                   suid = sugScheduleModel.data.result_data.woker.suid;
                   star = sugScheduleModel.data.result_data.woker.score;
                   et_evaluation = sugScheduleModel.data.result_data.woker.evaluation;
                    Log.i("TAG", "suid=" + suid);

                    if (resultCode == 14) {
                        Message msg = new Message();
                        msg.what = 14;
                        // The log list travels as the message object, and the handler casts it
                        // back to an ArrayList.
                        msg.obj = sugScheduleModel.data.result_data.log;
                        handler.sendMessage(msg);
                    } else if (resultCode == 15) {
                        handler.sendEmptyMessage(resultCode);
                    } else if (resultCode == 9) {
                        handler.sendEmptyMessage(resultCode);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Each case first dismisses the loading dialog if it is still showing. Codes 0 and 15 share
     * the failure toast, 9 shows the re-login message and calls loginOut, and 14 fills the
     * progress list. Codes 11 and 100 both toast and close the screen, and 100 also sets
     * RESULT_OK.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 15:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.operate_fail));
                    break;
                case 9:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.token_relogin));
                    loginOut();
                    break;
                case 14:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // A null list leaves the list view without an adapter, but the status-3 echo
                    // below still runs.
                    elist = (ArrayList<SugScheduleLoglistModel>) msg.obj;
                    if (elist != null) {
                        adapter = new SugScheduleAdapter(CurrentBaseActivity, elist);
                        lvSchdule.setAdapter(adapter);
                    }
                    // This runs after the progress reply because star and et_evaluation hold
                    // values only once getSchedule has stored them. For example, a star of "4"
                    // sets four stars on the read-only bar.
                    if (suggestionlistModel.status == 3) {  // 状态为 3 时回显评分并隐藏评分按钮
                        evaluation.setVisibility(View.VISIBLE);
                        ratingbar.setVisibility(View.GONE);
                        ratingbar2.setVisibility(View.VISIBLE);
                        ratingbar2.setStar(Integer.parseInt(star), true);
                        ratingbar2.setClickable(false);
                        // An empty stored evaluation shows a placeholder message instead of blank
                        // text.
                        if (et_evaluation.equals("")) {
                            et_Evaluation.setText("您没有填写评价！");
                        } else {
                            et_Evaluation.setText(et_evaluation);
                        }
                        btnEvaluation.setVisibility(View.GONE);
                        btnFinish.setVisibility(View.GONE);
                        // Disabling the text box keeps the echoed evaluation visible but not
                        // editable.
                        et_Evaluation.setEnabled(false);

                    }

                    break;
                case 11:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(CurrentBaseActivity, "提交成功");
                    CurrentBaseActivity.finish();
                    break;

                case 100:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(CurrentBaseActivity, "提交成功");
                    setResult(RESULT_OK);
                    finish();
                    break;


            }
        }
    };

}
