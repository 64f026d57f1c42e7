/*
 * Runs a competition screen that keeps a list of competitors with their jump counts, shows it
 * ranked with the top three marked, and lets the user add, rename, rescore or delete entries. The
 * intent flag decides how it starts: 0 opens a setup dialog for name, time limit and an optional
 * player count, while 1001 loads a stored competition by name and date on a background task.
 * Tapping a row selects it and reveals a start button that launches JumpActivity for a timed jump.
 * The count that comes back is written to the selected row and the list is re-sorted. Every edit
 * goes through the shared jumpScores list, which the adapter reads directly, and handleDataChanged
 * clears the selection and marks the data as changed. On leaving, a dialog offers to save the list
 * through SQLiteHelper before finishing.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.JumpCompetitionItem;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.TimeUtil;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.view.CustomShareBoard;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JumpCompetitionActivity extends AppCompatActivity
{

    /**
     * Key of the int intent extra read into flagValue; a missing extra reads as 0.
     */
    public  static final String JUMP_CPT_ENTER_KEY  = "jump_cpt_enter_key";
    public static  final  String JPT_NAME = "jpt_name";
    public static final  String JPT_DATE = "jpt_date";
    public static  final  String JPT_LIMIT = "jpt_limit";
    /**
     * JUMPTIME's value equals the literal extra key the start button sends to JumpActivity;
     * JUMPRESULT is the int extra read back from that activity's result in onActivityResult.
     */
    public static final String JUMPTIME = "jump_time";
    public static final String JUMPRESULT = "jump_result";


    /**
     * Flag passed to showEditDialog to edit a score.
     */
    private static final int SCORE = 11;
    /**
     * Flag for renaming; any value other than SCORE renames.
     */
    private static final int NAME = 12;

    /**
     * Becomes true once any list change goes through handleDataChanged; onBackPressed then asks
     * whether to save instead of leaving at once.
     */
    private boolean hasChanged = false;
    private String competitionName = "";
    private String competitionDate = "";
    private int competitionLimit = 0;

    private LinearLayout cptLayout;
    private CompetitionAdapter mAdapter;
    private ListView mCompetitionList;
    private FloatingActionButton mfloatButton;
    private FloatingActionButton mstartButton;
    private TextView mCompetitionName;
    private TextView mCompetitionLimit;
    private TextView mCompetitionDate;

    /**
     * Backing list for the screen, shared by reference with the adapter, so it must be changed in
     * place (cleared and refilled, never reassigned) for the list view to see changes after
     * notifyDataSetChanged.
     */
    private List<JumpCompetitionItem> jumpScores = new ArrayList<>();

    /**
     * Time limit in seconds sent to JumpActivity; it is set from the setup dialog or, when a
     * competition is reopened, from the stored limit.
     */
    private int jumpTime = 0;
    private int playerNum = 0;

    /**
     * Index of the tapped row, or -1 for none; the adapter highlights this row, and
     * onActivityResult writes the returned count into it.
     */
    private  int selectedPosition = -1;
    /**
     * 0 means a new competition and 1001 a stored one reopened; any other value skips both setup
     * branches in onCreate and initData.
     */
    private  int flagValue = 0;
    private int resultScore = 0;
    /**
     * First visible row index from the previous scroll callback, compared in onScroll to tell the
     * scroll direction.
     */
    private  int lastVisibleItem  = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump_competition);
        hasChanged = false;
        flagValue  = getIntent().getIntExtra(JUMP_CPT_ENTER_KEY,0);

        competitionName = getIntent().getStringExtra(JPT_NAME);
        competitionDate = getIntent().getStringExtra(JPT_DATE);
        competitionLimit = getIntent().getIntExtra(JPT_LIMIT,0);
        setTitle("跳绳比赛");
        // Only the dialog is shown here; its OK handler runs later, after initViews and initData,
        // so the text views and the default date it uses already exist by then.
        if (flagValue == 0)
        {
            showSetCompetitionInfoDialog();
        }
        // initViews must run before initData, which writes into the text views found there.
        initViews();
        initData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // cptLayout is looked up here rather than in onCreate, so the share action depends on
        // onResume having run first.
        cptLayout = (LinearLayout) findViewById(R.id.competition_layout);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.edg.device.connected");
        // Registered on each resume and unregistered in onStop; the receiver only shows a toast
        // when the connect action arrives.
        registerReceiver(mBLEConnectBroadCast,intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.competition_menu,menu);
        return  true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the home item reports itself handled; the record and share cases act and then fall
        // through to return false.
        boolean handled = false;
        switch (item.getItemId())
        {
            case android.R.id.home:
                Log.d("crx","lick back");
                ifSavingDataDialog();
                handled = true;
                break;
            case R.id.competition_record:
                Intent intent = new Intent(JumpCompetitionActivity.this,CompetitionRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.competition_share:
                // The whole competition layout is rendered to a bitmap and saved to a file; if
                // saving throws, filePath stays null and no share board appears.
                Bitmap scoreBitmap = AppUtils.turnViewToBitmap(cptLayout);
                String filePath = null;
                try
                {
                    filePath = AppUtils.saveFile(scoreBitmap);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                if (filePath != null)
                {
                    CustomShareBoard mShareBoard = new CustomShareBoard(JumpCompetitionActivity.this,scoreBitmap,filePath);
                    mShareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
                break;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // The request code is not checked, since the start button is the only caller of
        // startActivityForResult in this class.
        if (resultCode == Activity.RESULT_OK)
        {
            resultScore = data.getIntExtra(JUMPRESULT,0);
            // Relies on selectedPosition still holding the row tapped before the start button was
            // pressed.
            jumpScores.get(selectedPosition).setJumps(resultScore);
            // Re-sorting with the items' own ordering moves the row to its new rank, because the
            // adapter shows rank as the list index plus one.
            Collections.sort(jumpScores);
            handleDataChanged();
        }
    }


    private void initData()
    {
        // For a new competition the date is today's, and it is set before the setup dialog's OK
        // creates any items that copy it.
        if (flagValue == 0)
        {
            competitionDate = TimeUtil.getNowDate();
            mCompetitionDate.setText(competitionDate);
        }
        else if (flagValue == 1001)
        {
            // A reopened competition reuses its stored limit as the jump time, so a new jump runs
            // for the same duration.
            jumpTime = competitionLimit;
            mCompetitionName.setText(competitionName);
            mCompetitionLimit.setText(competitionLimit+"秒");
            mCompetitionDate.setText(competitionDate);
            // The stored rows arrive asynchronously and replace the contents of jumpScores in
            // onPostExecute.
            new getCPTAsyncTask().execute();
        }
    }

    private void initViews()
    {
        mfloatButton = (FloatingActionButton) findViewById(R.id.my_float_button);
        mfloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showAddCompetitorDialog();
            }
        });

        mstartButton = (FloatingActionButton) findViewById(R.id.my_start_button);
        mstartButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Bluetooth LE APIs arrived with API level 18 (JELLY_BEAN_MR2); on older phones a
                // toast is shown and the jump screen is not opened.
                if (MainActivity.sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    ToastUtils.show(JumpCompetitionActivity.this, getString(R.string.phone_not_support_bl));
                    return;
                }


                // The connection flag is read from MainActivity's static state; without a
                // connected device no jump is started.
                if(!MainActivity.mIsDeviceConnnected)
                {
                    ToastUtils.show(JumpCompetitionActivity.this, getString(R.string.device_not_connected));
                    return;
                }

                Intent intent = new Intent(JumpCompetitionActivity.this,JumpActivity.class);
                // Opens JumpActivity in mode 2 with the competition's time limit in seconds;
                // request code 1 comes back through onActivityResult.
                intent.putExtra("mode",2);
                intent.putExtra("jump_time",jumpTime);
                startActivityForResult(intent,1);
            }
        });

        mAdapter = new CompetitionAdapter(jumpScores);
        mCompetitionList = (ListView) findViewById(R.id.competition_list);
        mCompetitionList.setAdapter(mAdapter);
        mCompetitionList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d("crx","onItemClick");

                // Tapping the row that is already selected does nothing, so the start button's
                // fade-in is not replayed.
                if (selectedPosition != position)
                {
                    selectedPosition = position;
                    // Fades the start button in, makes it visible, and redraws the list so getView
                    // highlights the new row and shows its edit buttons.
                    appear(mstartButton);
                    mstartButton.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mCompetitionList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(JumpCompetitionActivity.this);
                builder.setMessage("删除这条比赛记录");
                builder.setNegativeButton("取消",null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Removes by the index captured at long-click time; handleDataChanged then
                        // clears the selection, because every index after the removed row shifts
                        // down by one.
                        jumpScores.remove(position);
                        handleDataChanged();
                        Toast.makeText(JumpCompetitionActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
                return true;
            }
        });

        mCompetitionList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

                switch (scrollState)
                {
                    case SCROLL_STATE_IDLE:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
                // Moving further down the list (the first visible index grows) fades the add
                // button in, moving back up fades it out, and an unchanged index leaves it alone;
                // for example, 4 then 6 fades in and 6 then 5 fades out.
                if (firstVisibleItem > lastVisibleItem)
                {
                    appear(mfloatButton);
                }
                else if (firstVisibleItem < lastVisibleItem)
                {
                    disappear(mfloatButton);
                }
                lastVisibleItem = firstVisibleItem;
            }
        });

        mCompetitionName = (TextView) findViewById(R.id.competition_name_text_view);
        mCompetitionLimit = (TextView) findViewById(R.id.competition_jump_time);
        mCompetitionDate = (TextView) findViewById(R.id.competition_jump_date);

    }

    /**
     * Collects the competition name, the time limit in seconds and an optional player count. The
     * dialog cannot be cancelled by back or by outside taps, so the user must confirm, exit, or
     * open the history screen.
     */
    private void showSetCompetitionInfoDialog()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(JumpCompetitionActivity.this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.dialog_jump_competition, null);

        final EditText competitionName_et = (EditText) v.findViewById(R.id.competition_name_et);
        final EditText competitionTime_et = (EditText) v.findViewById(R.id.competition_time_et);
        final EditText competitionNumber_et = (EditText) v.findViewById(R.id.competition_player_num);

        View competitionTitle = layoutInflater.inflate(R.layout.dialog_competition_title,null);
        AppCompatButton btn_competition_history = (AppCompatButton) competitionTitle.findViewById(R.id.competition_history);
        btn_competition_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(JumpCompetitionActivity.this,CompetitionRecordActivity.class));
                finish();
            }
        });
        // The custom title holds a history button that opens the record screen and finishes this
        // one, leaving the setup unfinished.
        builder.setCustomTitle(competitionTitle);
        builder.setView(v);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String cpName = competitionName_et.getText().toString().trim();
                String cpTime = competitionTime_et.getText().toString().trim();
                String cpNumber = competitionNumber_et.getText().toString().trim();

                // Invalid input keeps the dialog open through doOrdonotCloseDialog so the user can
                // correct it.
                if (cpName == null || cpName.isEmpty())
                {
                    Toast.makeText(JumpCompetitionActivity.this,"比赛名称不能为空",Toast.LENGTH_SHORT).show();
                    doOrdonotCloseDialog(dialog,false);
                }
                else if (cpTime == null || cpTime.isEmpty() || (Integer.valueOf(cpTime) < 15))
                {
                    // Times under 15 are rejected: "10" keeps the dialog open, while "15" is
                    // accepted.
                    Toast.makeText(JumpCompetitionActivity.this,"比赛时间太短",Toast.LENGTH_SHORT).show();
                    doOrdonotCloseDialog(dialog,false);
                }
                else
                {
                    // Allows closing again, which undoes a false left by an earlier rejected
                    // attempt in this same dialog.
                    doOrdonotCloseDialog(dialog,true);

                    jumpTime = Integer.valueOf(cpTime);
                    // A blank player count keeps playerNum at its previous value, 0 on first use,
                    // so no placeholder players are made.
                    if (cpNumber.length() > 0)
                    {
                        playerNum = Integer.valueOf(cpNumber);
                    }
                    mCompetitionName.setText(cpName);
                    mCompetitionLimit.setText(jumpTime + "秒");

                    competitionName = cpName;
                    competitionLimit = Integer.valueOf(cpTime);

                    if (playerNum > 0)
                    {
                        int i = 0;
                        // i is incremented inside the label expression, so labels and numbers run
                        // from 1 to playerNum; for example, playerNum 3 gives three items numbered
                        // 1, 2 and 3, each carrying the competition name, date and limit.
                        for (; i< playerNum;){
                            JumpCompetitionItem jumpCompetitionItem = new JumpCompetitionItem();
                            jumpCompetitionItem.setCompetitionName(competitionName);
                            jumpCompetitionItem.setCompetitionDate(competitionDate);
                            jumpCompetitionItem.setCompetitionLimit(competitionLimit);
                            jumpCompetitionItem.setName("选手"+(++i));
                            jumpCompetitionItem.setNum(i);

                            jumpScores.add(jumpCompetitionItem);
                        }
                        mAdapter.notifyDataSetChanged();
                    }


                }

            }
        });

        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });

        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Keeps an AlertDialog open, or lets it close, after a button click by writing the private
     * mShowing field found on the dialog's superclass through reflection. A false must be followed
     * by a later true before dismiss can close the dialog, which is why the cancel buttons call
     * this with true first. Any reflection failure is only printed, and the click then closes the
     * dialog as usual.
     */
    private void doOrdonotCloseDialog(DialogInterface dialogInterface, boolean flag)
    {
        Field field = null;
        try
        {
            // getSuperclass is used because mShowing is declared on the base Dialog class, not on
            // the AlertDialog subclass itself.
            field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialogInterface,flag);  //false代表禁止关闭,true代表可关闭
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }



    /**
     * Appends one named competitor at the end of the list, unsorted and without setting jumps, and
     * shows the keyboard as soon as the dialog appears.
     */
    private void showAddCompetitorDialog()
    {
        AlertDialog.Builder addBuilder = new AlertDialog.Builder(JumpCompetitionActivity.this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.dialog_competition_name, null);
        final EditText name_dt = (EditText) v.findViewById(R.id.competition_name_edittext);
        addBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String name = name_dt.getText().toString().trim();
                if ("".equals(name)){
                    Toast.makeText(JumpCompetitionActivity.this, "参赛者名字不能为空", Toast.LENGTH_SHORT).show();
                    doOrdonotCloseDialog(dialog, false);
                } else
                {
                    JumpCompetitionItem jumpCompetitionItem = new JumpCompetitionItem();
                    jumpCompetitionItem.setCompetitionName(competitionName);
                    jumpCompetitionItem.setCompetitionDate(competitionDate);
                    jumpCompetitionItem.setCompetitionLimit(competitionLimit);
                    jumpCompetitionItem.setName(name);
                    // The number is one past the current size; for example, a fourth entry added
                    // to a list of three gets 4.
                    jumpCompetitionItem.setNum(jumpScores.size()+1);
                    jumpScores.add(jumpCompetitionItem);
                    handleDataChanged();
                    doOrdonotCloseDialog(dialog, true);
                }
            }
        });
        addBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Resets the flag before dismiss so that a dialog held open by an earlier empty
                // submit can still close.
                doOrdonotCloseDialog(dialog,true);
                dialog.dismiss();
            }
        });
        // The dialog is created rather than shown straight from the builder, so the view can be
        // set with zero spacing and the show listener attached before it appears.
        final AlertDialog tempDialog = addBuilder.create();
        tempDialog.setView(v, 0, 0, 0, 0);
        tempDialog.setTitle("新增选手");
        tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Requested in onShow, once the dialog window exists; 1 is the SHOW_IMPLICIT flag.
                inputMethodManager.showSoftInput(name_dt, 1);
            }
        });
        tempDialog.show();


    }

    /**
     * Edits either the score or the name of the row at position, with flag choosing the mode; both
     * modes reuse the one-field name layout.
     */
    private void showEditDialog(final int position,final int flag)
    {
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(JumpCompetitionActivity.this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.dialog_competition_name, null);
        final EditText edit_text = (EditText) v.findViewById(R.id.competition_name_edittext);

        // The current name is captured before the dialog opens, both to prefill the name field and
        // to restore it on an empty submit.
        final String oldName = jumpScores.get(position).getName();

        if (flag == SCORE)
        {
            edit_text.setHint("输入成绩");
            // Score input is limited to five digits on a numeric keyboard, so at most 99999
            // reaches Integer.valueOf.
            InputFilter[] filters = {new InputFilter.LengthFilter(5)};
            edit_text.setFilters(filters);
            edit_text.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else
        {
            edit_text.setText(oldName);
            edit_text.setSelection(oldName.length());
        }


        editBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newInput = edit_text.getText().toString().trim();
                if (flag == SCORE)
                {
                    // An empty score keeps the dialog open and returns before handleDataChanged,
                    // so nothing is marked as changed.
                    if ("".equals(newInput)) {
                        Toast.makeText(JumpCompetitionActivity.this, "成绩不能为空", Toast.LENGTH_SHORT).show();
                        doOrdonotCloseDialog(dialog, false);
                        return;
                    } else {
                        // Sorting right after the new score moves the row to its rank; position is
                        // not used again after this point.
                        jumpScores.get(position).setJumps(Integer.valueOf(newInput));
                        Collections.sort(jumpScores);
                    }
                }
                else
                {
                    // An empty name restores the old one instead of rejecting the input, so the
                    // dialog still closes and handleDataChanged still runs.
                    if ("".equals(newInput))
                    {
                        edit_text.setText(oldName);
                        newInput = oldName;
                    }
                    jumpScores.get(position).setName(newInput);
                }
                handleDataChanged();
                doOrdonotCloseDialog(dialog, true);
            }
        });
        editBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doOrdonotCloseDialog(dialog,true);
                dialog.dismiss();
            }
        });
        final AlertDialog tempDialog = editBuilder.create();
        tempDialog.setView(v, 0, 0, 0, 0);
        if (flag == SCORE)
        {
            tempDialog.setTitle("编辑成绩");
        }
        else
        {
            tempDialog.setTitle("编辑名字");
        }

        tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(edit_text, 1);
            }
        });
        tempDialog.show();

    }

    /**
     * Shared step after every list change: it clears the selection, hides the start button,
     * redraws the list and marks the data as changed. The selection is dropped because sorting or
     * removal can move rows away from the stored index.
     */
    private void handleDataChanged()
    {
        selectedPosition = -1;
        // The fade-in left by appear uses fill-after, so it is cleared first for the INVISIBLE
        // state to show.
        mstartButton.clearAnimation();
        mstartButton.setVisibility(View.INVISIBLE);
        mAdapter.notifyDataSetChanged();
        if (!hasChanged)
        {
            hasChanged = true;
        }
    }

    /**
     * Fades the view to transparent over one second and holds that look through fill-after; only
     * the drawing changes, not the view's visibility property.
     */
    private void disappear(View v) {
        Animation mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(1000);
        mHideAnimation.setFillAfter(true);
        v.startAnimation(mHideAnimation);
    }

    /**
     * Fades the view in over one second; callers set its visibility themselves where that is
     * needed.
     */
    private void appear(View v) {
        Animation mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(1000);
        mShowAnimation.setFillAfter(true);
        v.startAnimation(mShowAnimation);
    }

    /**
     * "No" leaves without saving, while "Yes" saves in the background and finishes only after the
     * save completes.
     */
    private void ifSavingDataDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(JumpCompetitionActivity.this);
        builder.setMessage("是否保存此次比赛数据？");
        builder.setNegativeButton("否", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("是", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saving and then finishing happen in MySavingDataAsyncTask, so the database write
                // stays off the main thread.
                new MySavingDataAsyncTask().execute();
            }
        });
        builder.show();
    }

    /**
     * Back asks about saving only after a change, while the toolbar home item always asks.
     */
    @Override
    public void onBackPressed()
    {
        if (hasChanged)
        {
            ifSavingDataDialog();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Pairs with the registration in onResume.
        unregisterReceiver(mBLEConnectBroadCast);

    }


    //获取历史跳绳比赛相关信息
    private class getCPTAsyncTask extends AsyncTask<Void,Void,List<JumpCompetitionItem>>
    {
        /**
         * Reads the rows matching both the current competition name and date, off the main thread.
         */
        @Override
        protected List<JumpCompetitionItem> doInBackground(Void... params) {
            return SQLiteHelper.getCompetitionInfo(JumpCompetitionActivity.this, competitionName, competitionDate);
        }

        @Override
        protected void onPostExecute(List<JumpCompetitionItem> items) {
            // Replaces the whole list with the rows stored for this competition name and date, on
            // the main thread that the list view reads it from.
            jumpScores.clear();
            jumpScores.addAll(items);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Saves the whole current list under the competition name and date, then closes the activity
     * from onPostExecute on the main thread.
     */
    private class MySavingDataAsyncTask extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            Log.d("crx","is to saving!");
            SQLiteHelper.saveCompetitionInfo(JumpCompetitionActivity.this,jumpScores,competitionName,competitionDate);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finish();
        }
    }


    /**
     * Reacts only to the device-connected action registered in onResume, by showing a toast.
     */
    private BroadcastReceiver mBLEConnectBroadCast = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.edg.device.connected"))
            {
                Toast.makeText(JumpCompetitionActivity.this,"设备已连接",Toast.LENGTH_SHORT).show();
            }

        }
    };


    /**比赛名次列表的适配器*/
    private class  CompetitionAdapter extends BaseAdapter
    {
        /**
         * The initial empty list is replaced in the constructor by the activity's own list, so the
         * activity and the adapter read and write the same instance.
         */
        private List<JumpCompetitionItem> competitonItems = new ArrayList<>();

        public  CompetitionAdapter(List<JumpCompetitionItem> competitonItems)
        {
            this.competitonItems = competitonItems;
        }

        @Override
        public int getCount()
        {
            return competitonItems.size();
        }

        @Override
        public Object getItem(int position) {
            return competitonItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Recycles row views through a ViewHolder kept in the view's tag. Each bind fills in the
         * number, name, count and rank, then sets the selection and medal state, resetting every
         * visibility so a recycled view keeps nothing from its last row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if(convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_competition_list, null);
                viewHolder.num_tv = (TextView) convertView.findViewById(R.id.item_competition_num);
                viewHolder.name_tv = (TextView) convertView.findViewById(R.id.item_competition_name);
                viewHolder.jumps_tv = (TextView) convertView.findViewById(R.id.item_competition_score);
                viewHolder.edit_score_iv = (ImageView) convertView.findViewById(R.id.item_edit_score_button);
                viewHolder.edit_score_iv.setOnClickListener(viewHolder.MyEditScoreClickListener);
                viewHolder.edit_name_iv = (ImageView) convertView.findViewById(R.id.item_edit_name_button);
                viewHolder.edit_name_iv.setOnClickListener(viewHolder.MyEditNameClickListener);
                viewHolder.place_tv = (TextView) convertView.findViewById(R.id.item_competition_place);
                viewHolder.place_icon = (ImageView) convertView.findViewById(R.id.item_competition_place_icon);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // thePosition is set on every bind, since a recycled row view shows another position;
            // the edit buttons open the dialog for that position.
            viewHolder.thePosition = position;
            viewHolder.num_tv.setText(String.valueOf(competitonItems.get(position).getNum()));
            viewHolder.name_tv.setText(competitonItems.get(position).getName());
            viewHolder.jumps_tv.setText(competitonItems.get(position).getJumps() + "次");
            // Rank comes from the list index, not the stored number: after sorting, the item at
            // index 0 shows rank 1 while its own number may differ.
            viewHolder.place_tv.setText(String.valueOf(position + 1));

            // The selected row gets the highlighted background and its two edit buttons; every
            // other row gets the transparent background with the buttons gone.
            if (selectedPosition == position)
            {
                convertView.setBackgroundResource(R.drawable.edit_text_background);
                viewHolder.edit_name_iv.setVisibility(View.VISIBLE);
                viewHolder.edit_score_iv.setVisibility(View.VISIBLE);
            }
            else
            {
                convertView.setBackgroundResource(R.drawable.transparent_background);
                viewHolder.edit_name_iv.setVisibility(View.GONE);
                viewHolder.edit_score_iv.setVisibility(View.GONE);
            }

            // Indexes 0, 1 and 2 get the first, second and third place icons; from index 3 on the
            // icon is hidden.
            if (position < 3)
            {

                if (position == 0)
                {
                    viewHolder.place_icon.setImageResource(R.drawable.top_first);
                    viewHolder.place_icon.setVisibility(View.VISIBLE);
                }
                else if (position == 1)
                {
                    viewHolder.place_icon.setImageResource(R.drawable.top_second);
                    viewHolder.place_icon.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.place_icon.setImageResource(R.drawable.top_third);
                    viewHolder.place_icon.setVisibility(View.VISIBLE);
                }

            }
            else
            {
                viewHolder.place_icon.setVisibility(View.GONE);
            }

            return convertView;
        }


        /**
         * Caches a row's views and its current position; the two listeners are made once per
         * holder and read thePosition when clicked.
         */
        private class ViewHolder
        {
            TextView jumps_tv;
            TextView name_tv;
            TextView num_tv;
            TextView place_tv;
            ImageView place_icon;
            ImageView edit_score_iv;
            ImageView edit_name_iv;
            private  int thePosition;

            /**
             * Opens the score editor for whichever row this holder shows at the moment of the
             * click.
             */
            public  View.OnClickListener MyEditScoreClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    showEditDialog(thePosition,SCORE);
                }

            };

            public  View.OnClickListener MyEditNameClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditDialog(thePosition,NAME);

                }
            };

            public ViewHolder() {
            }

        }

    }



}
