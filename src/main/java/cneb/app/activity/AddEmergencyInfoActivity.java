/*
 * Lets a user publish a missing-person notice: it collects name, sex, birth date, height, time and
 * place of loss, a description, a contact and a head photo, then posts them as one JSON string.
 * The head photo goes from camera or gallery to the system cropper and then to an upload.
 * Publishing is allowed only once that upload has succeeded and all five text fields are
 * non-empty. Province and city spinners are filled from a cached city list in SharePersistent, and
 * the chosen province's guid selects its cities. Leaving by the back arrow or the back key first
 * asks for confirmation.
 */
package cneb.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.entity.ImageEntity;
import cneb.app.interfaces.ImageCallBack;
import cneb.app.utils.FileUtils;
import cneb.app.utils.LogTools;
import cneb.app.utils.MyTextWatcher;
import cneb.app.utils.PatternUtils;
import cneb.app.utils.PhotoUtil;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CircleImageView;
import cneb.app.widget.CommonDialog;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the two date fields, the head image and the publish button,
 * and as the ImageCallBack that receives the head-photo upload result.
 */
public class AddEmergencyInfoActivity extends BaseActivity implements View.OnClickListener, ImageCallBack {


    /**
     * Set to this in init(); every dialog and every cast to Activity below relies on it, so init()
     * must run before any of them.
     */
    private Context mContext;

    private CircleImageView civ_Head;
    private EditText et_Name;
    private RadioGroup rg_Sex;
    private TextView tv_birthday;
    private TextView tv_Time;
    private EditText et_Adress;
    private EditText et_Describe;
    private EditText et_Contacts_Name;
    private EditText et_Contacts_Phone;
    private Button bt_Pulic;
    private RadioButton rb_Man;
    private RadioButton rb_Woman;

    private Spinner spinner_Height;
    private SharePersistent persistent = SharePersistent.getInstance();

    /**
     * The five required text fields, added in init(); each text change rescans all of them to
     * decide whether publishing is allowed.
     */
    private ArrayList<EditText> datas = new ArrayList<>();

    /**
     * flag_edit is true when the last scan found no empty field, and it starts true before any
     * scan. flag_head turns true after a successful upload. flag_enter_listener turns true on the
     * first text change and never goes back.
     */
    private boolean flag_edit = true;
    private boolean flag_head = false;
    private boolean flag_enter_listener = false;

    private Calendar calendar;

    /**
     * Today's date from initDate(), with month stored 1-based (calendar month plus one); these
     * values seed every date picker.
     */
    private int year, month, day;
    /** 上传图片的文件*/
    private File uploadFile;
    /** 自己拍照的文件*/
    private File photoFile;
    /** 剪切完图片后的 uri*/
    private Uri cropUri;
    /** 头像的dialog*/
    private AlertDialog dialogHead;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init() must come first because it finds the views and fills datas, which initListener()
        // and initDate() then use; initProvinceCity() needs ll_root, also found in init().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_emergency_info);
        Tools.setStatusBarColor(this);
        setTopTitle(R.string.public_missing_person);
        showBack();
        init();
        initListener();
        initDate();
        initProvinceCity();
    }

    private LinearLayout ll_root;
    private Spinner provinceSpinner, citySpinner;
    private ArrayAdapter<String> proviceAdapter,cityAdapter;

    private void initProvinceCity() {
        // The loading dialog stays up until the posted runnable below has filled the province
        // spinner and dismisses it.
        showLoadingDialog();
        // 在布局完成后读取缓存的城市列表并填充省份下拉框
        ll_root.post(new Runnable() {
            @Override
            public void run() {
                // The cached list is kept in the file field so the province listener can scan it
                // again on each selection.
                file = SharePersistent.getInstance().get(AddEmergencyInfoActivity.this,"sCITY_LIST_KEY");
                LogTools.e(TAG,"获取城市列表"+file);
                getProvinces(file);
                proviceAdapter = new ArrayAdapter<>(AddEmergencyInfoActivity.this,R.layout.item_spinner,provinceString);
                proviceAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
                provinceSpinner.setAdapter(proviceAdapter);
                // The city spinner gets an adapter only after a province is selected, through this
                // listener.
                ProvinceSelectedListener provinceListener =new ProvinceSelectedListener(mContext);
                provinceSpinner.setOnItemSelectedListener(provinceListener);
                provinceSpinner.setVisibility(View.VISIBLE);
                dismissLoadingDialog();

            }
        });

    }

    /**
     * On each province choice, rebuilds the city spinner from the cached list using that
     * province's guid.
     */
    class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener
    {

        Context context;
        public ProvinceSelectedListener(Context context)
        {
            this.context =context;
        }
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The adapter was built from provinceString, so a spinner position indexes the same
            // array.
            String provinceName = provinceString[position];
            Toast.makeText(context,provinceName,Toast.LENGTH_LONG).show();
            String guid = provinceHash.get(provinceName);
            cityString = 	getCitys(guid,file);

            cityAdapter =  new ArrayAdapter<String>(context,R.layout.item_spinner,cityString);
            cityAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
            citySpinner.setAdapter(cityAdapter);
            CitySelectedListener cityListener =new CitySelectedListener();
            citySpinner.setOnItemSelectedListener(cityListener);
            citySpinner.setVisibility(View.VISIBLE);

        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
    /**
     * Stores the cityNo of the chosen city in the activity's cityNo field.
     */
    class CitySelectedListener implements AdapterView.OnItemSelectedListener
    {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String cityName = cityString[position];
            // An empty city name falls back to the first city in the list.
            if(cityName.equals("") || cityName == null)
            {
                cityName = cityString[0];
                cityNo = cityHash.get(cityName);
            }else{
                cityNo = cityHash.get(cityName);
                Log.i("citylog","cityNo"+cityNo);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
    /**
     * provinceHash maps a province name to its guid; provinceString has 34 fixed slots that
     * getProvinces() fills in list order.
     */
    HashMap<String, String> provinceHash = new HashMap<>();
    String[] provinceString = new String[34];
    String file;

    /**
     * Treats the first 34 entries of the cached JSON array as provinces and records each one's
     * cityName and guid.
     */
    public void getProvinces(String file) {// 设置省和省所对应的ID
        try {
            JSONArray jsonArray = new JSONArray(file);

            // If an entry is missing or malformed, the exception is printed and only the slots
            // filled before it hold names; the rest stay null.
            for (int i = 0; i < 34; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String guid = jsonObject.getString("guid");
                String string = jsonObject.getString("cityName");
                provinceHash.put(string, guid);
                provinceString[i] = string;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * cityHash maps a city name to its cityNo and is cleared and rebuilt on every province
     * selection.
     */
    HashMap<String, String> cityHash = new HashMap<>();
    String[] cityString ;
    String cityNo=null;
    private  String TAG = AddEmergencyInfoActivity.class.getSimpleName();
    /**
     * Scans the cached array from index 33 on and collects every entry whose fGuid equals the
     * given province guid. After the first match it stops at the sixth non-matching entry. For
     * example, with matches at 40 to 45 and non-matches from 46 on, the loop breaks at 51. Entries
     * that match after fewer than six gaps are still collected.
     */
    public String[] getCitys(String guid,String file) {

        cityHash.clear();
        // Holds up to 21 names; j counts the slots filled so far. On any exception the names
        // gathered up to that point are still returned.
        String cityBuffer[] = new String[21];
        int j= 0;
        try {
            JSONArray jsonArray = new JSONArray(file);
            int length =jsonArray.length();

            // Counts non-matching entries seen after the first match and is never reset, so the
            // gaps add up across the whole scan.
            int continuous = 0;
            boolean isFind =false;

            for (int i = 33; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String fGuid = jsonObject.getString("fGuid");
                String string = jsonObject.getString("cityName");
                String cityNo = jsonObject.getString("cityNo");

                if (fGuid.equals(guid)) {

                    isFind =true;
                    cityHash.put(string, cityNo);
                    cityBuffer[j] = string;
                    j++;
                }else{


                    if(isFind){
                        if(++continuous>5){
                            Log.i("citylog","城市数:"+j);
                            break;
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copies the first j names into an array of exact size so the adapter never shows null
        // entries; with no match the array is empty.
        String citys[] = new String[j];
        for(int i =0;i<j;i++){
            citys[i] = cityBuffer[i];
        }

        return citys;
    }
    /**
     * 进行初始化的时间
     */
    private void initDate() {

        // Fills both date fields with today's date as year-month-day, with month 1-based, for
        // example January shows as 1.
        calendar = Calendar.getInstance(Locale.CHINA);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH)+1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        tv_Time.setText(year+"-"+month+"-"+day);
        tv_birthday.setText(year+"-"+month+"-"+day);
    }

    private void initListener() {
        tv_Time.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        bt_Pulic.setOnClickListener(this);
        bt_Pulic.setClickable(false);// 填完各项并上传头像后才可发布
        civ_Head.setOnClickListener(this);
        et_Contacts_Phone.addTextChangedListener(new MyTextWatcher(et_Contacts_Phone));
        ArrayAdapter<String> heightSpinnerAdapter = new ArrayAdapter<String>(this,R.layout.item_spinner,
                        mContext.getResources().getStringArray(R.array.height));
        spinner_Height.setAdapter(heightSpinnerAdapter);
        heightSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinner_Height.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-reads the same resource array so spinner_height holds the label at the chosen
                // position; it stays null until the spinner reports a selection.
                String[] height = getResources().getStringArray(R.array.height);
                spinner_height = height[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 修改性别的的监听
        rg_Sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_Woman counts as male, which matches the default
                // selectorSex and rb_Man being checked in init().
                if(checkedId == rb_Woman.getId()){
                    selectorSex = "女";
                }else{
                    selectorSex = "男";
                }

            }
        });

        // 修改编辑框的样式的
        for(EditText et : datas){
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change recomputes flag_edit over all five fields, not just the edited
                    // one.
                    flag_enter_listener = true;
                    flag_edit = true;
                    for(EditText et : datas){
                        if(et.getText().toString().trim().length() == 0){
                            flag_edit = false;
                            break;
                        }
                    }
                    // For example, with all five fields filled but no photo uploaded yet, the
                    // button stays grey and cannot be clicked.
                    if( flag_edit && flag_head ){
                        bt_Pulic.setBackgroundResource(R.drawable.xr_public_selector);
                        bt_Pulic.setClickable(true);
                    }else{
                        bt_Pulic.setBackgroundResource(R.drawable.comm_btn_cancel);
                        bt_Pulic.setClickable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {


                }
            });
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Trims the field when it loses focus. The setText call fires the watcher
                    // above again, so a field holding only spaces becomes empty and disables the
                    // button.
                    if(!hasFocus){
                        String str = et.getText().toString().trim();
                        et.setText(str);
                    }
                }
            });
        }
    }

    @Override
    protected final void showBack() {
        back = findViewById(R.id.base_top_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogIsAbandoned();
            }
        });
    }

    /**
     * 展示对话框询问是怎否放弃到编辑
     */
   private CommonDialog dialogBack;
   private void showDialogIsAbandoned(){
       // The first click handler closes the dialog and finishes the activity; the second only
       // closes the dialog so editing can go on.
       dialogBack =  new CommonDialog((Activity) mContext, "", new View.OnClickListener() {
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
       }, Tools.getStr(mContext, R.string.hintTitle), Tools.getStr(mContext, R.string.isAbandonFindContent),
               Tools.getStr(mContext, R.string.abandon), Tools.getStr(mContext, R.string.go));
       dialogBack.show();
   }

    @Override
    public void onClick(View v) {
        // Publish, the two date fields and the head image share this handler and are told apart by
        // view id.
        switch (v.getId()) {
            case R.id.bt_pulic:
                pulicMissingPersonMessage();
                break;
            case R.id.tv_time:
                showDatePickerDialog(tv_Time);
                break;
            case R.id.tv_birthday:
                showDatePickerDialog(tv_birthday);
                break;
            case R.id.civ_Head:
                // 展示修改头像的对话框
                showDialogSelect();
                break;
        }
    }

    private void showDatePickerDialog(final TextView textView) {
        // 创建对话框
        DatePickerDialog dialog = new  DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based, so one is added; monthOfYear 0 shows as month 1, the
                // same form initDate() uses.
                textView.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
            }
        }, year, month, day);

        //调用getDatePicker()方法获取对话框上的DatePicker组件
        DatePicker datePicker = dialog.getDatePicker();
        //将可选的最大日期限制为当前时间
        datePicker.setMaxDate(System.currentTimeMillis());
        //显示该DatePickDialog对话框
        dialog.show();
    }
    @Override
    public void onBackPressed() {
        showDialogIsAbandoned();
    }

    /**
     * 展示可以修改头像的dialog
     */
    private void showDialogSelect(){
        // builder.show() returns the dialog into dialogHead, which both item handlers dismiss
        // after starting their intent.
        AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext,R.layout.dialog_change_photo,null);
        TextView tv_Photo = (TextView) view.findViewById(R.id.tv_photo);
        TextView tv_Location = (TextView) view.findViewById(R.id.tv_location);
        tv_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 展示相机
                showCamera(TAKE_PHOTO);
                dialogHead.dismiss();
            }
        });
        tv_Location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 展示图库
                locationPhotoChose();
                dialogHead.dismiss();
            }
        });
        builder.setView(view);
        dialogHead = builder.show();
    }

    /**
     * The three request codes 98, 99 and 100 are distinct so onActivityResult can tell gallery,
     * camera and crop results apart.
     */
    private static final int LOCATION_PHOTO_CHOSE =99;
    /** 本地的照片*/
    private void locationPhotoChose() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, LOCATION_PHOTO_CHOSE);
    }
    private static final int TAKE_PHOTO =98;
    /** 打开照相机*/
    public void showCamera(int requestCode) {
        // Without camera permission this only asks for it, with request code 1, and does not start
        // the camera; the user has to tap again.
        if (ActivityCompat.checkSelfPermission(mContext,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity)mContext,new String[]{Manifest.permission.CAMERA},1);
        } else {
            boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
            // 存在SD卡
            if(sdCardExist){
                // The camera writes the full image to photoFile, which the TAKE_PHOTO branch of
                // onActivityResult reads back for cropping.
                photoFile = PhotoUtil.createFile(mContext);
                // 启动相机
                Intent intentVideo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intentVideo,requestCode);
            }else{
                Toast.makeText(mContext,"内存卡不存在",Toast.LENGTH_LONG).show();
            }
        }
    }

    private static  final  int CROP_PHOTO = 100;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both a gallery pick and a camera shot go to the cropper, and only the crop result
        // triggers the upload; cancelled results and other codes fall through to super.
        if (requestCode ==LOCATION_PHOTO_CHOSE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if(uri != null && !TextUtils.isEmpty(uri.getPath())){
                // Each crop gets a new output file, so the cropper never writes over its own input
                // image.
                newCropUri();
                startPhotoZoom(uri,CROP_PHOTO);
            }
        }else if(requestCode == TAKE_PHOTO  && resultCode == RESULT_OK){
            if(photoFile != null){
                newCropUri();
                startPhotoZoom(Uri.fromFile(photoFile),CROP_PHOTO);
            }
        }else if(requestCode == CROP_PHOTO  && resultCode == RESULT_OK){


            // 获取剪切后的图片文件流
            try {
                transleteStreamAndUpload();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogTools.e("cneb","裁剪后的uri转输入流失败");
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    /** 进行输入流和uri转输出流*/
    private void transleteStreamAndUpload() throws FileNotFoundException {
        // Copies the cropped image from cropUri into a new uploadFile and uploads it; the result
        // comes back through onResponse() or onError().
        InputStream imageStream = getContentResolver().openInputStream(cropUri);
        uploadFile = PhotoUtil.createFile(mContext);
        FileUtils.inputstreamtofile(imageStream, uploadFile);
        if(uploadFile == null || uploadFile.length() == 0){
            ToastUtils.showToast(mContext,"上传文件为空或者大小为0");
        }
        showLoadingDialog("上传中...");
        PhotoUtil.uploadEmergencyImg((Activity)mContext,"http://uc.service.example:8080/imgUploadFilter/ANDROID",uploadFile,this);
    }
    private  String headimgurl;
    @Override
    public void onResponse(String res) {
        dismissLoadingDialog();
        ToastUtils.showToast(mContext,"上传头像成功");
        LogTools.e("---",res);
        // The result field of the parsed ImageEntity holds the stored image address, which is
        // later sent as headimgurl.
        ImageEntity imageEntity = new Gson().fromJson(res, ImageEntity.class);
         headimgurl = imageEntity.getResult();
        flag_head = true;
        // Unlike the text watcher, this also needs flag_enter_listener. If no text change has
        // happened yet, the button stays disabled even though flag_edit is still at its initial
        // true.
        if( flag_edit && flag_head && flag_enter_listener){
            bt_Pulic.setBackgroundResource(R.drawable.xr_public_selector);
            bt_Pulic.setClickable(true);
        }else{
            bt_Pulic.setBackgroundResource(R.drawable.comm_btn_cancel);
            bt_Pulic.setClickable(false);
        }
        try {
            // The preview is decoded from the local uploaded file, not fetched from the server.
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(uploadFile)));
            civ_Head.setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError() {
        dismissLoadingDialog();
        ToastUtils.showToast(mContext,"上传头像失败");
    }

    /** 再次创建uri*/
    private void newCropUri(){
        File cropFile = PhotoUtil.createFile(mContext);
        cropUri = Uri.fromFile(cropFile);
    }
    /** 调用系统的裁剪*/
    public void startPhotoZoom(Uri uri,int code) {
        // Asks the system cropper for a 300 by 300 JPEG written to cropUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // With return-data false the image is not sent back in the result intent; the CROP_PHOTO
        // branch reads it from cropUri instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent,code);
    }
    /**
     * Looks up all views by id and lists the five required text fields in datas.
     */
    private void init(){
        mContext = this;
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        civ_Head = (CircleImageView) findViewById(R.id.civ_Head);
        et_Name = (EditText) findViewById(R.id.et_name);
        rg_Sex = (RadioGroup) findViewById(R.id.rg_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_Time = (TextView) findViewById(R.id.tv_time);
        et_Adress = (EditText) findViewById(R.id.et_adress);
        et_Describe = (EditText) findViewById(R.id.et_describe);
        et_Contacts_Name = (EditText) findViewById(R.id.et_contacts_name);
        et_Contacts_Phone = (EditText) findViewById(R.id.et_contacts_phone);
        bt_Pulic = (Button) findViewById(R.id.bt_pulic);
        rb_Man = (RadioButton) findViewById(R.id.rb_man);
        rb_Woman = (RadioButton) findViewById(R.id.rb_woman);
        spinner_Height = (Spinner) findViewById(R.id.spinner_height);

        provinceSpinner = (Spinner) findViewById(R.id.spinner_provincial);
        citySpinner = (Spinner) findViewById(R.id.spinner_city);
        rb_Man.setChecked(true);
        datas.add(et_Name);
        datas.add(et_Adress);
        datas.add(et_Describe);
        datas.add(et_Contacts_Name);
        datas.add(et_Contacts_Phone);

    }


    private String spinner_height;
    private String selectorSex ="男";
    /**
     * Reads all fields, checks the contact phone and posts a JSON object as the form parameter
     * "message"; only a successful response closes the screen.
     */
    private void pulicMissingPersonMessage() {
        /** 姓名*/
        String pName = getMyText(et_Name);
        /** 出生日期 */
        String birthDate = getMyText(tv_birthday);
        /** 走失时间*/
        String lostTime = getMyText(tv_Time);
        /** 省份*/
        String province = getMyText((TextView) provinceSpinner.getSelectedView());
        /** 城市*/
        String city = getMyText((TextView) citySpinner.getSelectedView());
        /** 走失地址*/
        String lostAddress = getMyText(et_Adress);
        /** 特征描述*/
        String feature = getMyText(et_Describe);
        /** 联系人*/
        String contacts = getMyText(et_Contacts_Name);
        /** 联系人电话*/
        String conntactPhone = getMyText(et_Contacts_Phone);
        // With no stored user id the value sent is a single space.
        String login_user_id = persistent.getString(mContext,"LOGIN_USER_ID"," ");
        // Spaces are removed before the mobile-number check and before the number goes into the
        // JSON.
        String phone = conntactPhone.replace(" ", "");
        if(!PatternUtils.isMobileNO(phone)){
            ToastUtils.showToast(mContext,"手机号不存在");
            // Clearing the field fires the text watcher; with the phone empty, the publish button
            // is disabled until a number is entered again.
            et_Contacts_Phone.setText("");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pname",pName);
            jsonObject.put("psex",selectorSex);
            jsonObject.put("birthdate",birthDate);
            jsonObject.put("pheight", spinner_height);
            jsonObject.put("losttime",lostTime);
            jsonObject.put("origop",province);
            jsonObject.put("origocity", city);
            jsonObject.put("lostaddress",lostAddress);
            jsonObject.put("feature",feature);
            jsonObject.put("contacts",contacts);
            jsonObject.put("headimgurl",headimgurl);
            jsonObject.put("userId",login_user_id);
            jsonObject.put("contactphone",phone);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        showLoadingDialog("上传中...");
        OkHttpUtils.post().url("http://uc.service.example:8080/APPSearchPersonServlet")
                .addParams("message",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                        Log.e(TAG, "onError() called with: call = [" + call + "], e = [" + e + "], id = [" + id + "]");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDialog();
                        // Uses the application context because the activity finishes right after
                        // showing the toast.
                        ToastUtils.showToast(mContext.getApplicationContext(),"发布成功，等待审核，您可以在我的寻人中查看");
                        finish();
                        Log.e(TAG, "onResponse() called with: response = [" + response + "], id = [" + id + "]");
                    }
                });


    }

    /**
     * An EditText argument picks this overload as the more specific one; the TextView overload
     * below also accepts null and returns an empty string for it.
     */
    private String getMyText(EditText et) {
        return  et.getText().toString().trim();
    }
    private String getMyText(TextView tv) {
        return  tv == null ? "" : tv.getText().toString().trim();
    }
}
