/*
 * Lets the current user edit their avatar, nickname, gender, age, height and weight, then posts
 * all of them to a server and, on success, writes the updated user back into the locally stored
 * user list. Edits are held as pending string fields that the dialogs update along with their
 * labels; nothing is saved until the header's save button calls uploadUserInfo. The avatar flow
 * runs showSelectDialog, then the camera (request 1) or the gallery (request 2), then a crop
 * screen writing to path/picName (REQUEST_CROP_PICTURE), whose file onActivityResult decodes into
 * the avatar view. GetTargetAsyncTask, started in each onStart, loads three sports targets that
 * are resent with the upload.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpFilePostAsyn;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.utils.PhotoUtil;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.fennolio.handler.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonalInfoActivity extends Activity implements View.OnClickListener {
    /**
     * Action of the broadcast sent after a successful save, so other components can react to the
     * changed profile.
     */
    public static final String EDIT_PERSONAL_INFO = "com.fennolio.edit_personal_info";
    /**
     * Type codes passed to setBodyInfoDialog to select which field the shared edit dialog handles;
     * only their being distinct matters.
     */
    private static final int AGE = 0x000;
    private static final int HEIGHT = 0x001;
    private static final int WEIGHT = 0x002;
    private static final int NICKNAME = 0x003;
    /**
     * Request code for the crop screen's result, kept apart from 1 (camera) and 2 (gallery), which
     * onActivityResult also handles.
     */
    private static final int REQUEST_CROP_PICTURE = 202;
    /**
     * File Uri the camera writes its photo to; set in showSelectDialog and read back as the crop
     * source when request 1 returns.
     */
    private Uri cameraPicUri;
    /**
     * External storage directory holding camera photos and cropped avatars; it is created on
     * demand before each write.
     */
    private static final String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                    File.separator + "fennolio" + File.separator + "avatar";
    private TextView saveEditText;
    private User mUser;
    private CircleImageView mCircleHeadImage;
    private TextView mNickNameText;
    private TextView mGenderText;
    private TextView mAgeText;
    private TextView mHeightText;
    private TextView mWeightText;
    /**
     * Pending edited values, kept as strings. initAccount fills them from the stored user, and
     * they reach the server and the User object only on save.
     */
    private String mNickName;
    private String mGender;
    private String mAge;
    private String mHeight;
    private String mWeight;

    /**
     * Sports targets sent unchanged with every upload; they stay 0 if the user saves before
     * GetTargetAsyncTask has finished.
     */
    private int targetCal, targetSteps, targetJumps;

    /**
     * Filled by the background task in the order jumps, steps, calories, as onPostExecute reads
     * them.
     */
    private int[] targets = new int[3];

    /**
     * Avatar path sent as userHeadImg: at first the stored icon path, which initAccount appends to
     * the server host, and after a crop a local file path.
     */
    private String mImgPath;

    /**
     * Timestamp file name chosen when the user picks camera or gallery; the camera output and the
     * crop output both use path/picName.
     */
    private String picName = "";
    private ProgressDialog mPDialog;

    /**
     * Crop settings shared with mCropHandler through getCropParams; showSelectDialog gives it a
     * new timestamp Uri before each pick.
     */
    private CropParams mCropParams = new CropParams();

    /**
     * Callbacks for the CropHelper crop route. A successful crop sets mImgPath to the crop Uri's
     * path and shows the decoded bitmap at once; failure and cancel only log.
     */
    private CropHandler mCropHandler = new CropHandler() {

        @Override
        public void onPhotoCropped(Uri uri) {
            // Crop result has been saved to the Uri which has been set by {@link CropParams#uri}
            // return Uri of the photo which has been crop by yourself
            mImgPath = uri.getPath();
            Log.d("yxl", "Crop Uri in path: " + mImgPath);
            mCircleHeadImage.setImageBitmap(CropHelper.decodeUriAsBitmap(
                    EditPersonalInfoActivity.this, uri));
        }

        @Override
        public void onCropFailed(String message) {
            Log.d("yxl", "onCropFailed = " + message);
        }

        @Override
        public void onCropCancel() {
            Log.d("yxl", "onCropCancel");
        }

        @Override
        public CropParams getCropParams() {
            return mCropParams;
        }

        @Override
        public Activity getContext() {
            return EditPersonalInfoActivity.this;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_info);
        initViews();
        initAccount();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the targets each time the activity becomes visible, so a plan changed on another
        // screen is picked up before a save.
        new GetTargetAsyncTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result returns before any directory is created or crop launched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The directory may have been removed since the picker was shown, so it is recreated
        // before the crop writes into it.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The same file serves all three request codes: the camera has already written to it, and
        // the crop writes its output here, which the crop case then reads.
        File f = new File(path, picName);

        switch (requestCode) {
            //摄像头 请求码是1
            case 1:
                if (resultCode == RESULT_OK) {
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        ToastUtils.show(this, getString(R.string.sdcard_unavailable));
                        return;
                    }

                    // Crops to a 200 by 200 image written to f, using the camera photo at
                    // cameraPicUri as source; the result returns under REQUEST_CROP_PICTURE.
                    CropImageIntentBuilder builder = new CropImageIntentBuilder(200,
                            200, Uri.fromFile(f));
                    builder.setOutlineColor(0xFF03A9F4);
                    builder.setSourceImage(cameraPicUri);

                    startActivityForResult(builder.getIntent(this), REQUEST_CROP_PICTURE);
                }
                break;
            //本地相册 请求码是2
            case 2:
                // A gallery pick returns the chosen image's Uri in data; with no data nothing
                // happens.
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        if (!Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            ToastUtils.show(this, getString(R.string.sdcard_unavailable));
                            return;
                        }
                        CropImageIntentBuilder builder = new CropImageIntentBuilder(200,
                                200, Uri.fromFile(f));
                        builder.setOutlineColor(0xFF03A9F4);
                        // Here the crop source is the picked gallery image, while the output file
                        // is still path/picName.
                        builder.setSourceImage(data.getData());

                        startActivityForResult(builder.getIntent(this), REQUEST_CROP_PICTURE);
                    } else {
                        ToastUtils.show( this, getString(R.string.failed_to_get_photo));
                    }

                }
                break;
            case REQUEST_CROP_PICTURE:
                Log.d("裁剪", "file.absolutePath=" + f.getAbsolutePath());
                // Decodes the cropped file, rounds its corners with radius 10 and shows it; the
                // local absolute path becomes both the user's icon path and the path to upload. An
                // IOException, such as a missing file, is only printed, leaving the previous
                // avatar in place.
                try {
                    FileInputStream in = new FileInputStream(f);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    Log.d("裁剪", "bitmap=" + bitmap);
                    bitmap = PhotoUtil.toRoundCorner(bitmap, 10);//圆角图片
                    mCircleHeadImage.setImageBitmap(bitmap);
                    mUser.setIcon_path(f.getAbsolutePath());
                    mImgPath = f.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * The title and save text go on the shared header layout; the header image, each field row,
     * the account row and the save text all route clicks to onClick.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.head_view_title)).setText("编辑个人资料");
        findViewById(R.id.head_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveEditText = (TextView) findViewById(R.id.head_view_right);
        saveEditText.setText("保存");
        saveEditText.setOnClickListener(this);

        mCircleHeadImage = (CircleImageView) findViewById(R.id.edit_user_head);
        mNickNameText = (TextView) findViewById(R.id.edit_nickname_text);
        mGenderText = (TextView) findViewById(R.id.edit_gender_text);
        mAgeText = (TextView) findViewById(R.id.edit_age_text);
        mHeightText = (TextView) findViewById(R.id.edit_height_text);
        mWeightText = (TextView) findViewById(R.id.edit_weight_text);
        findViewById(R.id.edit_header).setOnClickListener(this);
        findViewById(R.id.edit_nick_name).setOnClickListener(this);
        findViewById(R.id.edit_gender).setOnClickListener(this);
        findViewById(R.id.edit_age).setOnClickListener(this);
        findViewById(R.id.edit_height).setOnClickListener(this);
        findViewById(R.id.edit_weight).setOnClickListener(this);
        findViewById(R.id.edit_account).setOnClickListener(this);
    }

    //显示账户信息
    private void initAccount() {
        mUser = AppUtils.getCurrentUser(this);
        mImgPath = mUser.getIcon_path();
        mNickName = mUser.getName();
        mGender = mUser.isMale() ? "男" : "女";
        Log.d("crx", "isMale=" + mUser.isMale());
        mAge = String.valueOf(mUser.getAge());
        mHeight = String.valueOf(mUser.getHeight());
        mWeight = String.valueOf(mUser.getWeight());

        if (TextUtils.isEmpty(mImgPath)) {
            if (mUser.isMale()) {
                mCircleHeadImage.setImageResource(R.drawable.ic_avatar_male);
            } else {
                mCircleHeadImage.setImageResource(R.drawable.ic_avatar_female);
            }
        } else {
            ImageLoader.getInstance().displayImage(
                    "http://203.0.113.10:8080" + mUser.getIcon_path(),
                    mCircleHeadImage,
                    ImageLoadOptions.getOptions());
        }

        mNickNameText.setText(mNickName);
        mGenderText.setText(mGender);
        mAgeText.setText(mAge + "  岁");
        mHeightText.setText(mHeight + " cm");
        mWeightText.setText(mWeight + "  kg");
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id: the four text fields share setBodyInfoDialog with a type
        // code, gender has its own chooser, the account row opens AccountManagerActivity, and the
        // header's right text saves.
        switch (v.getId()) {
            case R.id.edit_header:
                showSelectDialog();
                break;
            case R.id.edit_nick_name:
                setBodyInfoDialog(NICKNAME);
                break;
            case R.id.edit_gender:
                genderChoice();
                break;
            case R.id.edit_age:
                setBodyInfoDialog(AGE);
                break;
            case R.id.edit_height:
                setBodyInfoDialog(HEIGHT);
                break;
            case R.id.edit_weight:
                setBodyInfoDialog(WEIGHT);
                break;
            case R.id.edit_account:
                startActivity(new Intent(this, AccountManagerActivity.class));
                break;
            case R.id.head_view_right:
                uploadUserInfo();
                break;
        }
    }

    /**
     * Preselects index 1 when the pending gender is not the first label, else index 0; a choice
     * updates both the pending value and its label and closes the dialog.
     */
    private void genderChoice() {
        final String[] gender = {"男", "女"};
        new AlertDialog.Builder(this)
                                  .setTitle("选择性别")
                                  .setSingleChoiceItems(
                                          gender,
                                          !mGender.equals("男") ? 1 : 0,
                                          new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  mGenderText.setText(gender[which]);
                                                  mGender = gender[which];
                                                  dialog.dismiss();
                                              }
                                          }).show();
    }

    /**
     * Builds one edit dialog for nickname, age, height or weight. All but the nickname get a
     * numeric keyboard; the nickname is capped at 15 characters with its unit hidden. Each is
     * prefilled with its pending value, the cursor at the end.
     */
    private void setBodyInfoDialog(final int type) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        View editDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_text, null);
        final EditText editText = (EditText) editDialogView.findViewById(R.id.edit_text);
        if (type != NICKNAME) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        final TextView mUnit = (TextView) editDialogView.findViewById(R.id.edit_unit);
        if (type == NICKNAME) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            editText.setText(mNickName);
            editText.setSelection(editText.length());
            mUnit.setVisibility(View.INVISIBLE);
            adb.setTitle("编辑昵称");
        } else if (type == AGE) {
            editText.setText(mAge);
            editText.setSelection(editText.length());
            mUnit.setText("岁");
            adb.setTitle("设置年龄");
        } else if (type == HEIGHT) {
            editText.setText(mHeight);
            editText.setSelection(editText.length());
            mUnit.setText("cm");
            adb.setTitle("设置身高");
        } else if (type == WEIGHT) {
            editText.setText(mWeight);
            editText.setSelection(editText.length());
            mUnit.setText("kg");
            adb.setTitle("设置体重");
        }
        adb.setView(editDialogView);
        // On confirm the matching validator runs, and only a valid value updates the pending field
        // and its label. The nickname is stored trimmed; numeric values are stored as typed.
        adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == NICKNAME) {
                    if (isNickNameOk(editText.getText().toString())) {
                        mNickName = editText.getText().toString().trim();
                        mNickNameText.setText(mNickName);
                        dialog.dismiss();
                    }
                } else if (type == AGE) {
                    if (isAgeOk(editText.getText().toString())) {
                        mAge = editText.getText().toString();
                        mAgeText.setText(mAge + "  岁");
                        dialog.dismiss();
                    }
                } else if (type == HEIGHT) {
                    if (isHeightOk(editText.getText().toString())) {
                        mHeight = editText.getText().toString();
                        mHeightText.setText(mHeight + " cm");
                        dialog.dismiss();
                    }
                } else if (type == WEIGHT) {
                    if (isWeightOk(editText.getText().toString())) {
                        mWeight = editText.getText().toString();
                        mWeightText.setText(mWeight + "  kg");
                        dialog.dismiss();
                    }
                }
            }
        });

        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Rejects null or whitespace-only names with a toast; for example "  " trims to length 0 and
     * fails.
     */
    private boolean isNickNameOk(String nick_name) {
        boolean ok = false;
        if (nick_name == null || nick_name.trim().length() <= 0) {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else {
            ok = true;
        }
        return ok;
    }

    private boolean isAgeOk(String age) {
        boolean ok = false;
        // Empty input warns; otherwise the value is accepted only from 4 to 100 inclusive, so "3"
        // fails and "100" passes.
        if (age.trim().length() == 0) {
            Toast.makeText(this, "年龄不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Input is limited to digits by the number input type; an over-long digit string is
            // refused as out of range.
            int ageValue = AppUtils.parseIntOrZero(age);
            if (ageValue < 4 || ageValue > 100) {
                Toast.makeText(this, "请输入正确的年龄", Toast.LENGTH_SHORT).show();
            } else {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Same pattern with a range of 80 to 250 cm inclusive: "79" is rejected, "250" accepted.
     */
    private boolean isHeightOk(String height) {
        boolean ok = false;
        if (height.trim().length() == 0) {
            Toast.makeText(this, "身高不能为空", Toast.LENGTH_SHORT).show();
        } else {
            int heightValue = AppUtils.parseIntOrZero(height);
            if (heightValue < 80 || heightValue > 250) {
                Toast.makeText(this, "请输入正确的身高", Toast.LENGTH_SHORT).show();
            } else {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Same pattern with a range of 15 to 250 kg inclusive: "14" is rejected, "15" accepted.
     */
    private boolean isWeightOk(String weight) {
        boolean ok = false;
        if (weight.trim().length() == 0) {
            Toast.makeText(this, "体重不能为空", Toast.LENGTH_SHORT).show();
        } else {
            int weightValue = AppUtils.parseIntOrZero(weight);
            if (weightValue < 15 || weightValue > 250) {
                Toast.makeText(this, "请输入正确的体重", Toast.LENGTH_SHORT).show();
            } else {
                ok = true;
            }
        }
        return ok;
    }
    /**
     * Gives the crop settings a new timestamp Uri, then offers camera or gallery; the choice
     * launches the matching activity for result.
     */
    private void showSelectDialog() {
        //拍照和相册操作

        mCropParams.setUri(String.valueOf(Calendar.getInstance().getTimeInMillis()));

        final String selections[] = {getString(R.string.choose_from_photo), getString(R.string.choose_from_gallery)};
        final Dialog dialogBuilder = new android.app.AlertDialog.Builder(this)
                                          .setTitle(getString(R.string.select_capture_type))
                                          .setSingleChoiceItems(selections, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Log.i("yxl", "点击拍照");
                    // The name is the current time as twelve digits, two each for year, month,
                    // day, hour, minute and second, plus ".png"; two picks in the same second
                    // reuse one name.
                    picName = new SimpleDateFormat("yyMMddHHmmss")
                              .format(new Date()) +".png";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    File picFile = new File(path, picName);
                    // The camera writes the full image to picFile through EXTRA_OUTPUT, and
                    // onActivityResult reads it back through cameraPicUri as the crop source.
                    cameraPicUri = Uri.fromFile(picFile);
                    //start camera intent
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPicUri);
                    startActivityForResult(intent, 1);
                } else {
                    Log.i("yxl", "点击相册");
                    // On the gallery route the name is needed only for the crop output, since the
                    // picker supplies the image itself.
                    picName = new SimpleDateFormat("yyMMddHHmmss")
                              .format(new Date()) + ".png";
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                    intentFromGallery.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"
                    );
                    startActivityForResult(intentFromGallery, 2);
                }
                dialog.dismiss();
            }

        }).create();

        // The dialog can be dismissed by touching outside it, in which case nothing is launched.
        dialogBuilder.setCanceledOnTouchOutside(true);
        dialogBuilder.show();
    }

    /**
     * Sends every field, changed or not, plus the three targets; sex is "1" for the first gender
     * label, else "0". The upload runs only when connected, behind a cancellable progress dialog
     * that mEditCallBack dismisses.
     */
    private void uploadUserInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        //uid
        params.put("uid", String.valueOf(mUser.getUid()));
        params.put("userHeadImg", mImgPath);
        params.put("nick_name", mNickName);
        params.put("age", mAge);
        params.put("sex", (mGender.equals("男")) ? "1" : "0");
        params.put("height", mHeight);
        params.put("weight", mWeight);
        params.put("target_ka", String.valueOf(targetCal));
        params.put("target_step", String.valueOf(targetSteps));
        params.put("target_jumps", String.valueOf(targetJumps));
        if (Tool.isConnectInternet(this)) {
            mPDialog = ProgressDialog.show(
                    EditPersonalInfoActivity.this,
                    null,
                    "请稍候...");
            mPDialog.setCancelable(true);
            new HttpFilePostAsyn(
                    "http://203.0.113.10:8080/interface/user/editUserExt",
                    params,
                    mEditCallBack
            ).execute();
        } else {
            ToastUtils.show(EditPersonalInfoActivity.this, "请检查您的网络");
        }
    }

    /**
     * Handles the server reply. An empty result, a respCode other than "0" or a JSON error gives a
     * failure toast and keeps the activity open. On "0", the returned head_img_url replaces the
     * icon path and the pending values are copied into mUser, with numbers parsed by
     * Integer.valueOf.
     */
    private HttpFilePostAsyn.FileHttpCallBack mEditCallBack = new HttpFilePostAsyn.FileHttpCallBack() {
        @Override
        public void callBack(String result) {
            if (mPDialog != null) {
                mPDialog.dismiss();
            }
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(EditPersonalInfoActivity.this, "编辑失败");
            } else {
                Log.d("crx", "result=" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("respCode");
                    Log.d("crx", "respCode=" + code);
                    if ("0".equals(code)) {
                        String url = jsonObject.getJSONObject("data").getString("head_img_url");
                        mUser.setIcon_path(url);
                        //更新此用户的数据
                        mUser.setName(mNickName);
                        mUser.setMale(mGender.equals("男"));
                        mUser.setAge(Integer.valueOf(mAge));
                        mUser.setHeight(Integer.valueOf(mHeight));
                        mUser.setWeight(Integer.valueOf(mWeight));
                        User theUser = null;
                        // Finds the stored entry with the same uid (the last match wins), removes
                        // it, reinserts mUser at the position saved under the "index" preference
                        // (default 0), then saves the list, so the user keeps their place in it.
                        List<User> users = AppUtils.readUsers(EditPersonalInfoActivity.this);
                        for (User user : users) {
                            if (user.getUid() == mUser.getUid()) {
                                theUser = user;
                            }
                        }
                        //编辑的这个用户在用户列表里的位置
                        users.remove(theUser);
                        int index = PreferencesUtils.getInt(EditPersonalInfoActivity.this, "index", 0);
                        Log.d("crx", "thePosition=" + index);
                        users.add(index, mUser);
                        AppUtils.saveUsers(EditPersonalInfoActivity.this, users);

                        // Success toasts, broadcasts EDIT_PERSONAL_INFO and closes the screen.
                        ToastUtils.show(EditPersonalInfoActivity.this, "编辑成功");
                        sendEditPersonalInfoBroadCast();
                        finish();
                    } else {
                        ToastUtils.show(EditPersonalInfoActivity.this, "编辑失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(EditPersonalInfoActivity.this, "编辑失败");
                }
            }
        }
    };

    private void sendEditPersonalInfoBroadCast() {
        Intent intent = new Intent(EDIT_PERSONAL_INFO);
        sendBroadcast(intent);
    }

    /**
     * Reads the uid from preferences and loads the sports plan from SQLite off the main thread;
     * onPostExecute then copies the three values into the int fields that the upload reads.
     */
    private class GetTargetAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            int uid = PreferencesUtils.getInt(EditPersonalInfoActivity.this, "uid");
            targets = SQLiteHelper.getSportsPlan(EditPersonalInfoActivity.this, String.valueOf(uid));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            targetJumps = targets[0];
            targetSteps = targets[1];
            targetCal = targets[2];
        }
    }
}
