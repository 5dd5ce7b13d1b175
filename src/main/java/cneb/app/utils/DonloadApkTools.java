/*
 * Downloads an app update through the system DownloadManager, later checks the download's status,
 * and starts the package installer once it has succeeded. Download stores the manager and the
 * enqueued task id in static fields, so checkDownloadStatus and installAPK depend on Download
 * having run earlier in the same process. installAPK saves the finished file's path under
 * "downloadApkPath", and the next Download call deletes the file at that path through
 * removeOldApk.
 */
package cneb.app.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import cneb.app.CachePath;

import java.io.File;

/**
 * 版本下载
 */
public class DonloadApkTools {
    private static final String TAG = DonloadApkTools.class.getSimpleName();
    private static DownloadManager sDownloadManager;
    /**
     * Fixed file name appended to CachePath.SAVE_APK_PATH to form the relative destination path.
     */
    private static String versionName = "cneb3.1.5.apk";
    /**
     * Set by enqueue; stays 0 until Download has run.
     */
    private static long taskId = 0;

    private DonloadApkTools() {
    }

    public static void Download(Context context) {
        String versionUrl = "https://www.broadcast-app.example/app/app.apk";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionUrl));
        request.setTitle("下载");
        request.setDescription("国家应急广播正在下载");
        request.setAllowedOverRoaming(false);
        // Media scanning and the visible progress notification are requested only from Honeycomb
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 文件下载过程中状态栏显示通知
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }

        // 限定MimeType
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's file extension; getMimeTypeFromExtension gives null
        // for an extension the platform doesn't know.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(versionUrl));
        request.setMimeType(mimeString);
        String downloadPath = CachePath.SAVE_APK_PATH + versionName;
        // The file lands in the app-specific external Downloads directory, with downloadPath as
        // the subpath below it.
        request.setDestinationInExternalFilesDir(context,
                Environment.DIRECTORY_DOWNLOADS, downloadPath);

        sDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once while the system service runs the transfer. removeOldApk runs
        // after it and reads the path saved by the previous install, so it cannot hit the new
        // file, whose path is only stored in installAPK.
        taskId = sDownloadManager.enqueue(request);
        //判断是否进行过升级操作，若有旧版本apk则删除相同迹
        removeOldApk(context);
        LogTools.e(TAG, versionUrl, downloadPath, "下载测试apk...");

    }

    //获取下载状态
    public static void checkDownloadStatus(Context context) {

        // Filters by the stored task id, so the cursor holds at most that one download's row; an
        // unknown id gives an empty cursor and nothing happens.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(taskId);
        Cursor c = sDownloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Only STATUS_SUCCESSFUL leads to installation; every other status is only logged.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    LogTools.e(TAG, ">>>下载暂停");
                case DownloadManager.STATUS_PENDING:
                    LogTools.e(TAG, ">>>下载延迟");
                case DownloadManager.STATUS_RUNNING:
                    LogTools.i(TAG, ">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    LogTools.i(TAG, ">>>下载完成");
                    installAPK(context);
                    break;
                case DownloadManager.STATUS_FAILED:
                    LogTools.e(TAG, ">>>下载失败");
                    break;
            }
        }
    }

    protected static void installAPK(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The finished file's URI is stored as a path so that the next Download call can delete
        // this file.
        Uri uri = sDownloadManager.getUriForDownloadedFile(taskId);
        String downloadPath = uri.getPath();
        //将新版本的路径保存起来 这样升级安装包的存在
        SharePersistent.getInstance().putString(context, "downloadApkPath", downloadPath);
        LogTools.d(TAG, downloadPath, taskId);
        // 执行动作
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//非Activity上下文中开启activity必须设置flag
        context.startActivity(intent);
    }

    /**
     * 判斷是否進行過升級操作，若有旧版本apk則删除相同迹
     *
     * @param context
     */
    private static void removeOldApk(Context context) {
        String oldApkPath = SharePersistent.getInstance().getString(context, "downloadApkPath", "");
        LogTools.e(TAG, oldApkPath);
        File fileName = new File(oldApkPath);
        // Deletes only when the stored path names an existing regular file; the delete result is
        // not checked.
        if (fileName != null && fileName.exists() && fileName.isFile()) {
            fileName.delete();
            LogTools.i(TAG, "存储器内存在老APK，进行删除操作");
        }
    }

}
