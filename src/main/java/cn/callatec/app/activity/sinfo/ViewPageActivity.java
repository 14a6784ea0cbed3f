/*
 * Full-screen swipe gallery for a list of image URLs passed in the launching intent. onCreate
 * builds one inflated page and one radio-button dot per URL up front, keeps the pages in viewList,
 * and hands them to a PagerAdapter that only attaches and detaches those stored views. A dot's
 * check listener moves the pager, and the pager's selection listener checks the matching dot, so
 * the two always show the same index. Tapping any image closes the activity, and the intent's
 * VpPos chooses the first page shown.
 */
package cn.callatec.app.activity.sinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;

import cn.callatec.app.activity.R;
import cn.callatec.app.commons.ImageLoaderOption;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description Of The Class : 图片浏览页
 */
@SuppressLint("InflateParams")
public class ViewPageActivity extends Activity {
	// +++++++++++++++++++++++++++++++++++++++++
	// 定义全局变量
	// ++++++++++++++++++++++++++++++++++++++++
	private LayoutInflater inflater;

	private List<View> viewList = new ArrayList<View>();
	/**
	 * Image URLs from the intent extra "imgList"; being static, every instance shares it and each
	 * onCreate replaces it.
	 */
	private static ArrayList<String> sinfoImgList;
	private ViewPager viewPager;
	/**
	 * Page to open on; stays null when VpPos is absent or 0, which leaves the pager on page 0.
	 */
	private Integer clickPos;
	private RadioGroup dotGroupButton;
	private ImageLoader defImageLoader;
	private DisplayImageOptions option = ImageLoaderOption.SinfoOptions;

	// +++++++++++++++++++++++++++++++++++++++++
	// 组件生命周期
	// +++++++++++++++++++++++++++++++++++++++++

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_page);

		inflater = LayoutInflater.from(this);
		sinfoImgList = new ArrayList<String>();
		defImageLoader = ImageLoader.getInstance();
		Intent intent = getIntent();

		// getIntExtra defaults to 0, so a missing extra and an explicit 0 both leave clickPos
		// null.
		if (0 != intent.getIntExtra("VpPos", 0)) {
			clickPos = intent.getIntExtra("VpPos", 0);
		}

		sinfoImgList = intent.getStringArrayListExtra("imgList");

		viewPager = (ViewPager) findViewById(R.id.imgViewpage);
		dotGroupButton = (RadioGroup) findViewById(R.id.dotGroupButton);

		// One page view and one dot are created per URL, so index i means the same image in
		// sinfoImgList, viewList and the dot group.
		for (int i = 0; i < sinfoImgList.size(); i++) {
			View itemView = inflater.inflate(R.layout.viewpage_item_img, null);

			ImageView seeRes = (ImageView) itemView
					.findViewById(R.id.see_img_res);
			seeRes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// Loading is asynchronous through the shared ImageLoader; the requested URL is the
			// intent URL with a fixed suffix appended.
			defImageLoader.displayImage(sinfoImgList.get(i) + "@1080w.jpg",
					seeRes, option);

			final RadioButton dotButton = new RadioButton(this);
			// Id and tag both equal i: the id lets check(0) pick the first dot, and the tag gives
			// the listener its page index.
			dotButton.setId(i);
			dotButton.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			dotButton.setPadding(5, 5, 5, 5);
			dotButton.setButtonDrawable(R.drawable.dot_bg);
			dotButton.setTag(i);
			dotButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						viewPager.setCurrentItem((Integer) dotButton.getTag());
					}
				}
			});
			dotGroupButton.addView(dotButton);
			// Always checks id 0, so the first dot starts selected no matter how many dots follow.
			dotGroupButton.check(0);
			viewList.add(itemView);

		}

		// Pages are never recreated: instantiateItem attaches the prebuilt view for the position
		// and returns it as the key, destroyItem detaches that same view, and isViewFromObject
		// compares by identity because the key is the view itself.
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(viewList.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(viewList.get(position));
				return viewList.get(position);
			}

			@Override
			public int getCount() {
				// Equals viewList.size(), since the loop adds exactly one view per URL.
				return sinfoImgList.size();
			}

			@Override
			public void finishUpdate(View arg0) {

			}

			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {

			}

			@Override
			public Parcelable saveState() {
				// No pager state is saved, and restoreState ignores whatever it receives.
				return null;
			}

			@Override
			public void startUpdate(View arg0) {

			}

		});

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			// getChildAt(position) relies on the dots being the group's only children, added in
			// page order.
			@Override
			public void onPageSelected(int position) {

				((RadioButton) dotGroupButton.getChildAt(position))
						.setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		// For example, VpPos=3 opens on the fourth image; without it the pager stays on the first.
		if (clickPos != null) {
			if (clickPos != 0) {
				viewPager.setCurrentItem(clickPos);
			}
		}
	}

}
