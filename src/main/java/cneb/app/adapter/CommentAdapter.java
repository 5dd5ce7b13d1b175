package cneb.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.VideoPlayDetailEntity;

import java.util.List;

/**
 * 视频详情页留言列表适配器
 */
public class CommentAdapter extends BaseAdapter {
    private Context mContext;
    private List<VideoPlayDetailEntity.LiuyanListBean> mList;

    public CommentAdapter(Context context, List<VideoPlayDetailEntity.LiuyanListBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public VideoPlayDetailEntity.LiuyanListBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false);
        }
        VideoPlayDetailEntity.LiuyanListBean bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvCommentName)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.tvCommentTime)).setText(bean.getTime());
        ((TextView) convertView.findViewById(R.id.tvCommentContent)).setText(bean.getContent());
        return convertView;
    }
}
