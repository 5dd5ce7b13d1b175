/*
 * Reuses PinglunAdapter unchanged for video comments. LiuyanListBean fits because the parent
 * accepts any PinglunEntity subtype.
 */
package cneb.app.adapter;

import android.content.Context;

import cneb.app.entity.VideoPlayDetailEntity;

import java.util.List;

/**
 * 视频详情页留言列表适配器（留言与文章评论同形，行布局共用 item_comment）
 */
public class CommentAdapter extends PinglunAdapter {

    public CommentAdapter(Context context, List<VideoPlayDetailEntity.LiuyanListBean> list) {
        super(context, list);
    }
}
