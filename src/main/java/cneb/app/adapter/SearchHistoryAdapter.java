/*
 * Displays search terms as rows. ArrayAdapter sets each string's toString on the tvSearchHistory
 * view, not on the row root.
 */
package cneb.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import cneb.app.R;

import java.util.List;

/**
 * 搜索历史列表适配器：每行一个搜索词（item_search_history 的 tvSearchHistory），直接用调用方的列表
 */
public class SearchHistoryAdapter extends ArrayAdapter<String> {

    public SearchHistoryAdapter(Context context, List<String> list) {
        super(context, R.layout.item_search_history, R.id.tvSearchHistory, list);
    }
}
