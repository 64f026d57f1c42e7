/*
 * Help screen with a shared title bar. The left button goes back, the title is set to "help", and
 * the right-hand "feedback" text opens the feedback SDK's own screen.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.fennolio.android.ijumpapp.R;

public class HelpAndFeedbackActivity extends Activity {

    private LinearLayout helpContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_feedback);
        initTitle();
    }

    private void initViews() {
        helpContentLayout = (LinearLayout) findViewById(R.id.help_content);
    }

    /**
     * Fills in the head_view title bar of this layout. The title and button texts are set in code
     * here, not taken from the layout.
     */
    private void initTitle() {
        findViewById(R.id.head_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.head_view_title);
        titleText.setText("帮助");
        TextView feedbackText = (TextView) findViewById(R.id.head_view_right);
        feedbackText.setText("反馈");
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses this activity as the context for starting the SDK's feedback screen.
                FeedbackAPI.openFeedbackActivity(HelpAndFeedbackActivity.this);
            }
        });
    }


}
