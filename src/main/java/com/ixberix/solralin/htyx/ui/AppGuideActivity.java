/*
 * Shows a five-page swipeable guide once per installed app version. LoadData compares the package
 * versionName with the one saved under SPVERSION. If they differ, it builds one indicator dot per
 * image, attaches the pager and saves the new version; if they match, it goes straight to
 * WelcomeActivity. The page listener moves the focused dot to the selected page. The button on the
 * last page either finishes the activity or, through checkFirst, opens WelcomeActivity and closes
 * the guide.
 */
package com.ixberix.solralin.htyx.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solralin.xutils.ViewUtils;
import com.solralin.xutils.view.annotation.ViewInject;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.htyx.R;
import com.viewpagerindicator.IconPagerAdapter;

//几屏就拿几个图片就好了
public class AppGuideActivity extends BaseActivity {
	@ViewInject(R.id.llIndicator)
	private LinearLayout llIndicator;
	@ViewInject(R.id.pager)
	private ViewPager pager;

	/**
	 * The length of this array fixes both the page count and the dot count, so adding an image
	 * adds one page and one dot.
	 */
	private static final int[] pics = { R.drawable.app_guide1,
			R.drawable.app_guide2, R.drawable.app_guide3,
			R.drawable.app_guide4, R.drawable.app_guide5 };

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void initViewVisible() {
	}

	@Override
	protected void LoadData() {
		// 获取当前版本号
		String version = null;
		try {
			// If the package lookup fails, version stays null.
			PackageManager packageManager = aContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					aContext.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		// 和上次保存的版本进行比较
		String oldversion = UtilTools.getStringSharedPreferences(aContext,
				CommonData.SPVERSION, CommonData.SPVERSION, "-1");
		// With nothing saved yet, oldversion is "-1", which differs from any real version name, so
		// a first run shows the guide.
		if (!version.equals(oldversion)) {
			MyViewPagerAdapter aPagerAdapter = new MyViewPagerAdapter(pics);
			for (int i = 0; i < pics.length; i++) {
				// Each dot is 15x15 pixels with 10-pixel margins on every side.
				LinearLayout.LayoutParams llLayout = new LinearLayout.LayoutParams(15, 15);
				View dotview = mInflater.inflate(R.layout.dot, null);
				// The dot's id and tag are set to its index, so pager position i corresponds to
				// child i of llIndicator.
				dotview.setId(i);
				dotview.setTag(i);
				llLayout.setMargins(10, 10, 10, 10);
				dotview.setLayoutParams(llLayout);
				// Only the first dot starts focused because the pager opens on page 0.
				if (i == 0) {
					dotview.setBackgroundResource(R.drawable.dot_focused);
				}
				llIndicator.addView(dotview);
			}
			pager.setAdapter(aPagerAdapter);
			// The version is saved as soon as the guide appears, so leaving early still stops it
			// from showing again for this version.
			UtilTools.setStringSharedPreferences(aContext,
					CommonData.SPVERSION, CommonData.SPVERSION, version);
		} else {
			checkFirst(aContext);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadData();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// All dots are reset before the selected one is focused; getChildAt(position)
				// relies on the dot count equalling the page count, since both come from pics.
				for (int i = 0; i < llIndicator.getChildCount(); i++) {
					llIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.dot_normal);
				}
				if (pics.length > 0) {
					llIndicator.getChildAt(position).setBackgroundResource(
							R.drawable.dot_focused);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	public void checkFirst(Context context) {
		// 跳转到欢迎页面并关闭引导页
		Intent intent = new Intent(context, WelcomeActivity.class);
		// Tags the launch with the value "guide" under the SPWELCOME key.
		intent.putExtra(CommonData.SPWELCOME, "guide");
		context.startActivity(intent);
		// Finishing the guide means Back from the welcome screen does not return here.
		aContext.finish();
	}

	/**
	 * 图片轮播适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter implements
			IconPagerAdapter {
		private int[] imagesRsId;

		public MyViewPagerAdapter(int[] imagesRsId) {
			this.imagesRsId = imagesRsId;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Every page inflates a fresh view; views are not recycled.
			View convertView = mInflater.inflate(R.layout.guide_vp_item, null);
			ViewHold holder = new ViewHold();
			ViewUtils.inject(holder, convertView);
			holder.goBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When isFromSetting is true the button only closes the guide; otherwise it
					// continues to WelcomeActivity.
					if (isFromSetting == true) {
						aContext.finish();
					} else {
						checkFirst(aContext);
					}
				}
			});
			if (imagesRsId != null && imagesRsId.length > 0) {
				holder.ivPic.setImageResource(imagesRsId[position]);
				// The go button appears only on the last page; with five images that is position
				// 4.
				if (position == imagesRsId.length - 1) {
					holder.goBtn.setVisibility(View.VISIBLE);
				} else {
					holder.goBtn.setVisibility(View.GONE);
				}
			}
			// The same view is added to the container and returned, which is what the identity
			// check in isViewFromObject matches and what destroyItem later removes.
			container.addView(convertView);
			return convertView;
		}

		@Override
		public int getCount() {
			return imagesRsId.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		private class ViewHold {
			@ViewInject(R.id.goBtn)
			private Button goBtn;
			@ViewInject(R.id.givPic)
			private ImageView ivPic;

		}

		@Override
		public int getIconResId(int index) {
			// Always 0, so there is no icon for any page.
			return 0;
		}
	}

	/**
	 * Defaults to false, which sends the last-page button to WelcomeActivity.
	 */
	boolean isFromSetting = false;

}
