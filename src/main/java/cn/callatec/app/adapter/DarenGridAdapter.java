/*
 * Fills a grid with a fixed set of eight icons and a label under each. Every getView call inflates
 * a fresh item view and sets its icon from mThumbIds and its label from mTextValues. The same call
 * also starts a background thread that posts to the tag-list service, parses the reply into
 * tagList and replaces mTextValues with the fetched tag names. A view gets whatever mTextValues
 * holds at the moment it is bound, so fetched names appear only on views bound after a fetch has
 * finished.
 */
package cn.callatec.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class DarenGridAdapter extends BaseAdapter {
	private Context mContext;
	private ImageView gridimg;
	private TextView gridtext;
	private List<Map<String, Object>> tagList;
	View view;

	// 图标
	private Integer[] mThumbIds = {
			R.drawable.ic_food_2x, R.drawable.ic_film_2x,
			R.drawable.ic_hotel_2x, R.drawable.ic_ktv_2x,
			R.drawable.ic_beauty_2x, R.drawable.ic_shopping_2x,
			R.drawable.ic_traveling_2x, R.drawable.ic_all_2x
			
			};
	// 文字
	 private String[] mTextValues ={"美食","美食","美食"
			 ,"美食","美食","美食","美食","美食"};

	public DarenGridAdapter(Context c) {
		mContext = c;
	}

	/**
	 * The count follows the icon array. Items past the end of mTextValues (fewer fetched tag
	 * names than icons) get an empty label.
	 */
	public int getCount() {
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// convertView is never reused, so every call inflates a new item view. The LinearLayout
		// found inside it is what gets returned.
		View view = View.inflate(mContext, R.layout.daren_gridview_item, null);

		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_gridview);
		gridtext = (TextView) view.findViewById(R.id.daren_gridview_item);
		gridimg = (ImageView) view.findViewById(R.id.iv_grid_img);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This gives the worker thread its own message queue. The looper is quit just before
				// Looper.loop at the end, so loop returns at once and the thread ends.
				Looper.prepare();
				HttpClientUtil httpclient = new HttpClientUtil();
				String urlGrid = "http://api.server.example:9000/share/tag/list";
				String Gridres = httpclient.executePost(urlGrid, null);
				if (Gridres != null) {
					try {
						JSONObject gridobj = new JSONObject(Gridres);
						// The tag list is read only when bizCode equals "2000". Any other code, a
						// null reply or a JSONException leaves mTextValues as it was.
						if (gridobj.getString("bizCode").equals("2000")) {
							JSONObject jsonObject1 = new JSONObject(Gridres);
							JSONArray jsonArray = jsonObject1.getJSONArray("tagList");
							// Each JSON tag object is copied key by key into its own map, so
							// tagList holds one map per array element.
							tagList = new ArrayList<Map<String, Object>>();
							for (int i=0;i<jsonArray.length();i++){
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								@SuppressWarnings("unchecked")
								Iterator<String> iterator = jsonObject2.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									Object value = jsonObject2.get(key);
									map.put(key, value);
								}
								tagList.add(map);
							}
							// 取jsonobj 对象中key的值
							ArrayList<String> tagNamelist = new ArrayList<String>();
							ArrayList<String> photoUrlist = new ArrayList<String>();
							for (int k = 0; k < tagList.size(); k++) {
									// Each map is wrapped back in a JSONObject so that opt can be
									// used on it. A missing tagName or photoUrl becomes an empty
									// string, which keeps both lists the same length as tagList.
									JSONObject tag = new JSONObject(tagList.get(k));
									
									if (tag.opt("tagName") == null) {
										tagNamelist.add("");
									} else {
										tagNamelist.add(tag.opt("tagName").toString());
									}
									if (tag.opt("photoUrl") == null) {
										photoUrlist.add("");
										
								} else {
									photoUrlist.add(tag.opt("photoUrl")
										.toString());
								}
								
							}
							// Replacing the array changes the label source for every later getView
							// call. Views that are already bound are not updated.
							mTextValues= tagNamelist.toArray
									(new String[tagNamelist.size()]);
							if (gridobj.getString("bizCode").equals("3000")) {
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
				// These run on the calling thread right after the worker is started, without
				// waiting for it to finish.
				gridimg.setImageResource(mThumbIds[position]);
				gridtext.setText(position < mTextValues.length ? mTextValues[position] : "");

				return ll;
			}

}
