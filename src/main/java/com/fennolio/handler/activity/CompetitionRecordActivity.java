/*
 * Lists competitions read through SQLiteHelper.getCompetitions, reopens one in
 * JumpCompetitionActivity on tap, and deletes one after confirmation on long press. mCompetitions
 * is the single list the adapter reads; loadCompetitions refills it in onResume and after each
 * delete, so the screen matches the database whenever it is visible. The name and date identify a
 * competition: both are passed when reopening, together with the limit, and both are passed when
 * deleting.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.JumpCompetitionItem;
import com.fennolio.handler.sqlite.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 比赛记录：列出保存过的跳绳比赛，点击重新打开，长按删除。
 */
public class CompetitionRecordActivity extends Activity {
	/** JumpCompetitionActivity 以此值表示打开已保存的比赛 */
	private static final int ENTER_SAVED_COMPETITION = 1001;

	/**
	 * Refilled in place by loadCompetitions; list view positions index straight into it.
	 */
	private List<JumpCompetitionItem> mCompetitions = new ArrayList<JumpCompetitionItem>();
	private CompetitionAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competition_record);
		ListView listView = (ListView) findViewById(R.id.competition_record_list);
		listView.setEmptyView(findViewById(R.id.competition_record_empty));
		mAdapter = new CompetitionAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read at click time, so it matches whatever loadCompetitions last
				// placed at this position.
				JumpCompetitionItem item = mCompetitions.get(position);
				Intent intent = new Intent(CompetitionRecordActivity.this, JumpCompetitionActivity.class);
				intent.putExtra(JumpCompetitionActivity.JUMP_CPT_ENTER_KEY, ENTER_SAVED_COMPETITION);
				intent.putExtra(JumpCompetitionActivity.JPT_NAME, item.getCompetitionName());
				intent.putExtra(JumpCompetitionActivity.JPT_DATE, item.getCompetitionDate());
				intent.putExtra(JumpCompetitionActivity.JPT_LIMIT, item.getCompetitionLimit());
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDeleteDialog(mCompetitions.get(position));
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire and reopen the competition.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重新打开的比赛可能已被修改或保存，返回时重新读取
		loadCompetitions();
	}

	/**
	 * onCreate does no load of its own, because onResume always follows it and covers the first
	 * display.
	 */
	private void loadCompetitions() {
		mCompetitions.clear();
		mCompetitions.addAll(SQLiteHelper.getCompetitions(this));
		mAdapter.notifyDataSetChanged();
	}

	private void showDeleteDialog(final JumpCompetitionItem item) {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.competition_record_delete_confirm, item.getCompetitionName()))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The competition to delete is identified by name and date; afterwards the
						// list is read again rather than edited locally.
						SQLiteHelper.deleteTheCompetition(CompetitionRecordActivity.this,
								item.getCompetitionName(), item.getCompetitionDate());
						loadCompetitions();
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private class CompetitionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCompetitions.size();
		}

		@Override
		public Object getItem(int position) {
			return mCompetitions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Uses the platform two-line row: text1 holds the name and text2 a summary
				// formatted from the date and the limit.
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			JumpCompetitionItem item = mCompetitions.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getCompetitionName());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(getString(
					R.string.competition_record_summary, item.getCompetitionDate(), item.getCompetitionLimit()));
			return convertView;
		}
	}
}
