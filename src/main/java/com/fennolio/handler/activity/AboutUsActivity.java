/*
 * Shows an about screen with a title, a back control, the installed app version and a phone row.
 * onCreate binds the views, then reads the version name of the app's own package from the package
 * manager and shows it after a "V  " prefix. A tap on the phone row places a call, and the back
 * control acts like the system back key.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;

public class AboutUsActivity extends Activity implements View.OnClickListener {
	private TextView tv_versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.head_view_title)).setText(getString(R.string.about_us));
		findViewById(R.id.head_view_back).setOnClickListener(this);
		findViewById(R.id.layout_phone).setOnClickListener(this);
		tv_versionName = (TextView) findViewById(R.id.tv_versionName);

		getVersionInfo();
	}

	private void getVersionInfo() {
		String packageName = getPackageName();
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String mApkVersion = pinfo.versionName;
		tv_versionName.setText("V  " + mApkVersion);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_phone:

			// ACTION_CALL places the call directly rather than only opening the dialer, using the
			// number held in the string resources.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.phone_number)));
			startActivity(intent);
			break;
		case R.id.head_view_back:
			onBackPressed();
			break;
		}
	}
}
