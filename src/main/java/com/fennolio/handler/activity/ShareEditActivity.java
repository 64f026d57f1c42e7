/*
 * Lets the user add text to an image and post it as an article. The image path comes from the
 * "path" extra. On each resume the image is decoded at reduced size, written back to the same path
 * as JPEG, and shown. Sharing posts the user's uid, the text, fixed title fields and the image
 * path, and a respCode of "0" broadcasts SHARE_SUCCESSFUL. Going back asks for confirmation and
 * then passes the path to Tool.clearCachedCropFile.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.utils.HttpFilePostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEditActivity extends Activity implements View.OnClickListener {

    private ImageView mIvImage;
    private EditText mEtContent;
    /**
     * The single image file that is read, overwritten with the downsampled JPEG, and sent as
     * articleImg.
     */
    private String path;

    /**
     * Action of the broadcast sent after a successful share, so screens registered for it can
     * react.
     */
    public static final String SHARE_SUCCESSFUL = "com.edg.ijump.share_successful";

    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_edit);
        path = getIntent().getStringExtra("path");
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_share_finish).setOnClickListener(this);
        findViewById(R.id.iv_share_back).setOnClickListener(this);
        mIvImage = (ImageView) findViewById(R.id.iv_share_image);
        mEtContent = (EditText) findViewById(R.id.et_share_edit);
    }

    /**
     * Worked example: a 4000x3000 image with 1280x1280 gives heightRatio round(2.34)=2 and
     * widthRatio round(3.125)=3, so 3 is returned. Because of rounding, a side can still end up
     * above the limit (3000/2=1500).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both limits is decoded at full size, with inSampleSize 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the larger ratio as inSampleSize value, so both dimensions
            // end up at most about the requested height and width.
            if(heightRatio < widthRatio) {
                inSampleSize = widthRatio;
            }
            else {
                inSampleSize = heightRatio;
            }
        }
        return inSampleSize;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GuideEditActivity");
        MobclickAgent.onResume(this);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 首先获取图片的尺寸，而不是解码图片
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in, so no pixel
            // memory is allocated.
            BitmapFactory.decodeFile(path, options);
            // 设置图片的缩放值
            options.inSampleSize = calculateInSampleSize(options, 1280, 1280);

            // 现在解码图片到一个合适的大小
            options.inJustDecodeBounds = false;
            // Returns null when the file cannot be decoded; bm.getHeight then throws, the catch
            // below takes it, and no image is shown.
            Bitmap bm = BitmapFactory.decodeFile(path, options);
            Log.d("分享图片","height="+bm.getHeight()+",width="+bm.getWidth());
            // The file is rewritten on every resume, so each return to this screen re-encodes the
            // already compressed JPEG.
            saveCroppedImage(bm, path);
            mIvImage.setImageBitmap(bm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GuideEditActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share_back:
                new AlertDialog.Builder(this).setTitle("提示！").setMessage("确定要取消这次分享吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms; "点错了" just closes the dialog.
                                Tool.clearCachedCropFile(path);
                                ShareEditActivity.this.finish();
                            }
                        }).setNegativeButton("点错了", null).create().show();
                break;
            case R.id.tv_share_finish:
                doShareAction();

                break;
        }
    }

    private void doShareAction() {
        mLoadingDialog = ProgressDialog.show(ShareEditActivity.this, null, "分享中");
        // Cancelable, so the user can close the dialog with Back while the upload runs.
        mLoadingDialog.setCancelable(true);

        Map<String, String> params = new HashMap<String, String>();
        // Uses the uid stored in preferences at login.
        params.put("uid", String.valueOf(PreferencesUtils.getInt(this, "uid")));
        params.put("content", mEtContent.getText().toString().trim());
        params.put("title", "分享");
        params.put("brief", "运动");
        params.put("keywords", "健康汇");
        // Sends the file path in the same map as the text fields, for HttpFilePostAsyn to handle.
        params.put("articleImg", path);
        if (Tool.isConnectInternet(this)) {
            new HttpFilePostAsyn("http://203.0.113.10:8080/interface/article/addArticle", params, mShareCallBack).execute();
        } else {
            // The offline branch does not dismiss the dialog; it can only be closed with Back
            // because it is cancelable.
            ToastUtils.show(ShareEditActivity.this, "请检查您的网络");
        }


    }

    private HttpFilePostAsyn.FileHttpCallBack mShareCallBack = new HttpFilePostAsyn.FileHttpCallBack() {
        @Override
        public void callBack(String result) {
            if(mLoadingDialog!=null){
                mLoadingDialog.dismiss();
            }
            // An empty reply keeps the screen open so the user can try again.
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(ShareEditActivity.this, "分享失败");
            } else {
                Log.i("ijump_log", "mShareCallBack result:" + result);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // A missing respCode throws, and the catch below only prints it, but finish()
                    // still runs.
                    String code = jsonObj.getString("respCode");
                    if ("0".equals(code)) {
                        ToastUtils.show(ShareEditActivity.this, "分享成功");
                        Intent intent = new Intent(SHARE_SUCCESSFUL);
                        sendBroadcast(intent);
                    } else {
                        ToastUtils.show(ShareEditActivity.this, "分享失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The screen closes after any non-empty reply, whether the share succeeded or
                // failed.
                finish();
            }
        }
    };

    /**
     * Opening the stream truncates the existing file, and the downsampled bitmap is then written
     * over it as JPEG at quality 90.
     */
    private void saveCroppedImage(Bitmap bmp, String path) {
        try {
            File file = new File(path);
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
