/*
 * Keeps in-memory news channel lists: all channels loaded from a DbUtils table, plus two lists
 * derived from them by type, where type 1 means followed and anything else means not followed.
 * Each getter fills its list only while it is empty, so after the first non-empty fill, later
 * database changes are not seen until the matching clear or save call. A fixed map links
 * recommendation page ids to channel ids and is used in both directions. That lookup combines with
 * a per-user JSON file of recommended channels: the selected entries are turned into a
 * comma-separated page id string and posted to a server, with the file written before the request
 * is sent. Callers reach the shared state through getInstance, and no method here takes a lock.
 */
package cneb.app.db;

import android.text.TextUtils;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.entity.NewsChannelTable;
import cneb.app.utils.FileUtils;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsChannelCache {

    private static final String TAG = NewsChannelCache.class.getSimpleName();

    /**
     * Created eagerly, so the null branch in getInstance only runs if this public field is set to
     * null from outside.
     */
    public static NewsChannelCache sInstance = new NewsChannelCache();

    private List<NewsChannelTable> mAllNewsChannelTables = new ArrayList<NewsChannelTable>();

    private List<NewsChannelTable> mMyNewsChannelTables = new ArrayList<NewsChannelTable>();

    private List<NewsChannelTable> mOtherNewsChannelTables = new ArrayList<NewsChannelTable>();

    /*
     * 推荐页面关注与对应channelId的HashMap
     */
    private HashMap<String, String> mRcommFoucusChannel = new HashMap<String, String>();

    private NewsChannelCache() {
    }

    public static NewsChannelCache getInstance() {
        if (sInstance == null) {
            synchronized (NewsChannelCache.class) {
                if (sInstance == null) {
                    sInstance = new NewsChannelCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取所有Channel
     *
     * @return
     */
    public List<NewsChannelTable> getAllNewsChannelTables() {
        // While the cache stays empty, for example when the table has no rows, every call queries
        // the database again. Exceptions are printed and the empty list is returned.
        if (mAllNewsChannelTables.isEmpty()) {
            try {
                // findAll gives null while the table does not exist yet; the empty list is kept then.
                List<NewsChannelTable> tables = DbUtils.create(BaseApplication.getInstance()).findAll(NewsChannelTable.class);
                if (tables != null) {
                    mAllNewsChannelTables = tables;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mAllNewsChannelTables;
    }


    /**
     * 根据频道id获取频道信息
     *
     * @param channelId
     * @return
     */
    public NewsChannelTable getNewsChannelTableByChnnelId(String channelId) {
        // This is a linear scan that returns the first id match. A null or unknown channelId gives
        // null, and any entry whose getId() is null throws.
        mAllNewsChannelTables = getAllNewsChannelTables();
        for (NewsChannelTable table : mAllNewsChannelTables) {
            if (table.getId().equals(channelId)) return table;
        }
        return null;
    }

    /**
     * 获取所有用户关注的Channel
     *
     * @return
     */
    public List<NewsChannelTable> getMyNewsChannelTables() {
        // The list is built once from the type-1 entries. If none exist, it stays empty and the
        // scan repeats on the next call.
        if (mMyNewsChannelTables.isEmpty()) {
            mAllNewsChannelTables = getAllNewsChannelTables();
            for (NewsChannelTable mewsChannelTable : mAllNewsChannelTables) {
                switch (mewsChannelTable.getType()) {
                    case 1: {
                        mMyNewsChannelTables.add(mewsChannelTable);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return mMyNewsChannelTables;
    }

    /**
     * 获取所有未被用户关注到的Channel
     *
     * @return
     */
    public List<NewsChannelTable> getOtherNewsChannelTables() {
        // Non-type-1 entries are taken first, then any entry sharing an id with a followed channel
        // is removed. For example, if id A appears once as type 1 and once as type 0, the type-0
        // copy is dropped, so a channel never shows in both lists.
        if (mOtherNewsChannelTables.isEmpty()) {
            mAllNewsChannelTables = getAllNewsChannelTables();
            for (NewsChannelTable mewsChannelTable : mAllNewsChannelTables) {
                switch (mewsChannelTable.getType()) {
                    case 1:
                        break;
                    default:
                        mOtherNewsChannelTables.add(mewsChannelTable);
                        break;
                }
            }
            mMyNewsChannelTables = getMyNewsChannelTables();
            for (NewsChannelTable myNewsChannelTable : mMyNewsChannelTables) {
                // The explicit iterator is needed because removing through it avoids
                // ConcurrentModificationException, which a for-each loop would throw on remove.
                Iterator<NewsChannelTable> iter = mOtherNewsChannelTables.iterator();
                while (iter.hasNext()) {
                    NewsChannelTable otherNewsChannelTable = iter.next();
                    if (myNewsChannelTable.getId().equals(otherNewsChannelTable.getId())) {
                        iter.remove();
                    }
                }

            }
        }
        return mOtherNewsChannelTables;
    }

    /**
     * 保存所有频道
     *
     * @param newsChannelTables
     */
    public void saveAllNewsChannelTables(List<NewsChannelTable> newsChannelTables) {
        // The list object is refilled in place instead of being replaced, so lists handed out
        // earlier by the getters see the new contents.
        if (!mAllNewsChannelTables.isEmpty()) {
            mAllNewsChannelTables.clear();
        }
        mAllNewsChannelTables.addAll(newsChannelTables);
    }

    /**
     * 保存所有频道
     *
     * @param newsChannelTable
     */
    public void saveAllNewsChannelTables(NewsChannelTable newsChannelTable) {
        mAllNewsChannelTables.add(newsChannelTable);
    }

    /**
     * 保存所有频道
     *
     * @param newsChannelTable
     */
    public void saveAllNewsChannelTables(int pos, NewsChannelTable newsChannelTable) {
        // pos must be between 0 and size(); outside that range ArrayList throws
        // IndexOutOfBoundsException.
        mAllNewsChannelTables.add(pos, newsChannelTable);
    }

    /**
     * 保存用户关注频道
     *
     * @param newsChannelTables
     */
    public void saveMyNewsChannelTables(List<NewsChannelTable> newsChannelTables) {
        if (!mMyNewsChannelTables.isEmpty()) {
            mMyNewsChannelTables.clear();
        }
        // This refills the followed list in place. getMyNewsChannelTables will not rebuild it from
        // the database while it is non-empty.
        mMyNewsChannelTables.addAll(newsChannelTables);
    }

    /**
     * 保存用户关注频道
     *
     * @param newsChannelTables
     */
    public void saveMyNewsChannelTables(NewsChannelTable newsChannelTables) {
        mMyNewsChannelTables.add(newsChannelTables);
    }

    /**
     * 保存用户关注频道
     *
     * @param newsChannelTables
     */
    public void saveMyNewsChannelTables(int pos, NewsChannelTable newsChannelTables) {
        mMyNewsChannelTables.add(pos, newsChannelTables);
    }

    /**
     * 保存未被用户关注的频道
     *
     * @param newsChannelTables
     */
    public void saveOtherNewsChannelTables(List<NewsChannelTable> newsChannelTables) {
        if (!mOtherNewsChannelTables.isEmpty()) {
            mOtherNewsChannelTables.clear();
        }
        // Same in-place refill for the unfollowed list, which then bypasses the derivation in
        // getOtherNewsChannelTables.
        mOtherNewsChannelTables.addAll(newsChannelTables);
    }

    /**
     * 保存未被用户关注的频道
     *
     * @param newsChannelTables
     */
    public void saveOtherNewsChannelTables(NewsChannelTable newsChannelTables) {

        mOtherNewsChannelTables.add(newsChannelTables);
    }

    /**
     * 保存未被用户关注的频道
     *
     * @param newsChannelTables
     */
    public void saveOtherNewsChannelTables(int pos, NewsChannelTable newsChannelTables) {

        mOtherNewsChannelTables.add(pos, newsChannelTables);
    }

    /**
     * 清空所有用户关注的频道
     */
    public void clearMyNewsChannelTables() {
        mMyNewsChannelTables.clear();
    }

    /**
     * 清空所有未被用户关注的频道
     */
    public void clearOtherNewsChannelTables() {
        mOtherNewsChannelTables.clear();
    }

    /**
     * 清空所有
     */
    public void clearAll() {
        // After this, the next getter call reloads every channel from the database and derives the
        // two sublists again.
        mAllNewsChannelTables.clear();
        mMyNewsChannelTables.clear();
        mOtherNewsChannelTables.clear();
    }

    private void createRecommFocusChannelSrc() {

        // Both of these pages map to the same channel, so reverse lookups return two page ids for
        // it.
        mRcommFoucusChannel.put("PAGE1409368985486924", "T1348648141035");
        mRcommFoucusChannel.put("PAGE1409369001114938", "T1348648141035");

        mRcommFoucusChannel.put("PAGE1409368873582889", "T1348649079062");

        mRcommFoucusChannel.put("PAGE1446173422783934", "T1399700447917");

        mRcommFoucusChannel.put("PAGE1446169709812398", "T1348650839000");

        mRcommFoucusChannel.put("PAGE1429505041487497", "T1370583240249");
        mRcommFoucusChannel.put("PAGE1429505172664510", "T1370583240249");

        mRcommFoucusChannel.put("PAGE1446172170267758", "T1379038288239");

        mRcommFoucusChannel.put("PAGE1446256179934398", "T1348654151579");

        mRcommFoucusChannel.put("PAGE1446256449922875", "T1348650593803");
        mRcommFoucusChannel.put("PAGE1446188697537187", "TK1348654225495");
        mRcommFoucusChannel.put("PAGE1446255552328891", "TK1349837670307");
    }

    /**
     * 根据PageId获取对应的ChannelId
     *
     * @param pageId
     * @return
     */
    public String getChannelIdByPageId(String pageId) {
        if (TextUtils.isEmpty(pageId)) new NullPointerException("传入pageId为null");

        // The map is filled lazily on the first lookup. An empty or unknown pageId returns null
        // because HashMap.get finds no key.
        if (mRcommFoucusChannel.isEmpty())
            createRecommFocusChannelSrc();

        return mRcommFoucusChannel.get(pageId);
    }

    /**
     * 根据PageId获取对应的频道信息
     *
     * @param pageId
     * @return
     */
    public NewsChannelTable getChannelTableByPageId(String pageId) {
        if (TextUtils.isEmpty(pageId)) new NullPointerException("传入pageId为null");

        if (mRcommFoucusChannel.isEmpty())
            createRecommFocusChannelSrc();

        // An unmapped page gives a null channel id, which the scan matches to nothing, so the
        // result is null.
        return getNewsChannelTableByChnnelId(mRcommFoucusChannel.get(pageId));
    }

    /**
     * 获取频道Id对应的所有PageId，以逗号分隔
     *
     * @param channelId
     * @return
     */
    public String getPageIdByChannelId(String channelId) {
        if (TextUtils.isEmpty(channelId)) new NullPointerException("传入channelId为null");

        if (mRcommFoucusChannel.isEmpty())
            createRecommFocusChannelSrc();

        // Every page mapped to the channel is collected, in HashMap iteration order rather than
        // insertion order. For example, T1370583240249 yields its two PAGE ids joined by one
        // comma, and an unmapped channel yields an empty string.
        Set<Map.Entry<String, String>> set = mRcommFoucusChannel.entrySet();
        String pageId = "";
        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getValue().equals(channelId)) {
                pageId += entry.getKey() + ",";
            }
        }

        // Each key is appended with a trailing comma, so only the last one is cut here.
        if (pageId.endsWith(","))
            pageId = pageId.substring(0, pageId.length() - 1);

        return pageId;
    }

    /**
     * 获取所有已关注推荐频道对应的PageId，以逗号分隔
     *
     * @param activity
     * @return
     */
    public String getRecomConcernedPageIds(BaseActivity activity) {
        // The result comes from the user's file or a freshly built default list, and only entries
        // whose select flag is set contribute pages.
        List<NewsChannelTable> recomConcernLists = getRecomConcernChannels(activity);

        String pageIds = "";
        for (NewsChannelTable newsChannelTable : recomConcernLists) {
            if (newsChannelTable.isSelect()) {
                String channelId = newsChannelTable.getId();
                String pageId = getPageIdByChannelId(channelId);
                LogTools.d(TAG, "获取已关注的推荐频道，频道Id:" + channelId + "=====频道页面：" + pageId);
                pageIds += pageId + ",";
            }
        }

        if (pageIds.endsWith(","))
            pageIds = pageIds.substring(0, pageIds.length() - 1);

        return pageIds;
    }

    /**
     * 获取用户推荐频道关注本地缓存
     *
     * @param activity
     * @return
     */
    public List<NewsChannelTable> getRecomConcernChannels(BaseActivity activity) {
        // The file name is prefixed with the stored login id, so each user keeps a separate
        // recommended-channel file, and the default value is used when no id is stored.
        String userId = SharePersistent.getInstance().getString(activity, "LOGIN_USER_ID", "");
        List<NewsChannelTable> recomConcernLists = (ArrayList<NewsChannelTable>) FileUtils.readFromFile(activity, userId + "USR_RECOM_CONCERN_CHANNEL.json");
        if (recomConcernLists != null && !recomConcernLists.isEmpty()) {
            LogTools.d(TAG, "用户id:" + userId, "从本地缓存中读取关注频道", "关注频道条数：" + recomConcernLists.size());

            // 移除频道 T1399700447918
            for (NewsChannelTable newsChannelTable : recomConcernLists) {
                if (newsChannelTable.getId().equals("T1399700447918")) {
                    // Breaking right after the remove stops the for-each iterator before its next
                    // step, which would otherwise throw ConcurrentModificationException. Only the
                    // first matching entry is removed.
                    recomConcernLists.remove(newsChannelTable);
                    break;
                }
            }

            return recomConcernLists;
        } else {
            // No saved list exists, so a default is built from all cached channels.
            List<NewsChannelTable> list = NewsChannelCache.getInstance().getAllNewsChannelTables();
            List<NewsChannelTable> newRecomConcernLists = new ArrayList<NewsChannelTable>();
            for (NewsChannelTable newsChannelTable : list) {
                // 默认选中的频道
                if (newsChannelTable.getId().equals("T1348648141035")
                        || newsChannelTable.getId().equals("T1348649079062")) {
                    // setSelect is applied to the shared objects inside the all-channels cache, so
                    // the flag also shows through that list.
                    newsChannelTable.setSelect(true);
                }

                // 以下频道不加入推荐关注列表
                if (newsChannelTable.getId().equals("T1348649580692")
                        || newsChannelTable.getId().equals("T1348650839000")
                        || newsChannelTable.getId().equals("T1370583240249")
                        || newsChannelTable.getId().equals("T1379038288239")
                        || newsChannelTable.getId().equals("T1348647909107")
                        || newsChannelTable.getId().equals("TK1348649776727")) {
                    // Excluded channels are skipped after the selection step, so they never reach
                    // the saved file.
                    continue;
                }
                newRecomConcernLists.add(newsChannelTable);
            }
            FileUtils.writeToFile(activity, userId + "USR_RECOM_CONCERN_CHANNEL.json", newRecomConcernLists);
            LogTools.d(TAG, "用户id:" + userId, "本地缓存中没有推荐页关注频道", "关注频道条数：" + newRecomConcernLists.size());
            // The method returns what is read back from the just-written file, not
            // newRecomConcernLists itself. The cast throws ClassCastException if readFromFile
            // returns a non-ArrayList.
            return (ArrayList<NewsChannelTable>) FileUtils.readFromFile(activity, userId + "USR_RECOM_CONCERN_CHANNEL.json");
        }
    }

    /**
     * 保存用户推荐频道关注本地缓存
     *
     * @param activity
     */
    public void saveRecomConcernChannels(BaseActivity activity, List<NewsChannelTable> list, boolean isSubmit) {
        String userId = SharePersistent.getInstance().getString(activity, "LOGIN_USER_ID", "");
        // The local file is always overwritten, and the server is contacted only when the activity
        // reports a login and the caller asks for submission.
        FileUtils.writeToFile(activity, userId + "USR_RECOM_CONCERN_CHANNEL.json", list);
        if (activity.isLogin() && isSubmit)
            submitRecomChannelSer(userId, list);
    }

    /**
     * 提交用户关注推荐频道服务器
     */
    public void submitRecomChannelSer(String userId, List<NewsChannelTable> list) {

        StringBuilder pageIdStr = new StringBuilder();
        // Only selected channels are sent, each expanded to all of its mapped page ids.
        for (NewsChannelTable newsChannelTable : list) {
            if (newsChannelTable.isSelect()) {
                String pageId = getPageIdByChannelId(newsChannelTable.getId());
                pageIdStr.append(pageId).append(",");
            }
        }

        String pageId = pageIdStr.toString();
        if (pageId.endsWith(","))
            pageId = pageId.substring(0, pageId.length() - 1);

        LogTools.d(TAG, "提交推荐关注频道用户ID:" + userId + "提交频道页（PageId）:" + pageId);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // markId carries the user id and pids the comma-separated page list, both sent as POST
        // body fields.
        params.addBodyParameter("markId", userId);
        params.addBodyParameter("pids", pageId);

        // The request is asynchronous, so this method returns before the server answers. Both
        // callbacks only log, and nothing retries or restores the local file on failure.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://uc.newsapp.example:8080/AppAddfocus?", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String arg1) {
                LogTools.e(TAG, "----添加推荐页关注失败------->");
                e.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogTools.d(TAG, "--添加推荐关注频道成功--------->" + responseInfo.result);
            }
        });
    }
}
