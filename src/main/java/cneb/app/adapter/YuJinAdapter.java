/*
 * Shows IndexEntity warning items as rows with title, brief and publish date, plus a label whose
 * background color is picked from the title. The small-image block of the row layout is hidden on
 * every bind. A tap on a row goes to the registered item click listener with the row's position
 * and entity.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.IndexEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.Tools;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class YuJinAdapter extends RecyclerView.Adapter<YuJinAdapter.ViewHolder> implements View.OnClickListener  {

	private Context mContext;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	/**
	 * Must be non-null once the list is shown, since getItemCount and onClick use it directly.
	 */
	public ArrayList<IndexEntity> datas = null;
	private BitmapUtils mBitmapUtils ;
	
	private YuJinAdapter() {}

	
	public YuJinAdapter(Context context, ArrayList<IndexEntity> data) {
		this.mContext = context;
		datas = data ;
		mBitmapUtils = new BitmapUtils(context);
	}
	


	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.item_page_list, viewGroup, false);
		ViewHolder vh = new ViewHolder(view);
		view.setOnClickListener(this);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		IndexEntity entity = datas.get(position);
		viewHolder.llSmallImg.setVisibility(View.GONE);
		String title = entity.getTitle();
		viewHolder.itemRcomTvContentTitle.setText(title);
		viewHolder.itemRcomTvContent.setText(entity.getBrief());
		viewHolder.itemRecomTime.setText(entity.getPublishdate());
		
		// Color words are checked in the order red, orange, yellow, blue, and the first one found
		// in the title picks the matching news_type drawable. A title naming two colors takes the
		// earlier one in that order. An empty title, or one with none of these words, leaves the
		// background the recycled row already had.
		if(!TextUtils.isEmpty(title)){
			if(title.indexOf("红色") > -1){
				viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_red);
			}else if(title.indexOf("橙色") > -1){
				viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_orange);
			}else if(title.indexOf("黄色") > -1){
				viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_yellow);
			}else if (title.indexOf("蓝色") > -1) {
				viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
			}
		}
		// The text color and label text are set on every bind whatever the background, so all rows
		// show the same label.
		viewHolder.itemDangerLevel.setTextColor(Tools.getColor(mContext,
				R.color.white));
		viewHolder.itemDangerLevel.setText(R.string.index_yujing);
		// The bind-time position, read back in onClick to look up the entity in datas.
		viewHolder.itemView.setTag(position);
	}

	
	@Override
	public int getItemCount() {
		return datas.size();
	}
	

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// For example, a tag of 2 becomes the string "2" and then index 2.
			int pos = Integer.valueOf(String.valueOf(v.getTag()));
			mOnItemClickListener.onItemClick(v, pos,datas.get(pos));
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView itemRcomTvContentTitle; 
		public ImageView ivSmallImg;
		public TextView itemRcomTvContent; 
		public View llSmallImg; 
		public TextView itemRecomTime;
		public TextView itemDangerLevel;
		public ViewHolder(View view) {
			super(view);
			itemRcomTvContentTitle = (TextView) view.findViewById(R.id.itemRcomTvContentTitle);
			itemRcomTvContent = (TextView) view.findViewById(R.id.itemRcomTvContent);
			itemRecomTime = (TextView) view.findViewById(R.id.itemRecomTime);
			itemDangerLevel = (TextView) view.findViewById(R.id.itemDangerLevel);
			llSmallImg = view.findViewById(R.id.llSmallImg);
			ivSmallImg = (ImageView) view.findViewById(R.id.ivSmallImg);
		}
	}
}
