package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.IndexEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 视频列表适配器（两列网格：封面+播放图标+标题）
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> implements View.OnClickListener {
    private Context mContext;
    private List<IndexEntity> datas;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public VideoListAdapter(Context context, List<IndexEntity> list) {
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
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
        view.setOnClickListener(this);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        IndexEntity entity = datas.get(position);
        holder.tvTitle.setText(entity.getTitle());
        Glide.with(mContext).load(entity.getImgUrl()).placeholder(R.drawable.item_def_video_img).into(holder.ivImg);
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            int pos = (Integer) v.getTag();
            mOnItemClickListener.onItemClick(v, pos, datas.get(pos));
        }
    }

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
