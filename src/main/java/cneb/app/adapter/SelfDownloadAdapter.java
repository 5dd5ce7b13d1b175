/*
 * Backs a RecyclerView of DownloadEntity rows that have two layouts. Entities whose type is "phoa"
 * get a big-image row, and all others get a compact row with an optional small image.
 * getItemViewType picks the layout, onCreateViewHolder inflates it and registers the adapter as
 * the row's click listener, and onBindViewHolder hands off to a per-layout bind method. In edit
 * mode each row shows a checkbox whose listener changes the activity's mCheckNums counter and the
 * entity's checked flag. Outside edit mode binding clears those flags. Clicks read the position
 * stored in the row's tag during binding and pass the matching entity to the registered listener.
 */
package cneb.app.adapter;

import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.activity.SelfDownloadActivity;
import cneb.app.entity.DownloadEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.Tools;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SelfDownloadAdapter extends Adapter<ViewHolder> implements View.OnClickListener {

    private static final String TAG = SelfDownloadAdapter.class.getSimpleName();
    /**
     * The owning activity. It is used as the Glide context and as the holder of the mCheckNums
     * counter that every checkbox listener updates.
     */
    private SelfDownloadActivity mContext;
    /**
     * Read on every bind: true shows the row checkbox, false hides it and resets the entity's
     * checked flag.
     */
    private boolean mIsEdit;
    /**
     * Holds the last value given to setAllChecked; checkbox listeners set it back to false
     * whenever the counter differs from the list size.
     */
    public boolean mIsAllChecked;
    /**
     * The adapter keeps the caller's list instance itself, so later changes the caller makes to
     * that list appear after the next notify call.
     */
    public ArrayList<DownloadEntity> datas = null;
    /**
     * While null, row clicks are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    private SelfDownloadAdapter() {
    }

    /**
     * The list must be an ArrayList or null, since the cast throws ClassCastException for any
     * other List implementation.
     */
    public SelfDownloadAdapter(SelfDownloadActivity context, List<DownloadEntity> datas) {
        this.mContext = context;
        this.datas = (ArrayList<DownloadEntity>) datas;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * The ordinals are the view-type ints RecyclerView passes back: ITEM_TYPE_TEXT is 0 and
     * ITEM_TYPE_BIG_IMG is 1.
     */
    public static enum ITEM_TYPE {
        ITEM_TYPE_TEXT, ITEM_TYPE_BIG_IMG
    }

    /**
     * Returns 1 only when the entity's type equals "phoa" exactly; a null entity, an empty or null
     * type, or an empty list gives 0. For example, a type of "vide" gives 0 and so uses the
     * compact layout.
     */
    @Override
    public int getItemViewType(int position) {
        int type = ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        if (position >= 0 && datas != null && datas.size() > 0) {
            DownloadEntity entity = datas.get(position);
            if (entity != null) {
                LogTools.d(TAG, position, datas.size(), entity.getId(), entity.getPageId());
                LogTools.d(TAG, position, datas.size(), entity.getId(), entity.getPageId(),
                        entity.getType());
                // The isEmpty check runs first, so equals is never called on a null type.
                if (!TextUtils.isEmpty(entity.getType()) && entity.getType().equals("phoa")) {
                    type = ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal();
                } else {
                    type = ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
                }
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Any view type other than the big-image ordinal gets the compact layout. The root view gets
     * the adapter as its click listener, so onClick receives the root whose tag is set during
     * binding.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder = null;
        if (viewType == ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal()) {
            View bigImgview = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_big_img_list, viewGroup, false);
            viewHolder = new BigImageViewHolder(bigImgview);
            bigImgview.setOnClickListener(this);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_page_list,
                    viewGroup, false);
            viewHolder = new CommViewHolder(view);
            view.setOnClickListener(this);
        }
        return viewHolder;
    }

    /**
     * The full redraw re-runs binding for every visible row, which shows or hides the checkboxes.
     * When editing is turned off, that rebinding also clears the checked flag of each rebound
     * entity.
     */
    public void setIsEdit(boolean isEdit) {
        this.mIsEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Passing true marks every entity checked, but returns early on a null or empty list without
     * changing the flag or redrawing. Passing false only stores the flag and leaves each entity's
     * checked state as it was.
     */
    public void setAllChecked(boolean isAllChecked) {
        if (isAllChecked) {
            if (datas == null || datas.isEmpty())
                return;
            for (DownloadEntity entity : datas) {
                entity.setChecked(true);
            }
        }

        this.mIsAllChecked = isAllChecked;
        notifyDataSetChanged();
    }

    /**
     * The same ArrayList rule as the constructor applies; the whole list is redrawn because no
     * diff is computed.
     */
    public void setDatas(List<DownloadEntity> list) {
        datas = (ArrayList<DownloadEntity>) list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Non-recyclable holders are not returned to RecyclerView's pool for reuse at another
        // position.
        viewHolder.setIsRecyclable(false);
        // Dispatch goes by holder class rather than view type, so a holder of any other class is
        // left unbound.
        if (viewHolder instanceof CommViewHolder) {
            onBindCommViewHolder((CommViewHolder) viewHolder, position);
        } else if (viewHolder instanceof BigImageViewHolder) {
            onBindBigImgViewHolder((BigImageViewHolder) viewHolder, position);
        }

    }

    /**
     * Fills a compact row in this order: checkbox state, date, title and brief, the image area
     * chosen by type and imgUrl, then the page tag and the click tag.
     */
    private void onBindCommViewHolder(final CommViewHolder viewHolder, final int position) {

        final DownloadEntity entity = datas.get(position);
        if (entity != null) {
            String imgUrl = entity.getImgUrl();
            if (mIsEdit) {

                if (viewHolder.cbCheck.getVisibility() != View.VISIBLE) {
                    viewHolder.cbCheck.setVisibility(View.VISIBLE);
                }
                // The checked state is applied before the new listener is attached. Any listener
                // left from an earlier bind of this same holder is still attached at this point,
                // and it fires if the state changes.
                viewHolder.cbCheck.setChecked(entity.isChecked());
                viewHolder.cbCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogTools.e(TAG, isChecked);
                        // A negative counter is raised to zero before it is adjusted. For example,
                        // an unchecked box at a count of 0 gives -1, and the next check raises it
                        // to 0 and then 1.
                        if (mContext.mCheckNums < 0) {
                            mContext.mCheckNums = 0;
                        }
                        if (isChecked) {
                            mContext.mCheckNums++;
                        } else {
                            mContext.mCheckNums--;
                        }
                        // The position captured at bind time picks the entity, not the entity
                        // reference loaded above.
                        datas.get(position).setChecked(isChecked);
                        // With 5 rows and a counter of 4, this clears the all-checked flag and
                        // triggers a full redraw. A counter of 5 leaves the flag as it is.
                        if (mContext.mCheckNums != datas.size()) {
                            setAllChecked(false);
                        }
                    }
                });
            } else {
                // Leaving edit mode resets both the box and the entity flag, so a selection does
                // not survive for rows that are rebound.
                viewHolder.cbCheck.setChecked(false);
                entity.setChecked(false);
                if (viewHolder.cbCheck.getVisibility() != View.GONE) {
                    viewHolder.cbCheck.setVisibility(View.GONE);
                }
            }
            viewHolder.itemRecomTime.setText(entity.getPublishdate());
            String type = entity.getType();
            // Null type and imgUrl are turned into empty strings so the equals and isEmpty checks
            // below never see null.
            type = type == null ? "" : type;
            imgUrl = imgUrl == null ? "" : imgUrl;
            viewHolder.itemRcomTvContentTitle.getPaint().setFakeBoldText(true);
            viewHolder.itemRcomTvContentTitle.setText(entity.getTitle());
            viewHolder.itemRcomTvContent.setText(entity.getBrief());
            // "audi" hides the brief but keeps its space, and shows fixed drawables without
            // loading imgUrl. Any other non-empty type loads imgUrl when it is present, and "vide"
            // also shows the video play icon.
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("audi")) {
                    viewHolder.itemRcomTvContent.setVisibility(View.INVISIBLE);
                    viewHolder.ivSmallImg.setImageResource(R.drawable.radio_picture);
                    viewHolder.ivPlayIcon.setImageResource(R.drawable.radio_btn_play);
                    viewHolder.ivPlayIcon.setVisibility(View.VISIBLE);
                } else {

                    if (!TextUtils.isEmpty(imgUrl)) {
                        if (type.equals("vide")) {
                            viewHolder.ivPlayIcon.setImageResource(R.drawable.video_btn_play);
                            viewHolder.ivPlayIcon.setVisibility(View.VISIBLE);
                        }
                        Glide.with(mContext).load(imgUrl).placeholder(R.drawable.item_def_img).into(
                                viewHolder.ivSmallImg);

                    } else {
                        // GONE removes the whole image container from layout, so the text takes
                        // its width.
                        viewHolder.llSmallImg.setVisibility(View.GONE);
                    }
                }
            } else {
                // An empty type behaves like a non-"audi" type, but no play icon is set.
                if (!TextUtils.isEmpty(imgUrl)) {
                    Glide.with(mContext).load(imgUrl).placeholder(R.drawable.item_def_img).into(
                            viewHolder.ivSmallImg);
                } else {
                    viewHolder.llSmallImg.setVisibility(View.GONE);
                }
            }

            // The tag is styled only when pageId is non-empty. The listed ids pick the tag text
            // and background. Any other id leaves the tag text and background unchanged but still
            // turns its text white.
            String pageId = entity.getPageId();
            if (!TextUtils.isEmpty(pageId)) {
                // 按频道页 ID 设置标签文字和背景
                if ("PAGE1409368873582889".equals(pageId)) {
                    // The entity title and the tag view are passed to PageTools before the fixed
                    // tag text is applied.
                    PageTools.setYuJinTabsBg(entity.getTitle(), viewHolder.itemDangerLevel);
                    viewHolder.itemDangerLevel.setText(R.string.index_yujing);
                } else if ("PAGE1409368985486924".equals(pageId)
                        || "PAGE1409369001114938".equals(pageId)) {
                    viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
                    viewHolder.itemDangerLevel.setText(R.string.tufa);
                } else if ("PAGE1446188697537187".equals(pageId)) {
                    viewHolder.itemDangerLevel.setText(R.string.kepu_tag1_text);
                    viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
                } else if ("PAGE1446255552328891".equals(pageId)) {
                    viewHolder.itemDangerLevel.setText(R.string.kepu_tag2_text);
                    viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
                } else if ("PAGE1446256179934398".equals(pageId)) {
                    viewHolder.itemDangerLevel.setText(R.string.kepu_tag3_text);
                    viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
                } else if ("PAGE1446256449922875".equals(pageId)) {
                    viewHolder.itemDangerLevel.setText(R.string.kepu_tag4_text);
                    viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
                }

                viewHolder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));
            }

            // onClick turns this tag back into an int, so every bound row carries the position it
            // was bound at.
            viewHolder.itemView.setTag(position);
        }
    }

    /**
     * Follows the compact row's checkbox, date and tag logic. The image container is always made
     * visible, and the image load is issued without the empty-URL check the compact row uses, with
     * the big placeholder.
     */
    private void onBindBigImgViewHolder(BigImageViewHolder viewHolder, final int position) {
        final DownloadEntity entity = datas.get(position);
        if (entity != null) {
            String imgUrl = entity.getImgUrl();
            if (mIsEdit) {

                if (viewHolder.cbCheck.getVisibility() != View.VISIBLE) {
                    viewHolder.cbCheck.setVisibility(View.VISIBLE);
                }
                viewHolder.cbCheck.setChecked(entity.isChecked());
                viewHolder.cbCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogTools.e(TAG, isChecked);
                        if (mContext.mCheckNums < 0) {
                            mContext.mCheckNums = 0;
                        }
                        if (isChecked) {
                            mContext.mCheckNums++;
                        } else {
                            mContext.mCheckNums--;
                        }
                        // As in the compact row, the position captured at bind time picks the
                        // entity to update.
                        datas.get(position).setChecked(isChecked);
                        if (mContext.mCheckNums != datas.size()) {
                            setAllChecked(false);
                        }
                    }
                });
            } else {
                viewHolder.cbCheck.setChecked(false);
                entity.setChecked(false);
                if (viewHolder.cbCheck.getVisibility() != View.GONE) {
                    viewHolder.cbCheck.setVisibility(View.GONE);
                }
            }
            viewHolder.itemRecomTime.setText(entity.getPublishdate());
            imgUrl = imgUrl == null ? "" : imgUrl;
            {
                viewHolder.rltBitImg.setVisibility(View.VISIBLE);
                viewHolder.itemRecoBigImgTitle.getPaint().setFakeBoldText(true);
                viewHolder.itemRecoBigImgTitle.setText(entity.getTitle());
                Glide.with(mContext).load(imgUrl).placeholder(R.drawable.item_def_big_img).into(
                        viewHolder.itemRecoBigImg);
            }

            String pageId = entity.getPageId();
            if (!TextUtils.isEmpty(pageId)) {
                // 按频道页 ID 设置标签文字和背景
                if ("PAGE1409368873582889".equals(pageId)) {
                    PageTools.setYuJinTabsBg(entity.getTitle(), viewHolder.itemDangerLevel);
                    viewHolder.itemDangerLevel.setText(R.string.index_yujing);
                } else if ("PAGE1409368985486924".equals(pageId)
                        || "PAGE1409369001114938".equals(pageId)) {
                    viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
                    viewHolder.itemDangerLevel.setText(R.string.tufa);
                } else if ("PAGE1446188697537187".equals(pageId)) {
                    viewHolder.itemDangerLevel.setText(R.string.kepu_tag1_text);
                    viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
                } else if ("PAGE1446255552328891".equals(pageId)) {
                    viewHolder.itemDangerLevel.setText(R.string.kepu_tag2_text);
                    viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
                } else if ("PAGE1446256179934398".equals(pageId)) {
                    viewHolder.itemDangerLevel.setText(R.string.kepu_tag3_text);
                    viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
                } else if ("PAGE1446256449922875".equals(pageId)) {
                    viewHolder.itemDangerLevel.setText(R.string.kepu_tag4_text);
                    viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
                }

                viewHolder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));
            }

            viewHolder.itemView.setTag(position);
        }
    }

    /**
     * Looks up the compact row's child views once per holder. The checkbox starts visible and is
     * hidden at bind time when not editing.
     */
    public static class CommViewHolder extends ViewHolder {

        public CheckBox cbCheck;
        public LinearLayout llMainView;
        public View llSmallImg;
        public ImageView ivSmallImg;
        public ImageView ivPlayIcon;// video or radio flag

        public TextView itemRcomTvContentTitle;
        public TextView itemRcomTvContent;

        public TextView itemDangerLevel;
        public TextView itemRecomTime;

        public CommViewHolder(View view) {
            super(view);
            cbCheck = (CheckBox) view.findViewById(R.id.cbCheck);
            cbCheck.setVisibility(View.VISIBLE);
            llMainView = (LinearLayout) view.findViewById(R.id.llMainView);
            llSmallImg = view.findViewById(R.id.llSmallImg);
            ivSmallImg = (ImageView) view.findViewById(R.id.ivSmallImg);
            ivPlayIcon = (ImageView) view.findViewById(R.id.ivPlayIcon);
            itemRcomTvContentTitle = (TextView) view.findViewById(R.id.itemRcomTvContentTitle);
            itemRcomTvContent = (TextView) view.findViewById(R.id.itemRcomTvContent);
            itemDangerLevel = (TextView) view.findViewById(R.id.itemDangerLevel);
            itemRecomTime = (TextView) view.findViewById(R.id.itemRecomTime);
        }
    }

    /**
     * Looks up the big-image row's child views once per holder; the checkbox keeps its layout
     * visibility until the first bind sets it.
     */
    public static class BigImageViewHolder extends ViewHolder {
        public CheckBox cbCheck;
        public LinearLayout rltBitImg;
        public TextView itemRecoBigImgTitle;
        public ImageView itemRecoBigImg;
        public ImageView ivBigPlayIcon;// video or radio flag

        public TextView itemDangerLevel;
        public TextView itemRecomTime;

        public BigImageViewHolder(View itemView) {
            super(itemView);
            cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
            rltBitImg = (LinearLayout) itemView.findViewById(R.id.rltBitImg);
            itemRecoBigImgTitle = (TextView) itemView.findViewById(R.id.itemRecoBigImgTitle);
            itemRecoBigImg = (ImageView) itemView.findViewById(R.id.itemRecoBigImg);
            ivBigPlayIcon = (ImageView) itemView.findViewById(R.id.ivBigPlayIcon);
            itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
            itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);

        }

    }

    /**
     * Parses the row tag written during binding back into a position and passes the view, that
     * position and the matching entity to the listener. The position is the one from the last
     * bind, and the row's tag must have been set before a click.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            int pos = Integer.valueOf(String.valueOf(v.getTag()));
            mOnItemClickListener.onItemClick(v, pos, datas.get(pos));
        }
    }

}
