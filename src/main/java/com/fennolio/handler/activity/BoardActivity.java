/*
 * Hosts the leaderboard fragment in board_fragment_container. The fragment is added only on a
 * fresh start; after recreation the fragment manager restores the existing one, so the
 * savedInstanceState check stops a second copy from being stacked.
 */
package com.fennolio.handler.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.fragment.TopFragment;

/**
 * 看板：显示排行榜 TopFragment。
 */
public class BoardActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_board);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.board_fragment_container, new TopFragment()).commit();
		}
	}
}
