/*
 * Lets a user write and publish a post made of typed text, an optional quoted item passed in
 * through intent extras, an optional camera thumbnail and a visibility choice. onCreate reads the
 * extras and may open the camera at once. onActivityResult keeps the photo as Base64 in filedata,
 * and the visibility dialog sets openType. Publish reads all of these fields, sends them as one
 * JSON body on a background thread, and returns to the UI thread through handler to re-enable the
 * button and then either close the screen or report failure.
 */
package cn.callatec.app.activity.sinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatec.app.Bean.Url;
import cn.callatec.app.activity.R;
import cn.callatec.app.commons.ImageLoaderOption;
import cn.callatec.app.dialog.SinfoOpen2AllDialog;
import cn.callatec.app.utils.HttpClientUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * 发布服务：文字、引用（SinfoSearchLib传来的inforQuoteTitle、inforQuoteImg、price）、
 * 拍照（camera为"true"时）、谁可以看（SinfoOpen2AllDialog）
 */
public class SinfoSendActivity extends Activity {
	private static final String sendUrl = Url.INSIDE_NET + Url.SINFO_INFOSET;
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static final int TAKE_PHOTO = 1;
	private LinearLayout back, quoteView, openView;
	private TextView publish, openText, quoteTitle, quotePrice;
	private EditText sendBody;
	private ImageView quoteImg, sendImg;
	/**
	 * Each stays null when its extra is absent. Publish treats a non-null title as content on its
	 * own and sends all three values unchanged.
	 */
	private String inforQuoteTitle, inforQuoteImg, price;
	private String openType = "0";// 0公开，1仅好友可见
	/**
	 * Base64 JPEG of the last returned photo, null until one arrives. When it is set, Publish adds
	 * fileName and filedata to the request.
	 */
	private String filedata;
	private SinfoOpen2AllDialog openDialog;
	/**
	 * Created in onCreate on the UI thread, so runnables that the worker thread posts to it run on
	 * the UI thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinfo_send);
		handler = new Handler();
		back = (LinearLayout) findViewById(R.id.sinfo_send_back);
		back.setOnClickListener(new MyOnClickListener());
		publish = (TextView) findViewById(R.id.sinfo_send_publish);
		publish.setOnClickListener(new MyOnClickListener());
		openView = (LinearLayout) findViewById(R.id.sinfo_send_open);
		openView.setOnClickListener(new MyOnClickListener());
		openText = (TextView) findViewById(R.id.sinfo_send_open_text);
		sendBody = (EditText) findViewById(R.id.sinfo_send_text);
		sendImg = (ImageView) findViewById(R.id.sinfo_send_img);
		quoteView = (LinearLayout) findViewById(R.id.sinfo_send_quote);
		quoteImg = (ImageView) findViewById(R.id.sinfo_send_quote_img);
		quoteTitle = (TextView) findViewById(R.id.sinfo_send_quote_title);
		quotePrice = (TextView) findViewById(R.id.sinfo_send_quote_price);

		Intent intent = getIntent();
		inforQuoteTitle = intent.getStringExtra("inforQuoteTitle");
		inforQuoteImg = intent.getStringExtra("inforQuoteImg");
		price = intent.getStringExtra("price");
		// The quote block appears only when a title was passed. Price and image are each optional
		// inside it, so a price of "12.5" shows as "¥12.5" and a missing price leaves the label
		// unchanged.
		if (inforQuoteTitle != null) {
			quoteView.setVisibility(View.VISIBLE);
			quoteTitle.setText(inforQuoteTitle);
			if (price != null) {
				quotePrice.setText("¥" + price);
			}
			if (inforQuoteImg != null) {
				ImageLoader.getInstance().displayImage(inforQuoteImg + "@250w.jpg", quoteImg, ImageLoaderOption.SinfoOptions);
			}
		}
		// Only the exact string "true" opens the camera. Any other value, or no extra, leaves the
		// screen in text-only mode.
		if ("true".equals(intent.getStringExtra("camera"))) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
		}
	}

	// 拍照返回的缩略图，发布时作为图片上传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each check guards the cast. A cancelled capture, or a result without a Bitmap under
		// "data", leaves filedata and the preview unchanged.
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && data != null
				&& data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			// NO_WRAP keeps the Base64 on one line, so no line breaks end up inside the JSON
			// string.
			filedata = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			sendImg.setImageBitmap(photo);
			sendImg.setVisibility(View.VISIBLE);
		}
	}

	private void Publish() {
		final String body = sendBody.getText().toString().trim();
		// The post counts as empty only when all three are missing. Whitespace-only text becomes
		// "" after trim, but a quote alone or a photo alone is enough to publish.
		if ("".equals(body) && inforQuoteTitle == null && filedata == null) {
			Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled before the thread starts so a second tap cannot send a duplicate post. The
		// posted runnable re-enables it in both outcomes.
		publish.setEnabled(false);
		// Read from the "memberNo" preferences file, and 0 when nothing is stored there.
		final int memberNo = getSharedPreferences("memberNo", MODE_PRIVATE).getInt("memberNo", 0);
		new Thread() {
			public void run() {
				HttpClientUtil httpclient = new HttpClientUtil();
				JSONObject jsonobj = new JSONObject();
				String bizCode = null;
				try {
					jsonobj.put("memberNo", memberNo);
					jsonobj.put("inforReleCont", body);
					jsonobj.put("openType", openType);
					// With Android's JSONObject, putting a null value removes the key, so quote
					// fields that are absent are left out of the body.
					jsonobj.put("inforQuoteTitle", inforQuoteTitle);
					jsonobj.put("inforQuoteImg", inforQuoteImg);
					jsonobj.put("price", price);
					if (filedata != null) {
						jsonobj.put("fileName", "sinfo.jpg");
						jsonobj.put("filedata", filedata);
					}
					String res = httpclient.executePost(sendUrl, jsonobj.toString());
					// A null response leaves bizCode null, which is treated as failure below.
					if (res != null) {
						bizCode = new JSONObject(res).getString("bizCode");
					}
				} catch (Exception e) {
				}
				// Only bizCode "2000" counts as success; any other code, or no code, is a failure.
				final boolean ok = "2000".equals(bizCode);
				handler.post(new Runnable() {
					public void run() {
						publish.setEnabled(true);
						if (ok) {
							Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
							// The screen finishes only on success, so after a failure the user
							// keeps the text and can try again.
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * One listener class shared by back, publish and the visibility row, which dispatches on the
	 * clicked view's id.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sinfo_send_back:
				finish();
				break;
			case R.id.sinfo_send_publish:
				Publish();
				break;
			case R.id.sinfo_send_open:
				// A new dialog is built on each tap and stored in openDialog so the inner
				// listeners can dismiss it.
				openDialog = new SinfoOpen2AllDialog(SinfoSendActivity.this);
				// Each choice updates openType and the label together so they stay in step. Cancel
				// leaves both unchanged.
				openDialog.setOnOpen2AllListener(new View.OnClickListener() {
					public void onClick(View v) {
						openType = "0";
						openText.setText("公开");
						openDialog.dismiss();
					}
				});
				openDialog.setOnOpen2FriendsListener(new View.OnClickListener() {
					public void onClick(View v) {
						openType = "1";
						openText.setText("仅好友可见");
						openDialog.dismiss();
					}
				});
				openDialog.setOnNegativeListener(new View.OnClickListener() {
					public void onClick(View v) {
						openDialog.dismiss();
					}
				});
				openDialog.show();
				break;
			default:
				break;
			}
		}
	}
}
