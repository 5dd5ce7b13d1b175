/*
 * Feeds a RecyclerView with a mixed list of IndexEntity records and draws each one in one of five
 * row layouts. getItemViewType sorts each record by page id, type and image URL.
 * onCreateViewHolder inflates the matching layout and makes this adapter the click handler for the
 * row. onBindViewHolder then sends each holder, by its class, to a bind method for that layout.
 * The bind methods store the row position as the item view's tag, and onClick reads it back to
 * hand the record to the registered listener. A non-empty search key makes titles and briefs go
 * through setSpecifiedTextsColor so that every match is drawn in red.
 */
package cneb.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.ChildLostEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.Tools;

import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * One adapter instance is the OnClickListener for every row it inflates, so all clicks pass
 * through onClick below.
 */
public class PageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    /**
     * While this is null, onClick does nothing, so clicks are ignored until setOnItemClickListener
     * is called.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * Holds the caller's list by reference, not a copy. Every bind method and onClick index into
     * it, so a caller that changes the list must notify the adapter before rows are bound again.
     */
    public ArrayList<IndexEntity> datas = null;

    /**
     * Used for Glide requests and for Tools.getColor lookups during binding.
     */
    private Context mContext;

    /**
     * Lost-child photos after Tools.dealImg3_4, keyed by the full image URL. Nothing in this class
     * removes entries, so the map grows with each distinct URL shown.
     */
    private HashMap<String, Bitmap> mLostChildPhotoMap = new HashMap<String, Bitmap>();

    //搜索关键词
    private String mSearchContent;

    /**
     * Private so that an adapter cannot be built without a context and a data list.
     */
    private PageListAdapter() {
    }

    /**
     * Both arguments are stored as given. A null list is accepted, and getItemCount then reports
     * zero.
     */
    public PageListAdapter(Context context, ArrayList<IndexEntity> backDatas) {
        mContext = context;
        datas = backDatas;
    }

    /**
     * Only rows bound after this call pick up the new key, because nothing here refreshes rows. A
     * null or empty key switches highlighting off.
     */
    public void setSearchTv(String key) {
        mSearchContent = key;
    }

    /**
     * Passing null switches click reporting off again.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    // 每个 item 将根据需求显示不同类型的 Item。
    public enum ITEM_TYPE {
        //只有标题和文字的item
        ITEM_TYPE_TEXT,
        //大图显示的Item
        ITEM_TYPE_BIG_IMG,
        //小图显示的Item
        ITEM_TYPE_SMALL_IMG,
        //应急信息Item
        ITEM_TYPE_EMERGENCY,
        //走失人员信息Item
        ITEM_LOST_CHILD
    }

    /*
     * 创建每个 item 的唯一值，每个 Item 类型都有各自的 TYPE_ID， 该 TYPE_ID 应该从 0 或者 1 开始。
     * 这里为了唯一标记，我选择用枚举，成员依次加 1
     */
    @Override
    public int getItemViewType(int position) {
        // Any invalid position, a missing list or an empty list falls back to the plain text
        // layout, so the method never indexes into a list that cannot hold the position.
        if (position < 0 || datas == null || datas.size() <= 0) {
            return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        }
        // The position equal to the list size lies past the last record, because getItemCount
        // returns exactly the size. It gets the text layout instead of causing an out-of-range
        // get.
        if (position == datas.size())
            return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        // The checks run in a fixed order: the two fixed page ids, then type "phoa", then the text
        // case, and the small image layout last. For example, a record with the first page id
        // becomes an emergency row even if its type is "phoa". A record with type "vide" and no
        // image URL becomes a small image row, which can show the play icon, and not a text row.
        IndexEntity indexEntity = datas.get(position);
        if (indexEntity == null) {
            return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        } else {
            // The page id checks come before the type checks, so these two page ids win over any
            // type or image URL.
            if (!TextUtils.isEmpty(indexEntity.getPageId()) && indexEntity.getPageId().equals("T1399700447917")) {
                LogTools.d("ContentValues", "展示寻人item", datas.get(position).getId());
                return ITEM_TYPE.ITEM_TYPE_EMERGENCY.ordinal();
            } else if (!TextUtils.isEmpty(indexEntity.getPageId()) && indexEntity.getPageId().equals("T1399700447918")) {
                LogTools.d("ContentValues", "走失儿童item", datas.get(position).getId());
                return ITEM_TYPE.ITEM_LOST_CHILD.ordinal();
            } else if (!TextUtils.isEmpty(indexEntity.getType()) && indexEntity.getType().equals("phoa")) {
                LogTools.d("ContentValues", "大图Item", datas.get(position).getId(), datas.get(position).getTitle(), datas.get(position).getImgUrl());
                return ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal();
            } else if (TextUtils.isEmpty(indexEntity.getImgUrl())
                    && (TextUtils.isEmpty(indexEntity.getType())
                    || (!indexEntity.getType().equals("audi") && !indexEntity.getType().equals("vide")))) {
                //只有标题和文字的item
                return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
            } else {
                //小图显示的Item
                return ITEM_TYPE.ITEM_TYPE_SMALL_IMG.ordinal();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the records. No extra header or footer row is reported.
        return (datas == null ? 0 : datas.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View type ids are enum ordinals, and getItemViewType produces them the same way, so both
        // sides stay in step if the enum is reordered. Every layout is inflated with attachToRoot
        // false, because the RecyclerView attaches the row itself. Any id that is not matched
        // falls through to the text layout.
        if (viewType == ITEM_TYPE.ITEM_TYPE_EMERGENCY.ordinal()) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_emergency_info, viewGroup, false);
            EmergencyViewHolder emergencyViewHolder = new EmergencyViewHolder(inflate);
            inflate.setOnClickListener(this);
            return emergencyViewHolder;
        } else if (viewType == ITEM_TYPE.ITEM_LOST_CHILD.ordinal()) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recom_lost_child, viewGroup, false);
            LostChildViewHolder lostChildViewHolder = new LostChildViewHolder(inflate);
            inflate.setOnClickListener(this);
            return lostChildViewHolder;
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal()) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_big_img_list, viewGroup, false);
            BigImageViewHolder bigImageView = new BigImageViewHolder(inflate);
            inflate.setOnClickListener(this);
            return bigImageView;
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_SMALL_IMG.ordinal()) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_page_small_list, viewGroup, false);
            SmallImgViewHolder smallImageView = new SmallImgViewHolder(view);
            view.setOnClickListener(this);
            return smallImageView;
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_page_text_list, viewGroup, false);
            TextViewHolder textViewHolder = new TextViewHolder(view);
            view.setOnClickListener(this);
            return textViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder classes are separate, unrelated types, so exactly one branch matches for each
        // holder this adapter creates.
        if (holder instanceof TextViewHolder) {
            onBindTextViewHolder((TextViewHolder) holder, position);
        } else if (holder instanceof BigImageViewHolder) {
            onBindBigImgViewHolder((BigImageViewHolder) holder, position);
        } else if (holder instanceof SmallImgViewHolder) {
            onBindSmallImgViewHolder((SmallImgViewHolder) holder, position);
        } else if (holder instanceof EmergencyViewHolder) {
            onBindEmergencyViewHolder((EmergencyViewHolder) holder, position);
        } else if (holder instanceof LostChildViewHolder) {
            onBindLostChildViewHolder((LostChildViewHolder) holder, position);
        }

    }

    /**
     * Fills the title, brief, publish date and a coloured category tag for a row that has no
     * image.
     */
    private void onBindTextViewHolder(TextViewHolder holder, int position) {
        IndexEntity indexEntity = datas.get(position);
        holder.itemRecomTime.setText(indexEntity.getPublishdate());
        // With a search key, title and brief go through setSpecifiedTextsColor, which sets the
        // text itself, so the plain setText calls are used only when there is no key.
        if (!TextUtils.isEmpty(mSearchContent)) {
            LogTools.d("ContentValues", mSearchContent, indexEntity.getTitle(), indexEntity.getBrief());
            setSpecifiedTextsColor(holder.itemRcomTvContentTitle, indexEntity.getTitle(), mSearchContent, Tools.getColor(mContext, R.color.red));
            setSpecifiedTextsColor(holder.itemRcomTvContent, indexEntity.getBrief(), mSearchContent, Tools.getColor(mContext, R.color.red));
        } else {
            holder.itemRcomTvContentTitle.setText(indexEntity.getTitle());
            holder.itemRcomTvContent.setText(indexEntity.getBrief());
        }
        // Fixed page ids pick the tag label and background. For the warning page, PageTools
        // chooses the background from the title. The same table appears in the small and big image
        // bind methods, so all three must be changed together.
        String pageId = indexEntity.getPageId();
        if ("PAGE1409368873582889".equals(pageId)) {
            PageTools.setYuJinTabsBg(indexEntity.getTitle(), holder.itemDangerLevel);
            holder.itemDangerLevel.setText(R.string.index_yujing);
        } else if ("PAGE1409368985486924".equals(pageId) || "PAGE1409369001114938".equals(pageId)) {
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
            holder.itemDangerLevel.setText(R.string.tufa);
        } else if ("PAGE1446188697537187".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag1_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446255552328891".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag2_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256179934398".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag3_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256449922875".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag4_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        }
        // Applied after the page id branch, so the tag text is white for every page id.
        holder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));
        // onClick parses this tag back into the list index. Without it, a click on this row could
        // not find its record.
        holder.itemView.setTag(position);
    }

    /**
     * Same text handling as the text row, plus a thumbnail and a play icon that depends on the
     * type.
     */
    private void onBindSmallImgViewHolder(SmallImgViewHolder holder, int position) {
        IndexEntity indexEntity = datas.get(position);
        String imgUrl = indexEntity.getImgUrl();
        holder.itemRecomTime.setText(indexEntity.getPublishdate());
        String type = indexEntity.getType();
        if (!TextUtils.isEmpty(mSearchContent)) {
            setSpecifiedTextsColor(holder.itemRcomTvContentTitle, indexEntity.getTitle(), mSearchContent, Tools.getColor(mContext, R.color.red));
            setSpecifiedTextsColor(holder.itemRcomTvContent, indexEntity.getBrief(), mSearchContent, Tools.getColor(mContext, R.color.red));
        } else {
            holder.itemRcomTvContentTitle.setText(indexEntity.getTitle());
            holder.itemRcomTvContent.setText(indexEntity.getBrief());
        }
        // 复用的行先复原：音频、视频行改过摘要和播放图标
        holder.itemRcomTvContent.setVisibility(View.VISIBLE);
        holder.ivPlayIcon.setVisibility(View.GONE);
        // An audio row hides the brief with INVISIBLE, which keeps its space in the layout, and
        // shows a fixed radio picture with the radio play icon. A video row keeps its brief and
        // shows only the video play icon.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("audi")) {
                holder.itemRcomTvContent.setVisibility(View.INVISIBLE);
                holder.ivSmallImg.setImageResource(R.drawable.radio_picture);
                holder.ivPlayIcon.setImageResource(R.drawable.radio_btn_play);
                holder.ivPlayIcon.setVisibility(View.VISIBLE);
            } else if (type.equals("vide")) {
                holder.ivPlayIcon.setImageResource(R.drawable.video_btn_play);
                holder.ivPlayIcon.setVisibility(View.VISIBLE);
            }
        }
        // The thumbnail is loaded only when a URL exists. For an audio row that has a URL, the
        // loaded image, shown after the placeholder, replaces the radio picture set just above.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(mContext)
                    .load(imgUrl)
                    .placeholder(R.drawable.item_def_img)
                    .into(holder.ivSmallImg);
        }
        String pageId = indexEntity.getPageId();
        if ("PAGE1409368873582889".equals(pageId)) {
            PageTools.setYuJinTabsBg(indexEntity.getTitle(), holder.itemDangerLevel);
            holder.itemDangerLevel.setText(R.string.index_yujing);
        } else if ("PAGE1409368985486924".equals(pageId) || "PAGE1409369001114938".equals(pageId)) {
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
            holder.itemDangerLevel.setText(R.string.tufa);
        } else if ("PAGE1446188697537187".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag1_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446255552328891".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag2_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256179934398".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag3_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256449922875".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag4_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        }
        holder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));
        holder.itemView.setTag(position);
    }

    /**
     * A big image row reaches here only for type "phoa", unless the page id already sent the
     * record to another layout.
     */
    private void onBindBigImgViewHolder(BigImageViewHolder holder, int position) {
        IndexEntity indexEntity = datas.get(position);
        String imgUrl = indexEntity.getImgUrl();
        if (!TextUtils.isEmpty(mSearchContent)) {
            setSpecifiedTextsColor(holder.itemRecoBigImgTitle, indexEntity.getTitle(), mSearchContent, Tools.getColor(mContext, R.color.red));
        } else {
            holder.itemRecoBigImgTitle.setText(indexEntity.getTitle());
        }
        String type = indexEntity.getType();
        holder.ivBigPlayIcon.setVisibility(View.GONE);// 复用的行先复原
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("audi")) {
                holder.ivBigPlayIcon.setImageResource(R.drawable.radio_btn_play);
                holder.ivBigPlayIcon.setVisibility(View.VISIBLE);
            } else if (type.equals("vide")) {
                holder.ivBigPlayIcon.setImageResource(R.drawable.video_btn_play);
                holder.ivBigPlayIcon.setVisibility(View.VISIBLE);
            }
        }
        // Unlike the small row, the load is not guarded by an empty check, so the placeholder is
        // what shows when the URL is missing.
        Glide.with(mContext)
                .load(imgUrl)
                .placeholder(R.drawable.item_def_big_img)
                .into(holder.itemRecoBigImg);
        holder.itemRecomTime.setText(indexEntity.getPublishdate());
        String pageId = indexEntity.getPageId();
        if ("PAGE1409368873582889".equals(pageId)) {
            PageTools.setYuJinTabsBg(indexEntity.getTitle(), holder.itemDangerLevel);
            holder.itemDangerLevel.setText(R.string.index_yujing);
        } else if ("PAGE1409368985486924".equals(pageId) || "PAGE1409369001114938".equals(pageId)) {
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
            holder.itemDangerLevel.setText(R.string.tufa);
        } else if ("PAGE1446188697537187".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag1_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446255552328891".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag2_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256179934398".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag3_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256449922875".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag4_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        }
        holder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));
        holder.itemView.setTag(position);
    }

    /**
     * Fills name, gender, lost time, place and photo from the ChildLostEntity.DatasBean attached
     * to the record.
     */
    private void onBindEmergencyViewHolder(EmergencyViewHolder holder, final int position) {
        final IndexEntity indexEntity = datas.get(position);
        final ChildLostEntity.DatasBean childlostEntity = indexEntity.getChildLostEntity();
        if (indexEntity != null) {
            holder.tvName.setText(childlostEntity.getChild_name());
            // Only the exact value "F" gives the female label. Any other value, null included,
            // gives the male label.
            holder.tvGender.setText("F".equals(childlostEntity.getChild_sex()) ? "女性 " : "男性");
            holder.tvMissTime.setText("失 踪 时 间：" + childlostEntity.getLostTime());
            holder.tvMissArea.setText("失 踪 地 点：" + childlostEntity.getLostLocation());
            // Only the first image path in the list is used, appended to a fixed base URL. A null
            // or empty list leaves the head image untouched.
            if (childlostEntity.getChild_img_url() != null && !childlostEntity.getChild_img_url().isEmpty()) {
                String imgUrl = childlostEntity.getChild_img_url().get(0);
                Glide.with(mContext)
                        .load("http://lostchild.example/daguai/" + imgUrl)
                        .placeholder(R.drawable.missing_upload_photo)
                        .into(holder.ivUsrHead);
            }
            holder.itemView.setTag(position);
        }
    }

    /**
     * Shows a lost-child record and fetches its photo through OkHttp instead of Glide, so the
     * processed bitmap can be cached in mLostChildPhotoMap.
     */
    private void onBindLostChildViewHolder(final LostChildViewHolder holder, final int position) {
        final IndexEntity indexEntity = datas.get(position);
        final ChildLostEntity.DatasBean childlostEntity = indexEntity.getChildLostEntity();
        if (indexEntity != null) {
            holder.itemLostChildName.setText(childlostEntity.getChild_name());
            String lostContent = childlostEntity.getChild_description();
            // When the description starts with a newline, every newline in it is removed, not just
            // the first. trim then strips the spaces at both ends. A null description sets null
            // text.
            if (!TextUtils.isEmpty(lostContent) && lostContent.startsWith("\n")) {
                lostContent = lostContent.replace("\n", "");
            }
            holder.itemLostChildContent.setText(lostContent == null ? null : lostContent.trim());
            String itemTime = childlostEntity.getLostTime();
            if (!TextUtils.isEmpty(itemTime)) {
                // Cuts the time at its last colon. For example, "10:30:15" has its last colon at
                // index 5 and becomes "10:30". A value with no colon is shown unchanged.
                int indexSum = itemTime.lastIndexOf(":");
                if (indexSum >= 0) {
                    itemTime = itemTime.substring(0, indexSum);
                }
            }
            holder.itemRecomMissTime.setText(itemTime);
            // 复用的行先去掉上一行的照片；照片只画到仍是这条的行上
            holder.ivLostChildPhoto.setBackground(null);
            // The entity object itself is the tag, so the download callback can check by identity
            // that this view still shows the same record after it has been recycled.
            holder.ivLostChildPhoto.setTag(childlostEntity);
            if (childlostEntity.getChild_img_url() != null && !childlostEntity.getChild_img_url().isEmpty()) {
                final String imgUrl = "http://lostchild.example/daguai/" + childlostEntity.getChild_img_url().get(0);
                // On a cache miss the photo is downloaded. On a hit it is set at once, below, with
                // no request.
                if (mLostChildPhotoMap.get(imgUrl) == null) {
                    // The request is started from a Runnable posted to the image view, so it
                    // begins after the current binding pass has returned.
                    holder.ivLostChildPhoto.post(new Runnable() {
                        @Override
                        public void run() {
                            OkHttpUtils
                                    .get()//
                                    .url(imgUrl)//
                                    .build()//
                                    .execute(new BitmapCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {

                                        }

                                        @Override
                                        public void onResponse(Bitmap bmp, int id) {
                                            // If the view has been rebound to another record
                                            // meanwhile, the bitmap is dropped, so it cannot
                                            // appear on the wrong row.
                                            if (holder.ivLostChildPhoto.getTag() != childlostEntity) return;
                                            // Another row with the same URL may have filled the
                                            // cache while this request was running. The cached
                                            // bitmap is then used, and this response is not
                                            // processed or stored again.
                                            if (mLostChildPhotoMap.get(imgUrl) != null) {
                                                holder.ivLostChildPhoto.setBackground(new BitmapDrawable(mLostChildPhotoMap.get(imgUrl)));
                                            } else {
                                                // Only the bitmap processed by Tools.dealImg3_4 is
                                                // stored, so cache hits show the same
                                                // processed image without processing it again.
                                                bmp = Tools.dealImg3_4(bmp, false);
                                                holder.ivLostChildPhoto.setBackground(new BitmapDrawable(bmp));
                                                mLostChildPhotoMap.put(imgUrl, bmp);
                                            }
                                        }
                                    });
                        }
                    });
                } else {
                    holder.ivLostChildPhoto.setBackground(new BitmapDrawable(mLostChildPhotoMap.get(imgUrl)));
                }
            }
            holder.itemView.setTag(position);
        }
    }

    /**
     * Runs for any row view inflated by onCreateViewHolder, because each one was given this
     * adapter as its listener.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the Integer position set during binding. It is turned to a string and
            // parsed back to an int, then used to get the record handed to the listener.
            int pos = Integer.valueOf(String.valueOf(v.getTag()));
            mOnItemClickListener.onItemClick(v, pos, datas.get(pos));
        }
    }

    //设置部分字体颜色
    public void setSpecifiedTextsColor(TextView tv, String allContent, String searchContent, int colorId) {
        // A null text counts as empty, so the view is cleared and nothing is highlighted.
        // searchContent must be non-null and non-empty: the callers here only pass a non-empty
        // key, and the loop depends on each match moving the position forward.
        if (allContent == null) allContent = "";
        String temp = allContent;
        int sumFront = 0;
        int tempFront = 0;
        // Start offsets, in allContent, of every match found, in increasing order.
        List<Integer> sTextsStartList = new ArrayList<Integer>();
        int sTextLength = searchContent.length();
        // 存入集合
        do {
            // temp is always the rest of allContent after the previous match, so the offset found
            // here is relative and is added to sumFront. For example, "abcabc" with key "bc" finds
            // 1, adds it, and jumps to 3. The search then finds 1 in "abc", giving 4 and jumping
            // to 6. Then it finds nothing, so the starts are 1 and 4.
            tempFront = temp.indexOf(searchContent); // 出现位置
            if (tempFront != -1) {
                sumFront = sumFront + tempFront;
                sTextsStartList.add(sumFront); // 添加到集合
                sumFront = sumFront + sTextLength;
                // The next search starts right after the whole match, so matches never overlap.
                // For example, "aaa" with key "aa" highlights only offset 0.
                temp = allContent.substring(sumFront);
            }
        } while (tempFront != -1);
        // 关键步骤
        SpannableStringBuilder styledText = new SpannableStringBuilder(allContent);
        // Each span covers exactly one match, and EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge from picking up the colour.
        for (Integer start : sTextsStartList) {
            styledText.setSpan(new ForegroundColorSpan(colorId), start, start + sTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(styledText);
    }

    /**
     * Caches the views of the text layout, each looked up once when the row is inflated.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView itemRcomTvContentTitle;
        public TextView itemRcomTvContent;
        public TextView itemDangerLevel;
        public ImageView ivPlayIcon;
        public TextView itemRecomTime;

        public TextViewHolder(View itemView) {
            super(itemView);
            ivPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlayIcon);
            itemRcomTvContentTitle = (TextView) itemView.findViewById(R.id.itemRcomTvContentTitle);
            itemRcomTvContent = (TextView) itemView.findViewById(R.id.itemRcomTvContent);
            itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
            itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);
        }
    }

    /**
     * Caches the views of the small image layout, which the small image bind method fills and
     * resets on reuse.
     */
    public static class SmallImgViewHolder extends RecyclerView.ViewHolder {


        public TextView itemRcomTvContentTitle;
        public TextView itemRcomTvContent;
        public TextView itemDangerLevel;
        public TextView itemRecomTime;
        public ImageView ivSmallImg;
        public View llSmallImg;
        public ImageView ivPlayIcon;

        public SmallImgViewHolder(View itemView) {
            super(itemView);
            llSmallImg = itemView.findViewById(R.id.llSmallImg);
            ivSmallImg = (ImageView) itemView.findViewById(R.id.ivSmallImg);
            ivPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlayIcon);
            itemRcomTvContentTitle = (TextView) itemView.findViewById(R.id.itemRcomTvContentTitle);
            itemRcomTvContent = (TextView) itemView.findViewById(R.id.itemRcomTvContent);
            itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
            itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);
        }
    }

    /**
     * Caches the views of the big image layout, including the play icon that is shown over the
     * picture for audio and video rows.
     */
    public static class BigImageViewHolder extends RecyclerView.ViewHolder {

        public TextView itemRecoBigImgTitle;
        public TextView itemDangerLevel;
        public TextView itemRecomTime;
        public LinearLayout rltBitImg;
        public ImageView itemRecoBigImg;
        public ImageView ivBigPlayIcon;

        public BigImageViewHolder(View itemView) {
            super(itemView);
            rltBitImg = (LinearLayout) itemView.findViewById(R.id.rltBitImg);
            itemRecoBigImgTitle = (TextView) itemView.findViewById(R.id.itemRecoBigImgTitle);
            itemRecoBigImg = (ImageView) itemView.findViewById(R.id.itemRecoBigImg);
            ivBigPlayIcon = (ImageView) itemView.findViewById(R.id.ivBigPlayIcon);
            itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
            itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);
        }
    }

    /**
     * Caches the views of the emergency layout. The checkbox is looked up here, but this adapter
     * does not set it while binding.
     */
    public static class EmergencyViewHolder extends RecyclerView.ViewHolder {
        public CheckBox cbCheck;
        public TextView tvName;
        public TextView tvGender;
        public TextView tvMissTime;
        public TextView tvMissArea;
        public ImageView ivUsrHead;

        public EmergencyViewHolder(View itemView) {
            super(itemView);
            cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvGender = (TextView) itemView.findViewById(R.id.tvGender);
            tvMissTime = (TextView) itemView.findViewById(R.id.tvMissTime);
            tvMissArea = (TextView) itemView.findViewById(R.id.tvMissArea);
            ivUsrHead = (ImageView) itemView.findViewById(R.id.ivUsrHead);
        }
    }

    /**
     * Caches the views of the lost-child layout. ivLostChildPhoto also carries the entity tag that
     * the photo callback checks.
     */
    public static class LostChildViewHolder extends RecyclerView.ViewHolder {
        public CheckBox cbCheck;
        public TextView itemLostChildName;
        public TextView itemLostChildContent;
        public TextView itemRecomMissTime;
        public ImageView ivLostChildPhoto;

        public LostChildViewHolder(View itemView) {
            super(itemView);
            cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
            itemLostChildName = (TextView) itemView.findViewById(R.id.itemLostChildName);
            itemLostChildContent = (TextView) itemView.findViewById(R.id.itemLostChildContent);
            // The field name differs from its layout id: it is looked up under tvRecomMissTime.
            itemRecomMissTime = (TextView) itemView.findViewById(R.id.tvRecomMissTime);
            ivLostChildPhoto = (ImageView) itemView.findViewById(R.id.ivLostChildPhoto);
        }
    }
}
