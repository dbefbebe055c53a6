/*
 * Registers a new account by phone number in two server round trips that go through executeRequest
 * and share one endpoint, distinguished by the "action" parameter. The first tap asks the server
 * for a verification code and keeps the "msg" field of a successful reply in msg_code. The second
 * tap compares the typed code with msg_code on the device, then sends username, password and code
 * with action "reg". A successful reply opens LoginActivityDefault and closes this screen, so the
 * code request has to succeed before registration can get past the code check.
 */
package com.project.doctor.activity.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.util.Utils;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivityDefault extends BaseActivity {
    /**
     * One loading dialog serves both requests: it is shown before each request is queued and
     * dismissed in both the success and error callbacks.
     */
    Dialog progressDialog;
    /**
     * Starts empty and is set only when a code reply has status "1"; any other code reply resets
     * it to empty, so a code received earlier stops counting.
     */
    String msg_code = "";
    private EditText login_account, login_pw, login_yzm, login_pwagain;
    private Button bt_sendcode, login_activity_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        bt_sendcode = (Button) findViewById(R.id.bt_sendcode);
        login_yzm = (EditText) findViewById(R.id.login_yzm);
        login_account = (EditText) findViewById(R.id.login_account);
        login_pw = (EditText) findViewById(R.id.login_pw);
        login_pwagain = (EditText) findViewById(R.id.login_pwagain);
        login_activity_login = (Button) findViewById(R.id.login_activity_login);
        // The field is always null at this point in a fresh instance, so the dialog is created
        // once per activity.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(this, "正在注册……");
        }
        bt_sendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order (empty, then phone-number format, then network), and
                // each failing step shows its own toast and sends nothing.
                if (!TextUtils.isEmpty(login_account.getText().toString())) {
                    if (Utils.isMobileNO(login_account.getText().toString())) {
                        // isNetLink shows its own toast when it returns false, which is why this
                        // branch needs no else.
                        if (isNetLink()) {
                            progressDialog.show();
                            Map<String, String> params = new HashMap<>();
                            params.put("username", login_account.getText().toString());
                            params.put("action", "getcode");
                            String urls = "http://app.example/api/xy_reg.php";
                            executeRequest(new StringRequest(urls,params, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.e("listmap的……", response);
                                    progressDialog.dismiss();
                                    // Status "1" means the code was issued, and its "msg" value is
                                    // kept as the expected code. Status "2" and any other value
                                    // both clear msg_code and show the server's "msg" text. The
                                    // two branches behave the same.
                                    if (parseJsonStr(response).get("status").toString().equals("1")) {
                                        msg_code = parseJsonStr(response).get("msg").toString();
                                        Toast.makeText(RegisterActivityDefault.this, "验证码已发送", Toast.LENGTH_LONG).show();
                                    } else if (parseJsonStr(response).get("status").toString().equals("2")) {
                                        msg_code = "";
                                        Toast.makeText(RegisterActivityDefault.this, parseJsonStr(response).get("msg").toString(), Toast.LENGTH_LONG).show();
                                    } else {
                                        msg_code = "";
                                        Toast.makeText(RegisterActivityDefault.this, parseJsonStr(response).get("msg").toString(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // The dialog is dismissed here as well, so a network error
                                    // leaves the screen usable for another attempt.
                                    progressDialog.dismiss();
                                    Toast.makeText(RegisterActivityDefault.this, "验证码发送失败", Toast.LENGTH_LONG).show();
                                }
                            }));


                        }

                    } else {
                        Toast.makeText(RegisterActivityDefault.this, "输入手机号格式不正确", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(RegisterActivityDefault.this, "电话不能为空", Toast.LENGTH_LONG).show();

                }
            }
        });

        login_activity_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is rejected before the comparison below. Since msg_code is also
                // empty until a code arrives, this order stops an empty field from matching an
                // empty msg_code.
                if (login_yzm.getText().toString().equals("")) {
                    Toast.makeText(RegisterActivityDefault.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }else if(!msg_code.equals(login_yzm.getText().toString())) {
                    Toast.makeText(RegisterActivityDefault.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }else if (login_account.getText().toString().equals("") || login_pw.getText().toString().equals("") || login_pwagain.getText().toString().equals("")) {
                    Toast.makeText(RegisterActivityDefault.this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }else if (!login_pw.getText().toString().equals(login_pwagain.getText().toString())) {
                    Toast.makeText(RegisterActivityDefault.this, "两次密码不一致", Toast.LENGTH_LONG).show();
                } else {
                    progressDialog.show();
                    Map<String, String> params = new HashMap<>();
                    params.put("username", login_account.getText().toString());
                    params.put("password", login_pw.getText().toString());
                    params.put("action", "reg");
                    // The code sent here is the same one that already matched msg_code above.
                    params.put("code", login_yzm.getText().toString());
                    String ad_url = "http://app.example/api/xy_reg.php";
                    executeRequest(new StringRequest(ad_url, params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            Log.e("listmap的……", response);
                            // Unlike the code request, this reply is parsed with
                            // Utils.parseJsonStr instead of this class's own parser.
                            if (Utils.parseJsonStr(response).get("status").toString().equals("1")) {
                                Toast.makeText(RegisterActivityDefault.this, Utils.parseJsonStr(response).get("msg").toString(), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(RegisterActivityDefault.this, LoginActivityDefault.class);
                                startActivity(intent);
                                // finish removes the registration screen, so Back from the login
                                // screen does not return here.
                                finish();
                            } else {
                                Toast.makeText(RegisterActivityDefault.this, Utils.parseJsonStr(response).get("msg").toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(RegisterActivityDefault.this, "注册失败", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();

                        }
                    }));
                }

            }
        });


    }

    /**
     * 判断网络链接
     */
    public boolean isNetLink() {
        // getActiveNetworkInfo returns null when no network is active. That case and an
        // unavailable network are both reported with a toast and count as offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            Toast.makeText(getApplicationContext(), "当前无可用网络", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /**
     * Parses a JSON object into a map keyed by field name. Callers read "status" and "msg" from it
     * and compare them through toString, so a numeric 1 and the string "1" match alike.
     */
    public static Map<String, Object> parseJsonStr(String jsonStr) {
        return JSON.parseObject(jsonStr, new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     * Same as parseJsonStr, but for a top-level JSON array whose elements are objects, each read
     * as a string-to-string map.
     */
    public static List<Map<String, String>> parseJsonStr2(String jsonStr) {
        return JSON.parseObject(jsonStr, new TypeReference<List<Map<String, String>>>() {
        });
    }

}
