/*
 * Shows the signed-in user's avatar and masked phone number, fetches the user's family entries
 * from the server and lists them in an expandable list grouped by registration and status.
 * onCreate reads the eid, binds the views and then starts a request through initData when the
 * network is up. The request runs on a worker thread and reports back only through handler
 * messages. For a result code of 14, the handler runs getGroupList, buildChildData and getGroupAd
 * in that order, then sets a new adapter. The list reloads on a top pull-to-refresh, or when a
 * screen started with request code 1 returns result code 2.
 */
package com.altalix.zej2.devActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.adapter.ExEmpowerAdapter;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.BTFamilyListModel;
import com.altalix.zej2.models.BTLockModel;
import com.altalix.zej2.models.LoginDataModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayout;
import com.altalix.zej2.refleshlayout.SwipyRefreshLayoutDirection;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.view.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 子管理员管理
 */
public class EmpowerMangerActivity extends BaseActivity implements View.OnClickListener {

    private Button btnAddUser;
    private TextView tvTitle,tvmPhone,tvmName,tvmState;
    private ImageView ivBack;
    private CircleImageView ivmHead;
    private SwipyRefreshLayout swipyrefreshlayout;
    private ExpandableListView exLvBtKey;
    /**
     * Latest entries from the server, replaced by each code-14 message.
     */
    private ArrayList<BTFamilyListModel> list =new ArrayList<>();
    /**
     * One label per entry, duplicates kept. It is only used to test which groups exist.
     */
    private ArrayList<String> grouplists =new ArrayList<>();
    /**
     * Group labels in the same order as the keys of childData, handed to the adapter as the group
     * headers.
     */
    private ArrayList<String> grouplistsAd =new ArrayList<>();
    /**
     * Keys run 0..n-1 with no gaps, so an ExpandableListView group position can be used directly
     * as a key when a child is clicked.
     */
    private Map<Integer, ArrayList<BTFamilyListModel>> childData=new HashMap<>();
    private ExEmpowerAdapter adapter;
    /**
     * Read once in onCreate and sent with every getAdminUsers request.
     */
    private String eid = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empower_manger);
        CurrentBaseActivity = this;
        addActivityList(this);
        // The eid must be read before initData, because initData can start a request that sends
        // it.
        eid = SPHelper.getString(this, Constants.EID, null);
        // initView must run before initData, which writes the avatar and phone into the bound
        // views.
        initView();
        initData();
        initEvent();
    }

    private void initView() {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.power_list);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivmHead = (CircleImageView) findViewById(R.id.ivmHead);
        btnAddUser = (Button) findViewById(R.id.btnAddUser);
        tvmState = (TextView) findViewById(R.id.tvmState);
        tvmName = (TextView) findViewById(R.id.tvmName);
        tvmPhone = (TextView) findViewById(R.id.tvmPhone);
        swipyrefreshlayout
                = (SwipyRefreshLayout)findViewById(R.id.swipyrefreshlayout);
        exLvBtKey= (ExpandableListView) findViewById(R.id.exLvEmpower);

    }


    private void initData() {

        // Picasso shows the default head image while the avatar loads and if it fails; an empty
        // URL skips loading and sets the default directly.
        LoginDataModel loginDataModel=dbDao.getUser(ucode);
        String mHeadUrl=loginDataModel.headurl;
        if(!MyHelper.isEmptyStr(mHeadUrl)) {
            Picasso.with(this).load(mHeadUrl).placeholder(R.drawable.head_default).error(R.drawable.head_default).into(ivmHead);
        }else{
            ivmHead.setImageResource(R.drawable.head_default);
        }
        String mPhone= SPHelper.getString(this,Constants.UPHONE,null);
        // Keeps the first three and the last four characters, e.g. "13812345678" becomes
        // "138****5678". The stored phone must be non-null and at least four characters long, or
        // substring throws.
        String xPhone = mPhone.substring(0, 3)+"****" + mPhone.substring(mPhone.length()-4, mPhone.length());
        tvmPhone.setText(xPhone);
        // With no network only a toast is shown and the list stays empty; a pull from the top
        // retries.
        if(!NetworkStatusHelper.IsNetworkAvailable(this)){
            MyHelper.ShowToast(this,getString(R.string.check_network));
        }else {
            getAdminUsers();
        }
    }

    //获取扩权列表
    private void getAdminUsers(){

        // Shown on the main thread before the worker starts. Each message the worker sends (9, 14,
        // 15 or 0) reaches a handler branch that dismisses it.
        loadingDialog.show();
        new Thread(){

            @Override
            public void run() {
                // The network call blocks, so it runs off the main thread; views are touched only
                // later, in the handler.
                String usersResult = getServerData.getAdminUsers(ucode,eid);
                LogHelper.i("getAdminUsers", usersResult);

                if(!MyHelper.isEmptyStr(usersResult)){

                    // getRawType yields the plain BTLockModel class, which is enough because the
                    // model is not generic.
                    Type typeBT= new TypeToken<BTLockModel>() {
                    }.getRawType();
                    BTLockModel btLockModel = (BTLockModel) gson.fromJson(usersResult, typeBT);
                    int resultCode = btLockModel.data.result_code;
                    // 14 carries the family list, 15 means failure and 9 means the token expired.
                    // Any other code is reported the same way as an empty response.
                    if(resultCode==14 ){
                        Message msg=new Message();
                        msg.what=14;
                        // The family list rides in msg.obj; case 14 of the handler casts it back
                        // to an ArrayList of BTFamilyListModel.
                        msg.obj=btLockModel.data.myfamily;
                        handler.sendMessage(msg);

                    }else if(resultCode==15){

                        handler.sendEmptyMessage(15);
                    }else if(resultCode==9){
                        handler.sendEmptyMessage(9);
                    }else{
                        handler.sendEmptyMessage(0);
                    }
                }else{
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        btnAddUser.setOnClickListener(this);
        exLvBtKey.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Works because buildChildData numbers the groups from 0 in display order, the
                // same order the adapter receives.
                BTFamilyListModel btModel=childData.get(groupPosition).get(childPosition);
                // Entries whose status is BTKEY_STATE3 only produce a toast; every other entry
                // opens the detail screen with that entry as a serializable extra.
                if(btModel.status==Constants.BTKEY_STATE3){
                    MyHelper.ShowToast(EmpowerMangerActivity.this,getString(R.string.bt_not_del));
                }else{
                    intent.setClass(EmpowerMangerActivity.this,EmpowerDetailActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable(Constants.CMDKEYLISTMODEL, btModel);
                    intent.putExtras(bundle);
                    // Request code 1 is shared with the add screen, so onActivityResult treats
                    // both returns the same way.
                    startActivityForResult(intent, 1);
                }
                // Returning true marks the click as consumed.
                return true;
            }
        });
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads. The spinner is cleared straight away because
                // loadingDialog shows the progress instead.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    getAdminUsers();
                }
                swipyrefreshlayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivBack:
                finish();
                break;
            case R.id.btnAddUser:
                intent.setClass(EmpowerMangerActivity.this, AddEmpowerActivity.class);
                startActivityForResult(intent, 1);
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result code 2 from either the add or the detail screen means the list changed,
                // so it is fetched again; any other result leaves it as is.
                if (resultCode == 2) {
                    getAdminUsers();
                }
                break;

            default:
                break;
        }
    }
    /**
     * Maps a register flag and a status to the group label. STATE2 and STATE5 share the
     * btkey_statu5 label and so fall into one group. An unregistered entry gets not_register
     * whatever its status. Any other combination returns "", which matches no group in
     * buildChildData, so that entry is not shown.
     */
    private String parseStrFromState(int reg,int state){
        String stateStr="";
        if(reg==Constants.BTKEY_REGISTER1) {
            if (state == Constants.BTKEY_STATE0) {
                stateStr = getString(R.string.btkey_statu0);
            } else if (state == Constants.BTKEY_STATE1) {
                stateStr = getString(R.string.btkey_statu1);
            } else if (state == Constants.BTKEY_STATE2 || state == Constants.BTKEY_STATE5) {
                stateStr = getString(R.string.btkey_statu5);
            } else if (state == Constants.BTKEY_STATE3) {
                stateStr = getString(R.string.btkey_statu3);
            } else if (state == Constants.BTKEY_STATE4) {
                stateStr = getString(R.string.btkey_statu4);
            }
        }else if(reg==Constants.BTKEY_REGISTER0){
            stateStr=getString(R.string.not_register);
        }
        return stateStr;
    }
    /**
     * Example: three registered entries with statuses STATE1, STATE0, STATE1 give [statu1, statu0,
     * statu1]. Registered entries with any other status add nothing. Order and duplicates do not
     * matter, because callers only use contains().
     */
    private ArrayList<String> getGroupList(ArrayList<BTFamilyListModel> list){
        ArrayList<String> grouplists=new ArrayList<>();
        for(int i=0;i<list.size();i++){
            if(list.get(i).register==Constants.BTKEY_REGISTER1) {
                if (list.get(i).status == Constants.BTKEY_STATE0) {
                    grouplists.add(parseStrFromState(list.get(i).register, Constants.BTKEY_STATE0));
                } else if(list.get(i).status == Constants.BTKEY_STATE2||list.get(i).status == Constants.BTKEY_STATE3){
                    grouplists.add(parseStrFromState(list.get(i).register,list.get(i).status));
                }else if (list.get(i).status == Constants.BTKEY_STATE1) {
                    grouplists.add(parseStrFromState(list.get(i).register, Constants.BTKEY_STATE1));
                } else if (list.get(i).status == Constants.BTKEY_STATE4) {
                    grouplists.add(parseStrFromState(list.get(i).register, Constants.BTKEY_STATE4));
                } else if (list.get(i).status == Constants.BTKEY_STATE5) {
                    grouplists.add(parseStrFromState(list.get(i).register, Constants.BTKEY_STATE5));
                }
            }else if(list.get(i).register==Constants.BTKEY_REGISTER0){
                // Status is passed as 0 because the not_register label does not depend on it.
                grouplists.add(parseStrFromState(list.get(i).register,0));
            }
        }
        return grouplists;
    }
    /**
     * Builds the groups in a fixed order: statu0, statu5 (states 2 and 5), statu3, statu4, statu1,
     * not_register. index only advances for labels that are present, so the keys stay contiguous.
     * For example, if only statu1 and not_register appear, key 0 holds the statu1 entries and key
     * 1 the not_register entries. Each group is non-empty, since its label came from an entry in
     * the same list.
     */
    private Map<Integer,ArrayList<BTFamilyListModel>> buildChildData(ArrayList<String> grouplists,ArrayList<BTFamilyListModel> childlists){
        Map<Integer,ArrayList<BTFamilyListModel>> result=new HashMap<>();
        int index=0;
        // Each block rescans the whole list and matches entries by their label text, which is what
        // lets STATE2 and STATE5 share a group.
        if(grouplists.contains(getString(R.string.btkey_statu0))){
            ArrayList<BTFamilyListModel> childs=new ArrayList<BTFamilyListModel>();
            for(int i=0;i<childlists.size();i++){
                String stateStr=parseStrFromState(childlists.get(i).register,childlists.get(i).status);
                if(stateStr.equals(getString(R.string.btkey_statu0))){
                    childs.add(childlists.get(i));
                }
            }
            result.put(index,childs);
            index++;
        }
        if(grouplists.contains(getString(R.string.btkey_statu5))){
            ArrayList<BTFamilyListModel> childs=new ArrayList<BTFamilyListModel>();
            for(int i=0;i<childlists.size();i++){
                String stateStr=parseStrFromState(childlists.get(i).register,childlists.get(i).status);
                if(stateStr.equals(getString(R.string.btkey_statu5))){
                    childs.add(childlists.get(i));
                }
            }
            result.put(index,childs);
            index++;
        }
        if(grouplists.contains(getString(R.string.btkey_statu3))){
            ArrayList<BTFamilyListModel> childs=new ArrayList<BTFamilyListModel>();
            for(int i=0;i<childlists.size();i++){
                String stateStr=parseStrFromState(childlists.get(i).register,childlists.get(i).status);
                if(stateStr.equals(getString(R.string.btkey_statu3))){
                    childs.add(childlists.get(i));
                }
            }
            result.put(index,childs);
            index++;
        }
        if(grouplists.contains(getString(R.string.btkey_statu4))){
            ArrayList<BTFamilyListModel> childs=new ArrayList<BTFamilyListModel>();
            for(int i=0;i<childlists.size();i++){
                String stateStr=parseStrFromState(childlists.get(i).register,childlists.get(i).status);
                if(stateStr.equals(getString(R.string.btkey_statu4))){
                    childs.add(childlists.get(i));
                }
            }
            result.put(index, childs);
            index++;
        }
        if(grouplists.contains(getString(R.string.btkey_statu1))){
            ArrayList<BTFamilyListModel> childs=new ArrayList<BTFamilyListModel>();
            for(int i=0;i<childlists.size();i++){
                String stateStr=parseStrFromState(childlists.get(i).register,childlists.get(i).status);
                if(stateStr.equals(getString(R.string.btkey_statu1))){
                    childs.add(childlists.get(i));
                }
            }
            result.put(index, childs);
            index++;
        }
        if(grouplists.contains(getString(R.string.not_register))){
            ArrayList<BTFamilyListModel> childs=new ArrayList<BTFamilyListModel>();
            for(int i=0;i<childlists.size();i++){
                String stateStr=parseStrFromState(childlists.get(i).register,childlists.get(i).status);
                if(stateStr.equals(getString(R.string.not_register))){
                    childs.add(childlists.get(i));
                }
            }
            result.put(index, childs);
            index++;
        }
        return result;
    }
    /**
     * Recomputes each header from the first child of its group. This relies on buildChildData's
     * guarantee that every key from 0 to size-1 exists and holds at least one entry.
     */
    private ArrayList<String> getGroupAd(Map<Integer,ArrayList<BTFamilyListModel>> childGroups){
        ArrayList<String> groupList=new ArrayList<>();
        ArrayList<BTFamilyListModel> groupChild=new ArrayList<BTFamilyListModel>();
        for(int i=0 ;i<childGroups.size();i++){
            groupChild = childGroups.get(i);
            int groupState=groupChild.get(0).status;
            int groupReg=groupChild.get(0).register;
            String groupStateStr=parseStrFromState(groupReg,groupState);
            groupList.add(groupStateStr);
        }
        return groupList;
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may update views.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                case 9:
                    if(loadingDialog.isShowing())loadingDialog.dismiss();
                    MyHelper.ShowToast(EmpowerMangerActivity.this,getString(R.string.token_relogin));
                    // A token-expired code (9) dismisses the dialog, shows the re-login toast and
                    // then logs the user out.
                    loginOut();
                    break;
                //获取钥匙list
                case 14:
                    if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    list=(ArrayList<BTFamilyListModel>) msg.obj;
                    // A null list skips the rebuild, leaving the previous adapter and groups on
                    // screen.
                    if(list!=null){
                        grouplists=getGroupList(list);
                        childData=buildChildData(grouplists,list);
                        grouplistsAd=getGroupAd(childData);
                        // A new adapter is built on every load instead of updating the old one in
                        // place.
                        adapter=new ExEmpowerAdapter(EmpowerMangerActivity.this,grouplistsAd,childData);
                        exLvBtKey.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Every group is expanded so that all entries are visible without tapping
                        // the headers.
                        for(int i=0;i<adapter.getGroupCount();i++){
                            exLvBtKey.expandGroup(i);
                        }
                    }
                    break;
                // An explicit failure (15) and an empty or unrecognised response (0) show the same
                // failure toast.
                case 15:
                case 0:
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    MyHelper.ShowToast(EmpowerMangerActivity.this, getString(R.string.operate_fail));
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // Page timing for analytics. onPageStart here is paired with onPageEnd in onPause under
        // the same page name.
        MobclickAgent.onPageStart(getString(R.string.page_subadministrator));
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getString(R.string.page_subadministrator));
        super.onPause();
    }
}
