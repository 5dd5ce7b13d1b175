/*
 * Hosts two tabs in a ViewPager, page 0 holding a SosListFragment and page 1 a MsgListFragment,
 * under a shared top bar with edit, select-all and delete buttons. Each button reaches the
 * fragment of the current page through the adapter's instantiateItem and calls its matching
 * method; delete first goes through a confirm dialog. The public methods let other code change the
 * shared edit button, bottom bar and delete button. Switching pages calls onPageShow on the newly
 * shown fragment.
 */
package cneb.app.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.SosMessageFragmentPagerAdapter;
import cneb.app.fragment.MsgListFragment;
import cneb.app.fragment.SosListFragment;
import cneb.app.utils.ToastUtils;
import cneb.app.widget.CommonDialog;

public class SosMessageActivity extends BaseActivity implements View.OnClickListener{

    private Button mEditBtn;
    private Button mBackBtn;
    private Button mCheckAllBtn;
    /**
     * Public, so code outside this class can reach the delete button directly.
     */
    public Button mDelBtn;
    private LinearLayout bottomBar;
    private TabLayout tabs;
    private ViewPager mViewPager;
    private SosMessageFragmentPagerAdapter sosMsgAdapter;
    private ViewPager.OnPageChangeListener viewPageListener;
    private CommonDialog delDialog=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_message);

        initView();
        initData();
    }

    private void initView() {
        tabs = (TabLayout) findViewById(R.id.sos_msg_tabs);
        bottomBar=(LinearLayout)findViewById(R.id.sos_msg_bottom_bar);
        mViewPager = (ViewPager) findViewById(R.id.sos_msg_ViewPager);
        mEditBtn = (Button) findViewById(R.id.sos_msg_edit_btn);
        mBackBtn = (Button) findViewById(R.id.sos_msg_left_btn);
        mCheckAllBtn=(Button)findViewById(R.id.sos_msg_check_all);
        mDelBtn=(Button)findViewById(R.id.sos_msg_del);

        bindListener(mEditBtn);
        bindListener(mBackBtn);
        bindListener(mCheckAllBtn);
        bindListener(mDelBtn);

    }

    private void bindListener(View view) {
        view.setOnClickListener(this);
    }

    /**
     * The ViewPager adapter must exist before TabLayout is linked to it and before the page
     * listener is attached.
     */
    private void initData() {
        sosMsgAdapter = new SosMessageFragmentPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(sosMsgAdapter);
        tabs.setupWithViewPager(mViewPager);
        tabs.setTabsFromPagerAdapter(sosMsgAdapter);
        setViewPageListener();
        mViewPager.setOnPageChangeListener(viewPageListener);
    }

    /**
     * 界面切换监听，切换到当前子页面时调用相应Fragment的onPageShow方法
     */
    private void setViewPageListener() {
        viewPageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Any position other than 0 is treated as the message page.
                if(position == 0) {
                    SosListFragment sosMsgfragment = (SosListFragment) sosMsgAdapter.instantiateItem(mViewPager, 0);
                    sosMsgfragment.onPageShow();
                }else{
                    MsgListFragment msgMsgfragment = (MsgListFragment) sosMsgAdapter.instantiateItem(mViewPager, 1);
                    msgMsgfragment.onPageShow();
                }
            }

        };
    }


    /**
     * 编辑按钮点击事件处理
     */
    private void doEdit(){
        // Only pages 0 and 1 are handled here and in doEditAll and doDelete; any other index does
        // nothing.
        if(mViewPager.getCurrentItem() == 0) {
            SosListFragment sosMsgfragment = (SosListFragment) sosMsgAdapter.instantiateItem(mViewPager, 0);
            sosMsgfragment.setIsEdit();
        }else if(mViewPager.getCurrentItem() == 1){
            MsgListFragment msgMsgfragment = (MsgListFragment) sosMsgAdapter.instantiateItem(mViewPager, 1);
            msgMsgfragment.setIsEdit();
        }
    }

    /**
     * 编辑按钮启用禁用
     * @param isEdit
     * @param ViewPageItem
     * @param alpha
     */
    public void enableEditBtn(boolean isEdit,int ViewPageItem,int alpha){
        // Changes apply only when ViewPageItem is the page on screen, so a page that is not
        // showing cannot change the shared button. The alpha is the background alpha out of 255.
        if(mViewPager.getCurrentItem() == ViewPageItem) {
            mEditBtn.setEnabled(isEdit);
            mEditBtn.getBackground().setAlpha(alpha);
        }
    }

    /**
     * 编辑按钮文字图片设置
     * @param bgRes
     * @param txtStr
     */
    public void setmEditBtn(int bgRes,String txtStr){
        mEditBtn.setBackgroundResource(bgRes);
        mEditBtn.setText(txtStr);
    }

    /**
     * 底部菜单显示隐藏设置
     * @param visibility
     */
    public void showOrHideBottomBar(int visibility){
        bottomBar.setVisibility(visibility);
    }

    /**
     * 删除键是否可点击
     * @param isEnabled
     */
    public void setmDelBtn(boolean isEnabled){
        mDelBtn.setEnabled(isEnabled);
    }

    /**
     * 全选点击事件处理
     */
    private void doEditAll(){
        if(mViewPager.getCurrentItem() == 0) {
            SosListFragment sosMsgfragment = (SosListFragment) sosMsgAdapter.instantiateItem(mViewPager, 0);
            sosMsgfragment.setIsAllEdit();
        }else if(mViewPager.getCurrentItem() == 1){
            MsgListFragment msgMsgfragment = (MsgListFragment) sosMsgAdapter.instantiateItem(mViewPager, 1);
            msgMsgfragment.setIsAllEdit();
        }
    }

    /**
     * 删除点击事件处理
     */
    private void doDelete(){
        ToastUtils.showToast(this, "delete");
        if (mViewPager.getCurrentItem() == 0){
            SosListFragment sosMsgfragment = (SosListFragment) sosMsgAdapter.instantiateItem(mViewPager, 0);
            sosMsgfragment.deDelete();
        }else if (mViewPager.getCurrentItem() == 1){
            MsgListFragment msgListFragment = (MsgListFragment) sosMsgAdapter.instantiateItem(mViewPager,1);
            msgListFragment.deDelete();
        }
    }

    /**
     * 删除确认对话框
     */
    private void delDialog(){
        // The cancel listener does nothing itself; the confirm listener runs doDelete on the
        // current page.
        delDialog = new CommonDialog(this, "", new View.OnClickListener() {
            @Override
            public void onClick( View v) {

            }
        }, new View.OnClickListener() {
            @Override
                public void onClick( View v) {
                doDelete();
            }
        }, "提示", "确定要删除选中的内容?", "取消",
                "删除");
        delDialog.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.sos_msg_left_btn:
                this.finish();
                break;
            case R.id.sos_msg_edit_btn:
                // If the adapter is missing, a toast asks the user to retry and initData builds
                // the pager again.
                if(sosMsgAdapter != null){
                    doEdit();
                }else{
                    ToastUtils.showToast(this, "数据加载有误，等待数据刷新后重试");
                    initData();
                }
                break;
            case R.id.sos_msg_check_all:
                // Select-all is passed on to the current page's fragment.
                doEditAll();
                break;
            case R.id.sos_msg_del:
                delDialog();
                break;
        }
    }
}
