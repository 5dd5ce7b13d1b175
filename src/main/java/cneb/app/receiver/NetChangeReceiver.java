/*
 * Reacts to connectivity broadcasts by checking NetUtil.hasNetwork. Only when a network is present
 * does it send sNET_CHANGE with null data to every attached observer, on the receiver's thread.
 */
package cneb.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cneb.app.Consts;
import cneb.app.factory.AppObserverFactory;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;

/**
 * 网络变化广播（BaseApplication 注册）：网络恢复时通知各列表页（观察者 sNET_CHANGE），空列表重新加载
 */
public class NetChangeReceiver extends BroadcastReceiver {

	private static final String TAG = NetChangeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Losing the connection triggers nothing, so observers hear only about recovery.
		if (NetUtil.hasNetwork(context)) {
			LogTools.d(TAG, "网络已恢复...");
			AppObserverFactory.getInstance().notifyAppObservers(Consts.sNET_CHANGE, null);
		}
	}
}
