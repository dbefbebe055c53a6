/*
 * Shows a screen with an auto-advancing banner carousel, a row of category tabs and a paged list
 * of articles for the selected category. onCreate sizes the header to a third of the screen and
 * sends two requests at once. One fetches the categories, builds one tab per entry and loads the
 * first. The other fetches banner images for the pager. Tapping a tab resets page to 1, stores its
 * id in theid and calls initData, which replaces the list. Scrolling to the end calls onLoad,
 * which raises page and calls initDataLoad to append rows. All requests share one loading dialog,
 * and tapping a row opens NewsInfoActivity with that row's fields.
 */
package com.project.doctor.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.adapter.OrdersAdapter;
import com.project.doctor.util.Utils;
import com.project.doctor.view.LoadListView;
import com.project.doctor.view.autoscroll.Imageloader_homePager;
import com.project.doctor.view.autoscroll.TagViewPager;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the LoadListView.ILoadListener so the list can ask for more rows through
 * onLoad; its own onClick is empty, and the back button has a separate listener.
 */
public class ActiveCenterActivity extends BaseActivity implements View.OnClickListener, LoadListView.ILoadListener {

    TextView tv_title;
    LoadListView listview;
    FrameLayout query_frame;
    ImageButton leftButton;

    Dialog progressDialog;

    /**
     * Category entries from the server, each read for "name" and "id"; entry i is expected to
     * match child i of lla.
     */
    List<Map<String, Object>> listmap_fenlei;
    /**
     * Rows shown by the adapter: initData replaces this list and initDataLoad appends to it. The
     * row click listeners read it by position at click time, so it must stay in step with what the
     * adapter shows.
     */
    List<Map<String, Object>> listmap_neirong;

    private TagViewPager viewPager;
    List<Map<String, Object>> ad_listmap;
    /**
     * Banner image addresses in server order; the pager's getView reads it by position, and
     * nothing here ever clears it.
     */
    private List<String> list = new ArrayList<String>();

    OrdersAdapter adapter;

    /**
     * Screen size in pixels, set in onCreate. For example, on a 1080x1920 screen the header gets
     * 640 px, and with 4 categories each tab is 270 px wide.
     */
    int width = 0;
    int height = 0;

    private LinearLayout lla;

    /**
     * Page number of the last list request for the current category. It is reset to 1 on a tab
     * change and raised by onLoad, and a failed load-more request lowers it again.
     */
    int page = 1;
    /**
     * Id of the selected category; initData drops responses for any other id, and onLoad pages
     * through this one.
     */
    String theid = "";

    /**
     * Last id passed to initData or initDataLoad; it is only written in this code.
     */
    String idss;

    private ArrayList<TextView> mViews = new ArrayList<TextView>(3);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heathylist);

        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (LoadListView) findViewById(R.id.healistview);
        query_frame = (FrameLayout) findViewById(R.id.query_frame);
        leftButton = (ImageButton) findViewById(R.id.leftButton);

        tv_title.setText("活动中心");

        // The metrics are read before the sizing below, because the header height and the tab
        // widths are derived from them.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;  // 屏幕宽度（像素）
        height = metric.heightPixels;  // 屏幕高度（像素）

        lla = (LinearLayout) findViewById(R.id.lla);
        // The header frame gets a third of the screen height; the banner pager inside it is set to
        // the same height once banners arrive.
        LinearLayout.LayoutParams tit00 = (LinearLayout.LayoutParams) query_frame.getLayoutParams();
        tit00.height = height / 3;
        query_frame.setLayoutParams(tit00);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // The dialog is created once and shared by every request. Each response or error dismisses
        // it, so with two requests in flight, the first one to finish hides it.
        if (progressDialog == null) {
            //等待框
            progressDialog = Utils.createLoadingDialog(this, "数据加载中……");
        }
        progressDialog.show();

        String urlfenlei = "http://xy.example/api/xy_class.php?action=list&fid=449";
        Map<String, String> paramsfnelei = new HashMap<String, String>();
        // This request and the banner request below are sent together without waiting, and their
        // callbacks run in whatever order the answers come back.
        executeRequest(new StringRequest(urlfenlei, paramsfnelei, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Log.e("listmap的……", response);

                // Only status "1" counts as success; the response is parsed twice, once for the
                // status and once for the result.
                if (Utils.parseJsonStr(response).get("status").toString().equals("1")) {

                    listmap_fenlei = (List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");

                    // Each category gets one inflated tab, and both its label and its underline
                    // view are width / count wide. The integer division truncates, so 1080 / 7
                    // gives 154 px and leaves 2 px unused.
                    for (int i = 0; i < listmap_fenlei.size(); i++) {
                        View vv = getLayoutInflater().inflate(R.layout.fragment_main, null);

                        View tv_view = vv.findViewById(R.id.tv_view);

                        TextView tv_caozuo = (TextView) vv.findViewById(R.id.tv_caozuo);
                        tv_caozuo.setText(listmap_fenlei.get(i).get("name").toString());
                        LinearLayout.LayoutParams titl = (LinearLayout.LayoutParams) tv_caozuo.getLayoutParams();
                        titl.width = width / listmap_fenlei.size();
                        tv_caozuo.setLayoutParams(titl);

                        LinearLayout.LayoutParams tit2 = (LinearLayout.LayoutParams) tv_view.getLayoutParams();
                        tit2.width = width / listmap_fenlei.size();
                        tv_view.setLayoutParams(tit2);

                        lla.addView(vv);
                    }

                    // The second pass assumes lla had no children beforehand, so child i is
                    // category i. Tab 0 keeps its underline and has theid set before initData, so
                    // its answer passes the stale check; every other underline is hidden.
                    for (int i = 0; i < lla.getChildCount(); i++) {
                        final int j = i;

                        if (i == 0) {

                            page = 1;
                            theid = listmap_fenlei.get(i).get("id").toString();

                            initData(listmap_fenlei.get(i).get("id").toString());

                        } else {
                            View vve = lla.getChildAt(i);
                            vve.findViewById(R.id.tv_view).setVisibility(View.INVISIBLE);
                        }
                        // j is a final copy of i, so each listener keeps its own tab index.
                        lla.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Shows the tapped tab's underline and hides the others. For the
                                // tapped index it resets page and sets theid before requesting,
                                // which makes initData discard any answer still pending for the
                                // previous tab.
                                View vve = lla.getChildAt(j);
                                vve.findViewById(R.id.tv_view).setVisibility(View.VISIBLE);
                                for (int k = 0; k < lla.getChildCount(); k++) {

                                    if (k == j) {
                                        page = 1;
                                        theid = listmap_fenlei.get(k).get("id").toString();
                                        initData(listmap_fenlei.get(k).get("id").toString());
                                    } else {
                                        View vves = lla.getChildAt(k);
                                        vves.findViewById(R.id.tv_view).setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(ActiveCenterActivity.this, "暂无分类", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the category request fails, lla stays empty and no list request is made.
                Toast.makeText(ActiveCenterActivity.this, "暂无分类", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }));

        Map<String, String> params = new HashMap<String, String>();
        String ad_url = "http://xy.example/api/xy_flash.php?action=list&fid=449";
        executeRequest(new StringRequest(ad_url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Log.e("listmap的……", response);

                if (Utils.parseJsonStr(response).get("status").toString().equals("1")) {

                    ad_listmap = (List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");

                    // Only the "img" field is kept, so the position in list equals the pager
                    // position.
                    for (int i = 0; i < ad_listmap.size(); i++) {

                        list.add(ad_listmap.get(i).get("img").toString());
                    }

                    // The pager is looked up and configured only after banners arrive, including
                    // its height, indicator drawables and auto-advance.
                    viewPager = (TagViewPager) findViewById(R.id.myviewpager);
                    android.widget.FrameLayout.LayoutParams titl = (android.widget.FrameLayout.LayoutParams) viewPager.getLayoutParams();
                    titl.height = height / 3;
                    viewPager.setLayoutParams(titl);
                    viewPager.init(R.drawable.indicator_focused,
                            R.drawable.indicator, 10, 5, 2, 20);
                    viewPager.setAutoNext(true, 2000);
                    viewPager.setOnGetView(new TagViewPager.OnGetView() {

                        @Override
                        public View getView(ViewGroup container, int position) {
                            ImageView iv = new ImageView(ActiveCenterActivity.this);

                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            Imageloader_homePager.displayImage(list.get(position), iv, new Handler(), null);
                            iv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                }
                            });
                            container.addView(iv);
                            return iv;
                        }
                    });
                    // The page count is the number of image addresses collected.
                    viewPager.setAdapter(list.size());
                } else {
                    Toast.makeText(ActiveCenterActivity.this, "加载失败", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ActiveCenterActivity.this, "加载失败", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }));
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Always asks for page "1", whatever the page field holds, so callers reset page to 1 first.
     * ids is copied into a final local so the response can compare it with theid.
     */
    public void initData(String ids) {

        idss = ids;

        progressDialog.show();
        String url = "http://xy.example/api/xy_archives_list.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("classid", ids);
        params.put("page", "1");

        final String id = ids;

        executeRequest(new StringRequest(url, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The dialog is dismissed before the stale check, so it closes even when the
                // answer is discarded.
                progressDialog.dismiss();
                if (!id.equals(theid)) {
                    return; // an answer for a tab left since
                }

                Log.e("listmap的……", response);

                if (Utils.parseJsonStr(response).get("status").toString().equals("1")) {

                    listmap_neirong = (List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");
                    // The first successful load creates the adapter with that category's id and
                    // registers this activity for load-more. Later loads, for any category, pass
                    // the new list to the existing adapter through onDateChange.
                    if (adapter == null) {
                        //上拉加载回调接口
                        listview.setInterface(ActiveCenterActivity.this);
                        adapter = new OrdersAdapter(ActiveCenterActivity.this, id, listmap_neirong);
                        listview.setAdapter(adapter);
                    } else {
                        adapter.onDateChange(listmap_neirong);
                    }
                    // The listener is set again on every load. Each row must carry all seven keys,
                    // since each value is read with toString.
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                                long arg3) {
                            Intent intent = new Intent(ActiveCenterActivity.this, NewsInfoActivity.class);

                            intent.putExtra("id", listmap_neirong.get(position).get("id").toString());
                            intent.putExtra("title", listmap_neirong.get(position).get("title").toString());
                            intent.putExtra("text", listmap_neirong.get(position).get("text").toString());
                            intent.putExtra("pic", listmap_neirong.get(position).get("pic").toString());
                            intent.putExtra("click", listmap_neirong.get(position).get("click").toString());
                            intent.putExtra("dtime", listmap_neirong.get(position).get("dtime").toString());
                            intent.putExtra("url", listmap_neirong.get(position).get("url").toString());

                            startActivity(intent);
                        }
                    });
                } else {
                    // On a non-success status, a new empty list and a new adapter for this id
                    // replace the old ones, clearing the rows and registering the load-more
                    // callback again.
                    Toast.makeText(ActiveCenterActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
                    listmap_neirong = new ArrayList<Map<String, Object>>();
                    //上拉加载回调接口
                    listview.setInterface(ActiveCenterActivity.this);
                    adapter = new OrdersAdapter(ActiveCenterActivity.this, id, listmap_neirong);
                    listview.setAdapter(adapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error, the rows already on screen stay as they are.
                Toast.makeText(ActiveCenterActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }));
    }

    /**
     * Requests page number page for the given id and appends the results. It relies on
     * listmap_neirong and adapter having been set by an earlier initData.
     */
    public void initDataLoad(String ids) {

        idss = ids;

        progressDialog.show();
        String url = "http://xy.example/api/xy_archives_list.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("classid", ids);
        params.put("page", page + "");

        executeRequest(new StringRequest(url, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Log.e("listmap的……", response);

                if (Utils.parseJsonStr(response).get("status").toString().equals("1")) {

                    // New rows are added after the existing ones in server order; for example, 10
                    // shown rows plus a page of 10 become 20.
                    List<Map<String, Object>> listmap_load = (List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");
                    for (int i = 0; i < listmap_load.size(); i++) {
                        listmap_neirong.add(listmap_load.get(i));
                    }
                    adapter.onDateChange(listmap_neirong);
                    // loadComplete is called on every outcome of this request: success,
                    // non-success status and error.
                    listview.loadComplete();

                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                                long arg3) {
                            Intent intent = new Intent(ActiveCenterActivity.this, NewsInfoActivity.class);

                            intent.putExtra("id", listmap_neirong.get(position).get("id").toString());
                            intent.putExtra("title", listmap_neirong.get(position).get("title").toString());
                            intent.putExtra("text", listmap_neirong.get(position).get("text").toString());
                            intent.putExtra("pic", listmap_neirong.get(position).get("pic").toString());
                            intent.putExtra("click", listmap_neirong.get(position).get("click").toString());
                            intent.putExtra("dtime", listmap_neirong.get(position).get("dtime").toString());
                            intent.putExtra("url", listmap_neirong.get(position).get("url").toString());

                            startActivity(intent);
                        }
                    });
                } else {
                    Toast.makeText(ActiveCenterActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
                    //没有更多数据
                    listview.loadComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Undoes the increment made by onLoad, so the next onLoad asks for the same page
                // again. For example, a failure on page 3 leaves page at 2, and the retry asks for
                // 3.
                page--;
                Toast.makeText(ActiveCenterActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                listview.loadComplete();
            }
        }));
    }

    @Override
    public void onLoad() {

        // The increment comes before the request, so the first load-more after a tab change asks
        // for page 2.
        page++;

        initDataLoad(theid);
    }

}
