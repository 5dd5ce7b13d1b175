/*
 * Supplies the eight self-help menu cells from two parallel resource arrays. Index i pairs
 * IMAGE_RES[i] with TEXT_RES[i] and is the position that the click handler receives. getCount uses
 * the length of IMAGE_RES, so both arrays must keep the same length and order. getItem returns the
 * drawable id.
 */
package cneb.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;

/**
 * 推荐页头部自救菜单（8格）。顺序与 RecomListFragment.onItemClick 一致：
 * 手电筒、语音求助、拨打110、防走失卡、短信求助、警报（观察者3切换 icon_highsound 图标）、夜间求救、一键求救
 */
public class RecoSelfHelpMenuAdapter extends BaseAdapter {
    private static final int[] IMAGE_RES = {R.drawable.tool_flash_light, R.drawable.tool_voice,
            R.drawable.tool_ooz, R.drawable.tools_help_idcard, R.drawable.tools_help_meaasge,
            R.drawable.icon_highsound, R.drawable.tool_night, R.drawable.tool_sos};
    /**
     * The string names are not in index order, for example position 0 uses selfhelp_menu4. Add or
     * move entries by position, not by name suffix.
     */
    private static final int[] TEXT_RES = {R.string.selfhelp_menu4, R.string.selfhelp_menu2,
            R.string.selfhelp_menu5, R.string.selfhelp_menu7, R.string.selfhelp_menu8,
            R.string.selfhelp_menu3, R.string.selfhelp_menu6, R.string.selfhelp_menu1};
    private Context mContext;

    public RecoSelfHelpMenuAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return IMAGE_RES.length;
    }

    @Override
    public Object getItem(int position) {
        return IMAGE_RES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reco_selfhelp, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.ivHeadRecom)).setImageResource(IMAGE_RES[position]);
        ((TextView) convertView.findViewById(R.id.tvHeadRecom)).setText(TEXT_RES[position]);
        return convertView;
    }
}
