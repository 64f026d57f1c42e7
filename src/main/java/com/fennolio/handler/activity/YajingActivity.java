/*
 * Shows a page whose apply button opens a rules dialog. Agreeing in the dialog opens
 * ProductActivity, while the close icon just dismisses it. The title is set in code, and the back
 * icon returns through onBackPressed.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;

public class YajingActivity extends Activity {
    private TextView applyButtonTextView;
    private TextView titleTextView;
    private TextView joinNumTextView;
    private ImageView headBackImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yajing);
        joinNumTextView = (TextView) findViewById(R.id.join_number);
        applyButtonTextView = (TextView) findViewById(R.id.apply_a_ijump);
        applyButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivityRule();
            }
        });
        titleTextView = (TextView) findViewById(R.id.head_view_title);
        titleTextView.setText("领取智能跳绳");

        headBackImg = (ImageView) findViewById(R.id.head_view_back);
        headBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    private void showActivityRule(){
        // The dialog uses a transparent-background style and can be dismissed with the back key.
        final Dialog ruleDialog = new Dialog(this, R.style.transparent_back_style);
        ruleDialog.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View ruleView = inflater.inflate(R.layout.dialog_activity_rule, null);
        // Only this layout, found inside the inflated view, becomes the dialog content, sized to
        // wrap its content.
        RelativeLayout ruleLayout = (RelativeLayout)ruleView.findViewById(R.id.rule_detail_layout);
        ImageView imageButton = (ImageView)ruleView.findViewById(R.id.blue_delete);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ruleDialog.dismiss();
            }
        });
        TextView agreeRule = (TextView)ruleView.findViewById(R.id.agree_the_rule);
        agreeRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the product page starts, so it is already gone
                // when the user comes back.
                ruleDialog.dismiss();
                startActivity(new Intent(YajingActivity.this,ProductActivity.class));
            }
        });

        ruleDialog.setContentView(ruleLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        ruleDialog.show();
    }
}
