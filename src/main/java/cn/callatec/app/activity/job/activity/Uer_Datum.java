/*
 * Shows another member's profile from Intent extras and lets the viewer follow, unfollow or open a
 * chat. onCreate fills the text fields and draws a rounded placeholder that the "photoUrl" photo
 * then replaces. It also stores that URL in the "photourl" preferences for Job_MainTopRightDialog.
 * The "type" extra, kept in followType, decides which follow icon is visible, whether phone and
 * email are revealed, and what a tap on type does: 1 or 2 asks to confirm and posts status 0,
 * while 3 posts status 1 at once. Both requests run on new threads, send memberNo, targetMemberNo
 * and status to the same URL, and read bizCode from the reply.
 */
package cn.callatec.app.activity.job.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.activity.R;
import cn.callatec.app.activity.job.UerDatumDialog;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.PeopleImageLoader;

import org.json.JSONObject;

public class Uer_Datum extends Activity implements View.OnClickListener {

    private TextView realname;// 真实名称
    private TextView nickname;// 别名
    private TextView phone;// 电话
    private TextView email;// 邮箱
    private ImageView image;//头像
    private LinearLayout type;
    private ImageView ygz;//已关注
    private ImageView gz;//关注
    private Button send_code;
    PeopleImageLoader imageLoader;//加载网络图片类
    String RealName;
    String NickName;
    String UserName;
    /**
     * Follow state from the "type" extra, 0 when absent; onCreate handles 0 to 4, and onClick
     * changes 3 to 1 after following.
     */
    private Integer followType;   //关注状态标识
    /**
     * From the "targetmemberNo" extra, 0 when absent, and sent as targetMemberNo in both follow
     * requests.
     */
    int targetMemberNo;  // 关注的好友编号
    String Email;
    private static final String TAG = "RoundImage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_friend_datum);
        imageLoader = new PeopleImageLoader(this);
        image = (ImageView) findViewById(R.id.pht_uer);
        realname = (TextView) findViewById(R.id.realname);
        nickname = (TextView) findViewById(R.id.nickname);
        phone = (TextView) findViewById(R.id.phone_uer);
        ygz = (ImageView) findViewById(R.id.ygz);
        gz = (ImageView) findViewById(R.id.gz);
        type = (LinearLayout) findViewById(R.id.type);
        email = (TextView) findViewById(R.id.email);
        send_code = (Button) findViewById(R.id.send_code);//发消息
        send_code.setOnClickListener(this);


        // 设置虚拟图片
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_9);
        // Placeholder shown until the network photo replaces it.
        image.setImageBitmap(toRoundCorner(bitmap, 15));


        RealName = getIntent().getStringExtra("realName");
        realname.setText(RealName);

        NickName = getIntent().getStringExtra("nickname");
        nickname.setText(NickName);

        targetMemberNo = getIntent().getIntExtra("targetmemberNo", 0);

        //将头像地址保存到SharedPreferences
        final String photoUrl = getIntent().getStringExtra("photoUrl");

        // Saved with commit, which writes synchronously, so a Job_MainTopRightDialog opened from
        // this screen reads this profile's URL.
        SharedPreferences MainTopPhoto = getSharedPreferences("photourl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = MainTopPhoto.edit();
        editor.putString("photourl", photoUrl);
        editor.commit();

        // 加载网络图片
        imageLoader.DisplayImage(photoUrl, image);

        UserName = getIntent().getStringExtra("username");
        followType = getIntent().getIntExtra("type",0);
        //显示状态
        if(followType==1||followType==2){
            ygz.setVisibility(View.VISIBLE);
            gz.setVisibility(View.GONE);
        }else if(followType==3){
            gz.setVisibility(View.VISIBLE);
            ygz.setVisibility(View.GONE);
        }else if(followType==4){
            gz.setVisibility(View.GONE);
            ygz.setVisibility(View.GONE);
        }else if(followType==0){
            gz.setVisibility(View.GONE);
            ygz.setVisibility(View.GONE);
        }
        // Listens in every state, but onClick only acts on 1, 2 and 3.
        type.setOnClickListener(this);

        // Contact details: 1 shows phone and email, 2 or 3 shows notices in both fields, and every
        // other value shows the phone only, leaving email as laid out.
        if(followType==1){
            String Phone_Uer = getIntent().getStringExtra("phone");
            String email_Uer = getIntent().getStringExtra("email");
            phone.setText(Phone_Uer);
            email.setText(email_Uer);
        }else if(followType==2||followType==3){
            phone.setText("只有互相关注才能看到号码");
            email.setText("只有互相关注才能看到邮箱");
        }else{
            String Phone_Uer = getIntent().getStringExtra("phone");
            phone.setText(Phone_Uer);
        }


    }

    /**
     * Clips the bitmap to an oval: the corner radii are half the width and half the height, so a
     * 100x80 image gets radii 50 and 40 and no straight edges remain. The result is a new
     * ARGB_8888 bitmap of the same size.
     */
    private Bitmap toRoundCorner(Bitmap bitmap,float pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts fully transparent so the area outside the oval stays transparent in the result.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, bitmap.getWidth()/2, bitmap.getHeight()/2, paint);

        // SRC_IN keeps the source pixels only where the oval mask was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public void btn_back(View V) {
        this.finish();
    }

    public void btn_back_send(View V) {
        this.finish();
    }

    /**
     * Opens the avatar dialog, which shows the URL saved in onCreate.
     */
    public void btnmainright(View view) {
        Intent intent = new Intent(this, Job_MainTopRightDialog.class);

        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code:
                Intent intenet = new Intent(Uer_Datum.this, ChatActivity.class);
                // The "username" extra must be present, since toLowerCase is called on it; "Alice"
                // reaches ChatActivity as "alice".
                intenet.putExtra("username", UserName.toLowerCase());

                startActivity(intenet);
                break;
            case R.id.type:
                        // States 1 and 2 ask for confirmation before unfollowing.
                        if(followType==1||followType==2){
                                UerDatumDialog.Builder builder = new UerDatumDialog.Builder(Uer_Datum.this);
                                builder.setMessage("你确定你要取消关注吗");
                                builder.setTitle("提示");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Icons switch as soon as the user confirms, before the
                                        // server replies.
                                        gz.setVisibility(View.VISIBLE);
                                        ygz.setVisibility(View.GONE);
                                        // The POST runs on its own thread because network calls
                                        // are not allowed on the main thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                HttpClientUtil httpclient = new HttpClientUtil();
                                                JSONObject jsonobj = new JSONObject();
                                                String url = "http://app.example:9000/user/attent";
                                                try {
                                                    // Body is memberNo from preferences (0 if unset),
                                                    // targetMemberNo and status 0, the value this branch
                                                    // sends to unfollow.
                                                    jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
                                                    jsonobj.put("targetMemberNo", targetMemberNo);
                                                    jsonobj.put("status", 0);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                                String res = httpclient.executePost(url, jsonobj.toString());

                                                // A null reply is ignored, so the icons keep the
                                                // state chosen before the request.
                                                if (res != null) {
                                                    JSONObject jsonObject = null;
                                                    try {
                                                        jsonObject = new JSONObject(res);
                                                        String bizCode = jsonObject.getString("bizCode");
                                                        if (bizCode.equals("2000")) {
                                                            gz.setVisibility(View.VISIBLE);
                                                            ygz.setVisibility(View.GONE);
                                                        }
                                                        if (bizCode.equals("4001")) {
                                                            // Looper.prepare gives this worker thread a Looper
                                                            // so the Toast can be created here; quit is called
                                                            // before loop, so loop returns at once and the
                                                            // thread can end.
                                                            Looper.prepare();
                                                            Toast.makeText(getApplicationContext(), " 用户错误", Toast.LENGTH_SHORT).show();
                                                            Looper.myLooper().quit();
                                                            Looper.loop();
                                                        }
                                                        if (bizCode.equals("3000")) {
                                                            Looper.prepare();
                                                            Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_SHORT).show();
                                                            Looper.myLooper().quit();
                                                            Looper.loop();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }).start();

                                        // The screen closes right after confirming, without
                                        // waiting for the reply; the thread keeps running on its
                                        // own.
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel only closes the dialog and keeps the follow
                                        // state.
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();

                        }else if(followType==3){

                                // The icons and followType change before the request, so a second
                                // tap reaches the unfollow branch even if the server has not
                                // answered.
                                ygz.setVisibility(View.VISIBLE);
                                gz.setVisibility(View.GONE);
                                followType = 1;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HttpClientUtil httpclient = new HttpClientUtil();
                                        JSONObject jsonobj = new JSONObject();
                                        String url = "http://app.example:9000/user/attent";
                                        try {
                                            jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
                                            jsonobj.put("targetMemberNo", targetMemberNo);
                                            // Same request as the unfollow branch but with status
                                            // 1, and this screen stays open.
                                            jsonobj.put("status", 1);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        String res = httpclient.executePost(url, jsonobj.toString());

                                        if (res != null) {
                                            JSONObject jsonObject = null;
                                            try {
                                                jsonObject = new JSONObject(res);
                                                String bizCode = jsonObject.getString("bizCode");
                                                // On "2000" the icons are set to the followed state
                                                // again, matching what was set before the request.
                                                if (bizCode.equals("2000")) {
                                                    ygz.setVisibility(View.VISIBLE);
                                                    gz.setVisibility(View.GONE);
                                                }
                                                // Codes 4001 and 3000 get the same Looper handling
                                                // as in the unfollow branch; other codes change
                                                // nothing.
                                                if (bizCode.equals("4001")) {
                                                    Looper.prepare();
                                                    Toast.makeText(getApplicationContext(), " 用户错误", Toast.LENGTH_SHORT).show();
                                                    Looper.myLooper().quit();
                                                    Looper.loop();
                                                }
                                                if (bizCode.equals("3000")) {
                                                    Looper.prepare();
                                                    Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_SHORT).show();
                                                    Looper.myLooper().quit();
                                                    Looper.loop();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).start();

                        }
                break;
        }

    }

}
