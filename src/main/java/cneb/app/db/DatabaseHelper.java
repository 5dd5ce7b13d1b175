/*
 * Opens the app's SQLite database through ORMLite and hands out one shared helper, created on the
 * first getHelper call. On first creation only the IndexEntity table is built, and a failure there
 * is only logged. onUpgrade only logs the two versions, so raising DATABASE_VERSION leaves
 * existing tables unchanged. dropTableAndReCreate drops the IndexEntity table and rebuilds it
 * through onCreate.
 */
package cneb.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cneb.app.entity.IndexEntity;
import cneb.app.utils.LogTools;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static DatabaseHelper mInstance;

    /**
     * 数据库名
     */
    private static final String DATABASE_NAME = "cneb.db";

    /**
     * 数据库版本号，每一次表结构改变都要修改版本号
     */
    private static final int DATABASE_VERSION = 20170726;

    /**
     * Both the synchronized method and the inner lock guard creation; the context passed by the
     * first caller is the one the helper keeps.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (mInstance == null) {
            synchronized (DatabaseHelper.class) {
                if (mInstance == null)
                    mInstance = new DatabaseHelper(context);
            }
        }
        return mInstance;
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // If this throws, no table exists afterwards and later queries on IndexEntity will
            // fail.
            TableUtils.createTable(connectionSource, IndexEntity.class);
        } catch (SQLException e) {
            LogTools.d(TAG, "Unable to create datbases");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // No schema change happens here, so a new version number alone does not alter stored
        // tables.
        LogTools.d(TAG, "数据库升级: oldVersion--" + oldVersion + " newVersion--" + newVersion);
    }

    /**
     * 删除表并重新创建
     */
    private final void dropTableAndReCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // The flag true ignores errors when the table is absent, so onCreate still runs on a
            // fresh database.
            TableUtils.dropTable(connectionSource, IndexEntity.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
