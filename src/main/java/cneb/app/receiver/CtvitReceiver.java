/*
 * Starts CtvitService when the device finishes booting or external storage is mounted, so the
 * service comes up without the app being opened; any other action reaching this receiver is only
 * logged.
 */
package cneb.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cneb.app.service.CtvitService;
import cneb.app.utils.LogTools;

public class CtvitReceiver extends BroadcastReceiver {

	private static final String TAG = CtvitReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both accepted actions send the same explicit intent, and starting a service that is
		// already running only delivers another onStartCommand.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Intent startIntent = new Intent(context, CtvitService.class);
			context.startService(startIntent);
			LogTools.e("TAG", "AAAAAA开机自动服务自动启动.....");
		} else if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")) {
			Intent startIntent = new Intent(context, CtvitService.class);
			context.startService(startIntent);
			LogTools.e("TAG", "AAAAAAsd卡装载成功.....");
		}
		Log.e(TAG, "AAAAAAAAAA[CtvitReceiver] onReceive - " + intent.getAction());

	}
}
