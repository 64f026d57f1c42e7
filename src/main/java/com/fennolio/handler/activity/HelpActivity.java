/*
 * Lists help topics that share one click listener, which dispatches on view id. Tapping a topic
 * opens a dialog titled with that row's own text and filled with the matching string resource. The
 * last row opens a web page in whichever app handles the view intent, and the back image closes
 * the screen.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;

public class HelpActivity extends Activity implements View.OnClickListener {
    private ImageView mIv_help_back;

    private TextView deviceConnect;
    private TextView asyncData;
    private TextView startJump;
    private TextView createSubAccount;
    private TextView switchAccount;
    private TextView detailHelpContent;
    /**
     * Address of the detailed help page, which is parsed into the data Uri of the view intent.
     */
    private static final String helpUrl = "http://mp.weixin.qq.com/s?__biz=MzA4ODA0NDQzMw==&mid=210296187&idx=3&sn=88b6f7800d4e608bd05da8f7d54eeefe&scene=18#rd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mIv_help_back = (ImageView) findViewById(R.id.iv_help_back);
        mIv_help_back.setOnClickListener(this);

        deviceConnect = (TextView) findViewById(R.id.help_device_connect);
        deviceConnect.setOnClickListener(this);
        asyncData = (TextView) findViewById(R.id.help_async_data);
        asyncData.setOnClickListener(this);
        startJump = (TextView) findViewById(R.id.help_start_jump);
        startJump.setOnClickListener(this);
        createSubAccount = (TextView) findViewById(R.id.help_add_subAccount);
        createSubAccount.setOnClickListener(this);
        switchAccount = (TextView) findViewById(R.id.help_switch_account);
        switchAccount.setOnClickListener(this);
        detailHelpContent = (TextView) findViewById(R.id.detail_help_content);
        detailHelpContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_help_back:
                finish();
                break;
            case R.id.help_device_connect:
                // Each topic's title comes from the tapped row's text, so the dialog heading
                // always matches the label that was shown. The body comes from a separate
                // resource.
                mShowDialog(deviceConnect.getText().toString(), getResources().getString(R.string.help_connect_device));
                break;
            case R.id.help_start_jump:
                mShowDialog(startJump.getText().toString(), getResources().getString(R.string.help_start_jump));
                break;
            case R.id.help_async_data:
                mShowDialog(asyncData.getText().toString(), getResources().getString(R.string.help_async_data));
                break;
            case R.id.help_add_subAccount:
                mShowDialog(createSubAccount.getText().toString(), getResources().getString(R.string.help_add_sub_account));
                break;
            case R.id.help_switch_account:
                mShowDialog(switchAccount.getText().toString(), getResources().getString(R.string.help_switch_account));
                break;
            case R.id.detail_help_content:
                // This is an implicit VIEW intent. If no installed app can handle the Uri,
                // startActivity throws ActivityNotFoundException.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(helpUrl);
                intent.setData(uri);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a dialog with a title and body text and sizes it to 95% of the display width and 80%
     * of its height. For example, a 1080 by 1920 display gives a 1026 by 1536 dialog.
     */
    private void mShowDialog(String title, String content) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_help_content, null);
        TextView helpContentTV = (TextView) dialogView.findViewById(R.id.help_content);
        helpContentTV.setText(content);
        Dialog dialog = new Dialog(HelpActivity.this);
        dialog.setTitle(title);
        dialog.setContentView(dialogView);
        //显示dialog
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams dp = dialogWindow.getAttributes();
        // The cast truncates, so 0.95 of 1079 gives 1025 rather than 1025.05.
        dp.width = (int) (display.getWidth() * 0.95);
        dp.height = (int) (display.getHeight() * 0.8);
        // The size has to be set on the window before show for the dialog to open at that size.
        dialogWindow.setAttributes(dp);
        dialog.show();
    }
}
