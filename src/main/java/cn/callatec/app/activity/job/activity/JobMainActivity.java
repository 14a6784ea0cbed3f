/*
 * Hosts ItemFragment in the upper container and fills the contact list below from the friend-list
 * service. onResume starts a worker thread that posts the stored memberNo and copies each
 * friendList entry into a map. It then returns to the main thread to set ContactAdapter on
 * success, or to show a toast otherwise.
 */
package cn.callatec.app.activity.job.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.Toast;

import cn.callatec.app.Bean.Url;
import cn.callatec.app.activity.R;
import cn.callatec.app.activity.job.adapter.ContactAdapter;
import cn.callatec.app.utils.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的上游：上面是成员所在的公司（ItemFragment），下面是联系人。
 */
public class JobMainActivity extends FragmentActivity {
    private ListView contactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_main);
        contactList = (ListView) findViewById(R.id.job_contact_list);
        // Adding the fragment only when there is no saved state avoids a second copy after
        // recreation, since the fragment manager restores the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.job_item_container, new ItemFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到本页都重新取联系人，关注状态可能已改变
        new Thread(new Runnable() {
            public void run() {
                JSONObject jsonobj = new JSONObject();
                try {
                    // memberNo falls back to 0 if none has been saved.
                    jsonobj.put("memberNo", getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String res = new HttpClientUtil().executePost(Url.INSIDE_NET + Url.FRIEND_LIST, jsonobj.toString());
                final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                String bizCode = null;
                try {
                    JSONObject json = new JSONObject(res);
                    // bizCode is read before friendList, so a 2000 reply without that array still
                    // counts as success and shows whatever rows were parsed, possibly none.
                    bizCode = json.getString("bizCode");
                    JSONArray array = json.getJSONArray("friendList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        Iterator<String> keys = obj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            map.put(key, obj.get(key));
                        }
                        list.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null or unparseable reply leaves bizCode null, which this comparison treats as
                // failure without throwing.
                final boolean ok = "2000".equals(bizCode);
                // The adapter and toast are handled on the main thread because views must not be
                // touched from this worker thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (ok) {
                            contactList.setAdapter(new ContactAdapter(JobMainActivity.this, list));
                        } else {
                            Toast.makeText(JobMainActivity.this, "获取联系人失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
