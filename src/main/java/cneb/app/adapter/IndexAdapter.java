/*
 * Feeds a list of IndexEntity into list rows, inflating a fresh row on every getView call. Each
 * row uses either a small-image layout or a big-image layout, chosen by its position. A coloured
 * type badge is added unless setTypeShow(false) has been called.
 */
package cneb.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.IndexEntity;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class IndexAdapter extends BaseAdapter {

	private List<IndexEntity> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * When false, getView hides the type badge on every row.
	 */
	private boolean typeShow = true;

	public IndexAdapter(Context context, List<IndexEntity> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public IndexEntity getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		// A new view is inflated on every call and convertView is not reused, so nothing from a
		// previous row carries over.
		convertView = inflater.inflate(R.layout.index_list_item, null);
		RelativeLayout ledtImgLayout = (RelativeLayout) convertView
				.findViewById(R.id.index_list_item_mainView);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.index_list_item_img);
		TextView titleView = (TextView) convertView
				.findViewById(R.id.index_list_item_infoTitle);
		TextView briefView = (TextView) convertView
				.findViewById(R.id.index_list_item_infoContent);
		TextView type = (TextView) convertView
				.findViewById(R.id.index_list_item_type);
		TextView timeView = (TextView) convertView
				.findViewById(R.id.index_list_item_infoTime);

		RelativeLayout bigImgLayout = (RelativeLayout) convertView
				.findViewById(R.id.index_list_item_bigimg);
		ImageView bigImg = (ImageView) convertView
				.findViewById(R.id.index_list_item_big_img);
		TextView bigImgTitle = (TextView) convertView
				.findViewById(R.id.index_list_item_bigimgTitle);

		IndexEntity entity = list.get(pos);
		String imgUrl = entity.getImgUrl();
		timeView.setText(entity.getPublishdate());
		
		// 每四条中的第四条以大图样式显示
		if(pos%4 == 3){
			entity.setBigImg(true);
			ledtImgLayout.setVisibility(View.GONE);
			bigImgLayout.setVisibility(View.VISIBLE);
			bigImgTitle.setText(entity.getTitle());
			if(!TextUtils.isEmpty(imgUrl)){
				BitmapUtils utils = new BitmapUtils(context);
				utils.display(bigImg, imgUrl);
			}else{
				bigImg.setVisibility(View.GONE);
			}
		}else{
			// Only the small layout's title is drawn in fake bold, and the brief gets two
			// full-width spaces as an indent.
			TextPaint tp = titleView.getPaint(); 
			tp.setFakeBoldText(true);  
			titleView.setText(entity.getTitle());
			briefView
					.setText("　　" + entity.getBrief());
			
			if(!TextUtils.isEmpty(imgUrl)){
				BitmapUtils bitmaps = new BitmapUtils(context);
				bitmaps.display(imageView, imgUrl);
			}else{
				imageView.setVisibility(View.GONE);
			}
		}
		
		if (isTypeShow()) {
			String infoType = entity.getType();
			// Types "1", "2" and "3" each get their own badge colour and label. Any other value
			// keeps the layout's default badge but still turns the text white.
			if ("1".equals(infoType)) {
				type.setBackgroundResource(R.drawable.news_type_yellow);
				type.setText(R.string.index_yujing);
			} else if ("2".equals(infoType)) {
				type.setBackgroundResource(R.drawable.news_type_blue);
				type.setText("突发");
			} else if ("3".equals(infoType)) {
				type.setBackgroundResource(R.drawable.news_type_green);
				type.setText("科普");
			}
			type.setTextColor(getColor(R.color.white));
		} else {
			type.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	private int getColor(int id) {
		return context.getResources().getColor(id);
	}

	public boolean isTypeShow() {
		return typeShow;
	}

	public void setTypeShow(boolean typeShow) {
		this.typeShow = typeShow;
	}
}
