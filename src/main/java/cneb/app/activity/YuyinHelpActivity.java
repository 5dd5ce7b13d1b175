/*
 * Lets the user keep typed text messages and recorded voice clips as YuyinEntity rows in an xUtils
 * DbUtils database, choose one of each kind as the preset, and pass both presets to
 * ShowHelpActivity. onCreate seeds two built-in rows, then initDbData loads every row and picks
 * the presets. initViews runs last and fills the preset labels from textEntity and voiceEntity.
 * Recording starts on a long press of the voice layout and ends when the finger lifts (onTouch) or
 * after 30 seconds (the countdown); the save dialog's result then turns the recorded path into a
 * new row. The in-memory list is shared with the menu dialog's adapter, and selectList plus the
 * two per-kind preset lists mirror the select flags until setHelpItem writes the preset flags back
 * to the database.
 */
package cneb.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.YuyinMenuAdapter;
import cneb.app.entity.YuyinEntity;
import cneb.app.utils.AudioUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.PermissionsChecker;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself every listener it registers; setOnClickListener(this) compiles only
 * because BaseActivity supplies the click listener that onClick overrides.
 */
public class YuyinHelpActivity extends BaseActivity implements View.OnLongClickListener, View.OnTouchListener, TextWatcher,AdapterView.OnItemClickListener {

    private static final String TAG = YuyinHelpActivity.class.getSimpleName();

    private RelativeLayout leftBtn; //文字语音button
    private RelativeLayout rightBtn;//语音button
    private TextView leftTitle;
    private TextView rightTitle;
    private ImageView leftPoint;
    private ImageView rightPoint;
    private EditText leftEdit; //文字语音 文字编辑框
    private TextView topNumber;//时间标签
    private TextView leftEditNumber;//文字输入框字数
    private Button save;//保存文字输入框文字

    private RelativeLayout leftEditLayout;//文字语音布局
    private RelativeLayout rightEditLayout;//语音布局

    private AudioUtil audioUtil;

    private DbUtils dbUtils;

    private RelativeLayout playView; //右边点击播放布局
    private TextView voiceNumber; //右边底部时间
    private TextView voiceTotalNumber;//右边底部音频总时长
    private TextView contentTitle;//右边点击播放的title
    private TextView contentNumber; //右边点击播放的 n/n个字长度

    private TextView voiceTitle;//右边录音布局的title

    private RelativeLayout yusheView;//预设布局
    private Button help; //求助按钮
    private ImageView voiceImg;//文字语音播放按钮

    private ImageView menuImg;
    private TextView menuTips;
    private ListView menu;

    private AlertDialog dlg;

    /**
     * Set by the tab handlers; true while the text tab is showing.
     */
    private boolean isLeft=true;//是否是左边的
    /**
     * Becomes true once a recording's save callback has stored a path; from then on a short tap on
     * the voice layout replays that path.
     */
    private boolean isRecordFinish=false;//录音是否完成
    /**
     * Whole seconds elapsed in the current recording, derived by the countdown ticks and reset to
     * 0 by stopCalculateTime.
     */
    private int time=0;

    /**
     * File of the most recent finished recording, later stored in the row built by
     * onActivityResult.
     */
    private String path;

    /**
     * Reused between playRecord calls; stopPlay releases and nulls it so the next call builds a
     * fresh player.
     */
    private MediaPlayer player;
    private String saveName;

    /**
     * Every row loaded from the database plus rows added this session, in load order; the menu
     * adapter shows this same list object, so edits need notifyDataSetChanged.
     */
    private List<YuyinEntity> list=new ArrayList<YuyinEntity>();
    /**
     * selectList holds rows whose select flag is on; yusheTextList and yusheVoiceList hold the
     * selected rows of each kind, and setHelpItem applies them only when each holds at most one.
     */
    private List<YuyinEntity> yusheTextList=new ArrayList<YuyinEntity>();
    private List<YuyinEntity> yusheVoiceList=new ArrayList<YuyinEntity>();
    private List<YuyinEntity> selectList=new ArrayList<YuyinEntity>();

    private CountDownTimer mCountDownTimer;

    /**
     * Current presets shown in the two content views and sent to ShowHelpActivity; they start as
     * the two built-in rows and initDbData may replace them.
     */
    private YuyinEntity textEntity;
    private YuyinEntity voiceEntity;

    private YuyinMenuAdapter adapter;

    private PermissionsChecker mPermissionsChecker;

    /**
     * editNumber is the text box's current character count; curNumber is the length in seconds of
     * the last finished recording.
     */
    private int editNumber;
    private int curNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyin);
        showBack();
        setTopTitle(R.string.selfhelp_menu2);
        audioUtil=new AudioUtil(this);
        dbUtils=DbUtils.create(this);
        addDefaultData();
        // initDbData's fallback indexes positions 0 and 1 of the loaded list, so it relies on at
        // least the two rows seeded just above.
        initDbData();
        initViews();
    }

    /**
     * Builds the built-in text row with id "1" and the built-in voice row with id "2"; the voice
     * row's path is the literal "default", and onClick checks id "2" to play the bundled
     * R.raw.helpme clip instead of that path.
     */
    private void addDefaultData() {
        textEntity=new YuyinEntity();
        textEntity.setIsText(true);
        textEntity.setTitle(getResources().getString(R.string.yuyin_content_default1));
        textEntity.setId("1");
        textEntity.setLength("5");

        voiceEntity=new YuyinEntity();
        voiceEntity.setIsText(false);
        voiceEntity.setPath("default");
        voiceEntity.setTitle(getResources().getString(R.string.yuyin_content_default1));
        voiceEntity.setId("2");
        voiceEntity.setLength("1");

        // saveOrUpdate rewrites both rows from these values on every onCreate, so any field not
        // set here takes whatever a new YuyinEntity holds.
        try {
            dbUtils.saveOrUpdate(textEntity);
            dbUtils.saveOrUpdate(voiceEntity);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sorts the loaded rows into the preset lists: each row flagged as preset is also marked
     * selected in memory and becomes textEntity or voiceEntity for its kind, so with several
     * preset rows of one kind the last one loaded wins.
     */
    private void initDbData() {
        try {
            list=dbUtils.findAll(YuyinEntity.class);
            for(int i=0;i<list.size();i++){
                YuyinEntity entity=list.get(i);
                if(entity.isText()){ //是文字语音
                    if(entity.isYushe()){//是预设
                        entity.setIsSelect(true);
                        yusheTextList.add(entity);
                        textEntity=entity;
                    }
                }else{//是语音
                    if(entity.isYushe()){//是预设
                        entity.setIsSelect(true);
                        yusheVoiceList.add(entity);
                        voiceEntity=entity;
                    }
                }
                // Catches preset rows marked just above as well as rows whose stored select flag
                // was already on.
                if(entity.isSelect()){
                    selectList.add(entity);
                }

            }
            if(yusheTextList.size()==0){//上次未设置预设文字语音 默认设置第一项

                // The fallback flags the row at index 0 in memory and writes it back with update,
                // so the choice persists; the voice fallback below does the same with index 1.
                YuyinEntity entity=list.get(0);
                list.get(0).setIsYushe(true);
                list.get(0).setIsSelect(true);
                list.get(0).setIsYushe(true);
                textEntity=list.get(0);
                yusheTextList.add(entity);
                selectList.add(entity);
                dbUtils.update(textEntity);
            }
            if(yusheVoiceList.size()==0){ //上次未设置预设语音 默认设置第二项

                YuyinEntity entity=list.get(1);
                list.get(1).setIsYushe(true);
                list.get(1).setIsSelect(true);
                list.get(1).setIsYushe(true);
                voiceEntity=list.get(1);
                yusheVoiceList.add(entity);
                selectList.add(entity);
                dbUtils.update(voiceEntity);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to AudioUtil as its limit in milliseconds; the on-screen countdown uses a sixth of
     * it, 30,000 ms, which is the 30 used in onTick and onFinish.
     */
    private final int MAX_TIME=180*1000;

    /**
     * Ticks once a second for 30 seconds and turns the remaining time into elapsed seconds;
     * onFinish then stops the recording itself, so a press held past 30 seconds still ends there.
     */
    private void startCalculateTime() {//开始计时
        mCountDownTimer = new CountDownTimer(MAX_TIME/6, 1000) {//计算时长
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 27,400 ms left, 27400/1000 is 27, so time becomes 30 - 27 = 3 and
                // the label shows 3 plus the unit string.
                time=(30-(int)(millisUntilFinished/1000));
                LogTools.d(TAG, millisUntilFinished, time);
                topNumber.setText(time+getResources().getString(R.string.yuyin_number31));
            }
            @Override
            public void onFinish() {
                LogTools.d(TAG, time);
                // onFinish writes 30 directly rather than relying on a tick at zero remaining
                // time.
                time=30;
                topNumber.setText(time + getResources().getString(R.string.yuyin_number31));
                stopRecord();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Cancelling and nulling the timer lets a later startCalculateTime build a new one; because
     * time is reset here, anything that needs the elapsed seconds must read them before this call.
     */
    private void stopCalculateTime() {//停止计时
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        time=0;

    }

    /**
     * Binds the views and registers this activity for every listener; rightEditLayout gets
     * long-click, click and touch together so one press can start recording, end it on release, or
     * replay when short.
     */
    private void initViews() {
        leftBtn=(RelativeLayout)findViewById(R.id.yuyin_left_btn);
        rightBtn=(RelativeLayout)findViewById(R.id.yuyin_right_btn);
        leftTitle=(TextView)findViewById(R.id.yuyin_left_tag_title);
        rightTitle=(TextView)findViewById(R.id.yuyin_right_tag_title);
        leftPoint=(ImageView)findViewById(R.id.yuyin_left_point);
        rightPoint=(ImageView)findViewById(R.id.yuyin_right_point);
        leftEdit=(EditText)findViewById(R.id.yuyin_edit);
        topNumber=(TextView)findViewById(R.id.yuyin_voice_number);
        leftEditNumber=(TextView)findViewById(R.id.yuyin_text_number);
        save=(Button)findViewById(R.id.yuyin_save_btn);
        saveVoice=(Button)findViewById(R.id.yuyin_voice_save);
        leftEditLayout=(RelativeLayout)findViewById(R.id.yuyin_text_layout);
        rightEditLayout=(RelativeLayout)findViewById(R.id.yuyin_voice_layout);

        playView=(RelativeLayout)findViewById(R.id.yuyin_content_view2);
        voiceNumber=(TextView)findViewById(R.id.yuyin_view2_number);
        voiceTotalNumber=(TextView)findViewById(R.id.yuyin_view2_text);
        contentTitle=(TextView)findViewById(R.id.yuyin_view1_text);
        contentNumber=(TextView)findViewById(R.id.yuyin_view1_number);
        voiceTitle=(TextView)findViewById(R.id.yuyin_view2_title);

        yusheView=(RelativeLayout)findViewById(R.id.yuyin_yushe_layout);
        help=(Button)findViewById(R.id.yuyin_help_btn);
        voiceImg=(ImageView)findViewById(R.id.yuyin_view2_img);


        leftEdit.addTextChangedListener(this);
        save.setOnClickListener(this);
        saveVoice.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        rightEditLayout.setOnLongClickListener(this);
        rightEditLayout.setOnClickListener(this);
        rightEditLayout.setOnTouchListener(this);
        playView.setOnClickListener(this);
        yusheView.setOnClickListener(this);
        help.setOnClickListener(this);

        contentTitle.setText(textEntity.getTitle());
        // Shows the preset's stored length over the 40-character cap; for example, the built-in
        // text row gives "5/40".
        contentNumber.setText(textEntity.getLength()+"/40");

        voiceTitle.setText(voiceEntity.getTitle());
        voiceTotalNumber.setText(voiceEntity.getLength());

    }

    private long mFirstRecordAudioTime = 0;

    /**
     * Switches the highlight, indicator, title colours and visible editor to the text tab;
     * onRightClick mirrors each step for the voice tab.
     */
    private void onLeftClick(){
        leftBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg4));
        rightBtn.setBackgroundColor(getResources().getColor(R.color.black_bg));
        leftPoint.setVisibility(View.VISIBLE);
        rightPoint.setVisibility(View.INVISIBLE);
        leftEditLayout.setVisibility(View.VISIBLE);
        rightEditLayout.setVisibility(View.GONE);
        leftTitle.setTextColor(getResources().getColor(R.color.white));
        rightTitle.setTextColor(getResources().getColor(R.color.gray_text2));
        isLeft=true;
    }
    private void onRightClick(){
        leftBtn.setBackgroundColor(getResources().getColor(R.color.black_bg));
        rightBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg4));

        leftTitle.setTextColor(getResources().getColor(R.color.gray_text2));
        rightTitle.setTextColor(getResources().getColor(R.color.white));
        leftPoint.setVisibility(View.INVISIBLE);
        rightPoint.setVisibility(View.VISIBLE);
        leftEditLayout.setVisibility(View.GONE);
        rightEditLayout.setVisibility(View.VISIBLE);
        isLeft=false;
    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first; ids without a case below get only that base
        // handling.
        super.onClick(v);
        Intent intent;
        switch (v.getId()){
            case R.id.yuyin_left_btn:
                onLeftClick();
                break;
            case R.id.yuyin_right_btn:
                onRightClick();
                break;
            case R.id.yuyin_save_btn:
                save();
                break;
            case R.id.yuyin_voice_layout:
                if(Tools.isFastDoubleClick(1000)){
                    break;
                }
                LogTools.d(TAG,"点击录音...");
                // A short tap only replays; recording itself comes from onLongClick, so nothing
                // plays until a recording has finished.
                if(isRecordFinish){
                    playRecord(path);
                }
                break;
            case R.id.yuyin_voice_save:
                saveVoice(v);
                break;

            case R.id.yuyin_content_view2:
                if(Tools.isFastDoubleClick(1000))
                    break;
                // The built-in voice row, id "2", plays the bundled resource; any other preset
                // plays its stored file path.
                if("2".equals(voiceEntity.getId())){
                    playDefault();
                    break;
                }
                playRecord(voiceEntity.getPath());

                break;
            case R.id.yuyin_help_btn:
                intent=new Intent(this,ShowHelpActivity.class);
                intent.putExtra("VOICE_ENTITY",voiceEntity);
                intent.putExtra("TEXT_ENTITY",textEntity);
                startActivity(intent);
                break;
            case R.id.yuyin_yushe_layout:
                showYuyinMenu();
                break;
            // The menu dialog's exit icon is wired to this activity in showYuyinMenu, so tapping
            // it applies the chosen presets.
            case R.id.window_menu_exit:
                setHelpItem();
                break;
        }
    }

    /**
     * Applies the menu choices only when at least one row is selected and neither kind has more
     * than one preset; each applied kind also refreshes its on-screen labels.
     */
    private void setHelpItem() {
        if(selectList.size()==0){
            ToastUtils.showToast(getApplicationContext(),"请您选择预设条目");
            return;
        }
        if(yusheTextList.size()>1 || yusheVoiceList.size()>1){
            ToastUtils.showToast(getApplicationContext(),"每种类型下只能有一条预设");
            return;
        }
        // The text pass writes the preset flag of every row, clearing it on all others including
        // voice rows, so it must run before the voice pass, which only sets its own match; after
        // both, only rows with the two chosen ids carry the flag.
        if(yusheTextList.size()==1){
            textEntity=yusheTextList.get(0);
            contentTitle.setText(textEntity.getTitle());
            contentNumber.setText(textEntity.getLength()+"/40");
            String id=textEntity.getId();
            YuyinEntity entity;
            for(int i=0;i<list.size();i++){
                entity=list.get(i);
                if(id.equals(entity.getId())){
                    entity.setIsYushe(true);
                }else{
                    entity.setIsYushe(false);
                }
                try {
                    dbUtils.update(entity);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // dismiss may run twice when both kinds are applied; a second call on an already
            // dismissed dialog does nothing.
            dlg.dismiss();
        }
        if(yusheVoiceList.size()==1){
            voiceEntity=yusheVoiceList.get(0);
            voiceTitle.setText(voiceEntity.getTitle());
            voiceTotalNumber.setText(voiceEntity.getLength());
            String id=voiceEntity.getId();
            YuyinEntity entity;
            for(int i=0;i<list.size();i++){
                entity=list.get(i);
                if(id.equals(entity.getId())) {
                    entity.setIsYushe(true);
                    try {
                        dbUtils.update(entity);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
            dlg.dismiss();
        }

    }

    /**
     * Plays the bundled R.raw.helpme clip for the built-in voice row, disabling playView meanwhile
     * so taps cannot start overlapping playback.
     */
    private void playDefault() {//播放默认求助音频
        mFirstRecordAudioTime = System.currentTimeMillis();
        // 缺少权限时, 请求权限
        if (mPermissionsChecker == null)
            mPermissionsChecker = new PermissionsChecker(this);
        // When the microphone permission is missing it only asks for it, and the user has to tap
        // again once it is granted.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            requestPermissions(PERMISSIONS);
        }else{
            playView.setClickable(false);
            voiceImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shengyin_bg));
            MediaPlayer mediaPlayer=MediaPlayer.create(this, R.raw.helpme);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            try{
                mediaPlayer.prepareAsync();
            }catch(Exception e){
                audioUtil.isRecordAudio = false;
                e.printStackTrace();
            }
            // playView waits for the completion listener to become clickable again only while
            // audioUtil.isRecordAudio is true; otherwise it is re-enabled at once, as after the
            // catch above clears that flag.
            if(!audioUtil.isRecordAudio){
                playView.setClickable(true);
            }else{
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voiceImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shengyin_cur));
                        playView.setClickable(true);
                    }
                });
            }
        }
    }

    /**
     * Plays a file through the shared player after checking, in order, that the file exists, that
     * no permission is missing, and that PermissionsChecker.isRecordAudioPermi reports true.
     */
    private void playRecord(String path){
        mFirstRecordAudioTime = System.currentTimeMillis();
        File file=new File(path);
        // Checked before permissions, so a missing file only shows a toast and never triggers a
        // permission prompt.
        if(!file.exists()){
            ToastUtils.showToast(getApplicationContext(),"没有该文件");
            return;
        }
        // 缺少权限时, 请求权限
        if (mPermissionsChecker == null)
            mPermissionsChecker = new PermissionsChecker(this);
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            requestPermissions(PERMISSIONS);
        }else{
            boolean has_permission = mPermissionsChecker.isRecordAudioPermi();
            LogTools.d(TAG, "检查是否开启录音权限...", has_permission, time);
            if (has_permission) {
                if(player==null){
                    player=new MediaPlayer();
                }
                boolean isPlaying=false;
                // isPlaying throws IllegalStateException when the player's state does not allow
                // the query, so the catch swaps in a new player.
                try{
                    isPlaying=player.isPlaying();
                }catch (IllegalStateException e1){
                    player=null;
                    player=new MediaPlayer();
                }
                // A clip still playing is stopped and its player released before the new one
                // starts, so only one clip plays at a time.
                if(isPlaying){
                    player.stop();
                    player.release();
                    player=null;
                    player=new MediaPlayer();
                }
                try {
                    voiceImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shengyin_bg));
                    // reset brings a new or reused player back to the idle state that
                    // setDataSource requires.
                    player.reset();
                    player.setDataSource(path);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    player.prepareAsync();
                    // Registered after prepareAsync, yet completion is reported later through the
                    // player's event handler, so it is not missed; it restores the idle icon and
                    // releases the player.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            voiceImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shengyin_cur));
                            stopPlay();
                        }
                    });
                }catch (IllegalArgumentException e){
                    // Any setup failure goes through stopPlay so the next call starts from a fresh
                    // player.
                    stopPlay();
                    e.printStackTrace();
                }catch (SecurityException e){
                    stopPlay();
                    e.printStackTrace();
                }catch (IllegalStateException e){
                    stopPlay();
                    e.printStackTrace();
                }catch (IOException e){
                    stopPlay();
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast(this,Tools.getStr(this,R.string.recordAudioPermiTips));
            }
        }
    }

    private Button saveVoice;

    /**
     * Opens the naming dialog with request code 0; the chosen name comes back in onActivityResult
     * under SAVE_NAME.
     */
    private void saveVoice(View view) {
        Intent intent=new Intent(this,YuyinEditDialogActivity.class);
        startActivityForResult(intent,0);
    }

    /**
     * Nulling the field after release keeps later calls from touching a released player.
     */
    private void stopPlay(){
        if(player!=null){
            player.stop();
            player.release();
            player=null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null returned Intent is taken as a completed save, whatever the request or
        // result code; the new voice row uses the path and curNumber left by the last stopRecord
        // callback, and the returned name as both title and id.
        if(data!=null){
            ToastUtils.showToast(getApplicationContext(),"保存成功");
            topNumber.setText(time+getResources().getString(R.string.yuyin_number31));
            saveName=data.getStringExtra("SAVE_NAME");
            // The save button reappears only when the next recording's stopRecord callback shows
            // it.
            saveVoice.setVisibility(View.INVISIBLE);
            //存入数据库
            YuyinEntity entity=new YuyinEntity();
            entity.setIsText(false);
            entity.setLength(""+curNumber);
            entity.setPath(path);
            entity.setTitle(saveName);
            entity.setId(saveName);
            // Added to the shared list so the menu shows the new row the next time it opens.
            list.add(entity);
            try {
                dbUtils.save(entity);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Saves the typed text as a new text row; editNumber comes from onTextChanged, so 41
     * characters is refused and 0 asks for input.
     */
    private void save() {
        if(editNumber>40){
            ToastUtils.showToast(getApplicationContext(),R.string.yuyin_please_del);
            return;
        }
        if(editNumber==0){
            ToastUtils.showToast(getApplicationContext(),R.string.yuyin_please_write);
            return;
        }
        ToastUtils.showToast(getApplicationContext(),"保存成功");

        String editSave=leftEdit.getText().toString();
        YuyinEntity entity=new YuyinEntity();
        entity.setIsText(true);
        entity.setLength(""+editSave.length());
        entity.setPath("");
        entity.setTitle(editSave);
        // The id is the text itself, so two entries with the same text share one id, and
        // deleteItem removes rows by that id.
        entity.setId(editSave);
        list.add(entity);
        // Clearing the box fires onTextChanged, which resets editNumber and the counter label to
        // 0.
        leftEdit.setText("");
        try {
            dbUtils.save(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 长按button按钮时触发的事件
     * */
    @Override
    public boolean onLongClick(View v) {
        // Returns true on every path so the press is consumed and the view performs no click when
        // the finger lifts; onTouch still sees the release and stops the recording.
        if(Tools.isFastDoubleClick(1000))
            return true;
        // 缺少权限时, 请求权限
        if (mPermissionsChecker == null)
            mPermissionsChecker = new PermissionsChecker(this);
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            requestPermissions(PERMISSIONS);
        }else {
            boolean has_permission = mPermissionsChecker.isRecordAudioPermi();
            LogTools.d(TAG, "检查是否开启录音权限...", has_permission, audioUtil.isRecordAudio);
            if (has_permission) {
                // Only AudioUtil's start callback launches the 30-second countdown, so the timer
                // begins when recording actually starts; the time, error and decibel callbacks do
                // nothing here.
                audioUtil.startAudio(new AudioUtil.IRecorderListener() {
                    @Override
                    public void start(int time) {//开始录音
                        startCalculateTime();
                    }

                    @Override
                    public void getTime(int time) {
                    }

                    @Override
                    public void Error(int errorCode, String path) {
                    }
                }, MAX_TIME, new AudioUtil.DecibelBigorSmall() {
                    @Override
                    public void getDecibel(float decibel) {
                    }
                });
            } else {
                ToastUtils.showToast(this,Tools.getStr(this,R.string.recordAudioPermiTips));
            }
        }
        return true;
    }

    /**
     * Called from onTouch on release and from the countdown's onFinish; when audioUtil reports no
     * recording in progress it only stops the timer.
     */
    private void stopRecord(){
        if(!audioUtil.isRecordAudio){
            stopCalculateTime();
            return;
        }
        // A release before the first one-second tick stops the recorder without a save callback,
        // so no path is set and the save button stays hidden.
        if(time<1){
            try {
                audioUtil.stopAudio(null);
            } catch (RuntimeException e) {// MediaRecorder.stop 在还没录到数据时抛出
                e.printStackTrace();
            }
            stopCalculateTime();
            return;
        }

        audioUtil.stopAudio(new AudioUtil.SavePath() {
            @Override
            public void savePath(String path) {
                LogTools.d(TAG, "结束录音...",time,path);
                YuyinHelpActivity.this.path=path;
                saveVoice.setVisibility(View.VISIBLE);
                isRecordFinish=true;
                // curNumber must be read before stopCalculateTime resets time to 0; releasing
                // after the tick that showed 7 stores 7.
                curNumber=time;
                ToastUtils.showToast(getApplicationContext(),"录音完毕");
                stopCalculateTime();
            }
        });
    }


    /**
     * Returning false leaves the event to the view's own handling, which is what still delivers
     * the long click and the short click on rightEditLayout.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_UP:
                stopRecord();
                break;
        }
        return false;
    }

    private void showYuyinMenu() {
        // Builds a fresh full-width dialog each time and keeps it in dlg for setHelpItem to
        // dismiss.
        dlg=new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        // show comes before setContentView because AlertDialog installs its own content when first
        // shown, which would replace a layout set earlier.
        dlg.show();
        Window window=dlg.getWindow();
        WindowManager windowManager=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params=window.getAttributes();
        Display display=windowManager.getDefaultDisplay();
        params.width=display.getWidth();
        window.setAttributes(params);
        window.setContentView(R.layout.window_yuyin_menu);
        // Passing the same value and mask turns on only FLAG_ALT_FOCUSABLE_IM and leaves the
        // window's other flags untouched.
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        menuImg=(ImageView)window.findViewById(R.id.window_menu_img);
        menuTips=(TextView)window.findViewById(R.id.window_menu_tips);
        ImageView exit=(ImageView)window.findViewById(R.id.window_menu_exit);
        menu=(ListView)window.findViewById(R.id.yuyin_menu);
        menuImg.setOnClickListener(this);
        menuTips.setOnClickListener(this);


        // The adapter wraps the activity's own list, so onItemClick and deleteItem change what it
        // shows.
        adapter=new YuyinMenuAdapter(this,list);
        menu.setAdapter(adapter);
        menu.setOnItemClickListener(this);
        exit.setOnClickListener(this);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts every character, spaces included, without capping the input; save enforces the 40
        // limit, so 45 characters shows "45/40".
        leftEditNumber.setText(s.length()+"/40");
        editNumber=s.length();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    /**
     * Only RECORD_AUDIO is requested, and it gates both recording and playback here.
     */
    private final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles a row's select flag in memory only and keeps selectList and the matching preset
        // list in step; a second preset of one kind is kept with a warning, and setHelpItem
        // refuses to apply until one is deselected.
        YuyinEntity entity=list.get(position);
        if(entity.isSelect()){
            entity.setIsSelect(false);
            selectList.remove(entity);
            if(entity.isText()){
                if(yusheTextList.contains(entity)){
                    yusheTextList.remove(entity);
                }
            }else{
                if(yusheVoiceList.contains(entity)){
                    yusheVoiceList.remove(entity);
                }
            }
        }else{
            entity.setIsSelect(true);
            selectList.add(entity);
            if(entity.isText()){
                if(!yusheTextList.contains(entity)){
                    yusheTextList.add(entity);
                }
                if(yusheTextList.size()>1){
                    ToastUtils.showToast(getApplicationContext(),"每种类型下只能有一条预设");
                }
            }else{
                if(!yusheVoiceList.contains(entity)){
                    yusheVoiceList.add(entity);
                }
                if(yusheVoiceList.size()>1){
                    ToastUtils.showToast(getApplicationContext(),"每种类型下只能有一条预设");
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void deleteItem(int position){
        // Removes a row from the list, the preset lists and the database; a deleted preset is
        // replaced on screen by the row at index 0 for text or 1 for voice, read before the
        // removal.
        YuyinEntity entity=list.get(position);
        if(entity.isYushe()){//删除的正好是预设
            if(entity.isText()){
                textEntity=list.get(0);
                contentNumber.setText(textEntity.getLength()+"/40");
                contentTitle.setText(textEntity.getTitle());
            }else{
                voiceEntity=list.get(1);
                voiceTotalNumber.setText(voiceEntity.getLength());
                voiceTitle.setText(voiceEntity.getTitle());
            }
        }
        if(entity.isSelect()){ //删除的正好是选择的

            selectList.remove(entity);
            if(entity.isText()){
                yusheTextList.remove(entity);
            }else{
                yusheVoiceList.remove(entity);
            }
        }
        list.remove(position);
        try {
            dbUtils.deleteById(YuyinEntity.class,entity.getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Assumes the menu has been opened at least once, since adapter is created only in
        // showYuyinMenu.
        adapter.notifyDataSetChanged();
    }


    /**
     * 请求权限兼容低版本
     */
    private void requestPermissions(String... permissions) {

        // onRequestPermissionsResult checks PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);

    }

    /**
     * 系统请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only logs and shows a toast on success; the action that triggered the request is not
        // retried, so the user has to tap or press again.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            LogTools.d(TAG, "获取到所有权限成功...");
            ToastUtils.showToast(this,"获取权限成功");
        }
    }

    /**
     * 含有全部的权限
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty results array passes the loop and counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
