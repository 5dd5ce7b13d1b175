/*
 * Gives grid cells their spacing: a cell in the first column gets the full space on its left and
 * half on its right, any other cell the reverse, and every such cell the full space below; a cell
 * spanning the whole row gets nothing.
 */
package cneb.app.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 视频两列网格的间距：外侧整距、两列之间各半距、每行底部整距；占满一行的头部不加间距
 */
public class VideolistSpaceItem extends RecyclerView.ItemDecoration {
    private int mSpace;

    public VideolistSpaceItem(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The casts assume a GridLayoutManager; any other layout manager makes them throw
        // ClassCastException.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (lp.getSpanSize() == ((GridLayoutManager) parent.getLayoutManager()).getSpanCount()) {
            return;
        }
        boolean left = lp.getSpanIndex() == 0;
        // With space 20, a first-column cell gets (20, 0, 10, 20) and another cell (10, 0, 20,
        // 20); an odd space such as 15 halves down to 7.
        outRect.set(left ? mSpace : mSpace / 2, 0, left ? mSpace / 2 : mSpace, mSpace);
    }
}
