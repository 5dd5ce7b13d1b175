/*
 * Binds a list of IndexEntity items into a RecyclerView using two row layouts: an entry whose type
 * is "phoa" gets a big-image row, and every other entry gets a text row with an optional
 * thumbnail. getItemViewType picks the layout, onCreateViewHolder inflates it and registers the
 * adapter itself as the row's click listener, and onBindViewHolder hands off to the bind method
 * for that layout. Each bound row stores its position as the view tag, so onClick can look up the
 * entity and pass it to the item listener. An edit flag shared by both bind paths shows a per-row
 * checkbox, and clicks on that checkbox report the entity to the owning fragment's delete list.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.IndexEntity;
import cneb.app.fragment.MsgListFragment;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.Tools;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Serves as the click listener for every row root view; onClick turns the clicked view back into a
 * data index.
 */
public class MsgListAdapter extends Adapter<ViewHolder> implements OnClickListener {
	
	/**
	 * Only the ordinals are used, as RecyclerView view types. getItemViewType and
	 * onCreateViewHolder both compare against these ordinals, so they agree as long as both go
	 * through this enum.
	 */
	public enum ITEM_TYPE {
		ITEM_TYPE_TEXT,
		ITEM_TYPE_BIG_IMG
	}

	/**
	 * Held by reference and replaced by setDatas. Count, bind and click all read this field, and a
	 * null list yields zero items.
	 */
	public List<IndexEntity> datas = null;
	
	private Context mContext = null;
    private MsgListFragment mFragment = null;
    
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    
    /**
     * Created once in the constructor from the context; both bind paths use it to load an image
     * URL into an ImageView.
     */
    private BitmapUtils mBitmapUtils;
    /**
     * When true, both bind paths show the row checkbox with the entity's checked state. When
     * false, they hide the checkbox and set the entity's checked flag back to false.
     */
    private boolean mIsEdit;
    
    /**
     * Blocks construction without a context, a fragment and a list.
     */
    private MsgListAdapter() {
    	
    }
    
    /**
     * The fragment receives checkbox clicks through updateDelList. The list is stored as given, so
     * later changes made by the caller show up here after a notify.
     */
    public MsgListAdapter(Context context, MsgListFragment fragment, List<IndexEntity> datas){
    	this.mContext = context;
    	this.datas = datas;
    	this.mFragment = fragment;
    	
    	mBitmapUtils = new BitmapUtils(context);
    }
    
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}
    
    /**
     * Returns the text type for a negative position, a null or empty list, the index one past the
     * end, or a null entity. Only a non-null entity whose type equals "phoa" gets the big-image
     * layout. Example: type "phoa" gives ordinal 1; type "vide" or an empty type gives ordinal 0.
     */
    @Override
    public int getItemViewType(int position) {
		if (position < 0 || datas == null || datas.size() <= 0)
			return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();

		if (position == datas.size()) {
			return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
		}

		IndexEntity indexEntity = datas.get(position);
		if (indexEntity == null) {
			return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
		}
		if (!TextUtils.isEmpty(indexEntity.getType()) && indexEntity.getType().equals("phoa")) {
			LogTools.d("ContentValues", "大图Item", datas.get(position).getId(), datas.get(position).getTitle(), datas.get(position)
					.getImgUrl());
			return ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal();
		} else {
			return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
		}
	}
    
    /**
     * Swaps the list reference and redraws every row, with no diffing between the old and new
     * lists.
     */
    public void setDatas(List<IndexEntity> newDatas) {
    	this.datas = newDatas;
    	notifyDataSetChanged();
    }
    
    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
    
    /**
     * A full refresh is needed so every visible row rebinds and its checkbox visibility follows
     * the new flag.
     */
    public void setIsEdit(boolean isEdit) {
		this.mIsEdit = isEdit;
		
		notifyDataSetChanged();
	}
    
    /**
     * Clears edit mode without a notify call, so rows that are already bound keep their checkbox
     * until they are bound again.
     */
    public void restoreDefault() {
    	this.mIsEdit = false;
    }

    /**
     * Any viewType other than the big-image ordinal falls to the text layout. The click listener
     * is set once, when the row is created. The position it reports comes from the tag written at
     * bind time, because holders are reused for other positions.
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        //Item类型为大图
		if (viewType == ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal()) {
			// Inflated against the parent but not attached, so the row XML's layout params apply
			// while RecyclerView does the attaching itself.
			View bigImgview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_big_img_list, viewGroup, false);
			holder = new BigImageViewHolder(bigImgview);
			bigImgview.setOnClickListener(this);
		} else { //默认类型
			final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_page_list, viewGroup, false);
			holder = new CommViewHolder(view);
			view.setOnClickListener(this);
		}
        
        return holder;
    }
    
    /**
     * The holder class matches the view type that getItemViewType chose for this position, so the
     * instanceof checks select the matching bind method.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
    	final IndexEntity data = datas.get(position);
		
		if (viewHolder instanceof CommViewHolder) {
			onBindCommViewHolder((CommViewHolder)viewHolder, position, data);
		}else if (viewHolder instanceof BigImageViewHolder){
			onBindBigImgViewHolder((BigImageViewHolder)viewHolder, position, data);
		}
        
    }

	/**
	 * Sets a bold title and loads the image from the entity's URL. It then fills the tag label
	 * from the page id, stores the position in the tag for onClick, and wires the checkbox before
	 * applying edit mode.
	 */
	private void onBindBigImgViewHolder(BigImageViewHolder viewHolder, final int position, final IndexEntity data) {
		//图片地址
		String imgUrl = data.getImgUrl();
		//Item Title
		viewHolder.itemRecoBigImgTitle.getPaint().setFakeBoldText(true);// 加粗
		viewHolder.itemRecoBigImgTitle.setText(data.getTitle());
		
		mBitmapUtils.display(viewHolder.itemRecoBigImg, imgUrl);
		
		// Only the listed page ids set the label's text and background; for any other id they are
		// left as they are. For the first id, PageTools chooses the background from the title.
		String pageId = data.getPageId();
		if ("PAGE1409368873582889".equals(pageId)) {
			// 根据名字选择背景
			PageTools.setYuJinTabsBg(data.getTitle(), viewHolder.itemDangerLevel);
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
		// White text is applied to every row, whichever branch ran above.
		viewHolder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));
		
		// 设置itemview 的点击监听设置
		viewHolder.itemView.setTag(position);
		
		// A new listener is attached on every bind because the holder is reused. It reports the
		// entity at the bound position to the fragment, while the CheckBox flips its own checked
		// state.
		viewHolder.msgCheck.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFragment.updateDelList(datas.get(position));
			}
		});
		
		bindEditBigImage(viewHolder, data);
	}
	
	/**
	 * In edit mode, this shows the checkbox and mirrors the entity's checked flag. Outside edit
	 * mode, it hides the checkbox and clears the flag on the entity itself, so leaving edit mode
	 * drops each row's selection as that row is rebound. Visibility is changed only when it
	 * differs from the current value.
	 */
	private void bindEditBigImage(BigImageViewHolder viewHolder, IndexEntity data) {
		if (mIsEdit) {
			if (viewHolder.msgCheck.getVisibility() != View.VISIBLE)
				viewHolder.msgCheck.setVisibility(View.VISIBLE);
			viewHolder.msgCheck.setChecked(data.isChecked());
		} else {
			if (viewHolder.msgCheck.getVisibility() != View.GONE)
				viewHolder.msgCheck.setVisibility(View.GONE);
			
			data.setChecked(false);
		}
	}

	/**
	 * Chooses the thumbnail and play icon by type. "audi" hides the brief and shows a fixed radio
	 * picture and play icon. Other types show the image when a URL exists, adding the video play
	 * icon for "vide"; with no URL, the image block is hidden. Example: "vide" with a URL gives a
	 * loaded image plus the play icon, and a null type with no URL gives no image block.
	 */
	private void onBindCommViewHolder(CommViewHolder viewHolder, final int position, final IndexEntity data) {
		//图片地址
		String imgUrl = data.getImgUrl();

		// Item Time
		viewHolder.itemRecomTime.setText(data.getPublishdate());
		// reco 类型详细分析
		String type = data.getType();
		viewHolder.itemRcomTvContentTitle.getPaint().setFakeBoldText(true);// 加粗

		viewHolder.itemRcomTvContentTitle.setText(data.getTitle());
		viewHolder.itemRcomTvContent.setText(data.getBrief());
		// 复用的行先复原：音频、视频、无图的行改过摘要、播放图标和图片块
		viewHolder.itemRcomTvContent.setVisibility(View.VISIBLE);
		viewHolder.ivPlayIcon.setVisibility(View.GONE);
		viewHolder.llSmallImg.setVisibility(View.VISIBLE);
		// 如果类型不为空
		if (!TextUtils.isEmpty(type)) {
			// INVISIBLE rather than GONE keeps the brief's space in the layout, so audio rows keep
			// the same height.
			if (type.equals("audi")) {
				// 广播类型
				viewHolder.itemRcomTvContent.setVisibility(View.INVISIBLE);//隐藏简介
				viewHolder.ivSmallImg.setImageResource(R.drawable.radio_picture);
				viewHolder.ivPlayIcon.setImageResource(R.drawable.radio_btn_play);
				viewHolder.ivPlayIcon.setVisibility(View.VISIBLE);
			} else {
				if (!TextUtils.isEmpty(imgUrl)) {
					// 视频类型
					if (type.equals("vide")) {
						viewHolder.ivPlayIcon.setImageResource(R.drawable.video_btn_play);
						viewHolder.ivPlayIcon.setVisibility(View.VISIBLE);
					}
					mBitmapUtils.display(viewHolder.ivSmallImg, imgUrl);
				} else {
					viewHolder.llSmallImg.setVisibility(View.GONE);
				}
			}
		} else {
			
			if (!TextUtils.isEmpty(imgUrl)) {
				mBitmapUtils.display(viewHolder.ivSmallImg, imgUrl);
			} else {
				viewHolder.llSmallImg.setVisibility(View.GONE);
			}
			
		}

		// Uses the same page-id-to-label mapping as the big-image row.
		String pageId = data.getPageId();
		if ("PAGE1409368873582889".equals(pageId)) {
			// 根据名字选择背景
			PageTools.setYuJinTabsBg(data.getTitle(), viewHolder.itemDangerLevel);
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

		// 设置itemview 的点击监听设置
		viewHolder.itemView.setTag(position);
		
		viewHolder.msgCheck.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFragment.updateDelList(datas.get(position));				
			}
		});
		
		bindEditForComm(viewHolder, data);
	}

	/**
	 * Applies the same edit-mode rule as bindEditBigImage, to the text row's checkbox.
	 */
	private void bindEditForComm(CommViewHolder viewHolder, IndexEntity data) {
		if (mIsEdit) {
			if (viewHolder.msgCheck.getVisibility() != View.VISIBLE)
				viewHolder.msgCheck.setVisibility(View.VISIBLE);
			viewHolder.msgCheck.setChecked(data.isChecked());
		} else {
			if (viewHolder.msgCheck.getVisibility() != View.GONE)
				viewHolder.msgCheck.setVisibility(View.GONE);
			
			data.setChecked(false);
		}
	}
	
	 /**
     * Item 点击，位置取自 tag
     * 
     */
    @Override
    public void onClick(final View v) {
        // Does nothing when no listener is set. The tag holds the Integer written at bind time; it
        // is turned into a string and parsed back into the index used on datas.
        if (mOnItemClickListener != null) {
        	int pos = Integer.valueOf(String.valueOf(v.getTag()));
        	
        	mOnItemClickListener.onItemClick(v, pos, datas.get(pos));
        }
    }
    
    /**
     * Looks up the views once per inflated big-image row, so binding does not repeat findViewById.
     * The checkbox id cbCheck is the same one the text layout uses.
     */
    public static class BigImageViewHolder extends ViewHolder {
    	//大图布局
        public LinearLayout rltBitImg;
        //大图顶部图像
        public ImageView itemRecoBigImg;
        //大图播放按钮
        public ImageView ivBigPlayIcon;
        //大图标题
        public TextView itemRecoBigImgTitle;
        //图片标签，本地地震灾害等
        public TextView itemDangerLevel;
        //发布时间
        public TextView itemRecomTime;
        //选择勾
        public CheckBox msgCheck;

        public BigImageViewHolder(View itemView) {
              super(itemView);
              rltBitImg = (LinearLayout) itemView.findViewById(R.id.rltBitImg);
              itemRecoBigImgTitle = (TextView) itemView.findViewById(R.id.itemRecoBigImgTitle);
              itemRecoBigImg = (ImageView) itemView.findViewById(R.id.itemRecoBigImg);
              ivBigPlayIcon = (ImageView) itemView.findViewById(R.id.ivBigPlayIcon);
              itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
              itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);
              msgCheck = (CheckBox)itemView.findViewById(R.id.cbCheck);
        }
  }
    
    /**
     * Holds the text row's views, found once at creation. llSmallImg is kept as a plain View
     * because the code only changes its visibility.
     */
    public static class CommViewHolder extends ViewHolder {
    	//主布局
        public LinearLayout llMainView;
        //小图布局
        public View llSmallImg;
        public ImageView ivSmallImg;
        //播放按钮
        public ImageView ivPlayIcon;
        //标题
        public TextView itemRcomTvContentTitle;
        //简介
        public TextView itemRcomTvContent;
        //标签
        public TextView itemDangerLevel;
        //发布时间
        public TextView itemRecomTime;
        
        //选择勾
        public CheckBox msgCheck;
        
        public CommViewHolder(View itemView) {
              super(itemView);
              llMainView = (LinearLayout) itemView.findViewById(R.id.llMainView);
              llSmallImg = itemView.findViewById(R.id.llSmallImg);
              ivSmallImg = (ImageView) itemView.findViewById(R.id.ivSmallImg);
              ivPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlayIcon);
              itemRcomTvContentTitle = (TextView) itemView.findViewById(R.id.itemRcomTvContentTitle);
              itemRcomTvContent = (TextView) itemView.findViewById(R.id.itemRcomTvContent);
              itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
              itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);
              msgCheck = (CheckBox)itemView.findViewById(R.id.cbCheck);
        }
  }

}
