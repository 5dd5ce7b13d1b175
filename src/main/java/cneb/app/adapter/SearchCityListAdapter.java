/*
 * Shows city search results as rows of a name plus a checkbox, reusing the city list row with its
 * letter header hidden. The checkbox state is reset from City.isSelected on every bind, so
 * recycled rows never show a stale tick.
 */
package cneb.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.City;

import java.util.List;

/**
 * 城市搜索结果适配器，行布局同城市列表（list_item），不显示字母标题。
 * CityListActivity.onItemClick 从行里取 item_cb 来切换选中状态。
 */
public class SearchCityListAdapter extends BaseAdapter {
    private Context mContext;
    private List<City> mList;

    public SearchCityListAdapter(Context context, List<City> list) {
        mContext = context;
        mList = list;
    }

    public void setData(List<City> list) {
        // Only swaps the reference. The caller must call notifyDataSetChanged for the list view to
        // redraw.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public City getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
            // Hidden once at inflation; recycled rows keep it hidden.
            convertView.findViewById(R.id.alpha).setVisibility(View.GONE);
        }
        City city = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(city.getName());
        ((CheckBox) convertView.findViewById(R.id.item_cb)).setChecked(city.isSelected());
        return convertView;
    }
}
