/*
 * Fetches the category tree with one POST and shows it in an ExpandableListView. Each top-level
 * type becomes a group map, and its childList entries become that group's child maps, stored under
 * its typeId. MyTask runs the request off the main thread; onPostExecute parses the reply, sets
 * ShowAllItemAdapter and expands every group. A code other than 2000 or any parse failure shows a
 * toast and leaves the list empty.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.callatec.app.adapter.ShowAllItemAdapter;
import cn.callatec.app.utils.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部分类：一级分类及其子分类（childList），点分类进入 Welife_ItemActivity（由 ShowAllItemAdapter 跳转）。
 */
public class WelifeGriditemAllActivity extends Activity {
	private static final String typeUrl = "http://api.example:9000/comm/type/list";
	private ExpandableListView allView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welife_griditem_all);
		allView = (ExpandableListView) findViewById(R.id.griditem_all_list);
		LinearLayout back = (LinearLayout) findViewById(R.id.griditem_all_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// MyTask never reads this argument and always posts to typeUrl.
		new MyTask().execute(typeUrl);
	}

	/**
	 * Copies only the top-level keys. Nested arrays and objects stay as JSON values in the map.
	 */
	private static Map<String, Object> toMap(JSONObject json) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			map.put(key, json.get(key));
		}
		return map;
	}

	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Posts with a null body.
			return new HttpClientUtil().executePost(typeUrl, null);
		}

		@Override
		protected void onPostExecute(String result) {
			List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
			Map<String, List<Map<String, Object>>> children = new HashMap<String, List<Map<String, Object>>>();
			try {
				JSONObject response = new JSONObject(result);
				if (!response.getString("bizCode").equals("2000")) {
					Toast.makeText(getApplicationContext(), "好像出了点问题哦", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONArray types = response.getJSONArray("typeList");
				for (int i = 0; i < types.length(); i++) {
					Map<String, Object> parent = toMap(types.getJSONObject(i));
					// optJSONArray gives null when childList is missing or not an array, so such a
					// type gets an empty child list instead of failing.
					JSONArray subs = types.getJSONObject(i).optJSONArray("childList");
					List<Map<String, Object>> childs = new ArrayList<Map<String, Object>>();
					for (int j = 0; subs != null && j < subs.length(); j++) {
						childs.add(toMap(subs.getJSONObject(j)));
					}
					// childList is removed from the group map because its entries are held
					// separately in children.
					parent.remove("childList");
					parents.add(parent);
					// typeId must be a JSON string: a numeric id fails this cast, lands in the
					// catch and shows the failure toast. A repeated typeId replaces the earlier
					// child list.
					children.put((String) parent.get("typeId"), childs);
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "请求数据失败...", Toast.LENGTH_SHORT).show();
				return;
			}
			allView.setAdapter(new ShowAllItemAdapter(WelifeGriditemAllActivity.this, parents, children));
			// Groups are expanded only after the adapter is set, because expandGroup needs the
			// groups to exist.
			for (int i = 0; i < parents.size(); i++) {
				allView.expandGroup(i);
			}
		}
	}
}
