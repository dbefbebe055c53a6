/*
 * Shows one doctor's profile and that doctor's answer list, and lets a logged-in user ask a
 * question or send a rating. onCreate binds the views, sizes the header from the display metrics,
 * wires a two-tab switch and sends a "show" request for the "id" extra of the launching Intent.
 * The response fills the text views, loads the head picture and stores the record id in docid,
 * which the rating buttons later send as "toid". initData then loads page 1 of the "anlist"
 * answers into listmaphh; scrolling calls onLoad, which raises page and has initDataLoad append
 * the next page to that same list. All requests share one progressDialog, and the question and
 * rating buttons read the "user" SharedPreferences to decide whether to open LoginActivity first.
 */
package com.project.doctor.activity.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.doctor.activity.selfcenter.UploadImageActivity;
import com.project.doctor.adapter.SelfMyAnsAdapter;
import com.project.doctor.util.ImageLoadOptions;
import com.project.doctor.util.Utils;
import com.project.doctor.view.LoadListView;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements LoadListView.ILoadListener so that anslistview can call onLoad for paging once
 * initData registers this activity through setInterface.
 */
public class DoctorInfoActivity extends BaseActivity implements LoadListView.ILoadListener  {

    TextView hospital_name;
    /**
     * Tab containers; clicking either one swaps which content block is visible.
     */
    LinearLayout doc_check1, doc_check2;
    TextView tv_check1, tv_check2,
            doctor_name, doctor_kemus, doctor_zhur, doctor_zhuti,
            doctor_zhuanjia, doctor_jobs, doctor_hoss, doctor_kemu;
    TextView tv_title;
    ImageButton leftButton;
    RelativeLayout rel_docinfo;
    /**
     * Underline views under the two tab labels; the inactive one is made INVISIBLE rather than
     * GONE, so it keeps its space in the layout.
     */
    View view_check1, view_check2;
    /**
     * Profile content block; it is shown by the first tab and hidden by the second, which shows
     * anslistview in its place.
     */
    LinearLayout line_infp;
    /**
     * Screen width in pixels, set in onCreate; the rating dialog is sized as a fraction of it.
     */
    int width = 0;
    int height = 0;
    /**
     * Screen height less 70dp, in pixels. Example: a 1920px-high screen at density 3 gives 1920 -
     * 210 = 1710, so the header gets 855px.
     */
    int mheight = 0;

    /**
     * Answer list; it stays without an adapter until the first initData response arrives.
     */
    LoadListView anslistview;
    SelfMyAnsAdapter adapter;
    ImageView iv_zan, iv_tiwen;


    /**
     * Rows backing the answer adapter. initData replaces the list; initDataLoad appends to it in
     * place and passes the same instance back to the adapter.
     */
    List<Map<String, Object>> listmaphh;
    /**
     * Loading dialog shared by the profile request, the list requests and the rating requests; it
     * is created once and reused.
     */
    Dialog progressDialog;
    ImageView carwash_listindex_item_netimage;
    /**
     * Doctor record id taken from the "show" response; it stays empty until that response supplies
     * an "id" key.
     */
    String docid = "";


    /**
     * Converts dp to pixels with the display density; the int cast truncates, so 70dp at density
     * 2.75 (192.5) gives 192.
     */
    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.doctorcontent);

        tv_title = (TextView) findViewById(R.id.tv_title);

        line_infp = (LinearLayout) findViewById(R.id.line_infp);
        anslistview = (LoadListView) findViewById(R.id.anslistview);
        iv_zan = (ImageView) findViewById(R.id.iv_zan);
        iv_tiwen = (ImageView) findViewById(R.id.iv_tiwen);

        carwash_listindex_item_netimage = (ImageView) findViewById(R.id.carwash_listindex_item_netimage);

        view_check1 = findViewById(R.id.view_check1);
        view_check2 = findViewById(R.id.view_check2);

        hospital_name = (TextView) findViewById(R.id.hospital_name);

        tv_check1 = (TextView) findViewById(R.id.tv_check1);
        tv_check2 = (TextView) findViewById(R.id.tv_check2);
        doctor_name = (TextView) findViewById(R.id.doctor_name);
        doctor_kemus = (TextView) findViewById(R.id.doctor_kemus);
        doctor_zhur = (TextView) findViewById(R.id.doctor_zhur);
        doctor_zhuti = (TextView) findViewById(R.id.doctor_zhuti);
        doctor_zhuanjia = (TextView) findViewById(R.id.doctor_zhuanjia);
        doctor_jobs = (TextView) findViewById(R.id.doctor_jobs);
        doctor_hoss = (TextView) findViewById(R.id.doctor_hoss);
        doctor_kemu = (TextView) findViewById(R.id.doctor_kemu);
        doc_check1 = (LinearLayout) findViewById(R.id.doc_check1);
        doc_check2 = (LinearLayout) findViewById(R.id.doc_check2);
        rel_docinfo = (RelativeLayout) findViewById(R.id.rel_docinfo);

        leftButton = (ImageButton) findViewById(R.id.leftButton);

        tv_title.setText("专家详情");


        // The back button only closes this screen.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        DisplayMetrics metric = new DisplayMetrics();
        // Reads the current display size in pixels; the header and the rating dialog are sized
        // from these numbers.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;
        mheight = height - dp2px(DoctorInfoActivity.this, 70);

        // the info header takes half of the screen height left below the 70dp title bar
        LinearLayout.LayoutParams tit00 = (LinearLayout.LayoutParams) rel_docinfo.getLayoutParams();
        // The header fills the full screen width.
        tit00.width = width;
        tit00.height = mheight / 2;

        rel_docinfo.setLayoutParams(tit00);


        // First tab: shows the profile block and hides the list, colours this label green and the
        // other black, and moves the underline to this tab.
        doc_check1.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View arg0) {
                line_infp.setVisibility(View.VISIBLE);
                anslistview.setVisibility(View.GONE);
                tv_check1.setTextColor(getResources().getColorStateList(R.color.greens));
                tv_check2.setTextColor(getResources().getColorStateList(R.color.black));
                view_check1.setVisibility(View.VISIBLE);
                view_check2.setVisibility(View.INVISIBLE);
            }
        });


        // Second tab: the mirror of the first. It hides the profile block, shows the answer list
        // and moves the highlight and underline to the second tab.
        doc_check2.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View arg0) {
                line_infp.setVisibility(View.GONE);
                anslistview.setVisibility(View.VISIBLE);
                tv_check1.setTextColor(getResources().getColorStateList(R.color.black));
                tv_check2.setTextColor(getResources().getColorStateList(R.color.greens));
                view_check1.setVisibility(View.INVISIBLE);
                view_check2.setVisibility(View.VISIBLE);
            }
        });


        // Question button. A stored "pwd" equal to the default "-1" means no user is logged in, so
        // it shows a toast and opens LoginActivity. Otherwise it opens UploadImageActivity with
        // this screen's "id" extra passed on unchanged.
        iv_tiwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                String piwd = sp.getString("pwd", "-1");
                if (sp.getString("pwd", "-1").equals("-1")) {
                    Toast.makeText(DoctorInfoActivity.this, "请先登陆", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(DoctorInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DoctorInfoActivity.this, UploadImageActivity.class);
                    intent.putExtra("id", getIntent().getExtras().getString("id"));
                    startActivity(intent);
                }

            }
        });


        // Rating button. It repeats the login check, then opens a dialog with four buttons, each
        // posting a "pinglu" action for docid. mid is final so the nested listeners can capture
        // it; it defaults to an empty string when absent.
        iv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                final String mid = sp.getString("mid", "");
                String pwd = sp.getString("pwd", "-1");
                if (sp.getString("pwd", "-1").equals("-1")) {
                    Toast.makeText(DoctorInfoActivity.this, "请先登陆", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(DoctorInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {

                    // progressDialog is normally created in onCreate before any click can happen;
                    // this check only creates it if it is still null.
                    if (progressDialog == null) {
                        progressDialog = Utils.createLoadingDialog(
                                DoctorInfoActivity.this, "数据加载中……");
                    }

                    View textEntryView = getLayoutInflater().inflate(
                            R.layout.comment_item, null);
                    LinearLayout liness = (LinearLayout) textEntryView.findViewById(R.id.liness);

                    LinearLayout.LayoutParams tit00 = (LinearLayout.LayoutParams) liness.getLayoutParams();
                    // The rating panel is two-thirds of the screen width, e.g. 1080px gives 720px.
                    tit00.width = width * 2 / 3;

                    liness.setLayoutParams(tit00);

                    // each button sends a different rating value (5 down to 2)
                    Button item1_comment = (Button) textEntryView.findViewById(R.id.item1_comment);
                    Button item2_comment = (Button) textEntryView.findViewById(R.id.item2_comment);
                    Button item3_comment = (Button) textEntryView.findViewById(R.id.item3_comment);
                    Button item4_comment = (Button) textEntryView.findViewById(R.id.item4_comment);
                    // Final so each response and error listener below can dismiss this dialog once
                    // its request finishes.
                    final Dialog dialogs = new Dialog(context,
                            R.style.flashbuyDialog);
                    dialogs.setContentView(textEntryView);
                    dialogs.show();


                    item1_comment.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {


                            // The loading dialog is shown before the request. Both the success
                            // path and the error path dismiss it together with the rating dialog.
                            progressDialog.show();

                            String urlfenlei = "http://api.clinic.example/api/xy_member.php";

                            Map<String, String> paramsfnelei = new HashMap<String, String>();

                            paramsfnelei.put("mid", mid);
                            // docid is read when the button is clicked, so the value sent is
                            // whatever the "show" response stored by then.
                            paramsfnelei.put("toid", docid);
                            paramsfnelei.put("commenval", "5");
                            paramsfnelei.put("action", "pinglu");

                            executeRequest(new StringRequest(urlfenlei, paramsfnelei,
                                    new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String arg0) {

                                            progressDialog.dismiss();
                                            dialogs.dismiss();
                                            Log.e("listmap的……", arg0);
                                            // A "status" of "1" and any other status both show the
                                            // server's "msg" text, so the user sees the server's
                                            // reply in either case.
                                            if (Utils.parseJsonStr(arg0)
                                                    .get("status").toString()
                                                    .equals("1")) {
                                                Toast.makeText(DoctorInfoActivity.this, Utils.parseJsonStr(arg0).get("msg").toString(), Toast.LENGTH_LONG)
                                                        .show();
                                            } else {

                                                Toast.makeText(DoctorInfoActivity.this,
                                                        Utils.parseJsonStr(arg0).get("msg").toString(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    // On a network or server error, a fixed toast replaces the
                                    // server message and both dialogs are closed, so the screen is
                                    // not left blocked.
                                    Toast.makeText(DoctorInfoActivity.this, "点赞失败", Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                    dialogs.dismiss();
                                }
                            }));
                        }
                    });


                    // Same request as the first button with "commenval" set to "4".
                    item2_comment.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            progressDialog.show();

                            String urlfenlei = "http://api.clinic.example/api/xy_member.php";

                            Map<String, String> paramsfnelei = new HashMap<String, String>();

                            paramsfnelei.put("mid", mid);
                            paramsfnelei.put("toid", docid);
                            paramsfnelei.put("commenval", "4");
                            paramsfnelei.put("action", "pinglu");

                            executeRequest(new StringRequest(urlfenlei, paramsfnelei,
                                    new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String arg0) {

                                            progressDialog.dismiss();
                                            dialogs.dismiss();



                                            Log.e("listmap的……", arg0);
                                            if (Utils.parseJsonStr(arg0)
                                                    .get("status").toString()
                                                    .equals("1")) {
                                                Toast.makeText(DoctorInfoActivity.this, Utils.parseJsonStr(arg0).get("msg").toString(), Toast.LENGTH_LONG)
                                                        .show();
                                            } else {

                                                Toast.makeText(DoctorInfoActivity.this,
                                                        Utils.parseJsonStr(arg0).get("msg").toString(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    Toast.makeText(DoctorInfoActivity.this, "点赞失败", Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                    dialogs.dismiss();
                                }
                            }));


                        }
                    });


                    // Same request as the first button with "commenval" set to "3".
                    item3_comment.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            progressDialog.show();

                            String urlfenlei = "http://api.clinic.example/api/xy_member.php";

                            Map<String, String> paramsfnelei = new HashMap<String, String>();

                            paramsfnelei.put("mid", mid);
                            paramsfnelei.put("toid", docid);
                            paramsfnelei.put("commenval", "3");
                            paramsfnelei.put("action", "pinglu");

                            executeRequest(new StringRequest(urlfenlei, paramsfnelei,
                                    new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String arg0) {

                                            progressDialog.dismiss();
                                            dialogs.dismiss();



                                            Log.e("listmap的……", arg0);
                                            if (Utils.parseJsonStr(arg0)
                                                    .get("status").toString()
                                                    .equals("1")) {
                                                Toast.makeText(DoctorInfoActivity.this, Utils.parseJsonStr(arg0).get("msg").toString(), Toast.LENGTH_LONG)
                                                        .show();
                                            } else {

                                                Toast.makeText(DoctorInfoActivity.this,
                                                        Utils.parseJsonStr(arg0).get("msg").toString(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    Toast.makeText(DoctorInfoActivity.this, "点赞失败", Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                    dialogs.dismiss();
                                }
                            }));



                        }
                    });


                    // Same request as the first button with "commenval" set to "2".
                    item4_comment.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {


                            progressDialog.show();

                            String urlfenlei = "http://api.clinic.example/api/xy_member.php";

                            Map<String, String> paramsfnelei = new HashMap<String, String>();

                            paramsfnelei.put("mid", mid);
                            paramsfnelei.put("toid", docid);
                            paramsfnelei.put("commenval", "2");
                            paramsfnelei.put("action", "pinglu");

                            executeRequest(new StringRequest(urlfenlei, paramsfnelei,
                                    new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String arg0) {

                                            progressDialog.dismiss();
                                            dialogs.dismiss();


                                            Log.e("listmap的……", arg0);
                                            if (Utils.parseJsonStr(arg0)
                                                    .get("status").toString()
                                                    .equals("1")) {
                                                Toast.makeText(DoctorInfoActivity.this, Utils.parseJsonStr(arg0).get("msg").toString(), Toast.LENGTH_LONG)
                                                        .show();
                                            } else {

                                                Toast.makeText(DoctorInfoActivity.this,
                                                        Utils.parseJsonStr(arg0).get("msg").toString(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    Toast.makeText(DoctorInfoActivity.this, "点赞失败", Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                    dialogs.dismiss();
                                }
                            }));


                        }
                    });


                }


            }
        });



        // This is the first point where the dialog is created on the normal path; initData, called
        // at the end of onCreate, depends on it being non-null.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(DoctorInfoActivity.this, "数据加载中……");
        }

        progressDialog.show();

        String urlfenlei = "http://api.clinic.example/api/xy_member.php";

        Map<String, String> paramsfnelei = new HashMap<String, String>();

        paramsfnelei.put("action", "show");
        // The screen requires the launching Intent to carry extras. getExtras() returns null when
        // there are none, and the call on it would then throw.
        paramsfnelei.put("id", getIntent().getExtras().getString("id"));

        executeRequest(new StringRequest(urlfenlei, paramsfnelei,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {

                        progressDialog.dismiss();


                        Log.e("listmap的……", arg0);
                        // The profile comes back under "result" as a list of records, and only the
                        // first record is used.
                        if (Utils.parseJsonStr(arg0).get("status").toString()
                                .equals("1")) {
                            List<Map<String, Object>> listmap = (List<Map<String, Object>>) Utils
                                    .parseJsonStr(arg0).get("result");
                            // A missing or empty result leaves every view with its layout text.
                            if (listmap != null && listmap.size() > 0) {
                                Map<String, Object> maps = listmap.get(0);
                                // Each key is checked on its own, so an absent field leaves its
                                // view unchanged. "description" is rendered as HTML rather than
                                // plain text.
                                if (maps.get("description") != null) {
                                    doctor_zhuti.setText(Html.fromHtml(maps.get("description").toString()));
                                }
                                // Some values feed two views each: "uname" fills the expert label
                                // and the name, and "position" fills both job views.
                                if (maps.get("uname") != null) {
                                    doctor_zhuanjia.setText(maps.get("uname").toString());
                                    doctor_name.setText(maps.get("uname").toString());
                                }
                                if (maps.get("position") != null) {
                                    doctor_jobs.setText(maps.get("position").toString());
                                    doctor_zhur.setText(maps.get("position").toString());
                                }
                                // Server key "hospital_name" goes to doctor_hoss, while "intro"
                                // below goes to the view named hospital_name.
                                if (maps.get("hospital_name") != null) {
                                    doctor_hoss.setText(maps.get("hospital_name").toString());
                                }
                                if (maps.get("intro") != null) {
                                    hospital_name.setText(maps.get("intro").toString());
                                }


                                if (maps.get("id") != null) {
                                    // Stored for the rating requests, which send it as "toid".
                                    docid = maps.get("id").toString();
                                }


                                // "pathology_name" fills both subject views.
                                if (maps.get("pathology_name") != null) {
                                    doctor_kemu.setText(maps.get("pathology_name").toString());
                                    doctor_kemus.setText(maps.get("pathology_name").toString());
                                }

                                if (maps.get("headpic") != null) {
                                    // The head picture loads asynchronously through the shared
                                    // ImageLoader singleton with the app's common display options.
                                    ImageLoader.getInstance().displayImage(maps.get("headpic").toString(), carwash_listindex_item_netimage, ImageLoadOptions.getOptions());
                                }

                            }
                        } else {
                            Toast.makeText(DoctorInfoActivity.this,
                                    Utils.parseJsonStr(arg0).get("msg").toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A failed profile request only shows a toast and closes the loader, so the views
                // keep their layout text.
                Toast.makeText(DoctorInfoActivity.this, "反馈失败", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }));



        // initData runs right after the profile request is queued, not inside its callback. The
        // two requests are in flight together on the same progressDialog, and whichever responds
        // first dismisses it.
        initData();
    }


    /**
     * Loads page 1 of this doctor's answers. "uid" is the stored member id ("-1" when absent) and
     * "mid" is the doctor id from the Intent. On success it builds the adapter once or refreshes
     * it; on any other status it installs an adapter over an empty list.
     */
    @SuppressWarnings("unchecked")
    public void initData() {


        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String mids = sharedPreferences.getString("mid", "-1");

        // Assumes progressDialog was already created in onCreate.
        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();


        params.put("action", "anlist");
        params.put("uid", mids);
        params.put("mid", getIntent().getExtras().getString("id"));
        // Page is sent as a literal "1" here, which matches the starting value of the page field
        // used by later loads.
        params.put("page", "1");

        String ad_url = "http://api.clinic.example/api/xy_question.php";

        // The logged URL is built separately from params and is not passed to the request; it only
        // mirrors the values sent.
        Log.e("完整的url是多少***", new StringBuilder(ad_url).append("?")
                .append("action=anlist&uid=").append(mids).append("&mid=").append(getIntent().getExtras().getString("id")).append("&page=1").toString());

        executeRequest(new StringRequest(ad_url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        progressDialog.dismiss();
                        Log.e("列表初始化listmap的……数据", arg0);
                        if (Utils.parseJsonStr(arg0).get("status").toString().equals("1")) {
                            if (Utils.parseJsonStr(arg0).containsKey("result")) {
                                listmaphh = (List<Map<String, Object>>) Utils.parseJsonStr(arg0).get("result");
                                // On the first success the activity registers itself as the load
                                // listener and creates the adapter; later calls only hand the new
                                // list to onDateChange.
                                if (adapter == null) {
                                    anslistview.setInterface(DoctorInfoActivity.this);
                                    adapter = new SelfMyAnsAdapter(DoctorInfoActivity.this, listmaphh);
                                    anslistview.setAdapter(adapter);
                                } else {
                                    adapter.onDateChange(listmaphh);
                                }
                            }
                        } else {

                            Toast.makeText(DoctorInfoActivity.this, "暂无信息", Toast.LENGTH_LONG).show();

                            // A fresh empty list and adapter are set even when no data comes back,
                            // so the list view gets an adapter and this activity is still
                            // registered for paging.
                            listmaphh = new ArrayList<Map<String, Object>>();
                            anslistview.setInterface(DoctorInfoActivity.this);
                            adapter = new SelfMyAnsAdapter(DoctorInfoActivity.this, listmaphh);
                            anslistview.setAdapter(adapter);


                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Toast.makeText(DoctorInfoActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        }));


    }


    /**
     * Current answer page. onLoad raises it before each fetch, and the failure paths lower it
     * again so the next scroll asks for the same page. Example: page 1, scroll to 2, the request
     * fails, page goes back to 1, and the next scroll requests 2 again.
     */
    int page = 1;

    /**
     * Fetches the page named by the page field and appends its rows to listmaphh. On success or
     * failure it ends with anslistview.loadComplete(), so the list is told the load has finished.
     */
    @SuppressWarnings("unchecked")
    public void initDataLoad() {

        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String mids = sharedPreferences.getString("mid", "-1");

        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();

        params.put("action", "anlist");
        params.put("uid", mids);
        params.put("mid", getIntent().getExtras().getString("id"));
        params.put("page", page + "");

        String ad_url = "http://api.clinic.example/api/xy_question.php";

        Log.e("完整的加载更多url是多少***", new StringBuilder(ad_url).append("?")
                .append("action=anlist&uid=").append(mids).append("&mid=").append(getIntent().getExtras().getString("id")).append("&page=").append(page).toString());

        executeRequest(new StringRequest(ad_url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        progressDialog.dismiss();
                        // The log tag includes the page number so each paged response can be told
                        // apart.
                        Log.e("分页的listmap的……页数" + page, arg0);
                        if (Utils.parseJsonStr(arg0).get("status").toString().equals("1")) {
                            if (Utils.parseJsonStr(arg0).containsKey("result")) {
                                List<Map<String, Object>> listmap_load = (List<Map<String, Object>>) Utils.parseJsonStr(arg0).get("result");
                                // Rows are appended in server order after the rows already loaded,
                                // and the grown list is then handed to the adapter.
                                for (int i = 0; i < listmap_load.size(); i++) {
                                    listmaphh.add(listmap_load.get(i));
                                }
                                adapter.onDateChange(listmaphh);
                                anslistview.loadComplete();
                            } else {
                                Toast.makeText(DoctorInfoActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
                                anslistview.loadComplete();
                            }
                        } else {

                            // A non-"1" status means the page did not load, so page goes back and
                            // the same page number is requested again on the next scroll.
                            page--;
                            Toast.makeText(DoctorInfoActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                            anslistview.loadComplete();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Network failure is handled the same way as a non-"1" status: page goes back, the
                // loader is dismissed and the list is told the load is complete.
                page--;
                Toast.makeText(DoctorInfoActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                anslistview.loadComplete();
            }
        }));

    }


    /**
     * Called by anslistview after initData has registered this activity through setInterface. It
     * raises page first, so initDataLoad requests the next page.
     */
    @Override

    public void onLoad() {

        page++;
        initDataLoad();
    }

}
