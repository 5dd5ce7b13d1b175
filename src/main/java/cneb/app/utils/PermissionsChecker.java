/*
 * Checks runtime permissions in two ways: lacksPermissions asks the platform about each named
 * permission, and isRecordAudioPermi opens the microphone and tries to record. The checker holds
 * only the application context, so it can outlive the screen that created it.
 */
package cneb.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;

/**
 * 权限检测
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    /** 有任一权限未授予返回 true */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission; with no arguments nothing is missing, and false is
        // returned.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** 实际开始录音一次，能进入录音状态才算有录音权限（部分系统授权检查不准） */
    public boolean isRecordAudioPermi() {
        int sampleRate = 44100;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
            // Only the recording state decides the result. Any exception from construction or
            // start counts as no permission, and finally releases the recorder on every path.
            boolean recording = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
            return recording;
        } catch (Exception e) {
            LogTools.e("PermissionsChecker", "录音检查失败", e);
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }
}
