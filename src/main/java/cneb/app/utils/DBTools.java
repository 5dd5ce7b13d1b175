/*
 * Seeds the app's local data at startup and copies a bundled SQLite file out of the assets on
 * demand. initDBData runs three steps in order. First, news channels are restored from serialized
 * per-user files, or rebuilt from string-array resources into both a DbUtils table and
 * NewsChannelCache. Second, an assets JSON file is parsed and flattened into one record per
 * first-level child. Third, a city text asset is copied once into SharePersistent on a background
 * thread. openDatabase stands apart: it rewrites the static path fields, copies the asset file
 * into the app's database directory when it is absent, then opens it.
 */
package cneb.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cneb.app.BaseApplication;
import cneb.app.R;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.NewsChannelTable;
import cneb.app.entity.OffLineKePu;
import cneb.app.entity.SrcOffLineKePu;
import cneb.app.factory.CacheFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBTools {
    private static final String TAG = DBTools.class.getSimpleName();

    private DBTools() {
    }

    /**
     * The channel and offline-data steps run on the calling thread and do file and database I/O;
     * only the city step hands its work to another thread.
     */
    public static void initDBData(Context context) {
        initNewsChannelTable(context);
        initOffLineKepuData(context);
        initCityListStr(context);
    }


    /**
     * 资讯频道初始化数据
     */

    public static void initNewsChannelTable(Context mContext) {
        // The database handle is used only on the default-channel path below.
        DbUtils mDbUtils = DbUtils.create(mContext);
        //频道表
        ArrayList<NewsChannelTable> usrNewsChannelList = (ArrayList<NewsChannelTable>) FileUtils.readFromFile(mContext,
                SharePersistent.getInstance().getString(mContext, "LOGIN_USER_ID", "") + "USR_NEWS_CHANNEL.json");
        //更多频道表
        ArrayList<NewsChannelTable> OtherNewsChannelList = (ArrayList<NewsChannelTable>) FileUtils.readFromFile(mContext,
                SharePersistent.getInstance().getString(mContext, "LOGIN_USER_ID", "") + "OTHER_NEWS_CHANNEL.json");
        // Both channel files are named with the logged-in user id as prefix, so each user keeps
        // separate lists; readFromFile gives null when a file is missing or unreadable.
        if ((OtherNewsChannelList != null) && (!OtherNewsChannelList.isEmpty())) {
            NewsChannelCache.getInstance().saveOtherNewsChannelTables(OtherNewsChannelList);
        }
        LogTools.e(TAG, "初始化频道标签...", SharePersistent.getInstance().getBoolean(mContext, "init_news_tab", false));
        // A non-empty saved user list wins: it goes straight into the cache, and the resource
        // defaults and database table are left untouched.
        if ((usrNewsChannelList != null) && (!usrNewsChannelList.isEmpty())) {
            for (int i = 0; i < usrNewsChannelList.size(); i++) {
                // Entries with this fixed id are dropped from the saved list before it is cached.
                if (usrNewsChannelList.get(i).getId().equals("T1399700447918")) {
                    usrNewsChannelList.remove(i);
                }
            }
            NewsChannelCache.getInstance().saveMyNewsChannelTables(usrNewsChannelList);
        } else {
            // Defaults are rebuilt when the init flag is still false or no user file could be
            // read; an existing but empty user file after a finished init leaves the cache
            // unchanged.
            if ((!SharePersistent.getInstance().getBoolean(mContext, "init_news_tab", false)) || (usrNewsChannelList == null)){
                // 以默认频道重新填充缓存, 不叠加在上次启动留下的频道上
                NewsChannelCache.getInstance().clearAll();
                // The table is wiped first so the inserts below don't pile onto old rows; a delete
                // failure is only printed, and the inserts still run.
                try {
                    //删除频道数据
                    mDbUtils.deleteAll(NewsChannelTable.class);

                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The two arrays are paired by index, so the id at position i belongs to the name
                // at position i; the loop runs over the names, so the id array needs at least as
                // many entries.
                List<String> channelName = Arrays.asList(mContext.getResources().getStringArray(R.array.news_channel_name));
                List<String> channelId = Arrays.asList(mContext.getResources().getStringArray(R.array.news_channel_id));
                for (int i = 0; i < channelName.size(); i++) {
                    //网数据库中插入初始化频道数据
                    NewsChannelTable newsChannelTable = new NewsChannelTable();
                    newsChannelTable.setName(channelName.get(i));
                    newsChannelTable.setId(channelId.get(i));

                    // Only the default channel with this fixed id starts selected; every other
                    // default starts unselected.
                    boolean hasChannelId = !TextUtils.isEmpty(channelId.get(i));
                    if (channelId.get(i).equals("T1348647909107") & hasChannelId) {
                        newsChannelTable.setSelect(true);
                    } else {
                        newsChannelTable.setSelect(false);
                    }
                    // Ids beginning with "TK" become type 2 and go to the other-channel list, and
                    // all others become type 1 in the user's own list. For example, "TK5" gives
                    // type 2 and other, while "T1348647909107" gives type 1, mine and selected.
                    if ((!TextUtils.isEmpty(channelId.get(i))) && channelId.get(i).startsWith("TK")) {
                        LogTools.d(mContext.getClass().getSimpleName(), channelId.get(i));
                        newsChannelTable.setType(2);
                        NewsChannelCache.getInstance().saveOtherNewsChannelTables(newsChannelTable);
                    } else {
                        newsChannelTable.setType(1);
                        NewsChannelCache.getInstance().saveMyNewsChannelTables(newsChannelTable);
                    }
                    try {
                        // If save throws, the all-channels entry for that row is skipped, but the
                        // mine or other cache entry added above stays.
                        mDbUtils.save(newsChannelTable);
                        NewsChannelCache.getInstance().saveAllNewsChannelTables(newsChannelTable);
                        LogTools.d(mContext.getClass().getSimpleName(), newsChannelTable.getName(), newsChannelTable.getId(), newsChannelTable.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Setting the flag after the loop makes later starts with a readable user file
                // skip this rebuild.
                SharePersistent.getInstance().putBoolean(mContext, "init_news_tab", true);
            }
        }
    }


    /**
     * 离线科普的数据整合保存
     *
     * @param context
     */
    public static void initOffLineKepuData(Context context) {
        String result = FileUtils.getFromAssets(context, "offinekepu.json");
        LogTools.d(context.getClass().getSimpleName(), "离线科普数据...", result);
        Gson gson = new Gson();

        ArrayList<SrcOffLineKePu> srcOffLineKePuList = gson.fromJson(result, new TypeToken<ArrayList<SrcOffLineKePu>>() {
        }.getType());

        // Each top-level item with n children yields n records carrying the parent id and title,
        // the child id and title, and the child's ch2 list. For example, two parents with 3 and 4
        // children give 7 records, and a parent with no children gives none.
        ArrayList<OffLineKePu> offlinKepuList = new ArrayList<>();
        for (SrcOffLineKePu srcOffLineKePu : srcOffLineKePuList) {
            List<SrcOffLineKePu.Ch1Bean> ch1List = srcOffLineKePu.getCh1();
            for (SrcOffLineKePu.Ch1Bean ch1Bean : ch1List) {
                OffLineKePu offLineKePu = new OffLineKePu();
                offLineKePu.setId(srcOffLineKePu.getId());
                offLineKePu.setTitle(srcOffLineKePu.getTitle());
                offLineKePu.setId1(ch1Bean.getId());
                offLineKePu.setTitle1(ch1Bean.getTitle());
                offLineKePu.setCh2(ch1Bean.getCh2());
                offlinKepuList.add(offLineKePu);
            }

        }

        CacheFactory.getInstance().saveOffLineKepuData(offlinKepuList);
    }

    /**
     * 缓存城市数据至本地文件
     */
    private static void initCityListStr(final Context context) {
        // The copy runs only while the stored value is empty or missing, so normally it happens
        // once per install.
        String cityListStr = SharePersistent.getInstance().get(context, "sCITY_LIST_KEY");
        if (TextUtils.isEmpty(cityListStr)) {
            // The method returns before the value is stored, so a read right after startup can
            // still find it empty; the thread uses the application instance rather than the passed
            // context.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String cityListStr = FileUtils.getFromAssets(BaseApplication.getInstance(), "ub_city.txt");
                    SharePersistent.getInstance().putString(BaseApplication.getInstance(), "sCITY_LIST_KEY", cityListStr);
                }
            }.start();
        }
    }

    /**
     * Initial values only; openDatabase replaces both with the context's database path before
     * using them.
     */
    static String filePath = "data/data/cneb.app/meituan_cities.db";
    static String pathStr = "data/data/cneb.app";

    /**
     * Instance field that the static methods never touch.
     */
    SQLiteDatabase database;

    //打开数据库meituan_cities.db，如果存在直接打开，否则先从assets目录复制
    public static SQLiteDatabase openDatabase(Context context) {
        // 复制到应用自己的数据库目录（相对路径只在工作目录为 "/" 时可用）
        filePath = context.getDatabasePath("meituan_cities.db").getPath();
        pathStr = new File(filePath).getParent();
        System.out.println("filePath:" + filePath);
        File dbFile = new File(filePath);
        //查看数据库文件是否存在
        if (dbFile.exists()) {
            //存在则直接返回打开的数据库
            return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } else {
            //不存在先创建文件夹
            File path = new File(pathStr);
            // mkdir creates only the last directory level and returns false when it already
            // exists, so the failure message can print even though the directory is there.
            if (path.mkdir()) {
                System.out.println("创建成功");
            } else {
                System.out.println("创建失败");
            }
            // Copies the asset in 1 KB chunks until read returns 0 or less, then opens the new
            // file by calling this method again, which now takes the exists branch.
            try {
                //得到数据库的输入流
                InputStream is = context.getAssets().open("meituan_cities.db");
                //用输出流写到应用数据目录
                FileOutputStream fos = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                int count = 0;
                //开始复制
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                //刷新缓冲区及关闭流
                fos.flush();
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // null tells the caller that the copy failed and no database was opened.
                return null;
            }
            //复制完成后再执行一次这个方法，就可以返回一个数据库了
            return openDatabase(context);
        }
    }
}
