/*
 * Shows popular-science items in a RecyclerView using two row layouts. getItemViewType picks the
 * offline layout when an entity carries an offline part, and the online layout otherwise.
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder passes it to the matching
 * bind method by checking the holder's class. Each bind stores the position in the row's tag, and
 * onClick reads it to pass that row's KePuEntity to the registered listener.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.KePuEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.Tools;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class KepuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * May be null, in which case getItemCount reports zero.
     */
    private List<KePuEntity> datas;
    private LayoutInflater inflater;
    private BitmapUtils mBitmapUtils;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public KepuAdapter(Context context, List<KePuEntity> listResult){
        datas = listResult;
        mContext = context;
        inflater = LayoutInflater.from(context);
        mBitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Only each constant's ordinal is used as the view type, so their order fixes the numbers:
     * online is 0 and offline is 1.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_ONLINE_KEPU,       //在线科普
        ITEM_TYPE_OFFLINE_KEPU,        //离线科普
    }

    @Override
    public int getItemViewType(int position) {
            // A negative position, a null or empty list, or a null entity all map to the online
            // type. Only an entity whose getOffLineKePu() is non-null gives the offline type.
            if (position >= 0 && datas != null&&datas.size()>0) {
                if (position == datas.size()) {
                    return  ITEM_TYPE.ITEM_TYPE_ONLINE_KEPU.ordinal();
                }else{
                    KePuEntity entity = datas.get(position);
                    if (entity != null ){
                        if (entity.getOffLineKePu() != null ) {
                            return  ITEM_TYPE.ITEM_TYPE_OFFLINE_KEPU.ordinal();
                        }else{
                            return  ITEM_TYPE.ITEM_TYPE_ONLINE_KEPU.ordinal();
                        }
                    }else{
                        return  ITEM_TYPE.ITEM_TYPE_ONLINE_KEPU.ordinal();
                    }
                }
            }
        return  ITEM_TYPE.ITEM_TYPE_ONLINE_KEPU.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Both branches register this adapter as the row's click listener, so clicks from either
        // layout reach onClick.
        if (viewType == ITEM_TYPE.ITEM_TYPE_OFFLINE_KEPU.ordinal()) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_offline_kepu, viewGroup, false);
            holder = new OffLineViewHolder(view);
            view.setOnClickListener(this);
        }else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_page_list, viewGroup, false);
            holder = new CommViewHolder(view);
            view.setOnClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch follows the holder class built in onCreateViewHolder, so the view types and
        // this cast must stay in step.
        if (holder instanceof OffLineViewHolder) {
            onBindOffLineViewHolder((OffLineViewHolder)holder, position);
        }else{
            onBindOnLineViewHolder((CommViewHolder)holder, position);
        }
    }

    public static class OffLineViewHolder extends RecyclerView.ViewHolder{

        private TextView tvTitle;

        public OffLineViewHolder(View view){
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvOffLineTitle);
        }
    }

    /**
     * Fills an online row with the title, brief and date, and shows an image only when an image
     * URL exists. The type string is shown as it is, on the science badge background.
     */
    public void onBindOnLineViewHolder(CommViewHolder comHolder, int position){
        KePuEntity entity = datas.get(position);
        comHolder.itemRcomTvContentTitle.setText(entity.getTitle());
        comHolder.itemRcomTvContentTitle.setTextColor(Tools.getColor(mContext, R.color.black));
        comHolder.itemRcomTvContent.setText(entity.getBrief());
        comHolder.itemRecomTime.setText(entity.getPublishdate());
        // Both image views are made visible here because a reused row may have had its image
        // container hidden by an earlier row that had no image.
        if(!TextUtils.isEmpty(entity.getImgUrl())){
            comHolder.llSmallImg.setVisibility(View.VISIBLE);
            comHolder.ivSmallImg.setVisibility(View.VISIBLE);
            mBitmapUtils.display(comHolder.ivSmallImg, entity.getImgUrl());
        }else{
            comHolder.llSmallImg.setVisibility(View.GONE);
        }
        String infoType = entity.getType();
        comHolder.itemDangerLevel.setText(infoType);
        comHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_kepu);
        comHolder.itemDangerLevel.setTextColor(Tools.getColor(mContext,R.color.commontitleColor));
        comHolder.itemView.setTag(position);
    }

    /**
     * Reached only for entities whose getOffLineKePu() was non-null, so the title is read from
     * that offline part.
     */
    private void onBindOffLineViewHolder(OffLineViewHolder holder, int position){
        KePuEntity entity = datas.get(position);
        holder.tvTitle.getPaint().setFakeBoldText(true);
        holder.tvTitle.setText(entity.getOffLineKePu().getTitle1());
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(final View v) {
        if(mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            int  pos = Integer.valueOf(String.valueOf(v.getTag()));
            mOnItemClickListener.onItemClick(v, pos, datas.get(pos));
        }
    }

    /**
     * Views of the online row layout, looked up once when the holder is created.
     */
    public static class CommViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout llMainView;
        public View llSmallImg;
        public ImageView ivSmallImg;
        public TextView itemRcomTvContentTitle;
        public TextView itemRcomTvContent;
        public TextView itemDangerLevel;
        public TextView itemRecomTime;
        public CommViewHolder(View view){
            super(view);
            llMainView = (LinearLayout) view.findViewById(R.id.llMainView);
            llSmallImg = view.findViewById(R.id.llSmallImg);
            ivSmallImg = (ImageView) view.findViewById(R.id.ivSmallImg);
            itemRcomTvContentTitle = (TextView) view.findViewById(R.id.itemRcomTvContentTitle);
            itemRcomTvContent = (TextView) view.findViewById(R.id.itemRcomTvContent);
            itemDangerLevel = (TextView) view.findViewById(R.id.itemDangerLevel);
            itemRecomTime = (TextView) view.findViewById(R.id.itemRecomTime);
        }
    }

}
