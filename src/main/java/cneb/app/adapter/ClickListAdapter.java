/*
 * Shared base for RecyclerView list adapters: it holds the context and data list, counts items,
 * and inflates rows wired to its own onClick. Subclasses inflate rows through inflateRow, and in
 * onBindViewHolder they must set each row's tag to its Integer position. onClick casts that tag to
 * read the position and passes it, with datas.get(pos), to the listener.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cneb.app.interfaces.OnRecyclerViewItemClickListener;

import java.util.List;

/**
 * 列表适配器的共同部分：数据列表；行的 tag 为位置，点击时把位置和该位置的数据交给 OnRecyclerViewItemClickListener
 */
public abstract class ClickListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements View.OnClickListener {
    Context mContext;
    List<T> datas;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    ClickListAdapter(Context context, List<T> list) {
        mContext = context;
        datas = list;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return datas == null ? 0 : datas.size();
    }

    /** 加载一行，点击回调到 onClick */
    View inflateRow(ViewGroup parent, int layout) {
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, row clicks are ignored.
        if (mOnItemClickListener != null) {
            int pos = (Integer) v.getTag();
            mOnItemClickListener.onItemClick(v, pos, datas.get(pos));
        }
    }
}
