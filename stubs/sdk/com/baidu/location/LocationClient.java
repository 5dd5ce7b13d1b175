// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): each start() posts one fix (see
// BDLocation) to the registered listeners on the main looper, never inside start(); stop() drops a fix not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = new BDLocation();
                for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
        main.removeCallbacksAndMessages(null);
    }
}
