package com.fennolio.handler.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有页面 Fragment 的基类：像 Activity 一样按 id 找控件、回到主线程执行。
 */
public class FragmentBase extends Fragment {

	/** 蓝牙连接状态回调：1 = 已连接，2 = 已断开 */
	public interface BTScanListener {
		void onResult(int state);
	}

	public View findViewById(int id) {
		// Works only between onCreateView and onDestroyView; outside that getView() is null and
		// this throws.
		return getView().findViewById(id);
	}

	public void runOnUiThread(Runnable runnable) {
		// A detached fragment drops the runnable without running it.
		if (getActivity() != null) {
			getActivity().runOnUiThread(runnable);
		}
	}
}
