/*
 * Shows a lost-person card built from intent extras: head photo URI, name, phone and spare phone.
 * When the page is not opened from the self-help entry, those extras are written to
 * SharePersistent and the saved flag is set, so the card is kept for later visits. The head photo
 * is decoded from its content URI. The modify button always closes this page, and first starts a
 * new edit page when the page was entered from self-help.
 */
package cneb.app.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.utils.SharePersistent;

import java.io.FileNotFoundException;

/**
 * 防走失卡：显示亲人头像、联系人、联系电话和备用电话。
 * 从填写页创建（is_slefhelp_enter=false）时把卡片存入偏好并标记 is_setup，之后自救入口直接打开本页；
 * “修改”回到填写页，填写页从偏好读出原有信息。
 */
public class LostIdentityPhotoActivity extends BaseActivity {
    /** 是否从自救入口进入（否则是刚从填写页创建） */
    private boolean mIsSlefhelpEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_identity_photo);
        setTopTitle(R.string.identity_card);
        showBack();
        Intent intent = getIntent();
        String headPath = intent.getStringExtra(Consts.IDENTITY_HEAD_PHOTO);
        String name = intent.getStringExtra(Consts.IDENTITY_NAME);
        String phone = intent.getStringExtra(Consts.IDENTITY_PHONE);
        String otherPhone = intent.getStringExtra(Consts.IDENTITY_OTHER_PHONE);
        // Defaults to false, so an intent without this extra is treated as a freshly created card
        // and its extras are saved.
        mIsSlefhelpEnter = intent.getBooleanExtra(Consts.IS_SLEFHELP_ENTER, false);
        if (!mIsSlefhelpEnter) {
            SharePersistent sp = SharePersistent.getInstance();
            sp.putString(this, Consts.IDENTITY_HEAD_PHOTO, headPath);
            sp.putString(this, Consts.IDENTITY_NAME, name);
            sp.putString(this, Consts.IDENTITY_PHONE, phone);
            sp.putString(this, Consts.IDENTITY_OTHER_PHONE, otherPhone);
            sp.putBoolean(this, Consts.IDENTITY_IS_SAVE, true);
        }
        ((TextView) findViewById(R.id.tvIdentityName)).setText(name);
        ((TextView) findViewById(R.id.tvIdentityPhone)).setText(phone);
        ((TextView) findViewById(R.id.tvIdentityOtherPhone)).setText(otherPhone);
        // Only FileNotFoundException is caught. In that case the stack trace is printed and the
        // image view keeps whatever the layout gave it.
        try {
            ((ImageView) findViewById(R.id.ivIdentityHead)).setImageBitmap(
                    BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(headPath))));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.tvIdentityModify).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 从填写页来的直接返回填写页，否则新开填写页
        if (mIsSlefhelpEnter) {
            startActivity(new Intent(this, LostIdentityEditActivity.class));
        }
        finish();
    }
}
