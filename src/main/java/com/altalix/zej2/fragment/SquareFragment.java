/*
 * Shows a pageable list of notes for the community id saved in preferences, and lets the user like
 * or comment on a note. initNotesData checks the network, then getNotes fetches on a new thread
 * and posts the parsed reply to handler. Case 14 of the handler either replaces listAll (pTag 0)
 * or appends to it (pTag 1), rebuilds the adapter and rewires its callbacks through adapterEvent.
 * clickPos remembers the note opened in NoteInfoActivity so onActivityResult can patch its counts,
 * and pos remembers the note being liked or commented so handler cases 200 and 201 can update it.
 * The up and up2 flags, set in onPause and in click handlers, decide whether onResume reloads the
 * first page.
 */
package com.altalix.zej2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.MainActivity;
import com.altalix.zej2.activity.MyPhotoViewActivity;
import com.altalix.zej2.activity.NoteInfoActivity;
import com.altalix.zej2.activity.PicPostActivity;
import com.altalix.zej2.adapter.NotesAdapter;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.NotesModel;
import com.altalix.zej2.models.NoteslistModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.UIHelper;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The View.OnClickListener role serves only the send button of the comment popup.
 */
public class SquareFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    /**
     * Values read from preferences by initDate; SE_cname also becomes the square title in
     * MainActivity.
     */
    private String SE_city;
    private String SE_cname;
    private String SE_cmid;
    /**
     * Page size sent with every notes request.
     */
    private int perpage = 10;
    /**
     * Chooses what handler case 14 does with the next page: 0 replaces listAll, 1 appends to it.
     * It must be set before each initNotesData call.
     */
    private int pTag;
    private SwipyRefreshLayout swipyrefreshlayout;
    private LinearLayout llNotes;
    private LinearLayout llnoNote;
    private ListView lvNotes;
    /**
     * The page most recently delivered by getNotes through msg.obj.
     */
    private ArrayList<NoteslistModel> elist;
    /**
     * Every note currently listed; positions from list clicks and adapter callbacks index into it.
     */
    private ArrayList<NoteslistModel> listAll = new ArrayList<>();
    private NotesAdapter adapter;
    /**
     * Index of the note opened in NoteInfoActivity; resultCode 1 in onActivityResult patches this
     * entry.
     */
    private int clickPos;

    /**
     * Set in onPause; onResume reloads only when it is true, so the first resume after
     * onCreateView does not repeat the initial request.
     */
    Boolean up = false;
    /**
     * Cleared just before opening a note or a photo from this list, so returning from those
     * screens keeps the list and scroll; every onResume sets it back to true.
     */
    Boolean up2 = true;
    /**
     * Community id used for note requests and for posting. It is read from "SE_cmid" at view
     * creation and from "SE_cmid_new" at each resume.
     */
    public static String cmid;
    /**
     * Image paths of the note whose picture was tapped, stored just before MyPhotoViewActivity
     * starts.
     */
    public static ArrayList<String> commentUrls;

    public SquareFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_square, container, false);
        // Read before initNotesData so the first page belongs to the saved community.
        cmid = SPHelper.getString(getActivity(), "SE_cmid", null);
        // Views must exist before initEvent attaches listeners and before any reply reaches
        // handler.
        initView();
        initDate();
        // pTag is still 0 here, so this first reply replaces the list.
        initNotesData(0, cmid);
        initEvent();

        return view;
    }

    /**
     * Updates the title only when both a name and an id are saved; the cast requires the host
     * activity to be MainActivity.
     */
    private void initDate() {

        SE_city = SPHelper.getString(getContext(), "SE_city", null);
        SE_cname = SPHelper.getString(getContext(), "SE_cname", null);
        SE_cmid = SPHelper.getString(getContext(), "SE_cmid", null);

        if (!MyHelper.isEmptyStr(SE_cname) && !MyHelper.isEmptyStr(SE_cmid)) {
            LogHelper.i("TAG------", "页面启动2");
            ((MainActivity) getContext()).setSquareText(SE_cname);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is used for both PicPostActivity and NoteInfoActivity, so the result code
        // decides what happens.
        switch (requestCode) {
            case 3:



                // Result codes 3 and 2 both empty the list at once and reload the first page.
                if (resultCode == 3) {//刷新列表

                    pTag = 0;
                    if (listAll != null) {
                        listAll.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    initNotesData(0, cmid);
                } else if (resultCode == 2) { //刷新列表

                    pTag = 0;
                    if (listAll != null) {
                        listAll.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    initNotesData(0, cmid);
                } else if (resultCode == 1) { //更新列表

                    // Result code 1 patches the counts of the note at clickPos in place instead of
                    // reloading. The extras read by the chosen case must hold numeric strings,
                    // because Integer.parseInt throws on null or non-digits. Example: resultValue
                    // 3, comentNum "5", thumbupNum "12" gives commentNumber 5, pushUpNumber 12 and
                    // myPush 1.
                    LogHelper.e("clickPos rr", clickPos + "");
                    int resultValue = data.getIntExtra("resultValue", 0);
                    String comentNum = data.getStringExtra("comentNum");
                    String thumbupNum = data.getStringExtra("thumbupNum");
                    NoteslistModel noteslistModel = listAll.get(clickPos);

                    switch (resultValue) {
                        case 1:
                            noteslistModel.commentNumber = Integer.parseInt(comentNum);
                            break;

                        case 2:
                            noteslistModel.pushUpNumber = Integer.parseInt(thumbupNum);
                            noteslistModel.myPush = 1;
                            break;

                        case 3:
                            noteslistModel.commentNumber = Integer.parseInt(comentNum);
                            noteslistModel.pushUpNumber = Integer.parseInt(thumbupNum);
                            noteslistModel.myPush = 1;
                            break;

                        default:
                            break;
                    }

                    listAll.set(clickPos, noteslistModel);
                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }

    private void initEvent() {

        // Stores a static callback on MainActivity, so the activity's post button opens
        // PicPostActivity for the current cmid with request code 3.
        MainActivity.postAction = new MyAction() {
            @Override
            public void OnAction() {
                super.OnAction();
                intent.setClass(getActivity(), PicPostActivity.class);
                intent.putExtra("key", cmid);
                startActivityForResult(intent, 3);
                Log.e("TAG", "intent = " + intent);
            }
        };


        // listview 点击事件
        lvNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Recording the position and clearing up2 must happen before the launch, so the
                // result can be matched and onResume does not reload.
                clickPos = i;
                up2 = false;

                LogHelper.e("clickPos cc", clickPos + "");


                intent.setClass(getActivity(), NoteInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Fpage", "SquareFragment");
                // The whole note model travels to NoteInfoActivity as a Serializable under
                // "NOTESLISTMODEL".
                bundle.putSerializable("NOTESLISTMODEL", (Serializable) listAll.get(i));
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            }
        });

        //刷新事件
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {

                // A top pull reloads the first page. The list is cleared only when the network is
                // available, so an offline pull keeps the old notes on screen.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    pTag = 0;
                    if (listAll != null && NetworkStatusHelper.IsNetworkAvailable(getActivity())) {
                        listAll.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    initNotesData(0, cmid);
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // A bottom pull uses the baiid of the last note as the paging argument.
                    // Example: last note baiid 1234 requests (1234, cmid) and the reply is
                    // appended. With an empty list it sends 0, and pTag stays 1.
                    pTag = 1;
                    int baiid = 0;
                    if (listAll != null && !listAll.isEmpty()) {
                        LogHelper.i("alists00", listAll.size() + "");
                        baiid = listAll.get(listAll.size() - 1).baiid;
                    }

                    initNotesData(baiid, cmid);
                }
                // The pull indicator stops at once; loadingDialog shows progress until the reply
                // arrives.
                swipyrefreshlayout.setRefreshing(false);
            }
        });
    }

    private void showCommentsView() {

        showPopwindow();
    }

    //底部弹出框
    PopupWindow popupWindow;

    /**
     * Builds a full-width comment popup with the layout_chat input, shows it at the bottom of the
     * window and returns the inflated view.
     */
    private View showPopwindow() {

        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.layout_chat, null);
        getActivity().getWindow().getDecorView().getWidth();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setContentView(view);

        initLayoutChat(view);

        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        //设置键盘弹起参数，不然创建的输软键盘将会覆盖掉PopupWindow而是完全显示在窗口最下
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);


        // The popup sits at the bottom of the window with no offset. The activity must contain an
        // ivComment view, because its window is used to show the popup.
        popupWindow.showAtLocation((View) getActivity().findViewById(R.id.ivComment), Gravity.BOTTOM, 0, 0);

        //关闭时隐藏软键盘
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        return view;
    }

    private Button btnSend;
    private EditText etContent;
    private InputMethodManager imm;
    /**
     * Comment length cap, enforced by the input filter below.
     */
    private int COMMENT_MAXLEN = 60;

    private void initLayoutChat(View view) {

        btnSend = (Button) view.findViewById(R.id.btnSend);
        etContent = (EditText) view.findViewById(R.id.etContent);
        etContent.setHint("评论");
        // The length filter is added after the filters the EditText already has instead of
        // replacing them. Example: one existing filter gives a two-slot array with the
        // 60-character filter last.
        InputFilter lenFilter = new InputFilter.LengthFilter(COMMENT_MAXLEN);
        InputFilter[] filters = etContent.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        for (int i = 0; i < filters.length; i++) {
            newFilters[i] = filters[i];
        }
        newFilters[newFilters.length - 1] = lenFilter;
        etContent.setFilters(newFilters);

        etContent.requestFocus();
        btnSend.setOnClickListener(this);

        //弹出输入法
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm = (InputMethodManager) etContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 150);

        //eidt监听
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Send is enabled only for text that is not empty after trimming. Example: "   "
                // leaves it disabled and gray.
                String content = etContent.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    btnSend.setEnabled(true);
                    btnSend.setBackgroundResource(R.drawable.btn_send);
                    btnSend.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btnSend.setEnabled(false);
                    btnSend.setBackgroundResource(R.drawable.gray_bg_nor);
                    btnSend.setTextColor(getResources().getColor(R.color.chat_text_send));
                }
            }
        });
    }

    /**
     * Index of the note targeted by a like or a comment. It is read later by onClick and by
     * handler cases 200 and 201.
     */
    private int pos;

    /**
     * Must run after every new adapter, because setMyAdapter replaces the adapter and its
     * callbacks. obj carries the row position as text and is parsed back to an int.
     */
    private void adapterEvent() {

        adapter.thumbsAction = new MyAction() {
            @Override
            public void OnAction(Object obj) {
                pos = Integer.parseInt(obj.toString());
                thumbsUp(listAll.get(pos).baiid);
            }
        };

        adapter.commentAction = new MyAction() {
            @Override
            public void OnAction(Object obj) {
                pos = Integer.parseInt(obj.toString());
                showCommentsView();
            }
        };
    }

    /**
     * When offline, only a toast is shown: no request is made and the loading dialog stays hidden.
     */
    private void initNotesData(int pageNumber, String cmid) {
        if (NetworkStatusHelper.IsNetworkAvailable(getActivity())) {
            getNotes(pageNumber, cmid);
        } else {
            MyHelper.ShowToast(getActivity(), getString(R.string.check_network));
        }
    }

    private void initView() {
        llNotes = (LinearLayout)view.findViewById(R.id.llNotes);
        llnoNote = (LinearLayout)view. findViewById(R.id.llnoNote);
        swipyrefreshlayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        lvNotes = (ListView) view.findViewById(R.id.lvNotes);
    }

    /**
     * Creates a new adapter for each page, so an append also resets the scroll; handler case 14
     * restores it with setSelectionFromTop.
     */
    private void setMyAdapter(final ArrayList<NoteslistModel> list) {

        {
            adapter = new NotesAdapter(getActivity(), list);
            adapter.setOnListItemClickListener(new NotesAdapter.OnListItemClickListener() {
                @Override
                public void onImageItemClick(List<?> iamgeData, int index, int parentPos) {

                    up2 = false;

                    // Stored in a static field just before the viewer starts.
                    commentUrls = list.get(parentPos).filePathArray;

                    intent.setClass(getActivity(), MyPhotoViewActivity.class);
                    intent.putExtra("pos", index);
                    intent.putExtra("page", "SquareFragment");
                    startActivity(intent);
                }

                @Override
                public void onEmptySpaceCilck(int index) {
                    // A tap on empty space in a row does the same as an item click.
                    clickPos = index;

                    LogHelper.e("clickPos cc", clickPos + "");
                    up2 = false;
                    intent.setClass(getActivity(), NoteInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Fpage", "SquareFragment");
                    bundle.putSerializable("NOTESLISTMODEL", (Serializable) list.get(index));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 3);
                }
            });

            lvNotes.setAdapter(adapter);
        }
    }

    /**
     * The network call runs on a new thread, and only Messages reach handler, which touches the
     * views on its own thread. An empty cmid is sent as "-1".
     */
    private void getNotes(final int pageNumber, final String cmid) {

        loadingDialog.show();
        new Thread() {
            public void run() {

                String result;
                if (TextUtils.isEmpty(cmid)) {
                    result = getServerData.getNotes(ucode, pageNumber, perpage, "-1");
                } else {
                    result = getServerData.getNotes(ucode, pageNumber, perpage, cmid);
                }

                LogHelper.i("notes", result);

                if (!MyHelper.isEmptyStr(result)) {
                    try {
                        // getRawType yields plain NotesModel.class for Gson.
                        Type type = new TypeToken<NotesModel>() {
                        }.getRawType();
                        NotesModel notesModel = (NotesModel) gson.fromJson(result, type);
                        int resultCode = notesModel.data.result_code;
                        // Only code 14 carries the note list, in msg.obj. 15 and 9 are passed
                        // through, and any other code or a RuntimeException while parsing becomes
                        // message 0.
                        switch (resultCode) {
                            case 14:
                                Message msg = new Message();
                                msg.what = 14;
                                msg.obj = notesModel.data.result_data;
                                handler.sendMessage(msg);
                                break;

                            case 15:
                                handler.sendEmptyMessage(15);
                                break;

                            case 9:
                                handler.sendEmptyMessage(9);
                                break;

                            default:
                                handler.sendEmptyMessage(0);
                                break;
                        }
                    } catch (RuntimeException e) {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }

            ;
        }.start();
    }

    /**
     * On code 14 it posts 200, and the handler then adds one like to listAll at pos.
     */
    private void thumbsUp(final int baiid) {

        loadingDialog.show();
        new Thread() {
            public void run() {

                String result = getServerData.thumbcUp(ucode, baiid);

                LogHelper.i("thumbsup", result);

                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<SimpleModel>() {
                    }.getRawType();
                    SimpleModel simpleModel = (SimpleModel) gson.fromJson(result, type);
                    int resultCode = simpleModel.data.result_code;
                    switch (resultCode) {
                        case 14:
                            handler.sendEmptyMessage(200);
                            break;

                        case 15:
                            handler.sendEmptyMessage(15);
                            break;

                        case 9:
                            handler.sendEmptyMessage(9);
                            break;
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * On code 14 it posts 201, and the handler then adds one comment to listAll at pos.
     */
    private void sendComments(final int baiid, final String messege) {

        loadingDialog.show();
        new Thread() {
            public void run() {

                String result = getServerData.sendComments(ucode, baiid, messege);
                LogHelper.i("sendComments", result);

                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<SimpleModel>() {
                    }.getRawType();
                    SimpleModel simpleModel = (SimpleModel) gson.fromJson(result, type);
                    int resultCode = simpleModel.data.result_code;
                    switch (resultCode) {
                        case 14:
                            handler.sendEmptyMessage(201);
                            break;

                        case 15:
                            handler.sendEmptyMessage(15);
                            break;

                        case 9:
                            handler.sendEmptyMessage(9);
                            break;
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so
     * handleMessage runs there and not on the worker threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives once the fragment has left its activity has no screen to show.
            if (!isAdded()) return;
            switch (msg.what) {
                // Generic failure and code 15 both close the dialog and show operate_fail.
                case 0:
                case 15:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(getActivity(), getString(R.string.operate_fail));
                    break;

                case 9://token失效，重新登录
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    MyHelper.ShowToast(getActivity(), getString(R.string.token_relogin));
                    // loginOut comes from BaseFragment and runs after the re-login toast.
                    loginOut();
                    break;

                case 14:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The cast relies on result_data being deserialized as an ArrayList of
                    // NoteslistModel.
                    elist = (ArrayList<NoteslistModel>) msg.obj;
                    if (null != elist) {
                        // On a replace, listAll is pointed at the received list. An empty page
                        // shows the empty-state layout in place of the list.
                        if (pTag == 0) {
                            if (elist.size() == 0) {
                                llnoNote.setVisibility(View.VISIBLE);
                                llNotes.setVisibility(View.GONE);
                            } else if (elist.size() > 0) {
                                llnoNote.setVisibility(View.GONE);
                                llNotes.setVisibility(View.VISIBLE);
                                listAll = elist;
                                setMyAdapter(listAll);
                            }
                        } else {
                            // An empty appended page leaves the list as it is and shows "no more"
                            // only when notes are already listed.
                            if (elist.size() == 0) {
                                if (listAll.size() > 0) {
                                    MyHelper.ShowToast(getActivity(), getString(R.string.list_no_more));
                                }
                            } else if (elist.size() > 0) {
                                LogHelper.i("alists11", listAll.size() + "");
                                listAll.addAll(elist);
                                LogHelper.i("alists22", listAll.size() + "");
                                setMyAdapter(listAll);

                                // Scrolls so the first new note sits 22 dp below the top. Example:
                                // 10 listed and 10 received gives 20 notes, with index 10 at the
                                // top.
                                lvNotes.setSelectionFromTop(listAll.size() - elist.size(),UIHelper.dip2px(getActivity(),22));
                            }
                        }
                    } else {
                        // A null list shows "no more" when notes are listed, otherwise the
                        // empty-state layout.
                        if (listAll.size() > 0) {
                            MyHelper.ShowToast(getActivity(), getString(R.string.list_no_more));
                        } else {
                            llnoNote.setVisibility(View.VISIBLE);
                            llNotes.setVisibility(View.GONE);
                        }
                    }

                    // Callbacks are rewired on every list reply because setMyAdapter may have
                    // created a new adapter.
                    if (adapter != null) {
                        adapterEvent();
                    }

                    break;

                case 200:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Marks the note at pos as liked by the user and adds one. Example:
                    // pushUpNumber 4 becomes 5.
                    NoteslistModel noteslistModel = listAll.get(pos);
                    noteslistModel.myPush = 1;
                    noteslistModel.pushUpNumber = noteslistModel.pushUpNumber + 1;
                    listAll.set(pos, noteslistModel);
                    adapter.notifyDataSetChanged();

                    break;

                case 201:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    NoteslistModel noteslistModel1 = listAll.get(pos);
                    // Adds one to the comment count of the note at pos, the note whose comment was
                    // just sent.
                    noteslistModel1.commentNumber = noteslistModel1.commentNumber + 1;
                    listAll.set(pos, noteslistModel1);
                    adapter.notifyDataSetChanged();

                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // From here on the community id comes from the "SE_cmid_new" key, which can differ from
        // the one used at creation.
        cmid = SPHelper.getString(getActivity(), "SE_cmid_new", null);

        LogHelper.i("cmid", cmid);
        Log.i("TAG", "_________cmid[-" + cmid);
        // The list reloads only after a pause that did not come from opening a note or a photo in
        // this list.
        if (up && up2) {

            pTag = 0;
            if (listAll != null) {
                listAll.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            initNotesData(0, cmid);
            // 标题与所载社区一致
            if (cmid != null) ((MainActivity) getContext()).setSquareText(SPHelper.getString(getActivity(), "SE_cname_new", null));

            up = false;
        }
        // Reset on every resume so the next ordinary pause and return reloads again.
        up2 = true;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Arms the reload check in the next onResume.
        up = true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSend:
                // The trimmed text is sent for the note at pos; empty text sends nothing.
                String message = etContent.getText().toString().trim();

                if (!MyHelper.isEmptyStr(message)) {
                    sendComments(listAll.get(pos).baiid, message);
                    LogHelper.e("TAG", "baidi=" + listAll.get(pos).baiid);
                }

                break;
        }
    }
}
