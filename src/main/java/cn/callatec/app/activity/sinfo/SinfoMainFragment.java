/*
 * Loads the info list for the stored member, lets the user comment on an item, and opens the
 * publishing and personal pages. Each load runs SinfoTask, which first updates the shared ifIsShop
 * flag and then fetches the list; parsed rows go into the list field and a new
 * SinfoMainListAdapter. The comment bar and its input are static so the adapter can reach them. A
 * successful comment clears and hides the bar, then reloads the list.
 */
package cn.callatec.app.activity.sinfo;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.Bean.Url;
import cn.callatec.app.activity.R;
import cn.callatec.app.activity.SinfoPersonalInfoActivity;
import cn.callatec.app.adapter.SinfoMainListAdapter;
import cn.callatec.app.dialog.SinfoShopSendDialog;
import cn.callatec.app.utils.HttpClientUtil;
import cn.callatec.app.utils.MyListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务首页：资讯列表、评论栏、发布入口、我的服务
 */
public class SinfoMainFragment extends Fragment {
	private static final String infoListUrl = Url.INSIDE_NET + Url.SINFO_INFOLIST;
	private static final String sellorUrl = Url.INSIDE_NET + Url.SINFO_SELLOR_INFO;
	private static final String commentUrl = Url.INSIDE_NET + Url.SINFO_SEND_COMMENT;
	/** 评论栏，SinfoMainListAdapter的评论按钮打开它 */
	public static View commentEdit;
	/**
	 * Static like commentEdit, and reassigned on every onCreateView, so it refers to the latest
	 * inflated view.
	 */
	public static EditText inputEdit;
	/** 用户是否开店：1已开店，0未开店 */
	public static Integer ifIsShop = 0;
	private View view;
	private TextView send, mine, sendComment;
	private MyListView sinfoList;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Holds the last successful parse. JSONAnalysis returns it, so a failed reply leaves the
	 * previous rows in place, or null before the first success.
	 */
	private List<Map<String, Object>> list;
	private SinfoMainListAdapter adapter;
	private SinfoShopSendDialog sendDialog;
	/**
	 * Created in onCreateView on the main thread, so runnables posted from the comment thread run
	 * there.
	 */
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sinfo_main_fragment, container, false);
		handler = new Handler();
		sinfoList = (MyListView) view.findViewById(R.id.sinfo_main_list);
		send = (TextView) view.findViewById(R.id.sinfo_main_send);
		send.setOnClickListener(new MyOnClickListener());
		mine = (TextView) view.findViewById(R.id.sinfo_main_mine);
		mine.setOnClickListener(new MyOnClickListener());
		commentEdit = view.findViewById(R.id.sinfo_comment_bar);
		inputEdit = (EditText) view.findViewById(R.id.sinfo_comment_input);
		sendComment = (TextView) view.findViewById(R.id.sinfo_comment_send);
		sendComment.setOnClickListener(new MyOnClickListener());
		// 下拉刷新
		mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.sinfo_main_refresh);
		// Pulling starts a fresh task, and its onPostExecute ends the refresh indicator.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new SinfoTask().execute(infoListUrl);
			}
		});
		return view;
	}

	// 每次回到本页（包括发布之后）重新加载列表
	@Override
	public void onResume() {
		super.onResume();
		new SinfoTask().execute(infoListUrl);
	}

	private int getMemberNo() {
		// Returns 0 when no member has been saved.
		return getActivity().getSharedPreferences("memberNo", Context.MODE_PRIVATE).getInt("memberNo", 0);
	}

	// 查询用户是否开店，结果存入ifIsShop
	private void CheckShop(int memberNo) {
		HttpClientUtil httpclient = new HttpClientUtil();
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("memberNo", memberNo);
			// Only bizCode 2000 sets ifIsShop to 1, and any other code sets 0. A null reply or an
			// exception leaves the earlier value unchanged.
			String res = httpclient.executePost(sellorUrl, jsonobj.toString());
			if (res != null) {
				ifIsShop = new JSONObject(res).getString("bizCode").equals("2000") ? 1 : 0;
			}
		} catch (Exception e) {
		}
	}

	public String RequestData(int memberNo) {
		HttpClientUtil httpclient = new HttpClientUtil();
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("memberNo", memberNo);
			// Every load requests from startNum 1.
			jsonobj.put("startNum", 1);
		} catch (Exception e) {
		}
		// Returns the raw reply, possibly null. onPostExecute shows its failure toast only on that
		// null.
		return httpclient.executePost(infoListUrl, jsonobj.toString());
	}

	public List<Map<String, Object>> JSONAnalysis(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Only 2000 replaces list with a newly built one, and 3000 shows a toast. Any other
			// code or a parse error leaves list unchanged.
			if (jsonObject.getString("bizCode").equals("2000")) {
				JSONArray jsonArray = jsonObject.getJSONArray("sinforListinfo");
				list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					Iterator<String> iterator = jsonObject2.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						map.put(key, jsonObject2.get(key));
					}
					list.add(map);
				}
			}
			if (jsonObject.getString("bizCode").equals("3000")) {
				Toast.makeText(getActivity(), "好像出了点问题哦", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
		return list;
	}

	class SinfoTask extends AsyncTask<String, Void, String> {
		/**
		 * Read when the task is constructed on the main thread, so doInBackground never touches
		 * the fragment's activity.
		 */
		private int memberNo = getMemberNo();

		@Override
		protected String doInBackground(String... params) {
			// The shop check runs first and blocks, so ifIsShop is already updated when the list
			// reply reaches onPostExecute.
			CheckShop(memberNo);
			return RequestData(memberNo);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The refresh indicator is stopped in every case, including after the fragment has
			// been detached.
			mPullRefreshScrollView.onRefreshComplete();
			// A detached fragment has no activity for toasts or the adapter, so the result is
			// dropped. A non-null parse below may return rows from an earlier load, which are
			// shown again.
			if (getActivity() == null) {
				return;
			}
			if (result == null) {
				Toast.makeText(getActivity(), "请求数据失败...", Toast.LENGTH_LONG).show();
			} else if (JSONAnalysis(result) != null) {
				adapter = new SinfoMainListAdapter(getActivity(), list);
				sinfoList.setAdapter(adapter);
			}
		}
	}

	// 发送评论：评论SinfoMainListAdapter.infoId那条资讯，成功后刷新列表
	private void SendComment() {
		// The trimmed text is both checked for emptiness and sent.
		final String body = inputEdit.getText().toString().trim();
		if ("".equals(body)) {
			Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Read before the thread starts, while the activity is available on the main thread.
		final int memberNo = getMemberNo();
		new Thread() {
			public void run() {
				HttpClientUtil httpclient = new HttpClientUtil();
				JSONObject jsonobj = new JSONObject();
				String bizCode = null;
				try {
					jsonobj.put("memberNo", memberNo);
					// The item commented on is whatever SinfoMainListAdapter.infoId holds when the
					// thread runs.
					jsonobj.put("sinforId", SinfoMainListAdapter.infoId);
					jsonobj.put("inforDiscCont", body);
					String res = httpclient.executePost(commentUrl, jsonobj.toString());
					if (res != null) {
						bizCode = new JSONObject(res).getString("bizCode");
					}
				} catch (Exception e) {
				}
				// Failure covers a null reply, an exception or any code other than 2000.
				final boolean ok = "2000".equals(bizCode);
				handler.post(new Runnable() {
					public void run() {
						// The fragment may have been detached while the request ran.
						if (getActivity() == null) {
							return;
						}
						if (ok) {
							inputEdit.setText("");
							commentEdit.setVisibility(View.GONE);
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							// The keyboard is closed through the input's window token once the bar
							// is hidden.
							imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
							new SinfoTask().execute(infoListUrl);
						} else {
							Toast.makeText(getActivity(), "评论失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sinfo_main_send:
				// A new dialog is built on each press. Every option dismisses it before starting
				// its page, and the two library options open SinfoSearchLib with searchType know
				// or comm.
				sendDialog = new SinfoShopSendDialog(getActivity());
				sendDialog.setSendNoteListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendDialog.dismiss();
						startActivity(new Intent(getActivity(), SinfoSendActivity.class));
					}
				});
				sendDialog.setSelectFromLibListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendDialog.dismiss();
						startActivity(new Intent(getActivity(), SinfoSearchLib.class).putExtra("searchType", "know"));
					}
				});
				sendDialog.setExpandCommsListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendDialog.dismiss();
						startActivity(new Intent(getActivity(), SinfoSearchLib.class).putExtra("searchType", "comm"));
					}
				});
				sendDialog.setOnNegativeListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendDialog.dismiss();
					}
				});
				sendDialog.show();
				break;
			case R.id.sinfo_main_mine:
				startActivity(new Intent(getActivity(), SinfoPersonalInfoActivity.class));
				break;
			case R.id.sinfo_comment_send:
				SendComment();
				break;
			default:
				break;
			}
		}
	}
}
