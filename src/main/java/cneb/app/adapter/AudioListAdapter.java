/*
 * Binds audio entries to the small-image row holder of PageListAdapter. onCreateViewHolder hides
 * the summary and danger-level views and shows a play icon once per holder, so onBindViewHolder
 * only sets title, date and picture. The row tag holds the position so ClickListAdapter.onClick
 * can report the tapped entry.
 */
package cneb.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cneb.app.R;
import cneb.app.entity.IndexEntity;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 国家应急广播-音频列表适配器，行样式同 PageListAdapter 的音频小图行
 */
public class AudioListAdapter extends ClickListAdapter<IndexEntity, PageListAdapter.SmallImgViewHolder> {

    public AudioListAdapter(Context context, List<IndexEntity> list) {
        super(context, list);
    }

    @Override
    public PageListAdapter.SmallImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PageListAdapter.SmallImgViewHolder holder = new PageListAdapter.SmallImgViewHolder(inflateRow(parent, R.layout.item_page_small_list));
        // 音频行：不显示摘要和标签，默认电台图片加播放图标
        holder.itemRcomTvContent.setVisibility(View.INVISIBLE);
        holder.itemDangerLevel.setVisibility(View.GONE);
        holder.ivPlayIcon.setImageResource(R.drawable.radio_btn_play);
        holder.ivPlayIcon.setVisibility(View.VISIBLE);
        return holder;
    }

    @Override
    public void onBindViewHolder(PageListAdapter.SmallImgViewHolder holder, int position) {
        IndexEntity entity = datas.get(position);
        holder.itemRcomTvContentTitle.setText(entity.getTitle());
        holder.itemRecomTime.setText(entity.getPublishdate());
        // An empty or null image URL gets the default radio picture directly. Otherwise Glide
        // shows that picture as a placeholder while loading, which also replaces a recycled row's
        // old image.
        if (TextUtils.isEmpty(entity.getImgUrl())) {
            holder.ivSmallImg.setImageResource(R.drawable.radio_picture);
        } else {
            Glide.with(mContext).load(entity.getImgUrl()).placeholder(R.drawable.radio_picture).into(holder.ivSmallImg);
        }
        // Set on every bind because holders are recycled; onClick casts it back to the position.
        holder.itemView.setTag(position);
    }
}
