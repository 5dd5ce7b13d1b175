/*
 * Builds rows for a list of YuyinEntity items, each labelled as a text or voice entry with a
 * 1-based number and showing its title and a selection dot. Deletion is handed to the hosting
 * YuyinHelpActivity, except for the first two rows.
 */
package cneb.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.activity.YuyinHelpActivity;
import cneb.app.entity.YuyinEntity;
import cneb.app.utils.ToastUtils;

import java.util.List;

public class YuyinMenuAdapter extends BaseAdapter {

	private Context context;
	private List<YuyinEntity> list;
	private LayoutInflater inflater;
	public YuyinMenuAdapter(Context context, List<YuyinEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public YuyinEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" }) @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A fresh view is inflated on every call and convertView is never reused, so each row's
		// views and delete listener are built anew.
		View view = inflater.inflate(R.layout.yuyin_list_item, null);
		// Backgrounds alternate by position: even positions get gray_bg4 and odd ones black_bg.
		if(position % 2 == 0){
			view.setBackgroundColor(context.getResources().getColor(R.color.gray_bg4));
		}else{
			view.setBackgroundColor(context.getResources().getColor(R.color.black_bg));
		}
		YuyinEntity entity = list.get(position);
		TextView title = (TextView) view.findViewById(R.id.yuyin_list_title);
		TextView type = (TextView) view.findViewById(R.id.yuyin_list_type);
		ImageView point = (ImageView) view.findViewById(R.id.yuyin_list_point);
		TextView delete = (TextView) view.findViewById(R.id.yuyin_list_delete);
		// Labels count from 1: position 2 shows the type prefix followed by 3 and a full-width
		// colon.
		int curPosition = position + 1;
		if(entity.isText()){
			type.setText(context.getString(R.string.yuyin_menu_type_text)+curPosition+"：");
		}else {
			type.setText(context.getString(R.string.yuyin_menu_type_voice)+curPosition+"：");
		}
		title.setText(entity.getTitle());
		// A selected entity gets the point_bg drawable, and any other gets point_cur.
		if(entity.isSelect()){
			point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.point_bg));
		}else{
			point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.point_cur));
		}
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positions 0 and 1 are the default entries; tapping delete on them only shows a
				// toast and removes nothing.
				if(position<2){
					ToastUtils.showToast(context, "默认条目不可删除");
					return;
				}
				// The adapter's context must be a YuyinHelpActivity, otherwise this cast throws
				// when delete is tapped.
				YuyinHelpActivity yuyin = (YuyinHelpActivity) context;
				yuyin.deleteItem(position);
			}
		});
		return view;
	}

}
