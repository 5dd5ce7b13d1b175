package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.OffLineKePu;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;

import java.util.List;

/**
 * 离线科普列表适配器，行样式同 KepuAdapter 的离线行（item_offline_kepu）
 */
public class OffLineKepuAdapter extends RecyclerView.Adapter<KepuAdapter.OffLineViewHolder> implements View.OnClickListener {
    private Context mContext;
    private List<OffLineKePu> datas;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public OffLineKepuAdapter(Context context, List<OffLineKePu> list) {
        mContext = context;
        datas = list;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public KepuAdapter.OffLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_offline_kepu, parent, false);
        view.setOnClickListener(this);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvOffLineTitle);
        tvTitle.getPaint().setFakeBoldText(true);
        return new KepuAdapter.OffLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KepuAdapter.OffLineViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tvOffLineTitle)).setText(datas.get(position).getTitle1());
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            int pos = (Integer) v.getTag();
            mOnItemClickListener.onItemClick(v, pos, datas.get(pos));
        }
    }
}
