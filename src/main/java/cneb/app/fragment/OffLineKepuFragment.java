/*
 * Shows a locally cached list of offline science-education entries in an XRecyclerView, optionally
 * topped by a header row of filter tags. onCreateView copies the cached data from CacheFactory
 * into mOffLineKepuLists, which backs the adapter. A tag tap rebuilds that same list from the
 * cache, either with every entry or only with those whose title equals the tag text, and then
 * notifies the adapter. mOnClickTagViewPos tracks the highlighted tag so the press and normal
 * styles can be swapped between the old and new tag. Tapping an entry serializes its id, title and
 * ch2 to JSON and opens OffLineWebViewActivity with it.
 */
package cneb.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cneb.app.BaseFragment;
import cneb.app.R;
import cneb.app.activity.OffLineWebViewActivity;
import cneb.app.adapter.OffLineKepuAdapter;
import cneb.app.entity.OffLineKePu;
import cneb.app.entity.OnClickOffLineKePu;
import cneb.app.factory.CacheFactory;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.Tools;
import cneb.app.widget.TagContainerLayout;
import cneb.app.widget.TagView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class OffLineKepuFragment extends BaseFragment {

    private static final String TAG = OffLineKepuFragment.class.getSimpleName();
    private Context mContext;
    private View mView;
    private XRecyclerView mRecyclerView;
    /**
     * Handed to the adapter and later edited in place by clear and addAll, so the filtered result
     * reaches the screen through notifyDataSetChanged without this object being replaced.
     */
    private List<OffLineKePu> mOffLineKepuLists = new ArrayList<>();
    private OffLineKepuAdapter mOffLineKepuAdapter;
    private TagContainerLayout mFilterTab;
    /**
     * Defaults to true, but onCreate overwrites it with the PAGE_HEAD value from the arguments.
     */
    private boolean isShowHead = true;
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String TITLE_TYPE = "titleType";
    public static final String PAGE_HEAD = "PAGE_HEAD";
    private int mPage;
    private String mPageTitle;
    //点击标签位置
    private int mOnClickTagViewPos = 0;

    /**
     * Puts page, title and header flag in the arguments Bundle rather than in fields, so onCreate
     * can read them back, including when the system re-creates the fragment from its saved
     * arguments.
     */
    public static OffLineKepuFragment newInstance(int page, String title, boolean isShowHead) {
        LogTools.d(TAG, page, title);
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(TITLE_TYPE, title);
        args.putBoolean(PAGE_HEAD, isShowHead);
        OffLineKepuFragment pageFragment = new OffLineKepuFragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments getArguments()
        // returns null here.
        mPage = getArguments().getInt(ARG_PAGE);
        mPageTitle = getArguments().getString(TITLE_TYPE);
        isShowHead = getArguments().getBoolean(PAGE_HEAD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_tab_kepu, container, false);
        mContext = getActivity();
        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvKepu);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());//创建线性管理器，也可以使用其他管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);//设置下拉刷新Progress的样式，如果不想使用默认的可以不设，有较多样式可以使用
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        //本地加载数据
        mOffLineKepuLists.clear();
        // Each view creation starts from the full cached list, whatever tag was selected before.
        mOffLineKepuLists.addAll(CacheFactory.getInstance().getOffLineKepuData());
        //头部...
        if (isShowHead) {
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.rv_kepu_head, container, false);
            // The header is added as an XRecyclerView header view, so it scrolls together with the
            // entries.
            mRecyclerView.addHeaderView(header);
            mFilterTab = (TagContainerLayout) header.findViewById(R.id.kepuFilterTab);
            //设置数据
            mFilterTab.setTags(getSearchFilterList());
            //默认选择第一个
            setTagViewPressBg(0);
            // The listener uses mOffLineKepuAdapter, which is only assigned further down; this
            // works because taps can arrive only after onCreateView has returned.
            mFilterTab.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    LogTools.e(TAG, "上一次点击位置：" + mOnClickTagViewPos, "现在点击位置" + position, text);
                    //如果点击的不是同一个位置，更新
                    if (position != mOnClickTagViewPos) {
                        //当前选中的位置设置为按下的背景颜色
                        setTagViewPressBg(position);
                        //原先选中的位置设置为普通颜色
                        setTagViewNorBg(mOnClickTagViewPos);
                    }
                    // Updated even when the same tag is tapped again; then the styles stay as they
                    // are and the list is just rebuilt. Example: with tag 0 selected, tapping tag
                    // 2 highlights 2, resets 0 to normal and stores 2.
                    mOnClickTagViewPos = position;
                    // The first tag's label is padded with spaces, so spaces are stripped before
                    // comparing; this branch restores the whole cache.
                    if (text.replace(" ", "").equals("全部")) {
                        mOffLineKepuLists.clear();
                        mOffLineKepuLists.addAll(CacheFactory.getInstance().getOffLineKepuData());
                        mOffLineKepuAdapter.notifyDataSetChanged();
                    } else {
                        mOffLineKepuLists.clear();
                        for (OffLineKePu offLineKePu : CacheFactory.getInstance().getOffLineKepuData()) {
                            // Exact match of the title against the tag text, so an entry whose
                            // title differs in spacing or wording appears under no specific tag
                            // and shows only under the first tag.
                            if (offLineKePu.getTitle().equals(text)) {
                                mOffLineKepuLists.add(offLineKePu);
                            }
                        }
                        mOffLineKepuAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onTagLongClick(int position, String text) {

                }

                @Override
                public void onTagCrossClick(int position) {

                }
            });
        }
        // Created after the header is set up and backed by mOffLineKepuLists, the same list the
        // tag filter rewrites.
        mOffLineKepuAdapter = new OffLineKepuAdapter(mContext, mOffLineKepuLists);
        mRecyclerView.setAdapter(mOffLineKepuAdapter);
        //禁用下来刷新
        mRecyclerView.setPullRefreshEnabled(false);
        //条目点击事件
        mOffLineKepuAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object data) {
                // Ignores a tap that Tools.isFastDoubleClick judges too close to the previous one,
                // so a double tap opens only one detail screen.
                if (!Tools.isFastDoubleClick()) {
                    //条目点击事件
                    OffLineKePu entity = (OffLineKePu) data;
                    OnClickOffLineKePu onClickOffLineKePu = new OnClickOffLineKePu();
                    // Only id1, title1 and ch2 are carried over; the resulting JSON string is sent
                    // as the TO_OFFLINE_KEPU_DETAIL extra.
                    onClickOffLineKePu.setId(entity.getId1());
                    onClickOffLineKePu.setTitle(entity.getTitle1());
                    onClickOffLineKePu.setCh2(entity.getCh2());
                    Gson gson = new Gson();
                    String result = gson.toJson(onClickOffLineKePu);
                    LogTools.d(TAG, "点击事件" + pos, entity.getId1(), entity.getTitle1(), result);
                    Intent intent = new Intent();
                    intent.putExtra("TO_OFFLINE_KEPU_DETAIL", result);
                    intent.setClass(getActivity(), OffLineWebViewActivity.class);
                    startActivity(intent);
                }
            }
        });
        //隐藏无网络显示布局
        mView.findViewById(R.id.llRootNoWifi).setVisibility(View.INVISIBLE);
        return mView;
    }

    /**
     * 设置选中标签view的样式
     *
     * @param pos
     */
    public void setTagViewPressBg(int pos) {
        // pos must lie within the tag views created by setTags, and the cast assumes
        // getTagViewList returns an ArrayList.
        ArrayList<View> tagViewList = (ArrayList<View>) mFilterTab.getTagViewList();
        TagView tabView = (TagView) tagViewList.get(pos);
        // Text colour comes through Tools.getColor, while the background reads Resources.getColor
        // directly.
        tabView.setTagTextColor(Tools.getColor(getActivity(), R.color.tagViewPressTv));
        tabView.setTagBackgroundColor(getActivity().getResources().getColor(R.color.tagViewPressBg));
    }

    /**
     * 设置未选中标签view的样式
     *
     * @param pos
     */
    public void setTagViewNorBg(int pos) {
        // Same lookup as setTagViewPressBg, so the same index range applies; it restores the white
        // text and theme background.
        ArrayList<View> tagViewList = (ArrayList<View>) mFilterTab.getTagViewList();
        TagView tabView = (TagView) tagViewList.get(pos);
        tabView.setTagTextColor(Tools.getColor(getActivity(), R.color.white));
        tabView.setTagBackgroundColor(getActivity().getResources().getColor(R.color.appThemBg));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * List order fixes the tag positions: index 0 is the padded all tag, matching the default
     * highlight and the initial mOnClickTagViewPos of 0.
     */
    private List<String> getSearchFilterList() {
        List<String> filterList = new ArrayList<>();
        filterList.add("  全 部  ");
        filterList.add("地震灾害");
        filterList.add("台风/龙卷风");
        filterList.add("野外风险");
        filterList.add("飞机/沉船事故");
        return filterList;
    }
}
