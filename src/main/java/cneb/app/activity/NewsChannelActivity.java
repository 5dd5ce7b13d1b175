/*
 * Edits two channel lists through two NewsChannelDragAdapter instances, each over a copy of a
 * cached list. Clicks move a channel from one adapter to the other. A long press on the top grid
 * records a drag position, which onTouch resolves when the finger lifts. finish persists both
 * lists only if either adapter reports a change. Position 0 of my channels can never be dragged,
 * dropped on or removed.
 */
package cneb.app.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.NewsChannelDragAdapter;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.NewsChannelTable;
import cneb.app.utils.FileUtils;
import cneb.app.utils.LogTools;

import java.util.ArrayList;

/**
 * 频道管理：上面是我的频道，下面是更多频道。
 * 点更多频道中的一项加入我的频道；编辑状态下点我的频道中可删除的一项移回更多频道；
 * 长按我的频道中的一项拖到另一格松手即交换位置（首项固定）。
 * 离开时若有改动，写入频道缓存和当前用户的频道文件（DBTools.initNewsChannelTable 启动时读取），并返回 RESULT_OK。
 */
public class NewsChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnTouchListener {
    private static final String TAG = NewsChannelActivity.class.getSimpleName();
    /** 是否编辑状态，NewsChannelDragAdapter 据此显示删除图标 */
    public boolean mIsEdit = false;
    private GridView mMyGridView;
    private GridView mOtherGridView;
    private NewsChannelDragAdapter mMyAdapter;
    private NewsChannelDragAdapter mOtherAdapter;
    private TextView mTvEdit;
    /** 正在拖动的我的频道位置，-1 表示没有 */
    private int mDragPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_channel);
        setTopTitle(R.string.news_channel_title);
        showBack();
        mTvEdit = (TextView) findViewById(R.id.tvChannelEdit);
        mTvEdit.setOnClickListener(this);
        // 复制一份编辑，缓存列表只在保存时整体替换
        mMyAdapter = new NewsChannelDragAdapter(this,
                new ArrayList<NewsChannelTable>(NewsChannelCache.getInstance().getMyNewsChannelTables()), true);
        mOtherAdapter = new NewsChannelDragAdapter(this,
                new ArrayList<NewsChannelTable>(NewsChannelCache.getInstance().getOtherNewsChannelTables()), false);
        // 交换后不画空白占位格
        mMyAdapter.setShowDropItem(true);
        mMyGridView = (GridView) findViewById(R.id.gvMyChannel);
        mOtherGridView = (GridView) findViewById(R.id.gvOtherChannel);
        // Only the top grid gets long-click and touch listeners, so dragging is limited to my
        // channels.
        mMyGridView.setAdapter(mMyAdapter);
        mOtherGridView.setAdapter(mOtherAdapter);
        mMyGridView.setOnItemClickListener(this);
        mMyGridView.setOnItemLongClickListener(this);
        mMyGridView.setOnTouchListener(this);
        mOtherGridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvChannelEdit) {
            // Toggling redraws my channels so the adapter can show or hide the delete icons
            // according to mIsEdit.
            mIsEdit = !mIsEdit;
            mTvEdit.setText(mIsEdit ? R.string.news_channel_done : R.string.news_channel_edit);
            mMyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap in the lower grid adds that channel to mine whether or not edit mode is on.
        if (parent == mOtherGridView) {
            move(mOtherAdapter, mMyAdapter, position);
        } else if (mIsEdit && position != 0
                && !mMyAdapter.mNoDelChannelList.contains(mMyAdapter.getItem(position).getId())) {
            move(mMyAdapter, mOtherAdapter, position);
        }
    }

    /**
     * Reads the channel before removing it from the source, so the same object can be handed to
     * the target adapter.
     */
    private void move(NewsChannelDragAdapter from, NewsChannelDragAdapter to, int position) {
        NewsChannelTable channel = from.getItem(position);
        LogTools.d(TAG, "移动频道", channel.getName());
        from.setRemove(position);
        from.remove();
        to.addItem(channel);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false for the first cell leaves the long press unhandled, and mDragPos stays
        // -1.
        if (position == 0) {
            return false;
        }
        // Returning true consumes the long press. The swap itself happens in onTouch when the
        // finger is released.
        mDragPos = position;
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Checking mDragPos > 0 is enough because a drag never starts at 0. ACTION_CANCEL clears
        // the drag without swapping.
        if (mDragPos > 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // pointToPosition returns -1 when the finger is not over a cell. Example: a drag from
            // 3 released over cell 1 swaps 3 and 1, while a release over cell 0, over a gap or
            // over cell 3 changes nothing.
            int dropPos = mMyGridView.pointToPosition((int) event.getX(), (int) event.getY());
            if (action == MotionEvent.ACTION_UP && dropPos > 0 && dropPos != mDragPos) {
                mMyAdapter.exchange(mDragPos, dropPos);
            }
            mDragPos = -1;
        }
        // Returning false lets the GridView still process the touch, so its clicks and long
        // presses keep firing.
        return false;
    }

    @Override
    public void finish() {
        // Saving in finish covers any caller that finishes this activity. If neither list changed,
        // nothing is written and no result is set.
        if (mMyAdapter.isListChanged() || mOtherAdapter.isListChanged()) {
            String userId = getUserId_2();
            // Each list is written to its own file, named by the user id plus a per-list suffix.
            FileUtils.writeToFile(this, userId + Consts.Suffix.USR_NEWS_CHANNEL, mMyAdapter.getChannnelLst());
            FileUtils.writeToFile(this, userId + Consts.Suffix.OTHER_NEWS_CHANNEL, mOtherAdapter.getChannnelLst());
            // Replaces the cached lists with the edited copies that onCreate took from them.
            NewsChannelCache.getInstance().saveMyNewsChannelTables(mMyAdapter.getChannnelLst());
            NewsChannelCache.getInstance().saveOtherNewsChannelTables(mOtherAdapter.getChannnelLst());
            // RESULT_OK is set only on change, so the caller can skip reloading channels
            // otherwise.
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
