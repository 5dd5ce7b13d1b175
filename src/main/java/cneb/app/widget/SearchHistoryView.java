/*
 * A popup window listing past search terms for the search activity, shown full width with a
 * translucent dark background and closed by a touch outside it. Tapping an entry copies it into
 * the activity's search field, runs the search, then closes the popup and the keyboard. A footer
 * row clears the shared history list, overwrites the stored history with an empty string and
 * closes the popup. Touching the list closes the soft keyboard without consuming the touch.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cneb.app.R;
import cneb.app.activity.SearchActivity;
import cneb.app.adapter.SearchHistoryAdapter;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;

import java.util.ArrayList;

public class SearchHistoryView extends PopupWindow implements AdapterView.OnItemClickListener{
    private static final String TAG = SearchHistoryView.class.getSimpleName();
    private SearchActivity mContext;
    /**
     * The caller's own list, not a copy, so the footer's clear empties it for the caller too.
     */
    private ArrayList<String> mSearchHistoryList;
    private View mView;

    private SearchHistoryAdapter mSearchHistoryAdapter;

    private ListView mListView;


    public SearchHistoryView(SearchActivity context, ArrayList<String> searchList) {
        mContext = context;
        mSearchHistoryList = searchList;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.view_search_history, null);

        setContentView(mView);
        setWidth(LayoutParams.FILL_PARENT); // 设置弹出窗体的宽
        setHeight(LayoutParams.WRAP_CONTENT); // 设置弹出窗体的高
        setFocusable(true);

        setOutsideTouchable(true); // 点击窗体外部可关闭
        ColorDrawable dw = new ColorDrawable(0xb0000000); // 实例化一个ColorDrawable颜色为半透明
        this.setBackgroundDrawable(dw); // 为弹出窗体设置背景

        mListView = (ListView) mView.findViewById(R.id.lvSearchList);
        mSearchHistoryAdapter = new SearchHistoryAdapter(mContext,mSearchHistoryList);
        mListView.setAdapter(mSearchHistoryAdapter);
        mListView.setOnItemClickListener(this);

        mListView.setOnTouchListener( new View.OnTouchListener()
                            {
                                @Override
                                public boolean onTouch(View v, MotionEvent event)
                                {
                                    Tools.closeKeyboard(mContext,mContext.etSearch);
                                    // Returning false leaves the event unconsumed, so scrolling
                                    // and item taps still reach the list.
                                    return false;
                                }
                            }
                            );

        View viewFoot = inflater.inflate(R.layout.view_foot_search_history, null);
        // The footer is not an adapter item, so its taps go to the click listener below rather
        // than to onItemClick.
        mListView.addFooterView(viewFoot);

        viewFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchHistoryList.clear();
                // The key is the user id followed by "search_history", which ties the stored
                // history to the current user.
                SharePersistent.getInstance().putString(mContext,mContext.getUserId_2() + "search_history","");
                dismiss();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so the position indexes the adapter directly.
        String searchTv = mSearchHistoryAdapter.getItem(position);
        LogTools.d(TAG,position,id,searchTv);
        mContext.setSearchEt(searchTv);
        mContext.searchData();
        dismiss();
        Tools.closeKeyboard(mContext);
    }

}
