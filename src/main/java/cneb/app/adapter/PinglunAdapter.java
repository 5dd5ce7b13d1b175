/*
 * Shows comment entries in a ListView, filling each item_comment row with the entry's name, time
 * and content. Because the list accepts any PinglunEntity subtype, the same code serves article
 * comments and, through CommentAdapter, video comments.
 */
package cneb.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.PinglunEntity;

import java.util.List;

/**
 * 文章详情页评论列表适配器（行布局与视频留言共用 item_comment）
 */
public class PinglunAdapter extends BaseAdapter {
    private Context mContext;
    private List<? extends PinglunEntity> mList;

    public PinglunAdapter(Context context, List<? extends PinglunEntity> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public PinglunEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than identifying a
        // comment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only a null one is inflated. All three text fields are
        // rewritten, so no stale text carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false);
        }
        PinglunEntity entity = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvCommentName)).setText(entity.getName());
        ((TextView) convertView.findViewById(R.id.tvCommentTime)).setText(entity.getTime());
        ((TextView) convertView.findViewById(R.id.tvCommentContent)).setText(entity.getContent());
        return convertView;
    }
}
