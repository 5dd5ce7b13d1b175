/*
 * One callback for a list item click, passing the clicked view, its position and the data at that
 * position.
 */
package cneb.app.interfaces;

import android.view.View;

/**
 * RecyclerView 条目点击，data 为该位置的数据
 */
public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int pos, Object data);
}
