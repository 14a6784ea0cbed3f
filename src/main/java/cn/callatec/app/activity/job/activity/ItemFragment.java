/*
 * Shows the companies related to the signed-in member, each expandable to a grid of its members.
 * MyTask posts the stored memberNo off the main thread, and JSONAnalysis turns the reply's
 * "companyList" into maps. onPostExecute then splits each company's "memberList" into childList
 * keyed by "companyId" and builds a fresh ItemAdapter. The task runs from onCreateView and again
 * on every onResume, and each finished task replaces list, childList and adapter. Touching the
 * list hides the soft keyboard.
 */
package cn.callatec.app.activity.job.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.callatec.app.activity.R;
import cn.callatec.app.utils.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFragment extends Fragment implements View.OnClickListener {

    private static final String JobItem_Url = "http://app.example:9000/relation/company/list";
    private ExpandableListView listView;
    private ItemAdapter adapter;
    View view;
    private LinearLayout work_back;
    private InputMethodManager inputMethodManager;
    /**
     * Company maps from the last successful parse; JSONAnalysis returns this field unchanged when
     * a reply is not usable.
     */
    private List<Map<String, Object>> list;
    private Map<String, List<Map<String, Object>>> childList;
    private boolean hidden;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_item_main, container, false);
        listView = (ExpandableListView) getActivity().findViewById(R.id.Item_list);

        new MyTask().execute(JobItem_Url);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ExpandableListView) getActivity().findViewById(R.id.Item_list);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is hidden only when the window's soft input mode is not
                // SOFT_INPUT_STATE_HIDDEN and some view has focus; the null check is needed
                // because getWindowToken is called on the focused view.
                if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getActivity().getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // expands groups.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        // Reloads from the server each time the fragment resumes, replacing list, childList and
        // adapter when the reply arrives.
        new MyTask().execute(JobItem_Url);
        super.onResume();
        if (!hidden) {
            refresh();
        }
    }

    /**
     * Posts notifyDataSetChanged to the UI thread for the current adapter; any exception raised
     * while doing so is printed and swallowed.
     */
    public void refresh() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String RequestData() {
        HttpClientUtil httpclient = new HttpClientUtil();
        JSONObject jsonobj = new JSONObject();
        try {
            // Request body is {"memberNo": n}, with n read from the "memberNo" preferences file,
            // or 0 when nothing is stored there.
            jsonobj.put("memberNo", getActivity().getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the raw reply; onPostExecute treats null as a failed request.
        return httpclient.executePost(JobItem_Url, jsonobj.toString());
    }

    /**
     * bizCode "2000" builds a fresh list with one map per entry of "companyList", and "3000" shows
     * an error toast. Any other code, a missing field or bad JSON leaves list as it was, so the
     * caller gets the previous result or null.
     */
    public List<Map<String, Object>> JSONAnalysis(String result) {
        JSONArray jsonArray = null;
        JSONObject jsonobject = null;

        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                String bizCode = object.getString("bizCode");
                if (bizCode.equals("2000")) {
                    JSONObject json = new JSONObject(result);
                    jsonArray = json.getJSONArray("companyList");
                    list = new ArrayList<Map<String, Object>>();
                    for(int i=0;i<jsonArray.length();i++){
                        jsonobject = jsonArray.getJSONObject(i);
                        Iterator<String> iterator = jsonobject.keys();
                        Map<String, Object> hashmap = new HashMap<String, Object>();
                        while(iterator.hasNext()){
                            String key=iterator.next();
                            // Values are copied shallowly, so nested values such as "memberList"
                            // stay JSONArray objects for onPostExecute to unpack; an entry with
                            // "companyId", "company" and "memberList" becomes a map with those
                            // three keys.
                            Object val=jsonobject.get(key);
                            hashmap.put(key, val);
                        }
                        list.add(hashmap);
                    }
                }
                if (bizCode.equals("3000")) {
                    Toast.makeText(getActivity(), "好像出了点问题哦", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
     class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; params is not read because RequestData always posts to
            // JobItem_Url.
            return RequestData();
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may have been detached while the request ran; without an activity there
            // is no context for the adapter or toasts, so the reply is dropped.
            if (getActivity() == null) {
                return;
            }
            if (result != null) {
                list = JSONAnalysis(result);
                // 没有解析出公司列表时不刷新界面
                if (list == null) {
                    return;
                }

                // Rebuilt from scratch on each reply, so members of companies no longer listed
                // disappear.
                childList = new HashMap<String, List<Map<String, Object>>>();
                JSONArray memberArray = null;
                 for(int i=0;i<list.size();i++){
                     HashMap<String, Object> hashmap =(HashMap<String, Object>) list.get(i);
                     // Every company must carry a "memberList" array, since length() is called on
                     // it below.
                     memberArray = (JSONArray) hashmap.get("memberList");
                     List<Map<String, Object>> memberList = new ArrayList<Map<String, Object>>();
                     for(int j=0;j<memberArray.length();j++){
                         // A member entry that is not a JSON object is skipped and the rest are
                         // kept.
                         try {
                             JSONObject obj = memberArray.getJSONObject(j);
                             Map<String, Object> map = new HashMap<String, Object>();
                             Iterator<String> iterator = obj.keys();
                             while(iterator.hasNext()){
                                 String key=iterator.next();
                                 Object val=obj.get(key);
                                 map.put(key, val);
                             }
                             memberList.add(map);
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }
                     }

                     // companyId must be a JSON string for this cast, and ItemAdapter casts it the
                     // same way; two companies with the same id leave only the later member list.
                     childList.put((String) hashmap.get("companyId"), memberList);
                 }

                // A new adapter replaces the old one on every reply; refresh acts on whichever is
                // current.
                adapter = new ItemAdapter(getActivity(), list, childList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else if (result == null) {
                // A null reply shows a failure toast and leaves the current list on screen.
                Toast.makeText(getActivity(), "请求数据失败...", Toast.LENGTH_LONG).show();
            }
        }
    }
}
