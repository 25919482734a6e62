/*
 * Shows a paged list of people near the user or colleagues, fetched from a server using the
 * device's current position. onCreate starts a one-shot location request and arms a 30-second
 * timeout, and the first fix triggers fujinThread. fujinThread posts the query on a worker thread,
 * parses the JSON into AboutNearPer entries and reports back through myHandler message codes,
 * which update the views on the main thread. The gender filter dialog, pull-to-refresh and
 * load-more all reset or advance the shared sex and page fields and call fujinThread again.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.adapter.AboutNearAdater;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutNearPer;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AboutNearPerActivity extends Activity implements AMapLocationListener, UndoBarController.UndoListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final CommonLog log = LogFactory.createLog();
    RelativeLayout layout_near_jz;
    Button btn_back_nearper;
    TextView tv_near_hrszs, tv_near_more, tv_nearper_sjjzsb;
    RelativeLayout layout_nearper;
    ImageView iv_nearper_fail;
    /**
     * Holds every entry fetched since the last reset, with later pages appended, and handler case
     * 1 gives the whole list to the adapter each time.
     */
    private List<AboutNearPer> getNeartListPerson;
    private SharedPreferences sp;
    /**
     * result is written by the worker thread and read by handler case 5. total_page is kept as the
     * server's string and parsed only in case 1.
     */
    private String member_id, result, total_page;
    private AboutNearAdater aboutNearAdater;
    private String url_Near;
    /**
     * Static, so the last fix outlives this activity instance, and the retry panel skips locating
     * when both values are already set.
     */
    private static String geoLng;
    private static String geoLat, ts_Nearpeole;
    /**
     * sex is the filter index sent with each request; page is the 1-based page number of the most
     * recent request.
     */
    private int sex = 0, page = 1;
    private XListView mListView;
    private Handler mHandler;
    AboutNearPer about;
    /**
     * Index last picked in the filter dialog, preselected the next time the dialog opens; it
     * becomes sex only when the choice is confirmed.
     */
    private int whichId = 0;
    private LocationManagerProxy mAMapLocManager = null;
    private AMapLocation aMapLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_nearper);
        App.getIns().add(this);
        App.getIns().addToStack(this);
        // Starts at "0" until a response carries total_page.
        total_page = "0";
        layout_near_jz = (RelativeLayout) findViewById(R.id.layout_near_jz);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The "whichId" extra becomes the "type" request parameter, and "1" or "2" also
            // selects the title below ("nearby people" or "colleagues").
            ts_Nearpeole = String.valueOf(extras.getInt("whichId"));
        }
        tv_near_more = (TextView) findViewById(R.id.tv_near_more);
        btn_back_nearper = (Button) findViewById(R.id.btn_back_nearper);
        btn_back_nearper.setOnClickListener(this);
        tv_near_hrszs = (TextView) findViewById(R.id.tv_near_hrszs);
        tv_near_more.setOnClickListener(this);
        aboutNearAdater = new AboutNearAdater(AboutNearPerActivity.this);
        getNeartListPerson = new ArrayList<AboutNearPer>();
        mListView = (XListView) findViewById(R.id.xListView);
        mListView.setXListViewListener(xListViewListener);
        // Load-more stays off until handler case 1 shows whether more pages exist.
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(this);
        mHandler = new Handler();
        mListView.setAdapter(aboutNearAdater);
        iv_nearper_fail = (ImageView) findViewById(R.id.iv_nearper_fail);
        tv_nearper_sjjzsb = (TextView) findViewById(R.id.tv_nearper_sjjzsb);
        layout_nearper = (RelativeLayout) findViewById(R.id.layout_nearper);
        // This panel shows the empty or failure text and also works as a retry button through
        // onClick.
        layout_nearper.setVisibility(View.GONE);
        layout_nearper.setOnClickListener(this);
        if (ts_Nearpeole.equals("1")) {
            tv_near_hrszs.setText("附近的人");
        } else if (ts_Nearpeole.equals("2")) {
            tv_near_hrszs.setText("同事");
        }
        mAMapLocManager = LocationManagerProxy.getInstance(this);
        // Uses the "lbs" provider with a 1000 ms minimum interval and a 0 m minimum distance; the
        // first AMapLocation callback starts the fetch and stops updates.
        mAMapLocManager.requestLocationUpdates("lbs", 1000, 0, this);
        sp = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // member_id is null if no value was stored under "user_info".
        member_id = sp.getString("member_id", null);
        if (Constant.DEVELOP_FLG) {
            url_Near = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getNearBoyOrColleague";
        } else {
            url_Near = "http://api.example/index.php?m=Interface&a=getNearBoyOrColleague";
        }
        // If a fix arrives first, onLocationChanged removes message 7; otherwise case 7 stops
        // locating and reports a failure through case 2.
        myHandler.sendEmptyMessageDelayed(7, 1000 * 30); // 利用这句话的延迟效果来保证
                                                         // 如果指定时间没有获得到定位成功的回调，就放弃定位，停止
                                                         // 发送位置服务。
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getIns().remove(this);
    }

    /**
     * Sends one page request with the current page, type, coordinates and the given sex. Success
     * posts 5 and then 1, a server or parsing error posts 2, and a missing network posts 6 without
     * starting a thread.
     */
    public void fujinThread(int sex) {
        if (NetWorkUtil.netWorkConnection(AboutNearPerActivity.this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                        parameters.add(new BasicNameValuePair("member_id", member_id));
                        parameters.add(new BasicNameValuePair("type", ts_Nearpeole));
                        parameters.add(new BasicNameValuePair("lon", geoLng));
                        parameters.add(new BasicNameValuePair("lat", geoLat));
                        parameters.add(new BasicNameValuePair("sex", String.valueOf(sex)));
                        parameters.add(new BasicNameValuePair("page", String.valueOf(page)));
                        // A null response is treated the same as an error and posts message 2.
                        String strResult = HttpUtil.post(Constant.TIME_OUT, Constant.TIME_OUT, url_Near, parameters);
                        if (strResult != null) {
                            log.i("return from server is " + strResult);
                            JSONObject result_json = new JSONObject(strResult);
                            result = result_json.getString("result");
                            Message message = Message.obtain();
                            // Sent before the body is parsed, so the panel's visibility follows
                            // the result code even if parsing then fails and message 2 follows.
                            message.what = 5;
                            myHandler.sendMessage(message);
                            // Only the result code "8" is read as success; any other code posts 2.
                            if (result.equals("8")) {
                                String data = result_json.getString("data");
                                JSONObject data_json = new JSONObject(data);
                                // If total_page is missing, the previous value stays, so paging
                                // limits can come from an earlier response.
                                if (data_json.has("total_page")) {
                                    total_page = data_json.getString("total_page");
                                }
                                if (data_json.has("runner_data")) {
                                    JSONArray NearArrays = data_json.getJSONArray("runner_data");
                                    // A field missing from an item leaves that property unset
                                    // instead of failing the whole page.
                                    for (int i = 0; i < NearArrays.length(); i++) {
                                        AboutNearPer aboutNearPer = new AboutNearPer();
                                        JSONObject subOneObject = NearArrays.getJSONObject(i);
                                        if (subOneObject.has("runner_id")) {
                                            aboutNearPer.setRunner_id(subOneObject.getString("runner_id"));
                                        }
                                        if (subOneObject.has("nickname")) {
                                            aboutNearPer.setNickname(subOneObject.getString("nickname"));
                                        }
                                        if (subOneObject.has("photo")) {
                                            aboutNearPer.setPhoto(subOneObject.getString("photo"));
                                        }
                                        if (subOneObject.has("sex")) {
                                            aboutNearPer.setSex(subOneObject.getString("sex"));
                                        }
                                        if (subOneObject.has("sign")) {
                                            aboutNearPer.setSign(subOneObject.getString("sign"));
                                        }
                                        if (subOneObject.has("recent_time")) {
                                            aboutNearPer.setRecent_time(subOneObject.getString("recent_time"));
                                        }
                                        if (subOneObject.has("recent_distance")) {
                                            aboutNearPer.setRecent_distance(subOneObject.getString("recent_distance"));
                                        }
                                        if (subOneObject.has("gps_distance")) {
                                            aboutNearPer.setGps_distance(subOneObject.getString("gps_distance"));
                                        }
                                        // Items are appended, so load-more pages add to the
                                        // earlier ones; callers clear the list before fetching
                                        // page 1.
                                        getNeartListPerson.add(aboutNearPer);
                                    }
                                }
                                Message masg = Message.obtain();
                                masg.what = 1;
                                myHandler.sendMessage(masg);
                            } else {
                                myHandler.sendEmptyMessage(2);
                            }
                        } else {
                            Message message = Message.obtain();
                            message.what = 2;
                            myHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.what = 2;
                        myHandler.sendMessage(message);
                    }

                }
            }).start();
        } else {
            Message message = Message.obtain();
            message.what = 6;
            myHandler.sendMessage(message);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back_nearper:
            finishThis();
            break;
        case R.id.tv_near_more:
            if (NetWorkUtil.netWorkConnection(AboutNearPerActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String[] items = { "查看全部", "只看男生", "只看女生" };
                // Tapping an item only records the index; nothing is fetched until the positive
                // button is pressed.
                builder.setSingleChoiceItems(items, whichId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        whichId = which;
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming clears both lists and restarts from page 1 with the new
                        // filter.
                        getNeartListPerson.clear();
                        aboutNearAdater.clearNeartListPerson();
                        layout_near_jz.setVisibility(View.VISIBLE);
                        // The dialog index is sent as sex: 0 shows everyone, 1 shows only boys and
                        // 2 shows only girls.
                        sex = whichId;
                        page = 1;
                        fujinThread(sex);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                UndoBarController.show(AboutNearPerActivity.this, Constant.CHECK_NETCONNECTION, this);
            }

            break;
        case R.id.layout_nearper:
            // Tapping the empty or failure panel retries.
            layout_near_jz.setVisibility(View.VISIBLE);
            aboutNearAdater.clearNeartListPerson();
            // Without stored coordinates, locating restarts with a new 30-second timeout. A new
            // manager is needed because stopLocation leaves the field null.
            if (TextUtils.isEmpty(AboutNearPerActivity.geoLat) || TextUtils.isEmpty(AboutNearPerActivity.geoLng)) {
                mAMapLocManager = LocationManagerProxy.getInstance(this);
                mAMapLocManager.requestLocationUpdates("lbs", 1000, 0, this);
                myHandler.sendEmptyMessageDelayed(7, 1000 * 30); // 利用这句话的延迟效果来保证
                                                                 // 如果指定时间没有获得到定位成功的回调，就放弃定位，停止
                                                                 // 发送位置服务。
            } else {
                fujinThread(sex);
            }

            break;
        default:
            break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it takes the same path as the back button instead of the
        // default finish.
        boolean result;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finishThis();
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;

    }

    private void finishThis() {
        App.getIns().finish(AboutNearPerActivity.this, HealthFriendActivity.class);
    }

    @Override
    public void onLocationChanged(Location arg0) {
    }

    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String arg0) {
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null location is ignored and the pending timeout stays armed.
        if (location != null) {
            aMapLocation = location;
            AboutNearPerActivity.geoLng = String.valueOf(location.getLongitude());
            AboutNearPerActivity.geoLat = String.valueOf(location.getLatitude());
            // The timeout is removed before the fetch starts so it cannot report a failure after a
            // successful fix.
            myHandler.removeMessages(7);
            Message msg = Message.obtain();
            msg.what = 3;
            myHandler.sendMessage(msg);
            // Updates stop after the first usable fix, so later position changes never refetch.
            stopLocation();
        }
    }

    /**
     * Created on the main thread, so every case runs there and may touch views. Codes: 1 data
     * ready, 2 failure, 3 location found, 5 result code, 6 no network, 7 location timeout.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                layout_near_jz.setVisibility(View.GONE);
                layout_nearper.setVisibility(View.GONE);
                mListView.setPullLoadEnable(true);
                mListView.setPullRefreshEnable(true);
                // Both checks turn load-more off on the last page. For example, total_page "3"
                // with page 3 gives 3 <= 3, so pulling up stops fetching.
                if (total_page.equals("1")) {
                    mListView.setPullLoadEnable(false);
                }
                if (Integer.parseInt(total_page) <= page) {
                    mListView.setPullLoadEnable(false);
                }

                // Only when both the fetched list and the adapter are empty does the panel show
                // "no information".
                if (getNeartListPerson.size() == 0 && (aboutNearAdater.getCount() == 0)) {
                    layout_nearper.setVisibility(View.VISIBLE);
                    tv_nearper_sjjzsb.setText("暂无信息");
                }
                // The adapter is cleared and refilled with the whole accumulated list, not just
                // the new page, so earlier items are not added twice.
                aboutNearAdater.clearNeartListPerson();
                aboutNearAdater.setData(getNeartListPerson);
                aboutNearAdater.notifyDataSetChanged();

                break;
            case 2:
                layout_near_jz.setVisibility(View.GONE);
                mListView.setPullLoadEnable(false);
                if (aboutNearAdater.getCount() == 0) {
                    layout_nearper.setVisibility(View.VISIBLE);
                    tv_nearper_sjjzsb.setText("加载失败");
                }
                UndoBarController.show(AboutNearPerActivity.this, Constant.NETWORK_BAD, AboutNearPerActivity.this);
                break;
            case 3:
                fujinThread(sex);
                break;
            case 5:
                // Hides the retry panel when the result code ends in "8"; otherwise it shows.
                if (result.endsWith("8")) {
                    layout_nearper.setVisibility(View.GONE);
                } else {
                    layout_nearper.setVisibility(View.VISIBLE);
                }
                break;
            case 6:
                layout_near_jz.setVisibility(View.GONE);
                mListView.setPullLoadEnable(false);
                if (aboutNearAdater.getCount() == 0) {
                    layout_nearper.setVisibility(View.VISIBLE);
                    tv_nearper_sjjzsb.setText("加载失败");
                }
                // Same as case 2, except that it shows the connection-check message and no undo
                // listener is passed.
                UndoBarController.show(AboutNearPerActivity.this, Constant.CHECK_NETCONNECTION);
                break;
            case 7:
                stopLocation();
                // A timeout is reported through the same failure path as a failed request.
                myHandler.sendEmptyMessage(2);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Locating stops when the activity is paused; the timeout message is not removed, so a
        // pause before a fix ends in the failure display.
        stopLocation();
    }

    private void stopLocation() {
        // Safe to call repeatedly because the field is set to null after the first call.
        if (mAMapLocManager != null) {
            mAMapLocManager.removeUpdates(this);
            mAMapLocManager.destory();
        }
        mAMapLocManager = null;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // Position is reduced by one before indexing the list, because the list view puts position
        // 0 on a row that is not data.
        about = getNeartListPerson.get(position - 1);
        Intent intet = new Intent();
        intet.setClass(AboutNearPerActivity.this, HealthFriendDetailActivity.class);
        intet.putExtra("nickname", about.getNickname());
        intet.putExtra("runner_id", about.getRunner_id());
        startActivity(intet);
        overridePendingTransition(R.anim.open_in, R.anim.open_out);
    }

    @Override
    public void onUndo(Parcelable token) {

    }

    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // The refresh runs 200 ms later on the main thread through mHandler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetWorkUtil.netWorkConnection(AboutNearPerActivity.this)) {
                        refreshList();
                        // onLoad runs right after the request starts, so the pull header closes
                        // before the data arrives, and the loading layout shows progress instead.
                        onLoad();
                    } else {
                        UndoBarController.show(AboutNearPerActivity.this, Constant.CHECK_NETCONNECTION, AboutNearPerActivity.this);
                        onLoad();
                    }

                }
            }, 200);
        }

        @Override
        public void onLoadMore() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetWorkUtil.netWorkConnection(AboutNearPerActivity.this)) {
                        getmoreList();
                        onLoad();
                    } else {
                        UndoBarController.show(AboutNearPerActivity.this, Constant.CHECK_NETCONNECTION, AboutNearPerActivity.this);
                        onLoad();
                    }

                }
            }, 200);

        }

    };

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // The time shown is when the pull finished, in the device locale's format.
        mListView.setRefreshTime(new Date().toLocaleString());
    }

    private void refreshList() {
        // Both pull gestures stay off while the request runs; handler case 1 turns them back on.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        layout_near_jz.setVisibility(View.VISIBLE);
        getNeartListPerson.clear();
        aboutNearAdater.clearNeartListPerson();
        // Refresh always starts again from page 1 with the current filter.
        page = 1;
        fujinThread(sex);
    };

    private void getmoreList() {
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        layout_near_jz.setVisibility(View.VISIBLE);
        // Compares the page number as a string against total_page. For example, page 3 and
        // total_page "3" means no next page, so only refresh is turned back on.
        if (String.valueOf(page).equals(total_page)) {
            Toast.makeText(AboutNearPerActivity.this, "没有新数据!", Toast.LENGTH_LONG).show();
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(true);
        } else {
            // Moves to the next page; its items are appended to the existing list.
            page += 1;
            fujinThread(sex);
        }
    };
}
