/*
 * Shows one row per app map, with the app's name, its icon and an on/off switch. getView reads
 * appName, appIcon and status from the row map and saves the row's appId to the "appId"
 * preferences. It then gives the switch a listener that holds that row's appId. When the switch is
 * turned, the listener stores 1 or 0 under "FunGlStatus". On a new thread it then posts memberNo,
 * jobId, companyId, appId and the new status as JSON to the app-open service, and shows a toast
 * for some reply codes. Both switch directions use the same endpoint and differ only in the status
 * value sent.
 */
package cn.callatec.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.activity.R;
import cn.callatec.app.commons.ImageLoaderOption;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MySwitchButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FunGlAdapter extends BaseAdapter {
	private Handler handler = null;
	private ViewHolder holder;
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Display options passed to every displayImage call for app icons.
	 */
	private DisplayImageOptions option = ImageLoaderOption.FunGlOption;
	/**
	 * Shared Universal Image Loader instance that loads appIcon URLs into the row image views.
	 */
	public ImageLoader imageLoader;
	private String appId;
	LinearLayout function_gl_off_gone;

	public FunGlAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		handler = new Handler();
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		

		// appId holds the id of the row bound most recently. Each row's switch listener gets its
		// own row's id when the row is bound (see below).
		appId = list.get(position).get("appId").toString();
		// Each bind overwrites the single "appId" preference key. After a list is drawn, the key
		// holds the appId of the last row bound.
		SharedPreferences appid = context.getSharedPreferences(
				"appId", Context.MODE_PRIVATE);
		SharedPreferences.Editor int_appid = appid.edit();
		int_appid.putString("appId", appId);
		int_appid.commit();

		// A row view is inflated once and then recycled with its ViewHolder.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.fungl_item, null);

			holder = new ViewHolder();

			holder.itemPhoto1 = (ImageView) convertView
					.findViewById(R.id.iv_gl_img);

			holder.itemName1 = (TextView) convertView
					.findViewById(R.id.daren_gl_item);

			holder.itemButton1 = (MySwitchButton) convertView
					.findViewById(R.id.funglbutton);
			function_gl_off_gone = (LinearLayout) convertView
					.findViewById(R.id.function_gl_off_gone);

			// The holder is stored as the view's tag so that a recycled view can reach its child
			// views without calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Only an Integer equal to 1 counts as on. Values of another type, such as the string "1"
		// or a Long 1, fail equals, and the row is shown with the switch off.
		if (list.get(position).get("status").equals(1)) {
			if (list.get(position).get("appName").equals("")
					|| list.get(position).get("appName") == null) {
				holder.itemName1.setText("");
			} else {

				holder.itemName1.setText(list.get(position).get("appName")
						.toString());
			}
			// An empty appIcon shows the bundled icon_all drawable. Otherwise the image loader
			// fetches the URL into the reused ImageView.
			if (list.get(position).get("appIcon").equals("")
					|| list.get(position).get("appIcon") == null) {
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon_all);
				holder.itemPhoto1.setImageBitmap(bitmap);
			} else {

				imageLoader.displayImage(list.get(position).get("appIcon")
						.toString(), holder.itemPhoto1, option);
			}
			// Both branches fill the name and icon the same way and differ only in the switch
			// state set here and at the end of the other branch.
			holder.itemButton1.setStatus(MySwitchButton.STATUS.ON);
			
		} else {
			if (list.get(position).get("appName").equals("")
					|| list.get(position).get("appName") == null) {
				holder.itemName1.setText("");
			} else {

				holder.itemName1.setText(list.get(position).get("appName")
						.toString());
			}
			if (list.get(position).get("appIcon").equals("")
					|| list.get(position).get("appIcon") == null) {
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon_all);
				holder.itemPhoto1.setImageBitmap(bitmap);
			} else {

				imageLoader.displayImage(list.get(position).get("appIcon")
						.toString(), holder.itemPhoto1, option);
			}
			holder.itemButton1.setStatus(MySwitchButton.STATUS.OFF);
		}
		// A new listener is set on each bind, replacing the one from the row this recycled view
		// showed before. The switch therefore reports the appId of the row it now shows.
		holder.itemButton1.setOnStatusChangeListener(new MyOnStatusChangeListener(appId));
		
		return convertView;
	}

	 class ViewHolder {
		MySwitchButton itemButton1;
		TextView itemName1;
		ImageView itemPhoto1;
	}
	/**
	 * Holds one row's appId, fixed at bind time, unlike the adapter's appId field, which changes
	 * with each bind.
	 */
	private class MyOnStatusChangeListener implements MySwitchButton.OnStatusChangeListener {
		private final String appId;// 该行应用的ID

		MyOnStatusChangeListener(String appId) {
			this.appId = appId;
		}

		@Override
		public void onChange(MySwitchButton.STATUS status) {
			switch (status) {
			case ON:
				// FunGlStatus is a single key shared by all rows, so it records only the latest
				// switch change, from whichever row it came.
				SharedPreferences btFlag = context.getSharedPreferences(
						"FunGlStatus", Context.MODE_PRIVATE);
				SharedPreferences.Editor int_btFlag = btFlag.edit();
				int_btFlag.putInt("FunGlStatus", 1);
				int_btFlag.commit();
				// The post runs off the UI thread. Each switch change starts its own thread, and
				// nothing orders or cancels these threads.
				new Thread() {
					public void run() {
						HttpClientUtil httpclient = new HttpClientUtil();
						final String url = "http://api.server.example:9000/manage/app/open";
						JSONObject jsonobj = new JSONObject();
						try {
							// memberNo falls back to 0 when it has never been stored.
							jsonobj.put("memberNo", context
									.getSharedPreferences("memberNo", Context.MODE_PRIVATE)
									.getInt("memberNo", 0));
							
							jsonobj.put("jobId", context
									.getSharedPreferences("jobId", Context.MODE_PRIVATE)
									.getString("jobId",null).toString());
							jsonobj.put("companyId", context
									.getSharedPreferences("companyId", Context.MODE_PRIVATE)
									.getString("companyId",null).toString());
							jsonobj.put("appId", appId);

							jsonobj.put("status", 1);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						// A null reply ends the thread without any message. Otherwise bizCode
						// decides the outcome.
						String res = httpclient.executePost(url,
								jsonobj.toString()); // 提交服务器 data为json
						if (res != null) {
							try {
								JSONObject jsonObject = new JSONObject(res
										.toString());

								// For "2000" no toast is shown.
								if (jsonObject.getString("bizCode").equals(
										"2000")) {

									// Toast needs a Looper on the calling thread, so the worker
									// prepares one. It is quit first, so Looper.loop returns at once.
									Looper.prepare();
									Looper.myLooper().quit();
									Looper.loop();
								}
								// bizCode can equal only one of the three codes, so at most one
								// branch prepares a looper on this thread. For "3000" and "4001" a
								// long toast is shown through the application context.
								if (jsonObject.getString("bizCode").equals(
										"3000")) {
									Looper.prepare();
									Toast.makeText(
											context.getApplicationContext(),
											"异常", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"4001")) {
									Looper.prepare();
									Toast.makeText(
											context.getApplicationContext(),
											"开通失败", Toast.LENGTH_LONG).show();

									Looper.myLooper().quit();
									Looper.loop();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
				break;
			// Mirrors the ON case, with 0 stored in the preferences and sent as the status to the
			// same URL.
			case OFF:
				SharedPreferences btFlag1 = context.getSharedPreferences(
						"FunGlStatus", Context.MODE_PRIVATE);
				SharedPreferences.Editor int_btFlag1 = btFlag1.edit();
				int_btFlag1.putInt("FunGlStatus", 0);
				int_btFlag1.commit();
				new Thread() {
					public void run() {
						HttpClientUtil httpclient = new HttpClientUtil();
						final String url = "http://api.server.example:9000/manage/app/open";
						JSONObject jsonobj = new JSONObject();
						try {
							jsonobj.put("memberNo", context
									.getSharedPreferences("memberNo", Context.MODE_PRIVATE)
									.getInt("memberNo", 0));
							jsonobj.put("jobId", context
									.getSharedPreferences("jobId", Context.MODE_PRIVATE)
									.getString("jobId",null).toString());
							jsonobj.put("companyId", context
									.getSharedPreferences("companyId", Context.MODE_PRIVATE)
									.getString("companyId",null).toString());

							jsonobj.put("appId", appId);

							jsonobj.put("status", 0);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						String res = httpclient.executePost(url,
								jsonobj.toString()); // 提交服务器 data为json
						if (res != null) {
							try {
								JSONObject jsonObject = new JSONObject(res
										.toString());

								if (jsonObject.getString("bizCode").equals(
										"2000")) {

									Looper.prepare();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"3000")) {
									Looper.prepare();
									Toast.makeText(
											context.getApplicationContext(),
											"异常", Toast.LENGTH_LONG).show();
									Looper.myLooper().quit();
									Looper.loop();
								}
								if (jsonObject.getString("bizCode").equals(
										"4001")) {
									Looper.prepare();
									Toast.makeText(
											context.getApplicationContext(),
											"开通失败", Toast.LENGTH_LONG).show();

									Looper.myLooper().quit();
									Looper.loop();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();

				break;

			default:
				break;
			}
		}

	}

}
