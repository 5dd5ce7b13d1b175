// Replacement for XRecyclerView (com.jcodecraeer.xrecyclerview): a RecyclerView whose adapter is wrapped so that header
// views take the first positions (the inner adapter sees its own positions). A pull down of 100dp at the top calls
// LoadingListener.onRefresh; coming to rest with the last item visible calls onLoadMore. No spinner views are drawn.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private final List<View> headers = new ArrayList<>();
    private LoadingListener listener;
    private WrapAdapter wrap;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true, refreshing, loading, noMore;
    private float downY;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrap.notifyDataSetChanged();
        }
    };

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void addHeaderView(View view) {
        headers.add(view);
        if (wrap != null) wrap.notifyDataSetChanged();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /**
     * This setter and the next two are ignored here, whereas the library uses them to style its
     * refresh spinner, load-more spinner and pull arrow.
     */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
    }

    /** As in the library: true starts a refresh (onRefresh) when pull refresh is on and a listener is set. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && pullRefreshEnabled && listener != null) {
            this.refreshing = true;
            listener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        setNoMore(false);
    }

    public void loadMoreComplete() {
        loading = false;
    }

    /**
     * In the library, setNoMore(true) also shows a "no more" footer; here it only blocks further
     * onLoadMore calls.
     */
    public void setNoMore(boolean noMore) {
        loading = false;
        this.noMore = noMore;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrap != null) wrap.inner.unregisterAdapterDataObserver(observer);
        wrap = new WrapAdapter(adapter);
        adapter.registerAdapterDataObserver(observer);
        if (getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position < headers.size() ? grid.getSpanCount() : 1;
                }
            });
        }
        super.setAdapter(wrap);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshEnabled && listener != null && !refreshing
                && !canScrollVertically(-1) && ev.getRawY() - downY > 100 * getResources().getDisplayMetrics().density) {
            refreshing = true;
            listener.onRefresh();
        }
        return handled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && listener != null && loadingMoreEnabled && !loading && !noMore && !refreshing
                && getLayoutManager() instanceof LinearLayoutManager && wrap != null
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= wrap.getItemCount() - 1) {
            loading = true;
            listener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
        }

        @Override
        public int getItemCount() {
            // The library also counts its refresh header and load-more footer, so there the last
            // position is a footer. Here the count is only the added headers plus the inner items,
            // so the last position is the inner adapter's last item.
            return headers.size() + inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position < headers.size() ? HEADER_TYPE + position : inner.getItemViewType(position - headers.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
                return new ViewHolder(headers.get(viewType - HEADER_TYPE)) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= headers.size()) inner.onBindViewHolder(holder, position - headers.size());
        }
    }
}
