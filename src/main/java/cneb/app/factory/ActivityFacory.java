/*
 * Exposes an Activity to JavaScript running in a WebView through methods marked
 * @JavascriptInterface. The page can read a JSON string the app stored earlier, switch the screen
 * between landscape and portrait, and show or hide a set of native views. When it reports a
 * clicked item as JSON, the object opens DetailActivity. setOffLineKepuJson and saveAllView must
 * be called before the page relies on the matching bridge calls; until then the JSON read returns
 * null and the show/hide calls change nothing.
 */
package cneb.app.factory;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import cneb.app.Consts;
import cneb.app.activity.DetailActivity;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 用途:暴露给H5的接口类
 */
public class ActivityFacory {
    private static final String TAG = ActivityFacory.class.getSimpleName();
    private Activity mContext;
    private Handler mHandler;
    /**
     * Null until setOffLineKepuJson is called, and getOffLineKePuJson returns whatever is here at
     * the moment of the call.
     */
    private String mOffLineKepuJson;
    /**
     * Owned by this object: saveAllView copies the caller's views into it, so later changes to the
     * caller's list do not affect what show and hide act on.
     */
    private ArrayList<View> mViewLists = new ArrayList<>();

    public ActivityFacory(Activity ctx, Handler handler) {
        this.mContext = ctx;
        this.mHandler = handler;
    }

    public ActivityFacory(Activity ctx) {
        this.mContext = ctx;
    }

    // 提供给H5的js脚本调用接口，获取json字符串
    @JavascriptInterface
    public String getOffLineKePuJson() {
        String json = mOffLineKepuJson;
        LogTools.e(TAG, "提供给H5接口，获取本地客户端json字符串...."
                + json);
        return json;

    }

    // 设置横屏
    @JavascriptInterface
    public void setHorizontalScreen() {
        // Only requests landscape when it is not already requested, so repeated calls from the
        // page do not re-apply the same orientation.
        if (mContext.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    // 设置竖屏
    @JavascriptInterface
    public void setVerticalScreen() {
        if (mContext.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @JavascriptInterface
    public void showAllView() {
        // This acts only on views passed to saveAllView; if none were saved, it does nothing.
        // The page calls in on the bridge thread, so the views are changed on the UI thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (View view : mViewLists) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @JavascriptInterface
    public void hideAllView() {
        // Uses GONE rather than INVISIBLE, so hidden views also give up their layout space; like
        // showAllView, it does nothing if no views were saved.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (View view : mViewLists) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * H5点击条目时调用，打开详情页。
     * 参数格式为json字符串
     */
    @JavascriptInterface
    public void onClickH5RltPage(String json) {
        LogTools.e(TAG,json);
        // Null or empty JSON is ignored. Malformed JSON makes Gson throw JsonSyntaxException,
        // which then propagates out of this call.
        if (!TextUtils.isEmpty(json)) {
            IndexEntity indexEntity = new Gson().fromJson(json, new TypeToken<IndexEntity>() {
            }.getType());
            // 调用DetailActivity之前一定记录下点击类型
            PageTools.saveDetailType(mContext, indexEntity, Consts.saveDetailType.TRACKS_TYPE);
            // The detail URL and the DetailEntity travel as extras under the keys "DETAIL_URL" and
            // "DETAIL_ENTITY", and the receiving activity must read them with the same keys.
            Intent intent = new Intent(mContext, DetailActivity.class);
            intent.putExtra("DETAIL_URL", indexEntity.getUrl());
            // 添加详情实体类字段
            DetailEntity detailEntity = new DetailEntity();
            detailEntity.setBrief(indexEntity.getBrief());
            detailEntity.setId(indexEntity.getId());
            detailEntity.setPublishdate(indexEntity.getPublishdate());
            detailEntity.setTitle(indexEntity.getTitle());
            detailEntity.setUrl(indexEntity.getUrl());
            detailEntity.setImgUrl(indexEntity.getImgUrl());
            detailEntity.setType(indexEntity.getType());
            intent.putExtra("DETAIL_ENTITY", detailEntity);
            mContext.startActivity(intent);
        }
    }

    public void setOffLineKepuJson(String json) {
        this.mOffLineKepuJson = json;
    }


    /**
     * Replaces the whole saved set rather than adding to it; a null list makes addAll throw
     * NullPointerException after the old views are already cleared.
     */
    public void saveAllView(ArrayList<View> viewList) {
        mViewLists.clear();
        mViewLists.addAll(viewList);
    }

}
