/*
 * Crops a screenshot passed in as bytes and returns it as a saved photo. onCreate decodes the
 * bitmap from the KEY_SCREEN_BITMAP extra and gets a target file from PhotoUtil. After a 500 ms
 * delay, ScreenShotView clips the selected region and saveToGallery writes it as a JPEG. The
 * result carries the file's absolute path under identity_photo before the activity finishes.
 */
package cneb.app.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import cneb.app.R;
import cneb.app.utils.LogTools;
import cneb.app.utils.PhotoUtil;
import cneb.app.widget.ScreenShotView;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotActivity extends Activity {
	public static final String KEY_SCREEN_BITMAP = "screenBitmap";
	private static final String TAG = ScreenShotActivity.class.getSimpleName();
	private ScreenShotView mScreenShotView;
	private Bitmap mScreenBitmap;
	private Context mContext;
	private View mBottomBar;
	private View mBtnClipSelected;
	private View mBtnCancel;
	private View mBtnClipAllScreen;
	private ObjectAnimator mBottomViewAnimator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTools.e(TAG, String.valueOf(getTaskId()));
		setContentView(R.layout.activity_screenshot);
		mContext = this;
		mScreenShotView = (ScreenShotView) findViewById(R.id.screenshot_view);
		byte[] bis = getIntent().getByteArrayExtra(KEY_SCREEN_BITMAP);
		mScreenBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
		final File file = PhotoUtil.createFileIncludeDir(mContext);
		// The clip-and-save step is posted to run 500 ms later on the main thread instead of
		// running directly in onCreate.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					saveToGallery(mScreenShotView.clipSelected(mScreenBitmap),
							file);
					Intent i = new Intent();
					i.putExtra("identity_photo", file.getAbsolutePath());
					setResult(RESULT_OK, i);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);

	}

	@SuppressWarnings("deprecation")
	private void saveToGallery(Bitmap bitmap, File file) {
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// JPEG at quality 100; if the stream could not be opened, a null stream is passed.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Also registers the file in the device's image store; a failure is only logged, and
			// the file written above is kept.
			MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
					file.getAbsolutePath(), file.getName(), null);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e, "message");

		}
		Uri uri = Uri.fromFile(file);
		LogTools.e(TAG, "插入图库的图片文件", uri, file.getAbsolutePath(), file.getName());
		// Asks the media scanner to index the file at this Uri.
		mContext.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

	}
}
