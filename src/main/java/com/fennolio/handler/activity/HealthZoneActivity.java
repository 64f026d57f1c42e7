/*
 * Shows a paged feed of shared articles, lets the user like an article, open its detail or enlarge
 * its picture, and starts a new share from a camera shot or a gallery pick. getMsgData asks for
 * the page number held in addTime. Each response is appended to arrayList, which MessageAdapter
 * reads, and is also stored in default SharedPreferences so it can be parsed again when there is
 * no network. Scrolling to the last row fetches the next page, and a share-successful broadcast
 * starts again from page 1. Liking takes two requests in order: articleState checks whether the
 * user already liked the article, and only if not is add_great posted and the local count raised.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.adapter.BaseListAdapter;
import com.fennolio.handler.adapter.MessageAdapter;
import com.fennolio.handler.bean.ArticleListInfo;
import com.fennolio.handler.utils.GetImagePath;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.HttpPostAsyn.HttpCallBack;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthZoneActivity extends Activity {
    /**
     * Backing list, shared by reference with mAdapter. Pages are only ever appended, so every
     * change must be followed by notifyDataSetChanged or setList. Positions from the adapter's
     * in-row clicks index into it.
     */
    ArrayList<ArticleListInfo> arrayList = new ArrayList<ArticleListInfo>();
    /**
     * Id of the article whose like is in flight. The like tap sets it, and both like callbacks
     * read it later, so the latest tap decides which article they act on.
     */
    private int mAid;
    private static final String CALLBACK_KEY = "call_back_key";
    private ImageView cameraImg;
    /**
     * Path of the file the camera is told to write. The picker dialog sets it, onCreate restores
     * it, and a camera result forwards it to ShareEditActivity.
     */
    private String photoPath = "";
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int requestCamera = 1;
    private static final int requestPhoto = 2;
    private ListView mXlistView;
    private MessageAdapter mAdapter;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the camera may outlive this screen: keep the path of the photo it writes
        outState.putString("photoPath", photoPath);
    }

    /**
     * A non-empty page response is cached first, overwriting the previous page's cache, then
     * parsed and appended. An empty result is dropped without a message, and addTime has already
     * moved on.
     */
    private HttpCallBack mArticleCallBack = new HttpCallBack() {
        @Override
        public void callBack(String result) {
            if (!TextUtils.isEmpty(result)) {
                Log.i("yxl", "[mArticleCallBack] result:" + result);
                Log.d("crx", "result.length=" + result.length());
                saveCallBackResult(result);
                analyzeCallBackJson(result);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * On a share success the feed restarts at page 1, so the newly shared article can show up at
     * the top.
     */
    private BroadcastReceiver refreshHealthZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.edg.ijump.share_successful".equals(intent.getAction())) {
                Log.d("crxcrx", "refresh article");
                addTime = 1;
                // The list must be emptied before the fetch because analyzeCallBackJson only
                // appends. Without the clear, page 1 would be added below the old rows.
                if (!arrayList.isEmpty()) arrayList.clear();
                mAdapter.notifyDataSetChanged();
                getMsgData(PageSize, addTime);
            }
        }
    };

    /**
     * Only one cache slot exists, so the latest page response replaces any earlier one. commit
     * writes synchronously on the calling thread.
     */
    private void saveCallBackResult(String result) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HealthZoneActivity.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CALLBACK_KEY, result);
        editor.commit();
    }

    /**
     * Returns "" when nothing has been cached yet, and getMsgData checks for that before parsing.
     */
    private String getCAllBackResult() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HealthZoneActivity.this);
        return sharedPreferences.getString(CALLBACK_KEY, "");
    }

    /**
     * Expects {"respCode": ..., "data": {"article": [...]}} and appends rows only when respCode is
     * "0". Every element needs all nine fields, because getInt and getString throw JSONException
     * when a field is missing. The catch then ends the loop, so articles parsed before the bad
     * element stay in the list and later ones are dropped. Malformed JSON adds nothing.
     */
    private void analyzeCallBackJson(String json) {
        JSONObject jObj;
        try {
            jObj = new JSONObject(json);
            String code = jObj.getString("respCode");
            if ("0".equals(code)) {
                JSONObject jObjData = jObj.getJSONObject("data");
                JSONArray articlearray = jObjData.getJSONArray("article");
                for (int i = 0; i < articlearray.length(); ++i) {
                    ArticleListInfo articleListInfo = new ArticleListInfo();
                    JSONObject obj = articlearray.getJSONObject(i);
                    articleListInfo.setAuthorId(obj.getInt("uid"));
                    articleListInfo.setAid(obj.getInt("id"));
                    articleListInfo.setNick_name(obj.getString("nick_name"));
                    articleListInfo.setImg_url(obj.getString("img_url"));
                    articleListInfo.setHeadUrl(obj.getString("head_img_url"));
                    articleListInfo.setComments(obj.getInt("comments"));
                    articleListInfo.setGreat(obj.getInt("great"));
                    articleListInfo.setContent(obj.getString("content"));
                    articleListInfo.setCreate_time(obj.getString("create_time"));
                    arrayList.add(articleListInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Number of articles asked for in each page request.
     */
    private final int PageSize = 10;

    /**
     * 1-based number of the last page requested. The scroll listener increments it, and both the
     * refresh broadcast and onDestroy reset it to 1.
     */
    private int addTime = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath", "");
        }
        setContentView(R.layout.activity_health_zone);
        initXListView();
        getMsgData(PageSize, addTime);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.edg.ijump.share_successful");
        registerReceiver(refreshHealthZoneReceiver, intentFilter);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cameraImg = (ImageView) findViewById(R.id.camera_img);
        cameraImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 of this array takes the camera branch below, and any other index takes
                // the gallery branch.
                final String[] selections = {getString(R.string.take_photo),
                        getString(R.string.choose_photo)};
                Dialog dialog = new AlertDialog.Builder(HealthZoneActivity.this)
                        .setTitle(getString(R.string.get_photo))
                        .setSingleChoiceItems(selections, 0,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            // 从相机获取
                                            photoPath = Environment
                                                    .getExternalStorageDirectory()
                                                    .getAbsolutePath()
                                                    + File.separator + "fennolio";
                                            // At this point photoPath holds only the folder, which
                                            // is created if it is missing, so the camera has
                                            // somewhere to write.
                                            File file = new File(photoPath);
                                            if (!file.exists()) {
                                                file.mkdirs();// 创建文件夹
                                            }
                                            // The file is named with the current millisecond
                                            // count, so each shot gets a new name and earlier
                                            // photos are not overwritten.
                                            File photoFile = new File(photoPath, String.valueOf(System.currentTimeMillis()) + ".jpg");
                                            Uri uri = Uri.fromFile(photoFile);
                                            // photoPath now changes from the folder to the full
                                            // file path. This value is what onActivityResult
                                            // forwards and what onSaveInstanceState keeps.
                                            photoPath = uri.getPath();
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                            // Because EXTRA_OUTPUT is set, the camera writes the
                                            // image into the file. That is why the camera result
                                            // branch reads photoPath instead of the returned
                                            // intent.
                                            startActivityForResult(intent, requestCamera);
                                        } else {
                                            // 从相册获取
                                            Intent i = new Intent(Intent.ACTION_PICK
                                                    , MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            startActivityForResult(i, requestPhoto);
                                        }
                                        dialog.dismiss();
                                    }
                                }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("crx", "requestCode=" + requestCode + ",resultCode=" + resultCode);
        switch (requestCode) {
            case requestCamera:
                //相机拍照结果
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, ShareEditActivity.class);
                    intent.putExtra("path", photoPath);
                    startActivity(intent);
                }
                break;
            case requestPhoto:
                //相册结果回调
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    String path = GetImagePath.getPath(HealthZoneActivity.this, uri);
                    // When the Uri cannot be resolved to a path, nothing opens and the user gets
                    // no message.
                    if (path != null) {
                        Intent intent = new Intent(this, ShareEditActivity.class);
                        intent.putExtra("path", path);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed to onPageStart must match the one passed to onPageEnd in onPause,
        // so that each visit is recorded as a single span.
        MobclickAgent.onPageStart("HealthFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HealthFragment");
    }


    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registerReceiver call in onCreate.
        unregisterReceiver(refreshHealthZoneReceiver);
        arrayList.clear();
        addTime = 1;
        super.onDestroy();
    }

    /**
     * Sets up the list with its header, the adapter, bottom-of-list paging and three in-row click
     * handlers: comment, like and picture.
     */
    private void initXListView() {
        mXlistView = (ListView) findViewById(R.id.xListView1);
        mAdapter = new MessageAdapter(HealthZoneActivity.this,arrayList);
        mXlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With no connection, scrolling requests nothing and addTime does not advance.
                if (Tool.isConnectInternet(HealthZoneActivity.this)) {
                    switch (scrollState) {
                        // 当不滚动时
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // 判断滚动到底部
                            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                                // getCount includes the header row. For example, a header plus 10
                                // articles gives a count of 11, so the last visible position 10 is
                                // the tenth article. Each time scrolling stops at the bottom, the
                                // next page is requested, so page 1 becomes 2.
                                addTime++;
                                getMsgData(PageSize, addTime);
                                Log.d("crx", "addTime=" + addTime);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(HealthZoneActivity.this).inflate(R.layout.fragment_health_backgroundpic, null);
        // The header is added before setAdapter, which ListView required on older platform
        // versions.
        mXlistView.addHeaderView(linearLayout);
        mXlistView.setAdapter(mAdapter);
        // The comment button opens the article's detail screen rather than an inline editor.
        mAdapter.setOnInViewClickListener(R.id.tv_health_add_comment, new BaseListAdapter.onInternalClickListener() {
            @Override
            public void OnClickListener(View parentV, View v, Integer position, Object values) {
                jumpToDetail(position);
            }
        });
        mAdapter.setOnInViewClickListener(R.id.tv_health_add_support, new BaseListAdapter.onInternalClickListener() {
            @Override
            public void OnClickListener(View parentV, View v, Integer position, Object values) {
                actionPosition = position;
                Map<String, String> params = new HashMap<>();
                params.put("uid", String.valueOf(PreferencesUtils.getInt(HealthZoneActivity.this, "uid")));
                // The article id is stored in a field so that mArticleStateCallBack and
                // mGreatCallBack can use it once the responses arrive.
                mAid = arrayList.get(position).getAid();
                params.put("aid", String.valueOf(mAid));
                if (Tool.isConnectInternet(HealthZoneActivity.this)) {
                    // First step of a like: ask the server whether this user already liked the
                    // article.
                    new HttpPostAsyn("http://203.0.113.10:8080/interface/article/articleState", params, mArticleStateCallBack, null).execute();
                } else {
                    ToastUtils.show(HealthZoneActivity.this, getString(R.string.network_disconnected));
                }
            }
        });
        mAdapter.setOnInViewClickListener(R.id.iv_health_screenshot, new BaseListAdapter.onInternalClickListener() {
            @Override
            public void OnClickListener(View parentV, View v, Integer position, Object values) {
                // Shows the article's picture in a dialog sized by setParams, and tapping the
                // picture closes it.
                final Dialog dialog = new Dialog(HealthZoneActivity.this, R.style.dialog_share_img);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_share_image, null);
                ImageView mImage = (ImageView) dialogView.findViewById(R.id.dialog_share_image);
                mImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                String img_url = arrayList.get(position).getImg_url();
                // img_url is a server-relative path that gets the host prefixed. When it is empty,
                // the dialog opens with no image.
                if (!TextUtils.isEmpty(img_url)) {
                    ImageLoader.getInstance().displayImage("http://203.0.113.10:8080" + img_url, mImage, ImageLoadOptions.getOptions());
                }
                dialog.setContentView(dialogView);
                WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
                setParams(lay);
                dialog.show();
            }
        });
    }

    /**
     * Makes the window full screen width and screen height minus the top of the visible frame,
     * which is the status bar. For example, a screen 1920 pixels high with rect.top at 72 gives a
     * height of 1848. The LayoutParams passed in are changed in place.
     */
    private void setParams(WindowManager.LayoutParams lay) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
    }

    protected Integer actionPosition;
    /**
     * An empty body shows a load-failure toast. With respCode "0", isGreat true shows "already
     * liked", and false posts add_great with type 1 for mAid. Any other respCode shows nothing.
     */
    private HttpCallBack mArticleStateCallBack = new HttpCallBack() {
        @Override
        public void callBack(String result) {
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(HealthZoneActivity.this, getString(R.string.data_load_failure));
            } else {
                Log.i("yxl", "[mArticleStateCallBack] result:" + result);
                try {
                    JSONObject jObj = new JSONObject(result);
                    String code = jObj.getString("respCode");
                    if ("0".equals(code)) {
                        JSONObject jData = jObj.getJSONObject("data");
                        boolean isGreat = jData.getBoolean("isGreat");
                        if (isGreat) {
                            Toast.makeText(HealthZoneActivity.this, getString(R.string.like_already), Toast.LENGTH_SHORT).show();
                        } else {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uid", String.valueOf(PreferencesUtils.getInt(HealthZoneActivity.this, "uid")));
                            params.put("aid", String.valueOf(mAid));
                            params.put("type", String.valueOf(1));
                            if (Tool.isConnectInternet(HealthZoneActivity.this)) {
                                new HttpPostAsyn("http://203.0.113.10:8080/interface/article/add_great", params, mGreatCallBack, null).execute();
                            } else {
                                ToastUtils.show(HealthZoneActivity.this, getString(R.string.network_disconnected));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * On respCode "0" the great count is incremented on every list entry with the same aid, so an
     * article listed twice is bumped twice. setList runs even after a failure or a parse error,
     * which refreshes the rows either way.
     */
    private HttpCallBack mGreatCallBack = new HttpCallBack() {
        @Override
        public void callBack(String result) {
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(HealthZoneActivity.this, getString(R.string.data_load_failure));
            } else {
                Log.i("yxl", "[mArticleCallBack] result:" + result);
                try {
                    JSONObject jObj = new JSONObject(result);
                    String code = jObj.getString("respCode");
                    if ("0".equals(code)) {
                        Toast.makeText(HealthZoneActivity.this, getString(R.string.like_succeed), Toast.LENGTH_SHORT).show();
                        for (ArticleListInfo articleListInfo : arrayList) {
                            if (articleListInfo.getAid() == mAid) {
                                int great = articleListInfo.getGreat();
                                articleListInfo.setGreat(++great);
                            }
                        }
                    } else {
                        Toast.makeText(HealthZoneActivity.this, getString(R.string.like_failure), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAdapter.setList(arrayList);
            }
        }
    };

    /**
     * When online, posts the page request, and the result arrives in mArticleCallBack. When
     * offline, it parses the cached last response and appends it. Since offline scrolling does not
     * page, this path runs only from onCreate or the refresh broadcast.
     */
    private void getMsgData(int pageSize, int pageNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(PreferencesUtils.getInt(HealthZoneActivity.this, "uid")));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNumber", String.valueOf(pageNumber));
        if (Tool.isConnectInternet(HealthZoneActivity.this)) {
            new HttpPostAsyn("http://203.0.113.10:8080/interface/article/getArticlePage", params, mArticleCallBack, null).execute();
        } else {
            String lastSaving = getCAllBackResult();
            if (!lastSaving.equals("")) {
                analyzeCallBackJson(lastSaving);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void jumpToDetail(int position) {
        Intent intent = new Intent(HealthZoneActivity.this, DetailActivity.class);
        ArticleListInfo articleListInfo = arrayList.get(position);
        // The article is passed whole as an extra, so ArticleListInfo has to stay Serializable or
        // Parcelable.
        intent.putExtra("info", articleListInfo);
        startActivity(intent);
    }

}
