/*
 * Binds a list of MessageEntity records to rows that show city and time, with a per-row checkbox
 * used in edit mode. Ticking a checkbox writes the checked state onto the entity and passes the
 * entity to the owning SosListFragment through updateDelList. A tap on a row reports its position
 * and entity to the registered item click listener. setIsEdit switches the checkbox column on or
 * off and rebinds every visible row.
 */
package cneb.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.MessageEntity;
import cneb.app.fragment.SosListFragment;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

@SuppressLint("ViewHolder")
public class SosListAdapter extends RecyclerView.Adapter<SosListAdapter.ViewHolder> implements View.OnClickListener  {

	/**
	 * Read by getItemCount and onClick without a null check, so it must hold a non-null list
	 * before the RecyclerView asks for items.
	 */
	public List<MessageEntity> datas = null;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	private SosListFragment mFragment;
	private BitmapUtils mBitmapUtils ;
	/**
	 * Holds the entity of whichever row was bound last; it is shared across binds, so click
	 * handlers must not read it later.
	 */
	private MessageEntity entity ;
	private boolean mIsEdit;
	public SosListAdapter(SosListFragment mfrag,Context ctx,List<MessageEntity> data) {
		this.mFragment = mfrag ;
		datas = data ;
		mBitmapUtils = new BitmapUtils(ctx);
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public void setDatas(List<MessageEntity> list){
		this.datas = list;
		this.notifyDataSetChanged();
	}
	
	public void setIsEdit(boolean isEdit){
		this.mIsEdit = isEdit ;
		this.notifyDataSetChanged();
	}
	/**
	 * Only resets the flag and does not notify, so visible rows keep their checkboxes until they
	 * are next bound.
	 */
	public void restoreDefault(){
		this.mIsEdit = false ;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_sos_list, parent, false);
		ViewHolder vh = new ViewHolder(view);
		// One listener, the adapter itself, serves every row; it finds the row through the tag set
		// in onBindViewHolder.
		view.setOnClickListener(this);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		entity = datas.get(position) ;
		
		// A null entry skips all updates, so a recycled row keeps the text and listeners from its
		// previous binding.
		if(entity != null){
			String city = entity.getCity() ;
			viewHolder.sosCity.setText(city);
			viewHolder.sosDate.setText(entity.getTime());
			// The tag is the position at bind time; onClick turns it back into an index into
			// datas.
			viewHolder.itemView.setTag(position);
			// keep the entity of this row, the field is overwritten by later binds
			final MessageEntity itemEntity = entity ;
			viewHolder.sosCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v ;
					itemEntity.setChecked(checkBox.isChecked());
					mFragment.updateDelList(itemEntity);
				}
			});
			bindEdit(viewHolder,entity);
		}
	}

	/**
	 * In edit mode the checkbox mirrors the stored flag, so a recycled checkbox does not show
	 * another row's state. Outside edit mode it also clears the entity's checked flag, so leaving
	 * edit mode through setIsEdit(false) drops the selection of each row as it rebinds.
	 */
	private void bindEdit(ViewHolder viewHolder,MessageEntity entity) {
		if(mIsEdit){
			if(viewHolder.sosCheck.getVisibility() != View.VISIBLE){
				viewHolder.sosCheck.setVisibility(View.VISIBLE);
			}
			viewHolder.sosCheck.setChecked(entity.isChecked());
		}else{
			if(viewHolder.sosCheck.getVisibility() != View.GONE){
				viewHolder.sosCheck.setVisibility(View.GONE);
			}
			entity.setChecked(false);
		}
	}
	@Override
	public int getItemCount() {
		return datas.size();
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// The tag is the Integer set at bind; for example, tag 3 becomes "3" and then 3, and
			// datas.get(3) is passed on.
			int pos = Integer.valueOf(String.valueOf(v.getTag()));
			mOnItemClickListener.onItemClick(v, pos,datas.get(pos));
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		
		private TextView sosCity ;
		private TextView sosSub ;
		private TextView sosDate ;
		private ImageView sosImg ;
		private CheckBox sosCheck ;
		public LinearLayout sosItemView ;

		public ViewHolder(View view) {
			super(view);
			sosItemView = (LinearLayout) view.findViewById(R.id.sos_item_view);
			sosImg = (ImageView) view.findViewById(R.id.sos_img);
			sosCity = (TextView) view.findViewById(R.id.sos_city);
			sosSub = (TextView) view.findViewById(R.id.sos_city_sub);
			sosDate = (TextView) view.findViewById(R.id.sos_date);
			sosCheck = (CheckBox) view.findViewById(R.id.sos_check);
		}
	}

}
