/*
 * Supplies channel tiles to an AdapterView and supports reordering and deleting, backed by a
 * NewsChannelTable list held by reference. exchange moves one item to a drop slot, setRemove marks
 * a slot that getView draws blank and remove then deletes it, and addItem appends; each of these
 * sets isListChanged so the caller can tell the list was edited. getView rebuilds every tile from
 * these flags. In the user list, the first tile is fixed, and delete badges appear only in the
 * activity's edit mode for ids outside mNoDelChannelList.
 */
package cneb.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.activity.NewsChannelActivity;
import cneb.app.entity.NewsChannelTable;
import cneb.app.utils.LogTools;
import cneb.app.utils.Tools;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：频道列表适配器
 */

public class NewsChannelDragAdapter extends BaseAdapter {
	private final static String TAG = NewsChannelDragAdapter.class.getSimpleName();
	/** 可见 */
	boolean isVisible = true;
	/** 要删除的position */
	public int remove_position = -1;
	/** 频道列表 */
	public List<NewsChannelTable> channelList;
	private TextView item_text;
	/** 是否是用户频道 */
	private boolean isUser = false;
	/**
	 * Set by exchange and cleared by the first getView call for holdPosition, which draws that
	 * slot empty once.
	 */
	private boolean isChanged = false;
	private boolean isListChanged = false;// item 位置是否改变
	/** 不可删除的频道 id */
	public ArrayList<String> mNoDelChannelList = new ArrayList<String>();
	private NewsChannelActivity context;
	/**
	 * Drop index from the most recent exchange, compared in getView.
	 */
	private int holdPosition;
	/**
	 * When true, getView skips the empty drawing of the held slot after an exchange.
	 */
	private boolean isItemShow = false;
	private DbUtils mDbUtils;

	/**
	 * Ids added to mNoDelChannelList below never get a delete badge in edit mode.
	 */
	public NewsChannelDragAdapter(NewsChannelActivity context, List<NewsChannelTable> channelList, boolean isUser) {
		this.context = context;
		this.channelList = channelList;
		this.isUser = isUser;
		
		mDbUtils = DbUtils.create(context);
		
		mNoDelChannelList.add("T1348647909107");
		mNoDelChannelList.add("T1348649580692");
		mNoDelChannelList.add("T1348648141035");
		mNoDelChannelList.add("T1348649079062");
		mNoDelChannelList.add("T1399700447917");
		mNoDelChannelList.add("T1348650839000");
		mNoDelChannelList.add("T1370583240249");
		mNoDelChannelList.add("T1379038288239");
	}

	@Override
	public int getCount() {
		return channelList == null ? 0 : channelList.size();
	}

	/**
	 * Returns null for a null or empty list. On a non-empty list, an index out of range still
	 * throws from List.get.
	 */
	@Override
	public NewsChannelTable getItem(int position) {
		if (channelList != null && channelList.size() != 0) {
			return channelList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh tile on every call. The blanking checks run in order after the normal
	 * setup, so a position marked for removal ends up blank even if it is also the held or last
	 * slot.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		view = LayoutInflater.from(context).inflate(R.layout.item_news_channel, null);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
		item_text = (TextView) view.findViewById(R.id.text_item);
		final NewsChannelTable channel = getItem(position);
		item_text.setText(channel.getName());
		if (isUser) {
			if (position == 0) {// 首项不可编辑
				item_text.setEnabled(false);
				item_text.setTextColor(Tools.getColor(context, R.color.appThemBg));
				
				item_text.setBackgroundResource(R.drawable.item_channel_nor);
				
			} else if (context.mIsEdit){//进入编辑
				if (mNoDelChannelList.contains(channel.getId())) {// 如果存在列表中
					ivDelete.setVisibility(View.INVISIBLE);
				}else{
					ivDelete.setVisibility(View.VISIBLE);
				}
			} else {
				ivDelete.setVisibility(View.INVISIBLE);
			}
		}
		if (isChanged && (position == holdPosition) && !isItemShow) {
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
			ivDelete.setVisibility(View.INVISIBLE);
			isChanged = false;
		}
		// When the adapter is set not visible, the final tile is blanked; with 5 channels, that is
		// position 4.
		if (!isVisible && (position == channelList.size() - 1)) {
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
			ivDelete.setVisibility(View.INVISIBLE);
		}
		if (remove_position == position) {
			item_text.setText("");
			item_text.setVisibility(View.INVISIBLE);
			if (item_text.getVisibility() != View.INVISIBLE) {
				item_text.setVisibility(View.INVISIBLE);
			}
			if(ivDelete.getVisibility() != View.INVISIBLE) {
				ivDelete.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	public void addItem(NewsChannelTable channel) {
		channelList.add(channel);
		isListChanged = true;
		notifyDataSetChanged();
	}

	/**
	 * Inserts the dragged item at the drop slot, then removes its old entry, adjusting for the
	 * shift. Example with [A,B,C,D]: dragging 1 to 3 adds at 4, giving [A,B,C,D,B], then removes
	 * 1, giving [A,C,D,B]. Dragging 3 to 1 adds at 1, giving [A,D,B,C,D], then removes 4, giving
	 * [A,D,B,C].
	 */
	public void exchange(int dragPostion, int dropPostion) {
		holdPosition = dropPostion;
		NewsChannelTable startItem = getItem(dragPostion);
		
		LogTools.d(TAG, "startPostion=" + dragPostion + ";endPosition=" + dropPostion, "" + startItem.getName());
		
		if (dragPostion < dropPostion) {
			channelList.add(dropPostion + 1, startItem);
			channelList.remove(dragPostion);
		} else {
			channelList.add(dropPostion, startItem);
			channelList.remove(dragPostion + 1);
		}
		isChanged = true;
		isListChanged = true;
		
		notifyDataSetChanged();
	}

	/** 获取频道列表 */
	public List<NewsChannelTable> getChannnelLst() {
		return channelList;
	}

	/** 设置删除的position */
	public void setRemove(int position) {
		// Only marks the slot; the item stays in the list until remove() runs, and getView draws
		// it blank in the meantime.
		remove_position = position;
		notifyDataSetChanged();
	}
	
	/**移除频道标签*/
	public void remove() {
		// -1 means nothing is marked, and it is restored after deleting, so two calls in a row
		// delete one item.
		if(remove_position != -1) {
			LogTools.d(TAG, "移除频道标签位置", channelList.size(), remove_position);
			channelList.remove(remove_position);
			remove_position = -1;
			isListChanged = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * Swaps the list without notifying and without setting isListChanged.
	 */
	public void setListDate(List<NewsChannelTable> list) {
		channelList = list;
	}

	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * True once addItem, exchange or remove has run; nothing in this class resets it.
	 */
	public boolean isListChanged() {
		return isListChanged;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}
}
