/*
 * Collects a relative's photo, name and two phone numbers, prefilled from SharePersistent, and
 * forwards them to LostIdentityPhotoActivity. The photo comes from the camera or the gallery and
 * always passes through a system crop activity. onActivityResult chains the three request codes,
 * reading back photoFile and cropUri, which are created just before each launch. A non-null bitmap
 * gates moving on, while head_address carries the photo's URI string to the next screen. The back
 * and refill buttons each open a confirmation dialog before finishing or clearing the fields.
 */
package cneb.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.CapturePhoto;
import cneb.app.utils.LogTools;
import cneb.app.utils.MyTextWatcher;
import cneb.app.utils.PatternUtils;
import cneb.app.utils.PhotoUtil;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 失写证件补助创建时的填写信息 
 */
public class LostIdentityEditActivity extends BaseActivity {
    private static final String TAG = LostIdentityEditActivity.class.getSimpleName();
    private Context mContext;
    private EditText ev_Name, ev_Phone, ev_Other_Phone;
    private ImageView iv_Head_Edit; // 亲人的头像
    private TextView tv_Bottom_Left, tv_Bottom_Right;
    /**
     * Set by newCropFile before each crop launch; the crop activity writes its output here and the
     * CROP_PHOTO result decodes it.
     */
    private Uri cropUri;
    /**
     * Kept as a field because the camera writes to this file and the TAKE_PHOTO result locates the
     * picture through it, not through the returned Intent.
     */
    private File uploadFile, photoFile;
    /**
     * onActivityResult tells the three stages apart only by these codes, so they must stay
     * distinct.
     */
    private static final int LOCATION_PHOTO_CHOSE = 99; // 图库选择
    private static final int TAKE_PHOTO = 98; // 拍照
    private static final int CROP_PHOTO = 100; // 裁剪
    private AlertDialog dialogHead;
    private SharePersistent instance;
    private CommonDialog dialogReFill;// 重新填写
    private String head_address; // 用户头像地址
    private CommonDialog dialogBack;
    /**
     * Non-null means a photo is set; setUp refuses to continue while it is null.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e(String.valueOf(getTaskId()));
        setContentView(R.layout.activity_lost_identity_edit);
        Tools.setStatusBarColor(this);
        setTopTitle(R.string.identity_card_edit);
        showBack();
        // initView must run first because initListener and initData use the views, mContext and
        // instance assigned there.
        initView();
        initListener();
        initData();
    }

    private void initListener() {
        // setUp strips spaces from these fields before validating, so the text shown here may
        // contain spaces.
        ev_Phone.addTextChangedListener(new MyTextWatcher(ev_Phone));
        ev_Other_Phone.addTextChangedListener(new MyTextWatcher(ev_Other_Phone));
        iv_Head_Edit.setOnClickListener(this);
        tv_Bottom_Left.setOnClickListener(this);
        tv_Bottom_Right.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_head_edit:
                showDialogSelect();
                break;
            case R.id.tv_bottom_left: // 是否重新填写
                showDialogIsReFill();
                break;
            case R.id.tv_bottom_right: // 下一步
                setUp();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (Tools.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Non-press events go to the window and then to onTouchEvent, the same path the default
        // dispatch takes for them.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * Checks run in the order phone, backup phone, name, photo, and the first failure shows its
     * toast and returns, so only one message appears at a time.
     */
    private void setUp() {
        String name = ev_Name.getText().toString().trim();
        String phone = ev_Phone.getText().toString().trim();
        String other_phone = ev_Other_Phone.getText().toString().trim();
        // For example, "138 0013 8000" becomes "13800138000" before isMobileNO sees it, and the
        // stripped form is what gets sent on.
        String replace_phone = phone.replace(" ", "");
        String replace_other_phone = other_phone.replace(" ", "");

        if (!PatternUtils.isMobileNO(replace_phone)) {
            ToastUtils.showToast(mContext,"联系电话不是一个有效号码");
            return;
        }
        if (!PatternUtils.isMobileNO(replace_other_phone)) {
            ToastUtils.showToast(mContext,"备用电话不是一个有效号码");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(mContext,"联系人不能为空");
            return;
        }
        if (bitmap == null) {
            ToastUtils.showToast(mContext,"亲人头像不能为空");
            return;
        }

        Intent intent = new Intent(this, LostIdentityPhotoActivity.class);
        // head_address is the crop URI string or the stored path, whichever last set it.
        intent.putExtra("head_path", head_address);
        intent.putExtra("name", name);
        intent.putExtra("phone", replace_phone);
        intent.putExtra("other_phone", replace_other_phone);
        intent.putExtra("is_slefhelp_enter", false);
        startActivity(intent);
    }

    private void reFill() {
        // Only the text fields are cleared; bitmap and head_address are kept, so the chosen photo
        // survives a refill.
        ev_Name.setText("");
        ev_Phone.setText("");
        ev_Other_Phone.setText("");
    }

    private void initView() {
        // Kept as a field because the dialogs and their listeners later use it, including the
        // casts to Activity.
        mContext = this;
        instance = SharePersistent.getInstance();
        iv_Head_Edit = (ImageView) findViewById(R.id.iv_head_edit);
        ev_Name = (EditText) findViewById(R.id.tv_name);
        ev_Phone = (EditText) findViewById(R.id.tv_phone);
        ev_Other_Phone = (EditText) findViewById(R.id.tv_other_phone);
        tv_Bottom_Left = (TextView) findViewById(R.id.tv_bottom_left);
        tv_Bottom_Right = (TextView) findViewById(R.id.tv_bottom_right);
        tv_Bottom_Left.setText("重新填写");
        tv_Bottom_Right.setText("创建");
    }

    // 初始化数据
    private void initData() {
        // Restores the values saved under these keys, so a returning user sees the earlier
        // entries.
        String head_path = instance.getString(mContext, "head_path", "");
        String name = instance.getString(mContext, "name", "");
        String phone = instance.getString(mContext, "phone", "");
        String other_phone = instance.getString(mContext, "other_phone", "");

        // 图片路径转换成Bitmap
        try {
            // openInputStream throws when the path can't be opened, and the catch below then
            // leaves bitmap and head_address unset. decodeStream gives null for content that isn't
            // an image.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(head_path)));
            if (bitmap != null) {
                iv_Head_Edit.setImageBitmap(bitmap);
            }
            // Reached only when the stream opened, so head_address never points at a path that
            // failed to open.
            head_address = head_path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        ev_Name.setText(name);
        ev_Phone.setText(phone);
        ev_Other_Phone.setText(other_phone);
    }


    // 从拍照或者是相册中选择用户的个人头像
    private void showDialogSelect() {
        // Builds the camera or gallery choice dialog. dialogHead is kept as a field so both option
        // handlers can dismiss it after starting their activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.dialog_change_photo, null);
        TextView tv_Photo, tv_Location;
        tv_Photo = (TextView) view.findViewById(R.id.tv_photo);
        tv_Location = (TextView) view.findViewById(R.id.tv_location);
        tv_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCamera(TAKE_PHOTO);
                dialogHead.dismiss();
            }
        });
        tv_Location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationPhotoChose();
                dialogHead.dismiss();
            }
        });
        builder.setView(view);
        dialogHead = builder.show();
    }


    // 注意回调方法中的常量要与启动照相程序中的值要匹配
    private void locationPhotoChose() {
        // The picked image returns under LOCATION_PHOTO_CHOSE and is then sent to cropping.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent.createChooser(intent, "请选择图库");
        startActivityForResult(intent, LOCATION_PHOTO_CHOSE);
    }

    public void showCamera(int requestCode) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no installed app can take a photo; the else branch then
        // shows a toast instead of launching.
        if (cameraIntent.resolveActivity(mContext.getPackageManager()) != null) {
            photoFile = PhotoUtil.createFile(mContext);
            // EXTRA_OUTPUT makes the camera write the full image to photoFile, which is why the
            // TAKE_PHOTO branch reads the file and ignores the result data.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            cameraIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            cameraIntent.putExtra("noFaceDetection", true);
            startActivityForResult(cameraIntent, requestCode);
        } else {
            Toast.makeText(mContext, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each of the first two branches calls newCropFile before startPhotoZoom so cropUri names
        // a fresh file for the crop output. A cancelled result fails every resultCode check and
        // changes nothing.
        if (LOCATION_PHOTO_CHOSE == requestCode && resultCode == RESULT_OK) {
            Uri location_uri = data.getData();
            // Turns the gallery's content URI into a file path; a null or empty path skips
            // cropping.
            String location_path = CapturePhoto.parseFilePath(this, location_uri);
            if (location_path != null && !TextUtils.isEmpty(location_path)) {
                newCropFile();
                File f = new File(location_path);
                // The path is wrapped again as a file URI, which is the form the crop intent
                // receives here.
                Uri mUri = Uri.fromFile(f);
                LogTools.d(TAG, "图库中选择照片", f.getAbsolutePath(), mUri);
                startPhotoZoom(mUri, CROP_PHOTO);
            }
        } else if (TAKE_PHOTO == requestCode && resultCode == RESULT_OK) {
            if (photoFile != null) {
                newCropFile();
                Uri mUri = Uri.fromFile(photoFile);
                startPhotoZoom(mUri, CROP_PHOTO);
            }
        } else if (requestCode == CROP_PHOTO && resultCode == RESULT_OK) {
            // On failure only a log is written, so the previous bitmap and head_address stay in
            // place.
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri));
                if (bitmap != null) {
                    iv_Head_Edit.setImageBitmap(bitmap);
                }
                // This crop URI is what setUp passes to the next screen as head_path.
                head_address = cropUri.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogTools.e("cneb", "裁剪后的uri转输入流失败");
            }
        }
        // Runs for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void newCropFile() {
        // Gives every crop its own new file from PhotoUtil instead of reusing an earlier output.
        File photoCropFile = PhotoUtil.createFile(mContext);
        cropUri = Uri.fromFile(photoCropFile);
    }

    public void startPhotoZoom(Uri uri, int code) {
        // Asks for a 1:1 crop scaled to 300 by 300 pixels. Because return-data is false, the image
        // comes back through cropUri, which must be set before this call.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300); // 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, code);
    }

    // 返回
    @Override
    protected final void showBack() {
        // Replaces the base back behaviour so the top back button asks for confirmation instead of
        // closing at once.
        back = findViewById(R.id.base_top_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abandonCreatDialog();
            }
        });
    }

    // 放弃创建的dialog
    private void abandonCreatDialog() {
        // The first listener dismisses and finishes the activity, dropping the entered data; the
        // second only dismisses. The dialog is kept in a field so the listeners can reach it.
        dialogBack = new CommonDialog((Activity) mContext, "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBack.dismiss();
                        finish();
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBack.dismiss();
            }
        }, Tools.getStr(mContext, R.string.hintTitle), Tools.getStr(
                mContext, R.string.abandonCreatContent), Tools.getStr(
                mContext, R.string.abandon), Tools.getStr(mContext,
                R.string.go));
        dialogBack.show();
    }

    // 是否重新填写Dialog
    private void showDialogIsReFill() {
        // The first listener dismisses and clears the text fields through reFill; the second only
        // dismisses.
        dialogReFill = new CommonDialog((Activity) mContext, "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogReFill.dismiss();
                        reFill();
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogReFill.dismiss();
            }
        }, Tools.getStr(mContext, R.string.hintTitle), Tools.getStr(
                mContext, R.string.reFillContent), Tools.getStr(mContext,
                R.string.clearData), Tools.getStr(mContext,
                R.string.cancelDialog));
        dialogReFill.show();
    }
}
