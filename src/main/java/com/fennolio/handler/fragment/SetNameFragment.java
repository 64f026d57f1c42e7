package com.fennolio.handler.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.GuideActivity;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.PhotoUtil;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class SetNameFragment extends Fragment {
	/**
	 * Bundle key under which newInstance stores the main-account flag and onCreate reads it back.
	 */
	private static final String MAINACCOUNT = "main_account";
	/**
	 * Set in onAttach; the cast means this fragment must be attached to a GuideActivity, whose
	 * guide user receives the name, account, password and icon path entered here.
	 */
	private GuideActivity mActivity;

	private EditText mName, mAccount, mPass, mPass1;
	private Button mNext;
	private CircleImageView mIcon;

	private boolean mIsMainAccount;
	//领取链接获取的帐号
	private String theAccount = "";
	private PopupWindow avatorPop;
	/**
	 * Built once at class load from the external storage root; the camera output file and the crop
	 * output file are both placed in this directory.
	 */
	private final static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "fennolio" + File.separator + "avatar";
	/**
	 * Remembered between the camera launch and its result so the camera branch of onActivityResult
	 * can hand the captured photo to the cropper as its source.
	 */
	private Uri cameraPicUri;
	protected String filePath;
	/**
	 * Request code for the crop step; it differs from 1 (camera) and 2 (album), so
	 * onActivityResult can tell the three results apart.
	 */
	private static final int REQUEST_CROP_PICTURE = 0x000000CA;
	
	/**
	 * The flag travels in the fragment arguments rather than a field, so it is still there when
	 * the system re-creates the fragment.
	 */
	public static SetNameFragment newInstance(boolean isMainAccount) {
		SetNameFragment fragment = new SetNameFragment();
		Bundle args = new Bundle();
		args.putBoolean(MAINACCOUNT, isMainAccount);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (GuideActivity) activity;
		// An empty or null value means the user types the account; a non-empty value locks the
		// account field and replaces typed input when Next is pressed.
		theAccount = GuideActivity.theAccount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assumes the fragment was built with newInstance; without arguments, getArguments()
		// returns null and this line throws.
		mIsMainAccount = getArguments().getBoolean(MAINACCOUNT);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Starts page timing for analytics; onPause ends it under the same page name, and the two
	    // names must match for the pair to be recorded.
	    MobclickAgent.onPageStart("SetNameFragment"); 
	}

	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("SetNameFragment"); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view =  inflater.inflate(R.layout.set_name, container, false);
		
		TextView mTitle = (TextView) view.findViewById(R.id.head_view_title);
		mTitle.setText(getString(R.string.set_target));
		View mBack = view.findViewById(R.id.head_view_back);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		
		mName = (EditText)view.findViewById(R.id.name);
		mNext = (Button)view.findViewById(R.id.next);
		
		mIcon = (CircleImageView) view.findViewById(R.id.icon);
		
		//领取链接的，点进来就有账号名，不能编辑
		mAccount = (EditText)view.findViewById(R.id.user);
		if(theAccount != null && !"".equals(theAccount)) {
			mAccount.setText(theAccount);
			// A null key listener blocks typing while the field still shows the account from the
			// link.
			mAccount.setKeyListener(null);
		}
		
		mPass  = (EditText)view.findViewById(R.id.pass);
		mPass1 = (EditText)view.findViewById(R.id.pass1);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads from the same guide user that the Next listener writes to, so a name accepted
		// earlier is shown again when this view is rebuilt.
		String nick_name = mActivity.getGuideUser().getName();
		if (nick_name != null && nick_name.length() > 0) {
			mName.setText(nick_name);
		}

		mNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//用户名
				String name = mName.getText().toString().trim();
				
				// "".equals(null) is false, so the null check that follows in the condition below
				// cannot be reached with a null theAccount that would throw.
				String account = "";
				//如果是从分享链接领取的帖子，则直接使用此帐号，不需要用户再次填写，否则，则取用户刚填写的帐号
				if(!"".equals(theAccount) && theAccount != null) {
					account = theAccount;
				} else {
					account = mAccount.getText().toString().trim();
				}
				
				String pass = mPass.getText().toString().trim();
				String pass1 = mPass1.getText().toString().trim();

				// The checks run in order and the first failure shows a toast and returns, so
				// nothing is written to the guide user until all of them pass.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(account) || 
						TextUtils.isEmpty(pass) || TextUtils.isEmpty(pass1)) 
				{
					Toast.makeText(mActivity, getString(R.string.fullfill_info_tips), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The account must pass either the phone-number or the e-mail check; for example
				// "abc" fails both and is rejected.
				if(!AppUtils.isPhoneNumeric(account) && !AppUtils.isEmail(account)) {
	            	Toast.makeText(getActivity(), getString(R.string.wrong_format), Toast.LENGTH_SHORT).show();
	            	return;
	            }
				
				// Length is measured after trimming, so "  12345 " counts as 5 characters and is
				// rejected.
				if(pass.length() < 6) {
					Toast.makeText(mActivity, getString(R.string.password_too_short), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Both password fields are cleared on a mismatch, so the user must re-enter both.
				if(!pass.equals(pass1)) {
					mPass.setText("");
					mPass1.setText("");
					Toast.makeText(mActivity, getString(R.string.different_password), Toast.LENGTH_SHORT).show();
					return;
				}
				
				mActivity.getGuideUser().setName(name);
				mActivity.getGuideUser().setAccount(account);
				mActivity.getGuideUser().setPassword(pass);
				
				// Reached only after every check passes and the three values are stored on the
				// guide user.
				mActivity.jumpToNext();
			}
		});
		// Builds the popup before the icon listener is set, so a tap on the icon finds avatorPop
		// ready to show.
		initPopWindow();
		mIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAvatarPop();
			}
		});
	}

	private String picName = "";
	
	/**
	 * 初始化底部弹窗，用于显示拍照或者相册获取
	 */
	private void initPopWindow() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_showavator, null);
		RelativeLayout layout_choose = (RelativeLayout) view.findViewById(R.id.layout_choose);
		RelativeLayout layout_photo = (RelativeLayout) view.findViewById(R.id.layout_photo);
		layout_photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("yxl", "点击拍照");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");// 日期格式
				// yyMMddHHmmss gives twelve digits, so picName becomes twelve digits plus ".png";
				// onActivityResult rebuilds the same file from this field, so it must not change
				// until the crop result returns.
				picName = dateFormat.format(new java.util.Date()) + ".png";
				File headPicDirectory = new File(path);
				if (!headPicDirectory.exists()) {
					// The directory must exist before the camera is asked to write into it.
					headPicDirectory.mkdirs();
				}
				File file = new File(path, picName);
				cameraPicUri = Uri.fromFile(file);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPicUri);
				// Request code 1 sends the result to the camera branch of onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		layout_choose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("yxl", "点击相册");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");// 日期格式
				// For an album pick the name is used only for the crop output file; the picked
				// image itself is not copied.
				picName = dateFormat.format(new java.util.Date()) + ".png";
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 2 sends the result to the album branch of onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
		avatorPop = new PopupWindow(mActivity);

		avatorPop.setContentView(view);
		avatorPop.setWidth(LayoutParams.MATCH_PARENT);
		avatorPop.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, with a transparent ColorDrawable background; touches outside do not dismiss
		// it.
		avatorPop.setFocusable(true);
		avatorPop.setBackgroundDrawable(new ColorDrawable(0));
		avatorPop.setOutsideTouchable(false);
	}

	/**
	 * 显示popupWindow
	 */
	private void showAvatarPop() {
		if (null != avatorPop) {
			// Shown at the bottom of the window that holds mIcon, with zero offsets.
			avatorPop.showAtLocation(mIcon, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 获取照片
	 * 
	 * @param uri
	 *            图片地址，同时作为输出地址
	 * @param outputX
	 *            输出宽度
	 * @param outputY
	 *            输出高度
	 * @param requestCode
	 *            请求码
	 * @param isCrop
	 *            true:系统裁剪；false:选取内容
	 */
	private void startImageAction(Uri uri, int outputX, int outputY,
			int requestCode, boolean isCrop) {
		// Both choices get the same extras: a 1:1 aspect, outputX by outputY pixels, JPEG format,
		// output written back to the same uri, and the bitmap also requested in the result.
		Intent intent = null;
		if (isCrop) {
			intent = new Intent("com.android.camera.action.CROP");
			// 去请求系统的裁剪功能
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		}

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);// 设置为不启动人脸识别

		startActivityForResult(intent, requestCode);
	}

	boolean isFromCamera = false;
	int degree = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("yxl", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled camera, album or crop activity does
		// nothing here.
		if (resultCode == Activity.RESULT_OK) {
			File headPicDirectory = new File(path);
			if (!headPicDirectory.exists()) {
				headPicDirectory.mkdirs();
			}
			// In the camera case this is the file the photo was written to, so the crop output
			// overwrites the original photo; in every branch it depends on picName being unchanged
			// since the popup click.
			File file = new File(path, picName);
			switch (requestCode) {
			case 1: // 拍照
				if (resultCode == Activity.RESULT_OK) {
					String sdState = Environment.getExternalStorageState();
					if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
						ToastUtils.show(mActivity, getString(R.string.sdcard_unavailable));
						return;
					}
					Log.i("life", "拍照后的角度：" + degree);
					// Asks the cropper for a 200 by 200 image written to the picName file.
					CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, Uri.fromFile(file));
					cropImage.setOutlineColor(0xFF03A9F4);
					cropImage.setSourceImage(cameraPicUri);
					startActivityForResult(cropImage.getIntent(getActivity()), REQUEST_CROP_PICTURE);
				}
				break;
			case 2: // 相册回调
				if (avatorPop != null) {
					avatorPop.dismiss();
				}
				// Without result data there is no picked image URI, so nothing is cropped.
				if (data != null) {

					if (resultCode == Activity.RESULT_OK) {
						String sdState = Environment.getExternalStorageState();
						if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
							ToastUtils.show(mActivity, getString(R.string.sdcard_unavailable));
							return;
						}
						CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, Uri.fromFile(file));
						cropImage.setOutlineColor(0xFF03A9F4);
						// The cropper reads the content URI returned by the picker and writes the
						// result to the picName file.
						cropImage.setSourceImage(data.getData());
						startActivityForResult(cropImage.getIntent(getActivity()), REQUEST_CROP_PICTURE);
					} else {
						ToastUtils.show(mActivity, getString(R.string.failed_to_get_photo));
					}
				}
				break;
			case REQUEST_CROP_PICTURE:// 取得裁剪后的图片
				if (avatorPop != null) {
					avatorPop.dismiss();
				}
				Bitmap photo;
				Log.d("裁剪", "file.absolutePath=" + file.getAbsolutePath());
				try {
					// The cropped image is read back from the output file instead of from the
					// result intent.
					FileInputStream in = new FileInputStream(file);
					photo = BitmapFactory.decodeStream(in);
					in.close();
					Log.d("裁剪", "bitmap=" + photo);
					// Corners are rounded (radius argument 10) only on the in-memory bitmap; the
					// stored icon path names the unrounded file written by the cropper.
					photo = PhotoUtil.toRoundCorner(photo, 10);
					mIcon.setImageBitmap(photo);
					mActivity.getGuideUser().setIcon_path(file.getAbsolutePath());
				} catch (IOException e) {
					// On an IOException the icon and stored path keep their earlier values.
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Takes the bitmap from the "data" extra, rounds it, rotates it by degree when isFromCamera is
	 * set and degree is non-zero, shows it, saves it under a timestamp name and records that path.
	 */
	private void saveCropAvator(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			Log.i("life", "avatar - bitmap = " + bitmap);
			if (bitmap != null) {
				bitmap = PhotoUtil.toRoundCorner(bitmap, 10);
				if (isFromCamera && degree != 0) {
					bitmap = PhotoUtil.rotaingImageView(degree, bitmap);
				}
				mIcon.setImageBitmap(bitmap);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");// 日期格式
				// The same timestamp builds both the recorded path and the name passed to
				// saveBitmap, so the two refer to one file name.
				String filename = dateFormat.format(new java.util.Date());
				String path = "/sdcard/fennolio/avatar/" + filename + ".png";
				PhotoUtil.saveBitmap("/sdcard/fennolio/avatar/", filename, bitmap, true);
				if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
				}
				mActivity.getGuideUser().setIcon_path(path);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
