/*
 * Backs a list of channel names whose entries can be toggled on and off. The adapter keeps the
 * caller's list itself, so setSeclection flips the record's select flag in place. getView reflects
 * that flag through the text view's selected state, and the caller must refresh the list to see a
 * toggle.
 */
package cneb.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.NewsChannelTable;

import java.util.List;

/**
 * @Description: 频道适配器
 */
public class ConcernAdapter extends BaseAdapter {
	private List<NewsChannelTable> mConcernLists;
	private Activity mActivity;

	public ConcernAdapter(Activity activity, List<NewsChannelTable> dataList) {
		mActivity = activity;
		mConcernLists = dataList;
	}


	public void setSeclection(int position) {
		mConcernLists.get(position).setSelect(!mConcernLists.get(position).isSelect());
	}

	public List<NewsChannelTable> getDataList() {
		return mConcernLists;
	}

	/**
	 * 提供数据的总条数
	 */
	@Override
	public int getCount() {

		// A null list counts as 0 items, so an adapter built before its data arrives shows
		// nothing.
		return mConcernLists != null && !mConcernLists.isEmpty() ? mConcernLists.size() : 0;
	}

	/**
	 * 获取item上面的数据
	 */
	@Override
	public NewsChannelTable getItem(int position) {
		return mConcernLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView tvConcern;
	}

	@Override
	public View getView(int position,View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view reuses its tagged holder, so every bind must set both the selected state
		// and the text.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_concern_channel, null);
			holder = new ViewHolder();
			holder.tvConcern = (TextView) convertView.findViewById(R.id.tvConcern);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsChannelTable concern = mConcernLists.get(position);
		if (concern.isSelect()) {
			holder.tvConcern.setSelected(true);
		} else {
			holder.tvConcern.setSelected(false);
		}
		holder.tvConcern.setText(concern.getName());
		return convertView;
	}

}
