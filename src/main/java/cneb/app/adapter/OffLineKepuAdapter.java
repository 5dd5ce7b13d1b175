/*
 * Lists offline popular-science entries by title, using KepuAdapter's offline row holder. The
 * title is made bold once, when the row is inflated, and its text is rewritten on each bind. The
 * row tag carries the position for ClickListAdapter's click callback.
 */
package cneb.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.OffLineKePu;

import java.util.List;

/**
 * 离线科普列表适配器，行样式同 KepuAdapter 的离线行（item_offline_kepu）
 */
public class OffLineKepuAdapter extends ClickListAdapter<OffLineKePu, KepuAdapter.OffLineViewHolder> {

    public OffLineKepuAdapter(Context context, List<OffLineKePu> list) {
        super(context, list);
    }

    @Override
    public KepuAdapter.OffLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateRow(parent, R.layout.item_offline_kepu);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvOffLineTitle);
        // Fake bold is drawn on the paint, so no bold typeface is needed in the layout, and
        // recycled rows keep it.
        tvTitle.getPaint().setFakeBoldText(true);
        return new KepuAdapter.OffLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KepuAdapter.OffLineViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tvOffLineTitle)).setText(datas.get(position).getTitle1());
        holder.itemView.setTag(position);
    }
}
