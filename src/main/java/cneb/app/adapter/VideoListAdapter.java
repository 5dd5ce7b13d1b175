/*
 * Binds video entries to grid cells of cover image and title through VideoViewHolder, which looks
 * up both views once per inflated cell. Cells come from ClickListAdapter.inflateRow, so taps reach
 * its onClick. Each bind writes the position into the cell's tag for that callback.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.IndexEntity;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 视频列表适配器（两列网格：封面+播放图标+标题）
 */
public class VideoListAdapter extends ClickListAdapter<IndexEntity, VideoListAdapter.VideoViewHolder> {

    public VideoListAdapter(Context context, List<IndexEntity> list) {
        super(context, list);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(inflateRow(parent, R.layout.item_video_list));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        IndexEntity entity = datas.get(position);
        holder.tvTitle.setText(entity.getTitle());
        // The placeholder shows while loading and also covers a recycled cell's previous cover.
        Glide.with(mContext).load(entity.getImgUrl()).placeholder(R.drawable.item_def_video_img).into(holder.ivImg);
        holder.itemView.setTag(position);
    }

    /**
     * Caches the two child views so binding skips findViewById on every scroll.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        TextView tvTitle;

        VideoViewHolder(View view) {
            super(view);
            ivImg = (ImageView) view.findViewById(R.id.ivVideoImg);
            tvTitle = (TextView) view.findViewById(R.id.tvVideoTitle);
        }
    }
}
