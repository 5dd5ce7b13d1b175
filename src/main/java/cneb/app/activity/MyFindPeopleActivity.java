/*
 * Shows the signed-in user's missing-person notices, fetched from a server by user id, and lets
 * the user select and delete them. onCreate binds the views, sets up the list and click handlers,
 * and then initDate starts the fetch. parseAndShowData appends the results to mList, the list
 * handed to EmergencyAdapter, and every change to mList is followed by notifyDataSetChanged plus
 * adapter.initDate. Deletion runs in this order: gather the selected positions, confirm in a
 * dialog, send the server call, then parse removes the rows whose pids the server returned. The
 * static isSelect flag is the edit-mode switch the click handlers read, and onDestroy clears it.
 */
package cneb.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.EmergencyAdapter;
import cneb.app.entity.EmergencyDeleteEntity;
import cneb.app.entity.EmergencyInfo;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyFindPeopleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Edit-mode flag flipped by the title-bar button; select-all and delete only act while it is
     * true. Being static it outlives the activity instance, which is why onDestroy resets it.
     */
    public static boolean isSelect;
    private TextView tv_Title, tv_Type;
    private View v_Back;
    private ImageView iv_Share;
    private Button btn_All_Check;
    private Context mContext;
    private Button btn_Del;
    private XRecyclerView mRecyclerView;
    /**
     * Backing list passed to the adapter in initRecyclerview; it is only appended to and shrunk in
     * place, never reassigned.
     */
    private List<EmergencyInfo.DocsBean> mList = new ArrayList<>();
    private EmergencyAdapter adapter;
    private LinearLayout ll_Empty_Page;
    private TextView tv_Cancle;
    private LinearLayout llBottom;
    private Button btnBottom;
    private String TAG = MyFindPeopleActivity.class.getSimpleName();
    private CommonDialog dialogDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_find_people);
        Tools.setStatusBarColor(this);
        // initView must run first because initRecyclerview and initListener dereference the view
        // fields it assigns; initDate runs last so its callbacks find the adapter and views ready.
        initView();
        initRecyclerview();
        initListener();
        initDate();
    }

    private void initListener() {
        v_Back.setOnClickListener(this);
        tv_Cancle.setOnClickListener(this);
        btn_All_Check.setOnClickListener(this);
        btn_Del.setOnClickListener(this);
        btnBottom.setOnClickListener(this);
    }

    private void initView() {
        mContext = this;
        tv_Title = (TextView) findViewById(R.id.tv_title);
        v_Back = findViewById(R.id.v_back);
        iv_Share = (ImageView) findViewById(R.id.iv_share);
        btn_All_Check = (Button) findViewById(R.id.btnAllCheck);
        btn_Del = (Button) findViewById(R.id.btn_Del);
        mRecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerview);
        tv_Type = (TextView) findViewById(R.id.tv_type);
        btnBottom = (Button) findViewById(R.id.btnBottom);
        ll_Empty_Page = (LinearLayout) findViewById(R.id.ll_empty_page);
        tv_Cancle = (TextView) findViewById(R.id.tv_cancle);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        tv_Title.setText("我的寻人");
        // The edit toggle is visible from the start; parseAndShowData later enables or dims it
        // depending on whether any notices came back.
        tv_Cancle.setVisibility(View.VISIBLE);
        iv_Share.setVisibility(View.GONE);
        tv_Type.setText("目前还没有发布寻人启事");
    }


    private void initRecyclerview() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        adapter = new EmergencyAdapter(mContext, mList,
                "T1399700447917");
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setRefreshing(false);
        // Pull-to-refresh is off, so the fetch in initDate is the only load here; refreshComplete
        // in its callbacks just resets the header state.
        mRecyclerView.setPullRefreshEnabled(false);
    }

    private void initDate() {
        String userId = getUserId_2();

        // Asynchronous GET keyed by user id; a failed request shows the empty page and disables
        // the edit toggle, a successful one hands the body to parseAndShowData.
        OkHttpUtils
                .get()
                .url("http://uc.app.example:8080/AppSearchPersonColl")
                .addParams("userId", userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mRecyclerView.refreshComplete();
                        ll_Empty_Page.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        tv_Cancle.setEnabled(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mRecyclerView.refreshComplete();
                        parseAndShowData(response);
                        Log.e(TAG, "onResponse() called with: response = [" + response + "], id = [" + id + "]");
                    }
                });
    }

    private void parseAndShowData(String response) {
        // No notices (null or empty docs) shows the empty page and disables the edit toggle, its
        // background dimmed to alpha 150 of 255. Otherwise the docs are appended to whatever mList
        // already holds and the adapter is refreshed.
        EmergencyInfo emergencyInfo = new Gson().fromJson(response, EmergencyInfo.class);
        List<EmergencyInfo.DocsBean> docs = emergencyInfo.getDocs();
        if (docs == null || docs.size() == 0) {
            ll_Empty_Page.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            tv_Cancle.setEnabled(false);
            tv_Cancle.getBackground().setAlpha(150);
        } else {
            tv_Cancle.setEnabled(true);
            tv_Cancle.getBackground().setAlpha(255);
            ll_Empty_Page.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mList.addAll(docs);
            callAdapter();
        }
    }


    /**
     * Same refresh pair used after edit-mode changes and after deletions: notify the adapter, then
     * call its initDate.
     */
    private void callAdapter() {
        adapter.notifyDataSetChanged();
        adapter.initDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_back:
                finish();
                break;
            case R.id.tv_cancle:
                // Leaving edit mode restores the edit icon with no text and hides the bottom bar;
                // entering it swaps in a transparent background with the cancel text and shows the
                // bar. The adapter is refreshed so rows redraw for the new mode.
                if (isSelect) {
                    isSelect = false;
                    tv_Cancle.setText("");
                    tv_Cancle.setBackgroundResource(R.drawable.icon_title_edit);
                    llBottom.setVisibility(View.GONE);
                } else {
                    isSelect = true;
                    tv_Cancle.setBackgroundResource(R.drawable.transparent);
                    tv_Cancle.setText("取消");
                    llBottom.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                adapter.initDate();
                break;
            case R.id.btnAllCheck:
                // Outside edit mode a toast prompts the user to tap edit first; inside it the
                // adapter marks every row.
                if (!isSelect) {
                    ToastUtils.showToast(MyFindPeopleActivity.this, "请点击编辑，进入编辑状态");
                } else {
                    adapter.addAll();
                }
                break;
            case R.id.btn_Del:
                if (!isSelect) {
                    ToastUtils.showToast(MyFindPeopleActivity.this, "请点击编辑，进入编辑状态");
                } else {
                    // Positions come from the adapter's selection map; none selected shows a
                    // toast, otherwise the confirm dialog opens.
                    ArrayList<Integer> arrayList = obtainSelectorArray();
                    if (arrayList.size() == 0) {
                        ToastUtils.showToast(mContext, "没有选择要删除的内容");
                    } else {
                        showDialogIsDelete(arrayList);
                    }
                }
                break;
            case R.id.btnBottom:
                // Opens HomeActivity with a tab index extra and closes this screen.
                Intent intent = new Intent(MyFindPeopleActivity.this, HomeActivity.class);
                intent.putExtra("to_tab_indext_page", Consts.sTO_TAB_INDEX);
                startActivity(intent);
                finish();
                break;

        }
    }

    /**
     * Collects the keys whose value is true in the adapter's getIsSelected map; the keys serve as
     * positions into mList. Example: {0=true, 1=false, 2=true} gives [0, 2]. Order follows the
     * map's iteration, which deleteSelected does not rely on.
     */
    private ArrayList<Integer> obtainSelectorArray() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        Iterator<Map.Entry<Integer, Boolean>> iterator = adapter.getIsSelected().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iterator.next();
            if (entry.getValue()) {
                arrayList.add(entry.getKey());
            }
        }
        return arrayList;
    }


    private void showDialogIsDelete(final ArrayList<Integer> arrayList) {
        // The listeners are built inside the constructor call, so they reach the dialog through
        // the dialogDelete field at click time. Confirm dismisses and then deletes; cancel only
        // dismisses.
        dialogDelete = new CommonDialog((Activity) mContext, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
                deleteSelected(arrayList);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
            }
        }, Tools.getStr(mContext, R.string.hintTitle), Tools.getStr(mContext, R.string.sureDeleteContent), Tools.getStr(mContext, R.string.delete), Tools.getStr(mContext, R.string.cancel));
        dialogDelete.show();
    }


    private void deleteSelected(ArrayList<Integer> arrayList) {
        // Joins the selected rows' pids with commas and no trailing separator: positions [0, 2]
        // with pids "a" and "c" give "a,c".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arrayList.size(); i++) {
            String pid = mList.get(arrayList.get(i)).getPid();
            if (i == arrayList.size() - 1) {
                builder.append(pid);
            } else {
                builder.append(pid).append(",");
            }
        }
        OkHttpUtils
                .get()
                .url("http://uc.app.example:8080/AppSearchPersonDel")
                .addParams("pid", builder.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {


                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Rows are removed only after the server answers, so mList still matches
                        // the positions used to build the request.
                        parse(response);
                    }
                });


    }

    /**
     * A status other than 1 shows the server's message. On 1, resultPidList is split on "&", and
     * each non-blank trimmed token is matched to the first mList entry with an equal pid. Example:
     * "a&c" against pids [a, b, c] records positions [0, 2].
     */
    private void parse(String response) {
        EmergencyDeleteEntity deleteEntity = new Gson().fromJson(response, EmergencyDeleteEntity.class);
        if (deleteEntity != null) {
            String status = deleteEntity.getStatus();
            int statucode = Integer.parseInt(status);
            if (statucode != 1) {
                ToastUtils.showToast(mContext, deleteEntity.getMessage());

            } else {
                String resultPidList = deleteEntity.getResultPidList();
                String[] split = resultPidList.split("&");
                ArrayList<Integer> positionList = new ArrayList<>();
                ArrayList<String> pidList = new ArrayList<>();
                for (int i = 0; i < split.length; i++) {
                    String s = split[i].trim();
                    if (!TextUtils.isEmpty(s)) {
                        for (int j = 0; j < mList.size(); j++) {
                            EmergencyInfo.DocsBean docsBean = mList.get(j);
                            if (s.equals(docsBean.getPid())) {
                                positionList.add(j);
                                pidList.add(s);
                                break;
                            }
                        }
                    }
                }

                if (positionList != null && positionList.size() != 0) {
                    // Positions are removed in descending order so each removal leaves the lower
                    // indices valid. [0, 2] becomes [2, 0]: removing 2 and then 0 leaves [b].
                    // Removing 0 first would shift c to index 1, and remove(2) would then run past
                    // the end.
                    int[] ints = listToArraySort(positionList);
                    for (int i = 0; i < ints.length; i++) {
                        deleteItem(ints[i]);
                    }
                    adapter.notifyDataSetChanged();
                    adapter.initDate();
                    ToastUtils.showToast(mContext, "删除" + resultPidList + "项");
                }
            }
        }
    }

    private void deleteItem(int position) {
        if (mList == null && position < 0) {
            ToastUtils.showToast(mContext, "无数据");
        } else {
            // The parameter is a primitive int, so this calls the by-index remove(int), not
            // remove(Object).
            mList.remove(position);
        }
    }

    /**
     * Unboxes the list, then runs a selection sort in descending order: each pass finds the
     * largest remaining value and swaps it into slot i. Example: [0, 2, 1] becomes [2, 1, 0]. An
     * empty input shows a toast and returns null; parse only calls it with a non-empty list.
     */
    private int[] listToArraySort(ArrayList<Integer> arrayList) {
        Object[] obj = arrayList.toArray();
        int[] array = new int[obj.length];
        for (int i = 0; i < obj.length; i++) {
            array[i] = (int) obj[i];
        }
        if (array.length == 0) {
            ToastUtils.showToast(mContext, "没有选中项");
            array = null;
        } else {
            int temp, i, j;
            for (i = 0; i < array.length - 1; i++) {
                int index = i;
                for (j = i + 1; j < array.length; j++) {
                    if (array[index] < array[j])
                        index = j;
                }
                if (i != index) {
                    temp = array[i];
                    array[i] = array[index];
                    array[index] = temp;
                }
            }
        }
        return array;
    }


    @Override
    protected void onDestroy() {
        // Clearing the static flag makes the next instance open outside edit mode.
        isSelect = false;
        super.onDestroy();
    }
}
