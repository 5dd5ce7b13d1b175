/*
 * Keeps a started, unbound service alive that does nothing beyond logging its lifecycle; onBind
 * returns null, so clients can start it but not bind to it.
 */
package cneb.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cneb.app.utils.LogTools;

public class CtvitService extends Service {

	public static final String TAG = CtvitService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogTools.d(TAG, "onCreate() executed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogTools.d(TAG, "onStartCommand() executed");
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogTools.d(TAG, "onDestroy() executed");
	}
}
