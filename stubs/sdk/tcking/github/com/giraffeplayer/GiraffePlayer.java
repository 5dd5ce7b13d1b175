// Stand-in for GiraffePlayer (tcking.github.com.giraffeplayer): plays nothing; it keeps the URL and play state
// in public fields (url, playing) for tests to read. Rotating to landscape makes it full screen;
// Back then returns to portrait and is consumed.
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class GiraffePlayer {
    private final Activity activity;
    public String url;
    public boolean playing;
    private boolean fullScreen, playingBeforePause;

    public GiraffePlayer(Activity activity) {
        this.activity = activity;
    }

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    public GiraffePlayer onComplete(Runnable callback) {
        return this;
    }

    public GiraffePlayer onInfo(OnInfoListener listener) {
        return this;
    }

    public GiraffePlayer onError(OnErrorListener listener) {
        return this;
    }

    public void play(String url) {
        this.url = url;
        playing = true;
    }

    public GiraffePlayer setTitle(String title) {
        return this;
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void onPause() {
        playingBeforePause = playing;
        playing = false;
    }

    public void onResume() {
        playing = playingBeforePause;
    }

    public void onDestroy() {
        playing = false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        fullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean onBackPressed() {
        if (!fullScreen) return false;
        fullScreen = false;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
    }
}
