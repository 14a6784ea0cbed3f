/*
 * Dialog-style activity showing the avatar whose URL Uer_Datum last saved under "photourl". Clicks
 * inside main_dialog_layout only show a hint toast, while any touch the activity itself receives
 * closes it.
 */
package cn.callatec.app.activity.job.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.callatec.app.activity.R;
import cn.callatec.app.utils.PeopleImageLoader;

public class Job_MainTopRightDialog extends Activity {
    private LinearLayout layout;
    private ImageView MainTop_photo;
    PeopleImageLoader imageLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_dialog);
        imageLoader = new PeopleImageLoader(this);
        layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
        MainTop_photo = (ImageView) findViewById(R.id.imageView6);
        //加载保存的头像
        SharedPreferences sharedpreferences = getSharedPreferences("photourl", Context.MODE_PRIVATE);
        // Reads the URL written by Uer_Datum.onCreate, so it shows the profile opened most
        // recently.
        imageLoader.DisplayImage(sharedpreferences.getString("photourl", ""),MainTop_photo);


        //点击窗口内部只提示，触摸窗口外部时关闭窗口
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only gets touches that no view consumed, so taps on the clickable layout
        // never reach here while touches elsewhere close it.
        finish();
        return true;
    }

}
