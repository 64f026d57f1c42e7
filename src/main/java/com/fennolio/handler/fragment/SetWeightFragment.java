/*
 * Runs the guide page where the body weight is picked by scrolling a horizontal ruler image. Each
 * scroll change turns the scroll offset into kilograms, shows the value and writes it to the guide
 * user; both buttons write the shown value again before leaving. Next is refused with a toast
 * unless the BMI from theWeight and SetHeightFragment.HEIGHT lies between 14 and 35.
 */
package com.fennolio.handler.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.GuideActivity;
import com.fennolio.handler.view.CustomHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

public class SetWeightFragment extends Fragment {

    private GuideActivity mActivity;
    private Button mNextStep;
    private Button mPrevStep;
    private TextView weight;
    private ImageView mGender;
    private ImageView mMeter;
    private CustomHorizontalScrollView mScroll;
    /**
     * Weight used for the BMI check: taken from the guide user when it is above 0, then from each
     * scroll change; it stays 0 until either sets it.
     */
    private int theWeight = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (GuideActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_weight, container, false);
        mNextStep = (Button) view.findViewById(R.id.next_step);
        mPrevStep = (Button) view.findViewById(R.id.prev_step);
        weight = (TextView) view.findViewById(R.id.weight);
        mGender = (ImageView) view.findViewById(R.id.gender);
        mMeter = (ImageView)view.findViewById(R.id.meter);
        mScroll = (CustomHorizontalScrollView)view.findViewById(R.id.scroll);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SetWeightFragment");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetWeightFragment");
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Weight in kg that corresponds to the ruler scrolled to center_width; scroll offsets are
        // measured from that point.
        final int initial_weight = Integer.valueOf(getString(R.string.initial_weight));

        if (mActivity.getGuideUser().isMale()){
            mGender.setImageResource(R.drawable.gender_male_full);
        }else {
            mGender.setImageResource(R.drawable.gender_female_full);
        }
        if (mActivity.getGuideUser().getWeight() > 0) {
            theWeight = mActivity.getGuideUser().getWeight();
            weight.setText(String.valueOf(theWeight));
        }
        // Posted so it runs after layout, when the meter has a real width. center_width is a fifth
        // of the width and steps is pixels per kg: a 5000 px meter gives center 1000 and 20 px per
        // kg, so offset 1200 adds 10 kg. Integer division truncates toward zero, so offset 981
        // adds 0.
        mScroll.post(new Runnable() {
            @Override
            public void run() {
                final int center_width = mMeter.getWidth()/5;
                final int steps = center_width /50;
                mScroll.scrollTo(center_width, 0);
                mScroll.setOnScrollListener(new CustomHorizontalScrollView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(int l, int t, int oldl, int oldt) {
                        int value = initial_weight+(l-center_width)/steps;
                        theWeight = value;
                        weight.setText(String.valueOf(value));
                        mActivity.getGuideUser().setWeight(value);
                    }
                });

            }
        });
        mPrevStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.valueOf throws NumberFormatException if the shown text is not a plain
                // integer.
                mActivity.getGuideUser().setWeight(Integer.valueOf(weight.getText().toString()));
                mActivity.jumpToPrev();
            }
        });
        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getGuideUser().setWeight(Integer.valueOf(weight.getText().toString()));
                // HEIGHT is in centimetres, so 0.01 converts it to metres for BMI = kg / m². For
                // example, 170 cm and 65 kg give about 22.5 and pass, while 170 cm and 30 kg give
                // about 10.4 and show the toast.
                double height = 1.0*SetHeightFragment.HEIGHT*0.01;
                double result = 1.0*theWeight/(height*height);
                if (result< 14|| result>35){
                    Toast.makeText(getActivity(), "请填写正确的身高体重", Toast.LENGTH_SHORT).show();
                }else{
                mActivity.jumpToNext();}
            }
        });
    }
}
