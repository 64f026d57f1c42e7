/*
 * Shows four collapsible introduction sections, each made of a title TextView and a LinearLayout
 * body, under a header with a back button and a fixed title. Tapping a title toggles its body
 * between gone and visible. Tapping a visible body collapses it. Each change also swaps the arrow
 * icon on the right of the title. All taps go through one onClick that dispatches on view id.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;

/**
 * 跳绳类型介绍页面，点击标题展开或收起对应内容
 */
public class JumpTypeIntroductionActivity extends Activity implements View.OnClickListener {
    
    /**
     * Titles and bodies come in pairs: each title controls the layout declared right after it.
     * They are all assigned in initViews and must be non-null before any click arrives.
     */
    private TextView jumpTrainTitle;
    private LinearLayout jumpTrainContent;
    private TextView jumpLTTitle;
    private LinearLayout jumpLTContent;
    private TextView jumpSHTitle;
    private LinearLayout jumpSHContent;
    private TextView jumpExamTitle;
    private LinearLayout jumpExamContent;
    
    /**
     * Used only when the strong-heart section expands.
     */
    private ScrollView mScroll;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump_type_introduction);
        
        // Both helpers look up views, so they must run after setContentView has inflated the
        // layout.
        initTitle();
        initViews();
    }
    
    private void initViews() {
        mScroll = (ScrollView)findViewById(R.id.scroll_view);
        jumpTrainTitle = (TextView)findViewById(R.id.jump_train_title);
        jumpTrainContent = (LinearLayout)findViewById(R.id.jump_train_content);
        // Title and body both use this activity as their listener, so onClick has to handle both
        // ids for each section.
        jumpTrainTitle.setOnClickListener(this);
        jumpTrainContent.setOnClickListener(this);
        
        jumpLTTitle = (TextView)findViewById(R.id.jump_limit_time_title);
        jumpLTContent = (LinearLayout)findViewById(R.id.jump_limit_time_content);
        jumpLTTitle.setOnClickListener(this);
        jumpLTContent.setOnClickListener(this);
        
        jumpSHTitle = (TextView)findViewById(R.id.jump_strong_heart_title);
        jumpSHContent = (LinearLayout)findViewById(R.id.jump_strong_heart_content);
        jumpSHTitle.setOnClickListener(this);
        jumpSHContent.setOnClickListener(this);
        
        jumpExamTitle = (TextView)findViewById(R.id.jump_exam_title);
        jumpExamContent = (LinearLayout)findViewById(R.id.jump_exam_content);
        jumpExamTitle.setOnClickListener(this);
        jumpExamContent.setOnClickListener(this);
    }
    
    private void initTitle() {
        // Delegates to onBackPressed, so the header arrow acts like the system back key.
        findViewById(R.id.head_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.head_view_title)).setText("介绍");
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.jump_train_title:
            // Only GONE counts as collapsed. A body that is VISIBLE or INVISIBLE is hidden on this
            // tap.
            if (jumpTrainContent.getVisibility() == View.GONE) {
                jumpTrainContent.setVisibility(View.VISIBLE);
                setFoldNarrow(jumpTrainTitle);
            } else {
                jumpTrainContent.setVisibility(View.GONE);
                setMoreNarrow(jumpTrainTitle);
            }
            break;
        // A tap on the body always collapses it, without checking its state, since a hidden body
        // cannot receive taps.
        case R.id.jump_train_content:
            jumpTrainContent.setVisibility(View.GONE);
            setMoreNarrow(jumpTrainTitle);
            break;
        case R.id.jump_limit_time_title:
            if (jumpLTContent.getVisibility() == View.GONE) {
                jumpLTContent.setVisibility(View.VISIBLE);
                setFoldNarrow(jumpLTTitle);
            } else {
                jumpLTContent.setVisibility(View.GONE);
                setMoreNarrow(jumpLTTitle);
            }
            break;
        case R.id.jump_limit_time_content:
            jumpLTContent.setVisibility(View.GONE);
            setMoreNarrow(jumpLTTitle);
            break;
        case R.id.jump_strong_heart_title:
            if (jumpSHContent.getVisibility() == View.GONE) {
                jumpSHContent.setVisibility(View.VISIBLE);
                setFoldNarrow(jumpSHTitle);
                // A negative dy scrolls up by the body's height. The new layout pass has not run
                // yet, so this is the height from the last measure. It can be zero for a body that
                // has never been shown.
                mScroll.smoothScrollBy(0, -jumpSHContent.getMeasuredHeight());
            } else {
                jumpSHContent.setVisibility(View.GONE);
                setMoreNarrow(jumpSHTitle);
            }
            break;
        case R.id.jump_strong_heart_content:
            jumpSHContent.setVisibility(View.GONE);
            setMoreNarrow(jumpSHTitle);
            break;
        case R.id.jump_exam_title:
            if (jumpExamContent.getVisibility() == View.GONE) {
                jumpExamContent.setVisibility(View.VISIBLE);
                setFoldNarrow(jumpExamTitle);
            } else {
                jumpExamContent.setVisibility(View.GONE);
                setMoreNarrow(jumpExamTitle);
            }
            break;
        case R.id.jump_exam_content:
            jumpExamContent.setVisibility(View.GONE);
            setMoreNarrow(jumpExamTitle);
            break;

        // Other ids are ignored. The back button has its own listener and never reaches this
        // switch.
        default:
            break;
        }
    }
    
    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set first
     * or the icon is not drawn. Passing null for the other sides clears any left, top or bottom
     * icon.
     */
    private void setFoldNarrow(TextView textView) {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_fold_narrow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }
    
    /**
     * The collapsed-state counterpart of setFoldNarrow. It uses the same bounds step with the
     * "more" arrow.
     */
    private void setMoreNarrow(TextView textView) {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_more_narrow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }
}
