/*
 * Drives photo capture for an Activity. The host calls capture, forwards onActivityResult, and
 * saves and restores state through onSaveInstanceState and onCreate. A camera result comes from a
 * file chosen before launch, and a gallery result from the returned URI. Either image is
 * downscaled and re-encoded, then handed to the listener after onStartCompress.
 */
package cneb.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照或从图库选图，压缩后把文件路径交给 OnCapturePhotoListener
 */
public class CapturePhoto {
    /** setCaptureSource：拍照 */
    public static final int SOURCE_CAMERA = 100;
    /** setCaptureSource：从图库选择 */
    public static final int SOURCE_GALLERY = 101;
    private static final String KEY_PHOTO_PATH = "capture_photo_path";
    /**
     * Target for the longest edge in pixels; compress divides by it to pick the sample size.
     */
    private static final int MAX_SIZE = 1024;

    private Activity mActivity;
    private OnCapturePhotoListener mListener;
    private int mSource = SOURCE_CAMERA;
    // 拍照输出文件，Activity 重建后从 Bundle 恢复
    private String mPhotoPath;

    public interface OnCapturePhotoListener {
        void onCaptureDone(String file);

        void onStartCompress();
    }

    public CapturePhoto(Activity activity, OnCapturePhotoListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_PHOTO_PATH, mPhotoPath);
    }

    public void setCaptureSource(int source) {
        mSource = source;
    }

    public void capture() {
        if (mSource == SOURCE_CAMERA) {
            // The path is stored before launch because the camera app writes into this file and
            // returns no path. The Activity may be recreated in the meantime, which is why
            // onSaveInstanceState keeps the path.
            File file = PhotoUtil.createFile(mActivity);
            mPhotoPath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            // The request code equals the source constant, which onActivityResult uses to tell the
            // two flows apart.
            mActivity.startActivityForResult(intent, SOURCE_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mActivity.startActivityForResult(intent, SOURCE_GALLERY);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture ends here without any listener call.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path;
        if (requestCode == SOURCE_CAMERA) {
            path = mPhotoPath;
        } else if (requestCode == SOURCE_GALLERY && data != null) {
            path = parseFilePath(mActivity, data.getData());
        } else {
            return;
        }
        if (path == null) {
            return;
        }
        // Both callbacks run synchronously on the calling thread, so compression blocks that
        // thread between them. onCaptureDone receives null if decoding fails.
        mListener.onStartCompress();
        mListener.onCaptureDone(compress(path));
    }

    /** content:// 或 file:// 转为本地路径，无法解析返回 null */
    public static String parseFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already carries the path; any other URI is looked up through the media DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor yields null, and the finally block closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // 长边缩到 MAX_SIZE 左右另存为 jpg，解码失败返回 null
    private String compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This decode reads only the bounds: it fills outWidth and outHeight without allocating
        // pixels.
        BitmapFactory.decodeFile(path, options);
        // Example: a 4000x3000 image gives 4000/1024 = 3. Any image whose longest edge is 2047
        // pixels or less gives 1 and keeps its full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The result goes to a new file, so the source photo is left in place.
        File file = PhotoUtil.createFile(mActivity);
        FileUtils.inputstreamtofile(PhotoUtil.Bitmap2InputStream(bitmap), file);
        return file.getAbsolutePath();
    }
}
