/*
 * Receives WeChat SDK callbacks for this app and turns a successful authorization into an app
 * login. onCreate passes the launching intent to the SDK, which calls back onResp; a cancelled
 * request closes the screen, a share result closes it, and an authorization result stores its code
 * and starts GetAccessToken. That worker thread exchanges the code for an access token and openid,
 * reads the WeChat nickname, and posts the openid to the app's login server. It then acts on the
 * server's bizCode: save the member profile in SharedPreferences and open MainActivity, show an
 * error toast, or open the WeChat binding page. The fields code, accessToken, openid and
 * WXnickname carry values from onResp into that thread.
 */
package cn.callatec.app.activity.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.callatec.app.activity.LoginActivity;
import cn.callatec.app.activity.MainActivity;
import cn.callatec.app.activity.R;
import cn.callatec.app.activity.WXloginBindActivity;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.HttpGetUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WXCallbackActivity {

    private IWXAPI api;
    private String mWXcode;
    /**
     * Written by onResp and by the worker thread; openid is also stored on successful login and
     * passed to the bind page.
     */
    String code, accessToken, openid, WXnickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The third argument false turns off signature checking in the SDK handle.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        // handleIntent parses the WeChat result carried by the intent and calls onReq or onResp on
        // this activity as the event handler.
        api.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a cancel closes the screen; ERR_COMM and ERR_AUTH_DENIED are just logged and leave
        // the activity open.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_COMM:
                Log.e("WX_COMM", "comm");

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();

                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.e("WX_DENIED", "denied");

                break;
            case BaseResp.ErrCode.ERR_OK:

                // 分享回调
                try {
                    // Share and login results both arrive as ERR_OK, so they are told apart by
                    // casting: a cast to the wrong subclass throws ClassCastException, the empty
                    // catch swallows it, and the next block runs.
                    if (((SendMessageToWX.Resp) resp).errCode == BaseResp.ErrCode.ERR_OK) {
                        finish();
                    }

                } catch (Exception e) {

                }
                // 授权登录回调
                try {
                    // For a share result this cast fails and nothing more happens; for a login the
                    // code is saved in the field before the thread reads it.
                    code = ((SendAuth.Resp) resp).code;
                    GetAccessToken();

                } catch (Exception e) {

                }

                break;
        }
    }


    private void GetAccessToken() {

        // The requests run on a new thread because Android disallows network calls on the main
        // thread; everything after, including starting activities, happens on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Snapshot of the authorization code, taken when the thread starts running.
                mWXcode = code;
                HttpGetUtil httpget = new HttpGetUtil();
                String WXAPP_ACCESS_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                        + "YOUR_WX_APP_ID"
                        + "&secret="
                        + "YOUR_WX_APP_SECRET"
                        + "&code=" + mWXcode + "&grant_type=authorization_code";
                // All parameters are in the query string and the body is null; a null result skips
                // parsing.
                String res = httpget.executePost(WXAPP_ACCESS_URL, null);

                if (res != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        accessToken = jsonObject.getString("access_token");
                        // getString throws when the reply has no openid, as in an error reply,
                        // leaving the field unchanged.
                        openid = jsonObject.getString("openid");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Without an openid the server login below cannot run, so the flow ends silently
                // here.
                if (openid == null) return;


                HttpGetUtil httpget1 = new HttpGetUtil();
                String WXUSER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token="
                        + accessToken + "&openid="
                        + openid;

                String wxuserinfo = httpget1.executePost(WXUSER_INFO_URL, null);


                if (wxuserinfo != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(wxuserinfo);
                        // A failure here leaves WXnickname as it was and does not stop the login;
                        // the nickname is used only for the bind page.
                        WXnickname = jsonObject.getString("nickname");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                HttpClientUtil httpclient = new HttpClientUtil();
                JSONObject jsonobj1 = new JSONObject();
                String url = "http://login.example:9000/user/weixin/login";
                try {
                    // The login request identifies the user by openid alone, sent as {"openId":
                    // ...}.
                    jsonobj1.put("openId", openid);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // A null reply ends the thread with no feedback.
                String res1 = httpclient.executePost(url, jsonobj1.toString());

                if (res1 != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(res1);

                        // Each bizCode check reads the key again; if bizCode is missing, getString
                        // throws and the outer catch ends the thread.
                        if (jsonObject.getString("bizCode").equals("2000")) {//登录成功

                            try {
                                // Each value goes into its own preferences file named after its
                                // key, inside a separate try, so a missing or mistyped field skips
                                // only that one value.
                                SharedPreferences.Editor editor = getSharedPreferences("memberNo", MODE_PRIVATE).edit();
                                editor.putInt("memberNo", jsonObject.getInt("memberNo"));
                                editor.commit();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                SharedPreferences.Editor editor = getSharedPreferences("Per_photoUrl", MODE_PRIVATE).edit();//保存用户头像名称
                                editor.putString("Per_photoUrl", jsonObject.getString("photoUrl").toString());
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                SharedPreferences.Editor editor = getSharedPreferences("HXusername", MODE_PRIVATE).edit();//保存用户环信id
                                editor.putString("HXusername", jsonObject.getString("username").toString());
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                SharedPreferences.Editor editor = getSharedPreferences("HXpassword", MODE_PRIVATE).edit();//保存环信密码
                                editor.putString("HXpassword", jsonObject.getString("password").toString());
                                editor.commit();
                                // memberBg is written again in the openid block below, so it is
                                // still saved when password is missing here.
                                SharedPreferences.Editor editor1 = getSharedPreferences("memberBg", MODE_PRIVATE).edit();//保存主页背景
                                editor1.putString("memberBg",jsonObject.getString("memberBg").toString());
                                editor1.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // getInt throws when openStatus is absent or not a number, which
                                // skips this write.
                                Integer status = jsonObject.getInt("openStatus");
                                if(status != null) {
                                    SharedPreferences.Editor editor = getSharedPreferences(
                                            "openStatus", MODE_PRIVATE).edit();
                                    editor.putInt("openStatus", jsonObject.getInt("openStatus"));
                                    editor.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                SharedPreferences.Editor editor = getSharedPreferences("openid", MODE_PRIVATE).edit();//保存用户微信登录openid
                                editor.putString("openid", openid);
                                editor.commit();
                                SharedPreferences.Editor editor1 = getSharedPreferences("memberBg", MODE_PRIVATE).edit();//保存主页背景
                                editor1.putString("memberBg",jsonObject.getString("memberBg").toString());
                                editor1.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                SharedPreferences.Editor editor = getSharedPreferences("pwd", MODE_PRIVATE).edit();//保存用户的登录密码
                                editor.putString("pwd", jsonObject.getString("pwd").toString());
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                SharedPreferences.Editor editor = getSharedPreferences("realName", MODE_PRIVATE).edit();//保存用户真实姓名
                                editor.putString("realName", jsonObject.getString("realName").toString());
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // Opens the main screen with a slide from the right, then closes this
                            // activity and the login screen held in the static
                            // LoginActivity.login.
                            Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);

                            WXEntryActivity.this.finish();
                            LoginActivity.login.finish();//关闭登录页
                        }

                        if (jsonObject.getString("bizCode").equals("3000")) {//登录失败
                            // The worker thread has no Looper, and Toast needs one on the calling
                            // thread, so one is prepared; quit is requested before loop, so loop
                            // returns instead of blocking the thread.
                            Looper.prepare();
                            Toast.makeText(getApplicationContext(), "登陆异常", Toast.LENGTH_SHORT).show();
                            Looper.myLooper().quit();
                            Looper.loop();
                        }
                        if (jsonObject.getString("bizCode").equals("4000")) {//跳转至微信绑定页面
                            // Carries openid and nickname to the bind page; unlike the success
                            // path, the login screen is left open.
                            Intent intent = new Intent(WXEntryActivity.this, WXloginBindActivity.class);
                            intent.putExtra("openid", openid);
                            intent.putExtra("nickname", WXnickname);
                            startActivity(intent);
                            WXEntryActivity.this.finish();
                        }


                    } catch (Exception e) {
                        // A JSON error, a missing bizCode or an exception in any branch ends the
                        // thread here after a stack trace.
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }
}
