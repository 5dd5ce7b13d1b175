/*
 * Records microphone audio to a timestamped file and plays back the latest recording or another
 * file, reporting elapsed seconds and a loudness level through listener callbacks. startAudio
 * configures the shared MediaRecorder and starts a one-second counter Timer and a 100 ms amplitude
 * Timer; stopAudio cancels both, releases the recorder and hands the file path to SavePath.
 * Playback shares the counter timer, and the MediaPlayer is shared by playback, duration lookup
 * and onCompletion.
 */
package cneb.app.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;

import cneb.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音处理工具
 *
 */
public class AudioUtil implements OnCompletionListener {

    private Context mContext;
    public static int SUCCESS = 0;// 正常结束
    /**
     * ERROR_CODE and IO_ERROR are passed to IRecorderListener.Error when prepare fails with
     * IllegalStateException or IOException respectively.
     */
    public static int ERROR_CODE = 1;// 状态异常
    public static int IO_ERROR = 2;// IO异常

    /**
     * Recording and playback callbacks: start(0) once when recording begins, getTime with 0, 1, 2,
     * ... each second from the Timer thread, and Error with a code and the save directory when
     * prepare fails.
     */
    public static interface IRecorderListener {
        public void getTime(int time);

        public void start(int time);

        public void Error(int code, String path);
    }

    /**
     * Receives the loudness level every 100 ms while recording, called on the Timer thread.
     */
    public static interface DecibelBigorSmall {
        void getDecibel(float decibel);
    }

    private OnFinishListener finishListener;

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;

    private TimerTask timerTask;
    private Timer timer;
    private Timer mDecibelTimer;
    private TimerTask mDecibelTask;

    // 判断播放是否完成
    private boolean isFinish = false;
    /**
     * The file of the latest recording; playMedia prefers it as its source and deletFile removes
     * it.
     */
    private File mRecAudioFile;
    private File loadFile;
    private String mPath;
    /**
     * Set by startAudio; getEndname reads it to pick the extension that matches the chosen format.
     */
    private boolean mIsAmr;

    public AudioUtil(Context context) {
        File storageDir = new File(Tools.getExtranlCnebFilePath());
        mContext = context;
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
    }

    /**
     * 开始录制，默认不使用amr格式
     *
     * @param time
     * @param maxTime
     */
    public void startAudio(IRecorderListener time, int maxTime, DecibelBigorSmall decibel) {
        // Records to the default directory in the SDK-dependent format: AAC from API 10
        // (GINGERBREAD_MR1), AMR below it.
        startAudio(time, null, maxTime, decibel, false);
    }

    /**
     * @param time
     * @param maxTime
     * @param decibel
     * @param isAmr     兼容一些情况
     */
    public void startAudio(IRecorderListener time, int maxTime, DecibelBigorSmall decibel, boolean isAmr) {
        startAudio(time, null, maxTime, decibel, isAmr);
    }

    /**
     * Must mirror the format branch in startAudio: .amr when AMR is forced or the SDK is below
     * GINGERBREAD_MR1, otherwise .aac, so the extension matches the encoded data.
     */
    private String getEndname() {
        String posfix;
        if (mIsAmr) {
            posfix = ".amr";
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                posfix = ".aac";
            } else {
                posfix = ".amr";
            }
        }
        return posfix;
    }

    /**
     * The rate is 8000 Hz for AMR. The AAC branch raises it to 16000, and the AMR branch sets it
     * back to 8000.
     */
    private int mSampleRate = 8000;
    public boolean isRecordAudio = true;

    /**
     * 开始录制音频
     *
     * @param time
     * @param path
     * @param maxTime
     */
    public void startAudio(final IRecorderListener time, String path, int maxTime, final DecibelBigorSmall decibel,
                           boolean isAmr) {
        mIsAmr = isAmr;
        mPath = path;
        // A null path falls back to a cneb/arm folder under the external storage path, and the
        // folder is created if missing.
        if (mPath == null) {
            mPath = Tools.getExtranlCnebFilePath() + "/cneb/arm/";
        }
        File saveDir = new File(mPath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        mediaRecorder.reset();
        try {
            isRecordAudio = true;
            // Setting the microphone source fails when record permission is missing; the catch
            // then drops the recorder and shows a permission toast, and the block below is
            // skipped.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (Exception e) {
            isRecordAudio = false;
            // 没有开始录音的 recorder 不留着，之后的 stopAudio 不去 stop 它
            mediaRecorder.release();
            mediaRecorder = null;
            ToastUtils.showToast(mContext, Tools.getStr(mContext, R.string.recordAudioPermiTips));
            e.printStackTrace();
        }
        if (isRecordAudio) {
            ToastUtils.showToast(mContext, "开始录音");
            time.start(0);
            // The task keeps its own count; each tick reports the current value and then
            // increments it, giving 0, 1, 2, ...
            timerTask = new TimerTask() {
                int timeNow = 0;

                @Override
                public void run() {

                    time.getTime(timeNow++);
                }
            };
            // MediaRecorder needs the output format set after the audio source and before the
            // encoder, output file and prepare, so this order must stay.
            if (mIsAmr) {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mSampleRate = 8000;
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mSampleRate = 16000;
                } else {
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                }
            }
            // 设置采样率
            mediaRecorder.setAudioSamplingRate(mSampleRate);
            int mAudioBitrate = 16;
            // 设置编码比特率
            mediaRecorder.setAudioEncodingBitRate(mAudioBitrate);
            // 设置声道数
            mediaRecorder.setAudioChannels(1);
            // 设置最长时长
            mediaRecorder.setMaxDuration(maxTime);

            // The file name is the current time in milliseconds plus the extension from
            // getEndname; an existing file of that name is deleted first.
            mRecAudioFile = new File(mPath, String.valueOf(System.currentTimeMillis()) + getEndname());
            if (mRecAudioFile.exists()) {
                mRecAudioFile.delete();
            }
            mediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());

            try {
                // On a failed prepare the recorder is released and nulled so stopAudio will not
                // stop it, and Error reports ERROR_CODE or IO_ERROR with the directory.
                mediaRecorder.prepare();
            } catch (IllegalStateException e) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
                e.printStackTrace();
                time.Error(ERROR_CODE, mPath);
                return;
            } catch (IOException e) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
                e.printStackTrace();
                time.Error(IO_ERROR, mPath);
                return;
            }
            mediaRecorder.start();
            mDecibelTask = new TimerTask() {

                @Override
                public void run() {
                    // getMaxAmplitude returns the peak since the previous call, 0 to 32767, so the
                    // level is scaled to about 0-10: a peak of 16384 gives 0.5 * 10 = 5.0.
                    mDecibel = (mediaRecorder.getMaxAmplitude() / 32768f) * 10;
                    decibel.getDecibel(mDecibel);
                }
            };
            if (mDecibelTimer == null) {
                mDecibelTimer = new Timer();
            }
            // The decibel timer is reused if present and polls every 100 ms after a 70 ms delay.
            mDecibelTimer.schedule(mDecibelTask, 70, 100);
            // The counter is scheduled only when no timer exists; stopAudio, stopPlayMedia and
            // onCompletion null it so the next start gets a fresh one.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(timerTask, 1000, 1000);
            }
        }
    }

    // 得到分贝值
    private float mDecibel;

    /**
     * 停止录制音频
     */
    public void stopAudio(SavePath save) {

        // Timers are nulled after cancelling because a cancelled Timer cannot schedule again;
        // startAudio and playMedia create new ones only when the field is null.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mDecibelTimer != null) {
            mDecibelTimer.cancel();
            mDecibelTimer = null;
        }
        if (mDecibelTask != null) {
            mDecibelTask.cancel();
            mDecibelTask = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        // stop finalizes the output file, so the path is handed to SavePath only after the
        // recorder has been released; a null save skips the callback.
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (mRecAudioFile.getAbsolutePath() != null && save != null) {

                save.savePath(mRecAudioFile.getAbsolutePath());
            }
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

        }

    }

    public static interface SavePath {
        void savePath(String path);
    }

    /**
     * 播放文件
     *
     * @throws IOException
     * @throws IllegalStateException
     * @throws IllegalArgumentException
     */
    public void playMedia(IRecorderListener time) throws IllegalArgumentException, IllegalStateException, IOException {
        playMedia(time, null);
    }

    /**
     * 播放远程文件使用这个
     *
     * @param time
     * @param path
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public void playMedia(final IRecorderListener time, String path) throws FileNotFoundException,
            IllegalArgumentException, IllegalStateException, IOException {
        String auidoPath;
        // Source order: the latest recording (a missing file throws FileNotFoundException), then
        // loadFile if it exists, then the path argument; the argument is ignored whenever a
        // recording exists.
        if (mRecAudioFile != null) {
            auidoPath = mRecAudioFile.getAbsolutePath();
        } else {
            auidoPath = null;
        }
        if (auidoPath != null) {
            File file = new File(auidoPath);
            if (!file.exists()) {
                throw new FileNotFoundException();
            }
        } else {
            if (loadFile != null && loadFile.exists() && loadFile.getAbsolutePath() != null) {
                auidoPath = loadFile.getAbsolutePath();
            } else {
                if (path != null) {
                    auidoPath = path;
                } else {
                    throw new FileNotFoundException();
                }
            }
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        isFinish = false;

        // Registering this object routes the end of playback to onCompletion, which sets isFinish
        // and stops the counter.
        mediaPlayer.setOnCompletionListener(this);
        // If already playing, nothing restarts; otherwise the player is reset, loaded and started,
        // with prepare blocking until the source is ready.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(auidoPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            timerTask = new TimerTask() {
                int timeNow = 0;

                @Override
                public void run() {
                    time.getTime(timeNow++);
                }
            };
            if (timer == null) {
                timer = new Timer();
                timer.schedule(timerTask, 1000, 1000);
            }
        }
    }

    /**
     * Resets the shared player to read the duration, so calling it during playback ends that
     * playback; the result is whole seconds, e.g. 65432 ms gives 65, and 0 if loading fails.
     */
    public int getAllTime(Context context, Uri rui) {
        int time = 0;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, rui);
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            time = mediaPlayer.getDuration() / 1000;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {

            e.printStackTrace();
        } catch (IllegalStateException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return time;
    }

    public int getCurrentTime() {
        int time = 0;
        if (mediaPlayer != null) {
            time = mediaPlayer.getCurrentPosition();
        }
        return time;
    }

    public int getAlltime() {
        int time = 0;
        if (mediaPlayer != null) {
            time = mediaPlayer.getDuration();
        }
        return time;
    }

    public boolean isPlaying() {
        boolean playing = false;
        if (mediaPlayer != null) {
            playing = mediaPlayer.isPlaying();
        }
        return playing;
    }

    public void pausePlayMedia() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public void startPlayMedia() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }

    }

    public void stopPlayMedia() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    public void deletFile() {
        if (mRecAudioFile != null) {
            if (mRecAudioFile.exists()) {
                mRecAudioFile.delete();
            }
        }
    }

    public interface OnFinishListener {
        public void onFinish();
    }

    public boolean playFinish() {
        return isFinish;
    }

    /**
     * Called by MediaPlayer when playback ends; the player stays allocated, so stopPlayMedia still
     * has to release it.
     */
    public void onCompletion(MediaPlayer mp) {
        isFinish = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

}
