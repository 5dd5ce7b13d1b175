/*
 * Binds a list of DetailEntity records to a RecyclerView in three row layouts. Each record's
 * layout is chosen from its page id and type. Row taps go to an OnRecyclerViewItemClickListener
 * with the row position and record. getItemViewType picks an ITEM_TYPE ordinal, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder hands each holder class to its own
 * binder. In edit mode each binder shows a checkbox whose changes update the record's checked flag
 * and the owning SelfCollectActivity's mCheckNums counter; setIsEdit, setAllChecked and setDatas
 * change adapter state and then redraw every row.
 */
package cneb.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.activity.SelfCollectActivity;
import cneb.app.entity.DetailEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.Tools;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SelfCollectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		View.OnClickListener {

	/**
	 * The owning activity. The checkbox listeners raise and lower its public mCheckNums field as
	 * the count of checked rows and compare it with the list size; it is also the context for
	 * Glide and Tools.getColor.
	 */
	private SelfCollectActivity mContext;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	/**
	 * Public, so callers can reach it; the binders and onClick index it by adapter position, so it
	 * must not shrink without a redraw such as the one setDatas performs.
	 */
	public ArrayList<DetailEntity> datas = null;
	/**
	 * Set by setAllChecked; nothing in this class reads it.
	 */
	public boolean mIsAllChecked;
	/**
	 * When true the binders show each row's checkbox restored from its record; when false they
	 * hide it and clear the record's checked flag.
	 */
	private boolean mIsEdit;// 编辑切换

	private static final String TAG = SelfCollectsAdapter.class.getSimpleName();

	public static class CommViewHolder extends RecyclerView.ViewHolder {
		public CheckBox cbCheck;
		public LinearLayout llMainView;
		public TextView itemRcomTvContentTitle;
		public TextView itemRcomTvContent;
		public TextView itemRecoBigImgTitle;
		public TextView itemDangerLevel;
		public TextView itemRecomTime;

		public View llSmallImg;
		public ImageView ivSmallImg;
		public ImageView ivPlayIcon;
		public LinearLayout rltBitImg;
		public ImageView itemRecoBigImg;
		public ImageView ivBigPlayIcon;

		public CommViewHolder(View view) {
			super(view);
			cbCheck = (CheckBox) view.findViewById(R.id.cbCheck);
			// This visibility is only a default, since every bind sets it again from mIsEdit.
			cbCheck.setVisibility(View.VISIBLE);
			llMainView = (LinearLayout) view.findViewById(R.id.llMainView);

			llSmallImg = view.findViewById(R.id.llSmallImg);
			ivSmallImg = (ImageView) view.findViewById(R.id.ivSmallImg);
			ivPlayIcon = (ImageView) view.findViewById(R.id.ivPlayIcon);
			itemRcomTvContentTitle = (TextView) view
					.findViewById(R.id.itemRcomTvContentTitle);
			itemRcomTvContent = (TextView) view
					.findViewById(R.id.itemRcomTvContent);
			rltBitImg = (LinearLayout) view.findViewById(R.id.rltBitImg);
			itemRecoBigImgTitle = (TextView) view
					.findViewById(R.id.itemRecoBigImgTitle);
			itemRecoBigImg = (ImageView) view.findViewById(R.id.itemRecoBigImg);
			ivBigPlayIcon = (ImageView) view.findViewById(R.id.ivBigPlayIcon);
			itemDangerLevel = (TextView) view.findViewById(R.id.itemDangerLevel);
			itemRecomTime = (TextView) view.findViewById(R.id.itemRecomTime);
		}
	}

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

	public static class BigImageViewHolder extends RecyclerView.ViewHolder {

		public CheckBox cbCheck;
		public LinearLayout rltBitImg;
		public TextView itemRecoBigImgTitle;
		public ImageView itemRecoBigImg;
		public ImageView ivBigPlayIcon;
		public TextView itemDangerLevel;
		public TextView itemRecomTime;

		public BigImageViewHolder(View itemView) {
			super(itemView);
			cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
			rltBitImg = (LinearLayout) itemView.findViewById(R.id.rltBitImg);
			itemRecoBigImgTitle = (TextView) itemView
					.findViewById(R.id.itemRecoBigImgTitle);
			itemRecoBigImg = (ImageView) itemView.findViewById(R.id.itemRecoBigImg);
			ivBigPlayIcon = (ImageView) itemView.findViewById(R.id.ivBigPlayIcon);
			itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
			itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);
		}

	}

	/**
	 * 
	 * <p>
	 * Description :列表界面的type
	 * </p>
	 **/
	public enum ITEM_TYPE {
		/** 纯文本 */
		ITEM_TYPE_TEXT,
		ITEM_TYPE_EMERGENCY, // 展示寻人的type
		/** 大图模式 */
		ITEM_TYPE_BIG_IMG;
	}

	/**
	 * With this constructor private, callers can only build an adapter through the public
	 * constructor, which takes an activity and a list.
	 */
	private SelfCollectsAdapter() {
	}

	/**
	 * The list must be an ArrayList or null because it is cast; a null list gives zero rows.
	 */
	public SelfCollectsAdapter(SelfCollectActivity context, List<DetailEntity> datas) {
		mContext = context;
		this.datas = (ArrayList<DetailEntity>) datas;
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		// Values are ITEM_TYPE ordinals, and onCreateViewHolder tests the same ordinals, so the
		// two stay in step if constants are reordered. The page-id test runs first, so a record
		// with page id "T1399700447917" gets the EMERGENCY layout even when its type is "phoa". A
		// negative position or a null or empty list falls back to the text layout.
		int viewType = 0;
		if (position >= 0 && datas != null && datas.size() > 0) {
			DetailEntity entity = datas.get(position);
			LogTools.d(TAG, position, datas.size(), entity.getId(),
					entity.getPageId(), entity.emergencyName);
			if (entity != null) {
				if (!TextUtils.isEmpty(entity.getPageId())
						&& entity.getPageId().equals("T1399700447917")) {
					LogTools.d(TAG, "展示寻人item", datas.get(position).getId());
					viewType = ITEM_TYPE.ITEM_TYPE_EMERGENCY.ordinal();
				} else if (!TextUtils.isEmpty(entity.getType())
						&& entity.getType().equals("phoa")) {
					viewType = ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal();
				} 
				else {
					viewType = ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
				}

			} else {
				viewType = ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
			}
		} else {
			viewType = ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
		}

		return viewType;
	}

	@Override
	public int getItemCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Any view type other than the two tested here, the text ordinal included, falls through
		// to the item_page_list layout. Each root view gets this adapter as its click listener,
		// and onClick reads the position that the binder stores in the view's tag.
		if (viewType == ITEM_TYPE.ITEM_TYPE_EMERGENCY.ordinal()) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.item_emergency_info, viewGroup, false);
			holder = new EmergencyViewHolder(view);
			view.setOnClickListener(this);
		} else if (viewType == ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal()) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.item_big_img_list, viewGroup, false);
			holder = new BigImageViewHolder(view);
			view.setOnClickListener(this);
		} else{
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.item_page_list, viewGroup, false);
			holder = new CommViewHolder(view);
			view.setOnClickListener(this);
		}
		return holder;
	}
	
	/**
	 * Edit mode only takes effect on the next bind, so the full redraw is what shows or hides the
	 * checkboxes; leaving edit mode also clears each record's checked flag as it is bound.
	 */
	public void setIsEdit(boolean edit) {
		mIsEdit = edit;
		this.notifyDataSetChanged();
	}

	/**
	 * Only true changes the records: every record is marked checked before the redraw. false
	 * clears mIsAllChecked and redraws but leaves each record's flag as it was. With true on a
	 * null or empty list it returns before touching the flag or redrawing.
	 */
	public void setAllChecked(boolean isChecked) {
		if (isChecked) {
			if (datas == null || datas.isEmpty()) {
				return;
			}

			for (DetailEntity entity : datas) {
				entity.setChecked(true);
			}
		}

		mIsAllChecked = isChecked;
		this.notifyDataSetChanged();
	}

	/**
	 * Same ArrayList rule as the constructor; the given reference is stored as the adapter's list.
	 */
	public void setDatas(List<DetailEntity> datas) {
		this.datas = (ArrayList<DetailEntity>) datas;
		this.notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		// The binders hide llSmallImg and show ivPlayIcon without undoing this for other records,
		// so a holder reused at another position would keep those settings; a holder marked
		// non-recyclable is not handed to another position.
		viewHolder.setIsRecyclable(false);
		// Dispatch is by holder class rather than view type, so each binder always gets the holder
		// that onCreateViewHolder built for it.
		DetailEntity detail = datas.get(position);
		LogTools.d(TAG, detail.getPageId());
		if (viewHolder instanceof CommViewHolder) {
			onBindCommViewHolder((CommViewHolder) viewHolder, position);
		} else if (viewHolder instanceof EmergencyViewHolder) {
			onBindEmergencyViewHolder((EmergencyViewHolder) viewHolder,
					position);
		}  
		else if (viewHolder instanceof BigImageViewHolder) {
			onBindBigImgViewHolder((BigImageViewHolder) viewHolder,
						position);
		}
	}

	private void onBindEmergencyViewHolder(EmergencyViewHolder holder,
			final int position) {
		final DetailEntity entity = datas.get(position);
		if (entity != null) {

			// The checked state is restored before this bind's listener is attached, so the new
			// listener does not count the restoring call.
			if (mIsEdit) {
				if (holder.cbCheck.getVisibility() != View.VISIBLE) {
					holder.cbCheck.setVisibility(View.VISIBLE);
				}

				holder.cbCheck.setChecked(entity.isChecked());
				holder.cbCheck
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								LogTools.e(TAG, isChecked);
								// The counter is clamped to zero before it changes, so an uncheck
								// at 0 leaves -1, which is lifted back to 0 on the next change.
								// Example with 3 rows: at a count of 2, checking the third row
								// gives 3, equal to the size, so nothing more happens; unchecking
								// it gives 2, so setAllChecked(false) runs and redraws all rows.
								if (mContext.mCheckNums < 0) {
									mContext.mCheckNums = 0;
								}
								if (isChecked) {
									mContext.mCheckNums++;
								} else {
									mContext.mCheckNums--;
								}

								// Uses the position captured at bind time, not the holder's
								// current adapter position.
								datas.get(position).setChecked(isChecked);
								if (mContext.mCheckNums != datas.size()) {
									setAllChecked(false);
								}
							}
						});
			} else {
				holder.cbCheck.setChecked(false);
				entity.setChecked(false);
				if (holder.cbCheck.getVisibility() != View.GONE) {
					holder.cbCheck.setVisibility(View.GONE);
				}
			}

			String pSex = entity.emergencySex;
			// parseInt throws NumberFormatException when emergencySex is null or not a whole
			// number. Only 1 picks the first label; every other number, 0 or 2 alike, picks the
			// second.
			int sex = Integer.parseInt(pSex);
			holder.tvName.setText(entity.emergencyName);
			holder.tvGender.setText(sex == 1 ? "男性" : "女性 ");

			holder.tvMissTime.setText("失 踪 时 间：" + entity.emergencyLostTime);
			holder.tvMissArea.setText("失 踪 地 点：" + entity.emergencyLostAddress);
			// With no photo URL no load starts, and the image view keeps whatever its layout gives
			// it.
			if (!TextUtils.isEmpty(entity.emergencyHeadPhoto)) {
				Glide.with(mContext).load(entity.emergencyHeadPhoto)
						.placeholder(R.drawable.missing_upload_photo)
						.into(holder.ivUsrHead);
			}
			// Stored for onClick, which turns it back into a position; it is only set when the
			// record is non-null.
			holder.itemView.setTag(position);
		}
	}

	/**
	 *
	 * <p>
	 * Description :普通图文模式
	 * </p>
	 **/
	private void onBindCommViewHolder(CommViewHolder holder, final int position) {
		final DetailEntity entity = datas.get(position);

		if (entity != null) {

			String url = entity.getImgUrl();
			if (mIsEdit) {
				if (holder.cbCheck.getVisibility() != View.VISIBLE) {
					holder.cbCheck.setVisibility(View.VISIBLE);
				}

				holder.cbCheck.setChecked(entity.isChecked());
				holder.cbCheck
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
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
				holder.cbCheck.setChecked(false);
				entity.setChecked(false);
				if (holder.cbCheck.getVisibility() != View.GONE) {
					holder.cbCheck.setVisibility(View.GONE);
				}
			}

			holder.itemRecomTime.setText(entity.getPublishdate());

			String type = entity.getType();
			// Null type and URL become empty strings, so the equals and isEmpty checks below need
			// no null tests.
			if (type == null) {
				type = "";
			}
			if (url == null) {
				url = "";
			}

			holder.itemRcomTvContentTitle.getPaint().setFakeBoldText(true);
			holder.itemRcomTvContentTitle.setText(entity.getTitle());
			holder.itemRcomTvContent.setText(entity.getBrief());
			// With type "audi" no network image is loaded: fixed drawables are shown and the brief
			// is made INVISIBLE, which keeps its space in the layout. Any other non-empty type
			// loads the URL and adds a video play icon for "vide". Without a URL the whole
			// small-image container is hidden.
			if (!TextUtils.isEmpty(type)) {
				if (type.equals("audi")) {
					holder.itemRcomTvContent.setVisibility(View.INVISIBLE);
					holder.ivSmallImg.setImageResource(R.drawable.radio_picture);
					holder.ivPlayIcon
							.setImageResource(R.drawable.radio_btn_play);
					holder.ivPlayIcon.setVisibility(View.VISIBLE);
				} else {
					if (!TextUtils.isEmpty(url)) {
						if (type.equals("vide")) {
							holder.ivPlayIcon
									.setImageResource(R.drawable.video_btn_play);
							holder.ivPlayIcon.setVisibility(View.VISIBLE);
						}
						Glide.with(mContext).load(url)
								.placeholder(R.drawable.item_def_img)
								.into(holder.ivSmallImg);
					} else {
						holder.llSmallImg.setVisibility(View.GONE);
					}
				}
			} else {
				if (!TextUtils.isEmpty(url)) {
					Glide.with(mContext).load(url)
							.placeholder(R.drawable.item_def_img)
							.into(holder.ivSmallImg);
				} else {
					holder.llSmallImg.setVisibility(View.GONE);
				}
			}
			String pageId = entity.getPageId();
			// Six fixed page ids pick the label text. The first passes the title to
			// PageTools.setYuJinTabsBg to set the background, and the rest use the blue
			// background. A non-empty page id that matches none of them leaves the label's text
			// and background as they were, but its text is still turned white.
			if (!TextUtils.isEmpty(pageId)) {
				if ("PAGE1409368873582889".equals(pageId)) {
					PageTools.setYuJinTabsBg(entity.getTitle(),
							holder.itemDangerLevel);
					holder.itemDangerLevel.setText(R.string.index_yujing);
				} else if ("PAGE1409368985486924".equals(pageId)
						|| "PAGE1409369001114938".equals(pageId)) {
					holder.itemDangerLevel
							.setBackgroundResource(R.drawable.news_type_blue);
					holder.itemDangerLevel.setText(R.string.tufa);
				} else if ("PAGE1446188697537187".equals(pageId)) {
					holder.itemDangerLevel.setText(R.string.kepu_tag1_text);
					holder.itemDangerLevel
							.setBackgroundResource(R.drawable.news_type_blue);
				} else if ("PAGE1446255552328891".equals(pageId)) {
					holder.itemDangerLevel.setText(R.string.kepu_tag2_text);
					holder.itemDangerLevel
							.setBackgroundResource(R.drawable.news_type_blue);
				} else if ("PAGE1446256179934398".equals(pageId)) {
					holder.itemDangerLevel.setText(R.string.kepu_tag3_text);
					holder.itemDangerLevel
							.setBackgroundResource(R.drawable.news_type_blue);
				} else if ("PAGE1446256449922875".equals(pageId)) {
					holder.itemDangerLevel.setText(R.string.kepu_tag4_text);
					holder.itemDangerLevel
							.setBackgroundResource(R.drawable.news_type_blue);
				}
				holder.itemDangerLevel.setTextColor(Tools.getColor(mContext,
						R.color.white));
			}
			holder.itemView.setTag(position);
		}
	}

	/**
	 *
	 * <p>
	 * Description :大图模式
	 * </p>
	 **/
	private void onBindBigImgViewHolder(BigImageViewHolder holder, final int position) {
		final DetailEntity entity = datas.get(position);

		if (entity != null) {

			holder.itemRecomTime.setText(entity.getPublishdate());
			String url = entity.getImgUrl();
			// Checkbox handling is the same as in the other two binders, with the shared counter
			// and the same reset to not-all-checked.
			if (mIsEdit) {
				if (holder.cbCheck.getVisibility() != View.VISIBLE) {
					holder.cbCheck.setVisibility(View.VISIBLE);
				}

				holder.cbCheck.setChecked(entity.isChecked());
				holder.cbCheck
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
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
				holder.cbCheck.setChecked(false);
				entity.setChecked(false);
				if (holder.cbCheck.getVisibility() != View.GONE) {
					holder.cbCheck.setVisibility(View.GONE);
				}
			}

			holder.itemRecomTime.setText(entity.getPublishdate());

			// Null becomes an empty string before the Glide load, which runs for every record; the
			// small-image binder instead hides its image when there is no URL.
			if (url == null) {
				url = "";
			}

			holder.itemRecoBigImgTitle.getPaint().setFakeBoldText(true);
			holder.itemRecoBigImgTitle.setText(entity.getTitle());
			Glide.with(mContext).load(url)
					.placeholder(R.drawable.item_def_big_img)
					.into(holder.itemRecoBigImg);

			String pageId = entity.getPageId();
			// Same mapping as in onBindCommViewHolder but with no empty check. Because the
			// constant is on the left of equals, a null page id simply matches nothing, and the
			// label text is turned white for every record.
			if ("PAGE1409368873582889".equals(pageId)) {
				PageTools.setYuJinTabsBg(entity.getTitle(),
						holder.itemDangerLevel);
				holder.itemDangerLevel.setText(R.string.index_yujing);
			} else if ("PAGE1409368985486924".equals(pageId)
					|| "PAGE1409369001114938".equals(pageId)) {
				holder.itemDangerLevel
						.setBackgroundResource(R.drawable.news_type_blue);
				holder.itemDangerLevel.setText(R.string.tufa);
			} else if ("PAGE1446188697537187".equals(pageId)) {
				holder.itemDangerLevel.setText(R.string.kepu_tag1_text);
				holder.itemDangerLevel
						.setBackgroundResource(R.drawable.news_type_blue);
			} else if ("PAGE1446255552328891".equals(pageId)) {
				holder.itemDangerLevel.setText(R.string.kepu_tag2_text);
				holder.itemDangerLevel
						.setBackgroundResource(R.drawable.news_type_blue);
			} else if ("PAGE1446256179934398".equals(pageId)) {
				holder.itemDangerLevel.setText(R.string.kepu_tag3_text);
				holder.itemDangerLevel
						.setBackgroundResource(R.drawable.news_type_blue);
			} else if ("PAGE1446256449922875".equals(pageId)) {
				holder.itemDangerLevel.setText(R.string.kepu_tag4_text);
				holder.itemDangerLevel
						.setBackgroundResource(R.drawable.news_type_blue);
			}

			holder.itemDangerLevel
					.setTextColor(Tools.getColor(mContext, R.color.white));
			holder.itemView.setTag(position);
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks are ignored until setOnItemClickListener supplies a listener. The tag is the
		// Integer a binder stored; it goes through its string form back to an int. A view whose
		// tag was never set yields "null" and a NumberFormatException.
		if (mOnItemClickListener != null) {
			int pos = Integer.valueOf(String.valueOf(view.getTag()));
			mOnItemClickListener.onItemClick(view, pos, datas.get(pos));
		}
	}

}
