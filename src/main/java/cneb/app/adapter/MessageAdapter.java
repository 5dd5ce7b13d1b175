/*
 * Binds MessageEntity objects into rows of the index list layout, reusing recycled rows through a
 * ViewHolder kept as the view's tag. Each row shows the same SOS icon plus the message time, city
 * in bold and content, with the type label and grey bar hidden.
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
import cneb.app.entity.MessageEntity;

import java.util.List;

public class MessageAdapter extends BaseAdapter 
{

	private List<MessageEntity> list;
	private LayoutInflater inflater;

	public MessageAdapter(Context context, List<MessageEntity> list) 
	{
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() 
	{
		// Reads the caller's list directly, so changes to it appear once the adapter is told its
		// data changed.
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@SuppressLint("InflateParams") 
	@Override

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Views are looked up only when a row is first inflated; a recycled convertView already
		// carries its holder in the tag.
		ViewHolder holder = null;
		if (convertView == null) 
		{
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.index_list_item, null);
			//图片
			holder.img = (ImageView) convertView.findViewById(R.id.index_list_item_img);
			//详细内容
			holder.content = (TextView) convertView.findViewById(R.id.index_list_item_infoContent);
			//时间
			holder.time = (TextView) convertView.findViewById(R.id.index_list_item_infoTime);
			//市
			holder.title = (TextView) convertView.findViewById(R.id.index_list_item_infoTitle2);
			//类型
			holder.type = (TextView) convertView.findViewById(R.id.index_list_item_type);
			//暗灰色
			holder.darker = convertView.findViewById(R.id.darker_gray_view);
			holder.topHeight = convertView.findViewById(R.id.item_view_top_height);
			convertView.setTag(holder);
		} 
		else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

		// Every text and visibility is set on each bind because a recycled row keeps whatever an
		// earlier message left on it.
		MessageEntity e = list.get(position);
		//图片
		holder.img.setImageResource(R.drawable.tool_sos);
		//时间
		holder.time.setText(e.getTime());
		
		// This title text is replaced by the city further down, so the city is what the row
		// finally shows.
		holder.title.setText(e.getTitle());
		//类型
		holder.type.setVisibility(View.GONE);
		//暗灰色
		holder.darker.setVisibility(View.GONE);
		
		holder.topHeight.setVisibility(View.VISIBLE);
		//市
		holder.title.getPaint().setFakeBoldText(true);
		holder.title.setText(e.getCity());
		
		holder.content.setText(e.getContent());

		return convertView;
	}

	class ViewHolder 
	{
		//市
		private TextView title;
		//暗灰色
		private View darker;
		
		private View topHeight;
		//详细内容
		private TextView content;
		//时间
		private TextView time;
		//类型
		private TextView type;
		//图片
		private ImageView img;
	}
}
