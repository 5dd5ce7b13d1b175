/*
 * Binds a list of missing-person records into RecyclerView rows and keeps a multi-select state
 * beside them. When MyFindPeopleActivity.isSelect is set, each row shows a checkbox, and ticking
 * it updates checkPositionlist, the isSelected map and checkNum together. Otherwise, tapping the
 * row's detail area copies the record into an EmergencyDetailEntity, records it through PageTools
 * and opens EmergencyDetailActivity. Whole-row clicks go to the registered
 * OnRecyclerViewItemClickListener, using the position stored in the row's tag. deleteItem and
 * clearAll also reset the whole selection through initDate, because a removal shifts every later
 * position.
 */
package cneb.app.adapter;

import android.content.Context;
import android.content.Intent;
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
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.entity.EmergencyInfo;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EmergencyAdapter extends RecyclerView.Adapter<EmergencyAdapter.ViewHolder> implements View.OnClickListener{

    private static final String TAG = EmergencyAdapter.class.getSimpleName();
    /**
     * Made once in the constructor and used for every bound row's head photo.
     */
    private final BitmapUtils mBitmapUtils;

    private Context mContext;
    /**
     * The positions that are currently checked. onBindViewHolder reads this list to set each
     * checkbox, so it must change together with isSelected and checkNum.
     */
    private List<Integer> checkPositionlist;
    /**
     * Copied into every EmergencyDetailEntity opened from a row, and written to the log line.
     */
    private String mChannelId;

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * The list is stored by reference, so addItem, deleteItem and clearAll change the caller's
     * list too.
     */
    public EmergencyAdapter(Context context , List<EmergencyInfo.DocsBean> list,String channelId) {
        mContext = context;
        datas = list;
        mBitmapUtils = new BitmapUtils(context);
        isSelected = new HashMap<Integer, Boolean>();
        checkPositionlist = new ArrayList<Integer>();
        mChannelId = channelId;
    }
    //本地数据
    public List<EmergencyInfo.DocsBean> datas = null;

    public List<Integer> getCheckPositionlist() {
        return checkPositionlist;
    }

    public void setCheckPositionlist(List<Integer> checkPositionlist) {
        this.checkPositionlist = checkPositionlist;
    }

    //用户选择的数据
    private  HashMap<Integer,Boolean> isSelected = null;

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }
    //选中数量
    public int checkNum = 0;

    /**
     * Rebuilds the selection to match the current size of datas: every index from 0 to size-1 maps
     * to false, and the checked list and count are emptied. With three rows the map becomes
     * {0=false, 1=false, 2=false}. It does not notify the view; callers do that.
     */
    public void initDate(){
        getIsSelected().clear();
        for(int i=0; i<datas.size(); i++) {
            getIsSelected().put(i, false);
        }
        checkPositionlist.clear();
        checkNum = 0;
    }

    public void addItem(EmergencyInfo.DocsBean data) {
        //添加到列表末尾
        datas.add(data);
        notifyDataSetChanged();
    }

    /**
     * Every index after the removed one moves down by one, so the old selections would point at
     * the wrong records; initDate clears them all instead of shifting them.
     */
    public void deleteItem(int position) {
        //删除操作
        datas.remove(position);
        initDate();
        notifyDataSetChanged();
    }

    //全选
    public void addAll(){
        for(int i=0; i<datas.size(); i++){
            getIsSelected().put(i, true);
            if (!checkPositionlist.contains(i)) checkPositionlist.add(i);
        }
        checkNum = datas.size();
        notifyDataSetChanged();
    }

    //清空
    public void clearAll(){
        datas.clear();
        initDate();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public EmergencyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_emergency_info, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final EmergencyAdapter.ViewHolder viewHolder, final int position) {
        EmergencyInfo.DocsBean info = datas.get(position);
        // The tag holds the same position, so the checkbox listener can test whether it is already
        // in checkPositionlist.
        viewHolder.cbMultipleSelect.setTag(position);
        if(MyFindPeopleActivity.isSelect){
            viewHolder.cbMultipleSelect.setVisibility(View.VISIBLE);
            Boolean cur = getIsSelected().get(position);
            viewHolder.cbMultipleSelect.setChecked(cur != null && cur);
            // This second setChecked overrides the value taken from the map, so checkPositionlist
            // decides what the box shows.
            if(checkPositionlist != null){
                viewHolder.cbMultipleSelect.setChecked(checkPositionlist.contains(Integer.valueOf(position)));
            }else {
                viewHolder.cbMultipleSelect.setChecked(false);
            }
            viewHolder.cbMultipleSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // The membership checks keep checkNum from counting a position twice, or
                        // dropping it twice, when the box is set to a state it already has.
                        if(!checkPositionlist.contains(viewHolder.cbMultipleSelect.getTag())){
                            checkPositionlist.add(Integer.valueOf(position));
                            getIsSelected().put(position,true);
                            checkNum++;
                        }
                    }else {
                        if(checkPositionlist.contains(viewHolder.cbMultipleSelect.getTag())){
                            // Passing an Integer object makes List.remove work by value;
                            // remove(int) would remove by index.
                            checkPositionlist.remove(Integer.valueOf(position));
                            getIsSelected().put(position,false);
                            checkNum--;
                        }
                    }
                }
            });
            viewHolder.rlt_Detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode, a tap on the detail area toggles the box, which runs the
                    // listener above instead of opening the detail page.
                    viewHolder.cbMultipleSelect.toggle();
                }
            });

        }else {
            viewHolder.cbMultipleSelect.setVisibility(View.GONE);
            viewHolder.rlt_Detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,EmergencyDetailActivity.class);
                    // Only these fields reach the detail page. The entity is recorded through
                    // PageTools before the activity starts.
                    EmergencyInfo.DocsBean entity = datas.get(position);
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
                    PageTools.saveEmergencyDetailTracks(mContext,detailEntity);
                    intent.putExtra("DETAIL_ENTITY", detailEntity);
                    intent.putExtra("pageTitle","寻人");

                    LogTools.d(TAG,entity.getId(),entity.getPName(),mChannelId);
                    intent.putExtra("pid", datas.get(position).getPid());
                    mContext.startActivity(intent);
                }
            });
        }

            String pSex = info.getPSex();
            // An empty, null or non-numeric sex value counts as 1. Any other number shows
            // female.
            int sex = 1;
            if(!TextUtils.isEmpty(pSex) && TextUtils.isDigitsOnly(pSex)){
                sex = Integer.parseInt(pSex);
            }
            viewHolder.mTvName.setText(info.getPName());
            viewHolder.mTvGender.setText(sex == 1 ? "男性" : "女性 ");
            viewHolder.mTvMissTime.setText("失 踪 时 间：" + info.getLostTime());
            viewHolder.mTvMissArea.setText("失 踪 地 点：" + info.getLostAddress());
            // Row views are reused, so the placeholder must be set when there is no photo;
            // otherwise an earlier row's image would stay.
            if(!TextUtils.isEmpty(info.getHeadPhoto())){
                mBitmapUtils.display(viewHolder.mIvUsrHead, info.getHeadPhoto());
            }else {
                viewHolder.mIvUsrHead.setImageResource(R.drawable.missing_upload_photo);
            }
            // onClick reads the position back from this tag.
            viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView mTvName;
        public TextView mTvGender;
        public TextView mTvMissTime;
        public TextView mTvMissArea;
        public ImageView mIvUsrHead;
        public CheckBox cbMultipleSelect;
        public RelativeLayout rlt_Detail;

        public ViewHolder(View view){
            super(view);
            mTvName = (TextView) view.findViewById(R.id.tvName);
            mTvGender = (TextView) view.findViewById(R.id.tvGender);
            mTvMissTime = (TextView) view.findViewById(R.id.tvMissTime);
            mTvMissArea = (TextView) view.findViewById(R.id.tvMissArea);
            mIvUsrHead = (ImageView) view.findViewById(R.id.ivUsrHead);
            cbMultipleSelect = (CheckBox) view.findViewById(R.id.cbCheck);
            rlt_Detail = (RelativeLayout) view.findViewById(R.id.rltDetail);
        }
    }

    /**
     * 处理年龄带有岁
     * @param birthdate 出生日期，前四位为年份
     * @return 年龄文字，空时为“不详”
     */
    public String dealAga(String birthdate) {
        String treatedAge = "不详";
        if(!TextUtils.isEmpty(birthdate)) {
            // The year is read from the first four characters only, so the input must start with
            // four digits; a shorter or non-numeric start throws. Month and day are ignored: a
            // birth year five years before the current year gives "5岁", and any result of 1 or
            // less, including a future year, gives "1岁".
            String birthyear = birthdate.substring(0, 4);
            //获取年龄
            int year = Integer.parseInt(birthyear);
            Calendar cal = Calendar.getInstance(Locale.CHINA);
            int yearNow = cal.get(Calendar.YEAR);
            int age = yearNow - year;
            treatedAge = age <= 1 ? "1岁" : String.valueOf(age) + "岁";
        }
        return treatedAge;
    }

    @Override
    public void onClick(View v) {
        if(mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            int  pos = Integer.valueOf(String.valueOf(v.getTag()));
            mOnItemClickListener.onItemClick(v, pos, datas.get(pos));
        }
    }

}
