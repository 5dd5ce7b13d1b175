/*
 * Plays a help voice message on a loop and shows the titles and length taken from two YuyinEntity
 * extras. onCreate reads the extras and fills the text views, then chooses the source: an entity
 * id of "2" plays the bundled raw resource helpme, and any other id plays the file at the entity's
 * path. Both playback paths restart from their completion listener, so the message repeats until
 * onDestroy stops and releases the single shared MediaPlayer.
 */
package cneb.app.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.entity.YuyinEntity;
import cneb.app.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class ShowHelpActivity extends BaseActivity {

    private YuyinEntity voiceEntity;
    private YuyinEntity textEntity;
    private TextView textTitle;
    private TextView voiceTitle;
    private TextView voiceTotal;
    private MediaPlayer player;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showhelp);
        showBack();
        setTopTitle(R.string.selfhelp_menu2);

        // initData must run first, because initViews and the id check both read the entities it
        // fills in.
        initData();
        initViews();
        if (voiceEntity.getId().equals("2")){
            playDefault();
        }else {
            playRecord(voiceEntity.getPath());
        }

    }

    /**
     * The player is reused and reset before each new data source is set. Its completion listener
     * calls this method again, so the file repeats. A missing file only shows a toast.
     */
    private void playRecord(final String path) {
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.showToast(getApplicationContext(), "没有该文件");
        } else {
            try {
                if (player == null) {
                    player = new MediaPlayer();
                }
                player.reset();
                player.setDataSource(path);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playRecord(path);
                    }
                });
                player.prepare();
                player.start();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        voiceEntity = (YuyinEntity) getIntent().getSerializableExtra("VOICE_ENTITY");
        textEntity = (YuyinEntity) getIntent().getSerializableExtra("TEXT_ENTITY");

    }

    private void initViews() {
        textTitle = (TextView) findViewById(R.id.showhelp_text_title);
        voiceTitle = (TextView) findViewById(R.id.showhelp_voice_title);
        voiceTotal = (TextView) findViewById(R.id.showhelp_voice_total);
        textTitle.setText(textEntity.getTitle());
        voiceTitle.setText(voiceEntity.getTitle());
        voiceTotal.setText(voiceEntity.getLength());


    }

    @Override
    protected void onDestroy() {
        stopPlay();
        super.onDestroy();

    }

    private void stopPlay() {
        if (player!=null){
            player.stop();
            player.release();
            player=null;
        }
    }

    /**
     * The player is created once from the raw resource. Each completion calls start again on the
     * same player, which restarts it from the beginning.
     */
    private void playDefault(){

        if (player == null) {
            player = MediaPlayer.create(this, R.raw.helpme);
        }
        player.start();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playDefault();
            }
        });

    }
}
