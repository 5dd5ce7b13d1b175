/*
 * Binds missing-child records to RecyclerView rows and keeps a multi-select state for them.
 * Selection is held three ways that must stay in step: a map from position to checked flag, a list
 * of checked positions, and a count. initDate resets all three, addAll fills them, and per-row
 * checkbox listeners update them. Whether rows show checkboxes depends on the static isSelect flag
 * of MyFindPeopleActivity, read at bind time. Outside selection mode, a row tap opens either a
 * native detail screen or a web page, chosen by the record's channel page id.
 */
package cneb.app.adapter;

import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.activity.EmergencyDetailActivity;
import cneb.app.activity.MyFindPeopleActivity;
import cneb.app.activity.WebViewActivity;
import cneb.app.entity.ChildLostEntity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.entity.EmergencyInfo;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChildLostAdapter extends RecyclerView.Adapter<ChildLostAdapter.ViewHolder> implements View.OnClickListener {

	private static final String TAG = ChildLostAdapter.class.getSimpleName();
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	private Context mContext;
	private String mChannelId;
	public List<ChildLostEntity.DatasBean> datas = null;
	private final BitmapUtils mBitmapUtils;
	/**
	 * Maps each position to its checked flag; initDate puts an entry for every position so lookups
	 * during binding find a value.
	 */
	private HashMap<Integer, Boolean> isSelected = null;
	public int checkNum = 0; //记录选中的条目数量
	/**
	 * Positions currently checked, stored as boxed Integers; onBindViewHolder takes each
	 * checkbox's final state from this list.
	 */
	private List<Integer> checkPositionlist;


	public List<Integer> getCheckPositionlist() {
		return checkPositionlist;
	}

	public void setCheckPositionlist(List<Integer> checkPositionlist) {
		this.checkPositionlist = checkPositionlist;
	}

	public HashMap<Integer, Boolean> getIsSelected() {

		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	public ChildLostAdapter(Context context, List<ChildLostEntity.DatasBean> datas, String channelId) {
		this.mContext = context;
		this.datas = datas;
		mBitmapUtils = new BitmapUtils(context);
		isSelected = new HashMap<>();
		checkPositionlist = new ArrayList<>();

		mChannelId = channelId;


	}

	/**
	 * Resets selection: every position maps to false, the checked list empties and checkNum
	 * returns to 0. Call it after the data size changes, since the map is keyed by position.
	 */
	public void initDate() {
		getIsSelected().clear();
		for (int i = 0; i < datas.size(); i++) {
			getIsSelected().put(i, false);
		}
		checkPositionlist.clear();
		checkNum = 0;
	}

	public void addItem(ChildLostEntity.DatasBean docsBean) {
		datas.add(docsBean);
		notifyDataSetChanged();
	}

	/**
	 * Removing an item shifts later positions down by one, so the old selection no longer lines up
	 * and is wiped by initDate rather than adjusted.
	 */
	public void deleteItem(int position) {
		datas.remove(position);
		initDate();
		notifyDataSetChanged();
	}

	/**
	 * Selects every row: each position is marked true and added once to the checked list, then
	 * checkNum is set to the data size, so 5 rows give checkNum 5 even if 2 were already checked.
	 */
	public void addAll() {
		for (int i = 0; i < datas.size(); i++) {
			getIsSelected().put(i, true);
			if (!checkPositionlist.contains(i)) checkPositionlist.add(i);
		}
		checkNum = datas.size();
		notifyDataSetChanged();
	}

	/**
	 * Empties the data list the caller passed to the constructor, not a copy, then resets
	 * selection.
	 */
	public void clearAll() {
		datas.clear();
		initDate();
		notifyDataSetChanged();
	}

	//将点击监听设置给外部
	public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.item_emergency_info, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(v);
		// Taps on the row root reach onClick, which reads the position tag set at the end of
		// onBindViewHolder.
		v.setOnClickListener(this);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		final ChildLostEntity.DatasBean docsBean = datas.get(position);
		//tag 存放position的值
		viewHolder.cbMultipleSelect.setTag(position);

		// Selection mode is a static flag on another activity, read on each bind, so toggling it
		// takes effect only when rows are rebound, for example after notifyDataSetChanged.
		if (MyFindPeopleActivity.isSelect){
			viewHolder.cbMultipleSelect.setVisibility(View.VISIBLE);
			Boolean aBoolean = getIsSelected().get(position);
			viewHolder.cbMultipleSelect.setChecked(aBoolean != null && aBoolean);
			// The checked list decides the final state, so the map value set just above is
			// overridden whenever the list exists.
			if (checkPositionlist != null) {
				viewHolder.cbMultipleSelect.setChecked(checkPositionlist.contains(position));
			} else {
				viewHolder.cbMultipleSelect.setChecked(false);
			}
			viewHolder.cbMultipleSelect//选择条目
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						//当CheckBox选中或者放下时，记录其位置，并进行相应存储
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

							// The contains checks keep the list free of duplicates and keep
							// checkNum equal to its size when a box is set to a state it already
							// has.
							if (isChecked) {
								if (!checkPositionlist.contains(viewHolder.cbMultipleSelect.getTag())) {
									checkPositionlist.add(position);
									getIsSelected().put(position, true);
									checkNum++;
								}
							} else {
								if (checkPositionlist.contains(viewHolder.cbMultipleSelect.getTag())) {
									// Removing Integer.valueOf(position) removes by value; passing
									// the raw int would remove by index instead.
									checkPositionlist.remove(Integer.valueOf(position));
									getIsSelected().put(position, false);
									checkNum--;
								}
							}

						}
					});
				// In selection mode, tapping the row body toggles the checkbox, which runs the
				// listener above instead of opening a detail screen.
				viewHolder.rlt_Detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewHolder.cbMultipleSelect.toggle();
					}
				});

		}else {
			viewHolder.cbMultipleSelect.setVisibility(View.GONE);
			viewHolder.rlt_Detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogTools.e(TAG, new Gson().toJson(docsBean));
					if (docsBean.getChannelPageId() != null && docsBean.getChannelPageId().equals("T1399700447917")) {
						Intent intent = new Intent(mContext, EmergencyDetailActivity.class);
						// Records with this channel page id carry an embedded emergency entry,
						// whose fields are copied into an EmergencyDetailEntity stamped with the
						// adapter's channel id, recorded by PageTools and passed to
						// EmergencyDetailActivity.
						EmergencyInfo.DocsBean entity = docsBean.getEnergencyInfoBean();
						EmergencyDetailEntity detailEntity = new EmergencyDetailEntity();
						detailEntity.setBirthdate(entity.getBirthdate());
						detailEntity.setHeadPhoto(entity.getHeadPhoto());
						detailEntity.setLostAddress(entity.getLostAddress());
						detailEntity.setLostTime(entity.getLostTime());
						detailEntity.setPid(entity.getPid());
						detailEntity.setPName(entity.getPName());
						detailEntity.setPSex(entity.getPSex());
						detailEntity.setId(entity.getId());
						detailEntity.setChannelId(mChannelId);
						PageTools.saveEmergencyDetailTracks(mContext, detailEntity);
						intent.putExtra("DETAIL_ENTITY", detailEntity);
						intent.putExtra("pageTitle","寻人");
						intent.putExtra("pid", docsBean.getCase_id());
						mContext.startActivity(intent);
					} else {
						// Any other record is retagged with the second channel page id before its
						// visit is recorded, then opened as a web page.
						docsBean.setChannelPageId("T1399700447918");
						PageTools.saveChildLostDetailTracks(mContext, docsBean);
						Intent intent = new Intent(mContext, WebViewActivity.class);
						// replaceAll takes regular expressions and rewrites every match, so a
						// detail path of "detail.php?id=7" becomes "detail_h5.html?keyId=7".
						intent.putExtra("DETAIL_URL", "http://findchild.cneb.gov.cn/findChild/" + docsBean.getDetailurl().replaceAll("detail.php","detail_h5.html").replaceAll("id", "keyId"));
						intent.putExtra("pageTitle", "公安部儿童失踪权威发布");
						mContext.startActivity(intent);
					}
				}
			});
		}
			viewHolder.mTvName.setText(docsBean.getChild_name());
			// Only "F" shows the female label; any other value, including null, shows the male
			// label.
			viewHolder.mTvGender.setText("F".equals(docsBean.getChild_sex()) ? "女性 " : "男性");
			String lostTime = docsBean.getLostTime();
			// Times longer than 11 characters keep only their first 11, so a 19-character value is
			// cut to 11; shorter or empty values are shown unchanged.
			if (!TextUtils.isEmpty(lostTime) && lostTime.length() > 11) {
				lostTime = lostTime.substring(0,11);
			}
			viewHolder.mTvMissTime.setText("失 踪 时 间：" + lostTime);
			viewHolder.mTvMissArea.setText("失 踪 地 点：" + docsBean.getLostLocation());
			// 复用的行先复原照片和标记
			viewHolder.mIvUsrHead.setImageResource(R.drawable.missing_upload_photo);
			viewHolder.mRltIconLostChild.setVisibility(View.INVISIBLE);
			// Only the first image address is used: for the first channel page id it is taken as
			// given, and for other records it is appended to a fixed base address.
			if (docsBean.getChild_img_url() != null && !docsBean.getChild_img_url().isEmpty()) {
				String headUrl;
				if (docsBean.getChannelPageId() != null && docsBean.getChannelPageId().equals("T1399700447917")) {
					headUrl = docsBean.getChild_img_url().get(0);
				} else {
					headUrl = "http://igongyiad.cnr.cn/daguai/" + docsBean.getChild_img_url().get(0);

				}
				mBitmapUtils.display(viewHolder.mIvUsrHead, headUrl, new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
						imageView.setImageBitmap(bitmap);
						// The icon overlay changes only after an image loads. A failed load leaves
						// it hidden.
						if (docsBean.getChannelPageId() != null && docsBean.getChannelPageId().equals("T1399700447917")) {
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
			// onClick parses this tag back into the position of the tapped row.
			viewHolder.itemView.setTag(position);
	}

	@Override
	public int getItemCount() {
		return this.datas.size();
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// Passes the view, the parsed position and the record at that position to the outside
			// listener; with no listener set, taps are ignored.
			int pos = Integer.valueOf(String.valueOf(v.getTag()));
			mOnItemClickListener.onItemClick(v,pos, datas.get(pos));
		}
	}

	/**
	 * Holds the row's views, looked up once when the row is inflated so binding does not search
	 * the layout again.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView mTvName;
		public TextView mTvGender;
		public TextView mTvMissTime;
		public TextView mTvMissArea;
		public ImageView mIvUsrHead;
		public CheckBox cbMultipleSelect;
		public RelativeLayout rlt_Detail;
		public RelativeLayout mRltIconLostChild;

		public ViewHolder(View view) {
			super(view);
			mTvName = (TextView) view.findViewById(R.id.tvName);
			mTvGender = (TextView) view.findViewById(R.id.tvGender);
			mTvMissTime = (TextView) view.findViewById(R.id.tvMissTime);
			mTvMissArea = (TextView) view.findViewById(R.id.tvMissArea);
			mIvUsrHead = (ImageView) view.findViewById(R.id.ivUsrHead);
			cbMultipleSelect = (CheckBox) view.findViewById(R.id.cbCheck);
			rlt_Detail = (RelativeLayout)view.findViewById(R.id.rltDetail);
			mRltIconLostChild = (RelativeLayout)view.findViewById(R.id.rltIconLostChild);
		}
	}

}
