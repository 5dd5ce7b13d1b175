/*
 * Feeds a RecyclerView from a list of HistoryEntity records and picks one of three row layouts per
 * item: an emergency card for two fixed page ids, a large-image row for type phoa, and otherwise a
 * text row with an optional thumbnail. getItemViewType picks the layout as an ITEM_TYPE ordinal.
 * onCreateViewHolder inflates the matching holder and makes this adapter the row's click listener,
 * and onBindViewHolder passes each holder, by its class, to one of three bind methods. In edit
 * mode the bind methods show a checkbox whose changes update the entity's checked flag and a
 * counter, mCheckNums, kept on the owning SelfTracksActivity. Each bound row stores its position
 * as its view tag, and onClick reads that tag to report the item to the registered listener.
 */
package cneb.app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.activity.SelfTracksActivity;
import cneb.app.entity.HistoryEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.Tools;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

/**
 * Every inflated row uses this adapter as its View.OnClickListener, so all item clicks arrive in
 * onClick.
 */
public class SelfTracksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {

    private static final String TAG = SelfTracksAdapter.class.getSimpleName();
    /**
     * Public backing list; a null list makes getItemCount return 0. It is the same list object the
     * caller passed in, not a copy, so the caller's later edits show up after a notify call.
     */
    public ArrayList<HistoryEntity> datas;
    /**
     * Owning activity. It is the context for Glide and BitmapUtils, and it holds the shared
     * checked counter mCheckNums that the checkbox listeners change.
     */
    private SelfTracksActivity mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private BitmapUtils mBitmapUtils;
    /**
     * When true, the bind methods show row checkboxes. When false, they hide them and clear the
     * checked flag of each entity they bind.
     */
    private boolean mIsEdit;
    /**
     * Public flag holding the last value setAllChecked accepted; this class only writes it.
     */
    public boolean mIsAllChecked;

    /**
     * Keeps callers on the public constructor, which also sets the context and the image loader.
     */
    private SelfTracksAdapter() {
        this.datas = null;
    }

    /**
     * The list is cast to ArrayList, so it must be an ArrayList or null; any other List type
     * throws ClassCastException here.
     */
    public SelfTracksAdapter(SelfTracksActivity context, List<HistoryEntity> datas) {
        mContext = context;
        mBitmapUtils = new BitmapUtils(mContext);
        this.datas = (ArrayList<HistoryEntity>) datas;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Rebinds every row, because checkbox visibility and the clearing of checked flags happen only
     * during binding.
     */
    public void setIsEdit(boolean isEdit) {
        mIsEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Only true marks the entities; false leaves each entity's flag as it is and just records the
     * flag and refreshes. When true meets a null or empty list, the method returns early, so
     * neither the flag nor the views change.
     */
    public void setAllChecked(boolean isAllChecked) {
        if(isAllChecked) {
            if (datas == null || datas.isEmpty()) {
                return;
            }
            for (HistoryEntity entity : datas) {
                entity.setChecked(true);
            }
        }
        mIsAllChecked = isAllChecked;
        notifyDataSetChanged();
    }

    /**
     * Swaps in the new list reference, with the same ArrayList rule as the constructor, then
     * rebinds all rows.
     */
    public void setDatas(List<HistoryEntity> list) {
        datas = (ArrayList<HistoryEntity>) list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        if (position >= 0 && datas != null && datas.size() > 0) {
            final HistoryEntity historyEntity = datas.get(position);
            if (historyEntity != null) {
                if (!TextUtils.isEmpty(historyEntity.getPageId()) && (historyEntity.getPageId().equals("T1399700447917") || historyEntity.getPageId().equals("T1399700447918"))) {
                    LogTools.d(TAG, "展示寻人item", datas.get(position).getId());
                    itemType = ITEM_TYPE.ITEM_TYPE_EMERGENCY.ordinal();
                } else if (!TextUtils.isEmpty(historyEntity.getType()) && historyEntity.getType().equals("phoa")) {
                    itemType = ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal();
                } else {
                    itemType = ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
                }
            }
        }
        return itemType;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == ITEM_TYPE.ITEM_TYPE_EMERGENCY.ordinal()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_emergency_info, viewGroup, false);
            holder = new EmergencyViewHolder(view);
            view.setOnClickListener(this);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_big_img_list, viewGroup, false);
            holder = new BigImageViewHolder(view);
            view.setOnClickListener(this);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_page_list, viewGroup, false);
            holder = new CommViewHolder(view);
            view.setOnClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Turns off reuse of this holder, so views whose visibility a bind method changed, such as
        // a hidden thumbnail area, are not handed to another item.
        holder.setIsRecyclable(false);
        HistoryEntity entity = datas.get(position);
        LogTools.d(TAG, entity.getPageId());
        if (holder instanceof CommViewHolder) {
            onBindCommViewHolder((CommViewHolder) holder, position);
        } else if (holder instanceof EmergencyViewHolder) {
            onBindEmergencyViewHolder((EmergencyViewHolder) holder, position);
        } else if (holder instanceof BigImageViewHolder) {
            onBindBigImgViewHolder((BigImageViewHolder) holder, position);
        }
    }

    /**
     * Binds a missing-person card: checkbox by edit mode, name, gender, lost time and place, then
     * the head photo through BitmapUtils. The photo's success callback also sets the badge
     * visibility.
     */
    private void onBindEmergencyViewHolder(final EmergencyViewHolder viewHolder, final int position) {
        final HistoryEntity entity = datas.get(position);
        if (entity != null) {
            if (mIsEdit) {
                if (viewHolder.cbCheck.getVisibility() != View.VISIBLE) {
                    viewHolder.cbCheck.setVisibility(View.VISIBLE);
                }
                // The box gets its stored state before this bind attaches its listener, so
                // restoring the state does not count as a user change.
                viewHolder.cbCheck.setChecked(entity.isChecked());
                viewHolder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
                        datas.get(position).setChecked(isChecked);
                        if (mContext.mCheckNums != datas.size()) {
                            setAllChecked(false);
                        }
                    }
                });
            } else {
                // Outside edit mode the entity's flag is cleared along with the box, so a row
                // bound here starts unselected when edit mode returns.
                viewHolder.cbCheck.setChecked(false);
                entity.setChecked(false);
                if (viewHolder.cbCheck.getVisibility() != View.GONE) {
                    viewHolder.cbCheck.setVisibility(View.GONE);
                }
            }
            String pSex = entity.emergencySex;
            // A null, empty or non-numeric emergencySex counts as 1, as in the notice list.
            int sex = TextUtils.isEmpty(pSex) || !TextUtils.isDigitsOnly(pSex) ? 1 : Integer.parseInt(pSex);
            viewHolder.tvName.setText(entity.emergencyName);
            // 性别：1为男性，其余显示女性
            viewHolder.tvGender.setText(sex == 1 ? "男性" : "女性 ");
            // The prefixes are added in code and the fields are shown as stored. A null field
            // appears as the text null, through Java string concatenation.
            viewHolder.tvMissTime.setText("失 踪 时 间：" + entity.emergencyLostTime);
            viewHolder.tvMissArea.setText("失 踪 地 点：" + entity.emergencyLostAddress);
            // With no photo URL, no load starts, and the badge keeps whatever visibility the
            // layout gives it.
            if (!TextUtils.isEmpty(entity.emergencyHeadPhoto)) {
                mBitmapUtils.display(viewHolder.ivUsrHead, entity.emergencyHeadPhoto, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        imageView.setImageBitmap(bitmap);
                        // The badge is set only after the photo has loaded, and it depends on
                        // which of the two emergency page ids the item has.
                        if (entity.getPageId() != null && entity.getPageId().equals("T1399700447917")) {
                            // The badge is hidden but keeps its layout space.
                            viewHolder.mRltIconLostChild.setVisibility(View.INVISIBLE);
                        } else {
                            viewHolder.mRltIconLostChild.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                    }
                });
            }
            // onClick reads this tag to find the item's position.
            viewHolder.itemView.setTag(position);
        }
    }

    /**
     * Binds a text row: bold title, brief, publish date, a thumbnail area chosen by type and image
     * URL, and a category label chosen by page id.
     */
    private void onBindCommViewHolder(final CommViewHolder viewHolder, final int position) {
        final HistoryEntity entity = datas.get(position);
        if (entity != null) {
            String imgUrl = entity.getImgurl();
            if (mIsEdit) {
                if (viewHolder.cbCheck.getVisibility() != View.VISIBLE) {
                    viewHolder.cbCheck.setVisibility(View.VISIBLE);
                }
                viewHolder.cbCheck.setChecked(entity.isChecked());
                viewHolder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
            String type = entity.getType();
            // A null type or URL becomes an empty string, so the equals and isEmpty checks below
            // need no null guard.
            type = type == null ? "" : type;
            imgUrl = imgUrl == null ? "" : imgUrl;
            viewHolder.itemRcomTvContentTitle.getPaint().setFakeBoldText(true);
            viewHolder.itemRcomTvContentTitle.setText(entity.getTitle());
            viewHolder.itemRcomTvContent.setText(entity.getBrief());
            // Thumbnail choice. For audi the radio picture and play icon are shown and the brief
            // is hidden, even with no URL. Otherwise a non-empty URL is loaded with Glide, and
            // type vide adds the video play icon. With no URL the whole thumbnail area is hidden.
            // Example: type vide with an empty URL hides the area and shows no play icon.
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("audi")) {
                    // INVISIBLE hides the brief but keeps its layout space.
                    viewHolder.itemRcomTvContent.setVisibility(View.INVISIBLE);
                    viewHolder.ivSmallImg.setImageResource(R.drawable.radio_picture);
                    viewHolder.ivPlayIcon.setImageResource(R.drawable.radio_btn_play);
                    viewHolder.ivPlayIcon.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(imgUrl)) {
                    if (type.equals("vide")) {
                        viewHolder.ivPlayIcon.setImageResource(R.drawable.video_btn_play);
                        viewHolder.ivPlayIcon.setVisibility(View.VISIBLE);
                    }
                    // The item_def_img placeholder shows until Glide finishes loading the URL.
                    Glide.with(mContext).load(imgUrl).placeholder(R.drawable.item_def_img).into(viewHolder.ivSmallImg);
                } else {
                    viewHolder.llSmallImg.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(imgUrl)) {
                    Glide.with(mContext).load(imgUrl).placeholder(R.drawable.item_def_img).into(viewHolder.ivSmallImg);
                } else {
                    viewHolder.llSmallImg.setVisibility(View.GONE);
                }
            }
            // Label by page id. The warning page takes its background from PageTools, based on the
            // title. Two ids get the tufa label and four more each get one of the kepu labels, all
            // on a blue background. An unlisted non-empty id keeps the layout's text and
            // background but still gets white text. An empty id leaves the label untouched.
            String pageId = entity.getPageId();
            if (!TextUtils.isEmpty(pageId)) {
                if ("PAGE1409368873582889".equals(pageId)) {// 预警
                    PageTools.setYuJinTabsBg(entity.getTitle(), viewHolder.itemDangerLevel);
                    viewHolder.itemDangerLevel.setText(R.string.index_yujing);
                } else if ("PAGE1409368985486924".equals(pageId) || "PAGE1409369001114938".equals(pageId)) {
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
     * Binds a large-image row. Unlike the text row, it calls Glide even with an empty URL. It sets
     * the label without checking for an empty page id; with a null id the equals calls simply
     * match no case.
     */
    private void onBindBigImgViewHolder(final BigImageViewHolder viewHolder, final int position) {
        final HistoryEntity entity = datas.get(position);
        if (entity != null) {
            String imgUrl = entity.getImgurl();
            if (mIsEdit) {
                if (viewHolder.cbCheck.getVisibility() != View.VISIBLE) {
                    viewHolder.cbCheck.setVisibility(View.VISIBLE);
                }
                viewHolder.cbCheck.setChecked(entity.isChecked());
                viewHolder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
            viewHolder.itemRecoBigImgTitle.getPaint().setFakeBoldText(true);
            viewHolder.itemRecoBigImgTitle.setText(entity.getTitle());
            // The item_def_big_img placeholder is shown while Glide loads.
            Glide.with(mContext).load(imgUrl).placeholder(R.drawable.item_def_big_img).into(viewHolder.itemRecoBigImg);
            String pageId = entity.getPageId();
            if ("PAGE1409368873582889".equals(pageId)) {// 预警
                PageTools.setYuJinTabsBg(entity.getTitle(), viewHolder.itemDangerLevel);
                viewHolder.itemDangerLevel.setText(R.string.index_yujing);
            } else if ("PAGE1409368985486924".equals(pageId) || "PAGE1409369001114938".equals(pageId)) {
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
            // White text is applied to every big-image label, including ids that match no case.
            viewHolder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));
            viewHolder.itemView.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // String.valueOf followed by Integer.valueOf turns the Integer tag back into an int. A
            // view with no tag would give the string null, which Integer.valueOf rejects with
            // NumberFormatException.
            int pos = Integer.valueOf(String.valueOf(v.getTag()));
            mOnItemClickListener.onItemClick(v, pos, datas.get(pos));
        }
    }

    /**
     * Caches the child views of item_page_list so binding avoids repeated lookups. The checkbox
     * starts visible here, and the bind method then sets its visibility from edit mode.
     */
    public static class CommViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llMainView;
        /**
         * Typed as a plain View because binding only changes its visibility.
         */
        public View llSmallImg;
        public ImageView ivSmallImg;
        public ImageView ivPlayIcon;
        public TextView itemRcomTvContentTitle;
        public TextView itemRcomTvContent;
        public LinearLayout rltBitImg;
        public TextView itemRecoBigImgTitle;
        public ImageView itemRecoBigImg;
        public ImageView ivBigPlayIcon;
        public TextView itemDangerLevel;
        public TextView itemRecomTime;
        public CheckBox cbCheck;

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
            rltBitImg = (LinearLayout) view.findViewById(R.id.rltBitImg);
            itemRecoBigImgTitle = (TextView) view.findViewById(R.id.itemRecoBigImgTitle);
            itemRecoBigImg = (ImageView) view.findViewById(R.id.itemRecoBigImg);
            ivBigPlayIcon = (ImageView) view.findViewById(R.id.ivBigPlayIcon);
            itemDangerLevel = (TextView) view.findViewById(R.id.itemDangerLevel);
            itemRecomTime = (TextView) view.findViewById(R.id.itemRecomTime);
        }
    }

    /**
     * Caches the views of item_emergency_info. The checkbox keeps the layout's initial visibility
     * until the first bind.
     */
    public static class EmergencyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvGender;
        public TextView tvMissTime;
        public TextView tvMissArea;
        public ImageView ivUsrHead;
        /**
         * Badge container, shown or hidden only after the head photo loads.
         */
        public RelativeLayout mRltIconLostChild;
        public CheckBox cbCheck;

        public EmergencyViewHolder(View itemView) {
            super(itemView);
            cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvGender = (TextView) itemView.findViewById(R.id.tvGender);
            tvMissTime = (TextView) itemView.findViewById(R.id.tvMissTime);
            tvMissArea = (TextView) itemView.findViewById(R.id.tvMissArea);
            ivUsrHead = (ImageView) itemView.findViewById(R.id.ivUsrHead);
            mRltIconLostChild = (RelativeLayout) itemView.findViewById(R.id.rltIconLostChild);
        }
    }

    /**
     * Caches the views of item_big_img_list for the large-image bind.
     */
    public static class BigImageViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rltBitImg;
        public TextView itemRecoBigImgTitle;
        public ImageView itemRecoBigImg;
        public ImageView ivBigPlayIcon;
        public TextView itemDangerLevel;
        public TextView itemRecomTime;
        public CheckBox cbCheck;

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
     * View types are these constants' ordinals. Both getItemViewType and onCreateViewHolder go
     * through ordinal(), so reordering the constants changes the ints but keeps the two methods in
     * agreement.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_TEXT,
        ITEM_TYPE_EMERGENCY,
        ITEM_TYPE_BIG_IMG
    }
}
