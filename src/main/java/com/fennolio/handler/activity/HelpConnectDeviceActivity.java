/*
 * Shows a static help screen for connecting a device, whose header back control returns through
 * onBackPressed and whose header title is set in code rather than in the layout.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;

public class HelpConnectDeviceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_connect_device);
        initViews();
    }

    private void initViews() {
        // The header views come from the shared head_view layout ids, so this screen only wires
        // the back action and fills in the title.
        findViewById(R.id.head_view_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        ((TextView)findViewById(R.id.head_view_title)).setText("帮助文档");
    }
}
