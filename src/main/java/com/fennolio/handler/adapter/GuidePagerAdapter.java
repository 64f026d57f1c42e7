package com.fennolio.handler.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.fennolio.handler.activity.GuideActivity;
import com.fennolio.handler.fragment.SetAgeFragment;
import com.fennolio.handler.fragment.SetGenderFragment;
import com.fennolio.handler.fragment.SetHeightFragment;
import com.fennolio.handler.fragment.SetNameFragment;
import com.fennolio.handler.fragment.SetTargetFragment;
import com.fennolio.handler.fragment.SetWeightFragment;

/**
 * Feeds the setup pages; a QQ login skips the name and gender steps and shows 4 pages instead of
 * 6.
 */
public class GuidePagerAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {
	private GuideActivity		mActivity;
	private SetAgeFragment		setAgeFragment;
	private SetHeightFragment	setHeightFragment;

	private boolean				mIsMainAccount;
	private boolean				misRegist;
	private int					mGgroup_main_id;

	public GuidePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public GuidePagerAdapter(GuideActivity guideActivity, FragmentManager fm) {
		super(fm);
		this.mActivity = guideActivity;
	}

	public void setMainAccount(boolean isMainAccount) {
		mIsMainAccount = isMainAccount;
	}

	public void setisRegist(boolean isRegist) {
		misRegist = isRegist;
	}

	public void setGroup(int group_main_id) {
		this.mGgroup_main_id = group_main_id;
	}

	@Override
	public Fragment getItem(int pos) {
		// Page order differs by login type, so the age page is at 0 for QQ and at 2 otherwise.
		if (mActivity.isLoginByQQ()) {
			switch (pos) {
				case 0:
					setAgeFragment = new SetAgeFragment();
					return setAgeFragment;
				case 1:
					return new SetHeightFragment();
				case 2:
					return new SetWeightFragment();
				case 3:
					return SetTargetFragment.newInstance(misRegist);
				default:
					break;
			}
		} else {
			switch (pos) {
				case 0:
					return SetNameFragment.newInstance(mIsMainAccount);
				case 1:
					return new SetGenderFragment();
				case 2:
					// The age page is kept so it can be refreshed when it comes into view.
					setAgeFragment = new SetAgeFragment();
					return setAgeFragment;
				case 3:
					return new SetHeightFragment();
				case 4:
					return new SetWeightFragment();
				case 5:
					return SetTargetFragment.newInstance(misRegist);

				default:
					break;
			}

		}
		// Positions past the last page return null; getCount keeps the pager within range.
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page restored by the fragment manager (after the activity is recreated) does not pass
		// through getItem, so the age page is kept here as well.
		Object item = super.instantiateItem(container, position);
		if (item instanceof SetAgeFragment) {
			setAgeFragment = (SetAgeFragment) item;
		}
		return item;
	}

	@Override
	public int getCount() {
		// Must match the number of cases in getItem for the current login type.
		return mActivity.isLoginByQQ() ? 4 : 6;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only the non-QQ flow refreshes age here, at position 2; setAgeFragment is set by
		// instantiateItem. A pager restoring its page after recreation selects it before that;
		// the restored age page then refreshes itself in onActivityCreated.
		if (!mActivity.isLoginByQQ() && position == 2 && setAgeFragment != null) {
			setAgeFragment.refreshData();
		}
	}
}
