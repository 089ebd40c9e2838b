/*
 * Runs the main tabbed screen: four fragments declared in the layout and a row of radio buttons,
 * with one fragment shown at a time and radioButtonId holding the index of the visible one.
 * initView finds the buttons and fragments, shows the first tab, and then wires the click
 * listeners through setFragmentIndicator. Tabs one and two switch freely. Tabs three and four and
 * both camera buttons require login and otherwise open the login screen. Back needs a second press
 * within two seconds to exit, and onNewIntent either jumps to tab four for a "camera" extra or
 * recreates and returns to tab one.
 */
package com.ixberix.solralin.htyx.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.ixberix.solralin.base.BaseFragmentActivity;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.update.UpdateChecker;
import com.ixberix.solralin.view.CenteredRadioImageButton;
import com.ixberix.htyx.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class MainTabActivity extends BaseFragmentActivity {
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Indices 0 to 3 match the RadioButtonOne to RadioButtonFour constants, so radioButtonId can
	 * index this array directly.
	 */
	private Fragment mFragments[];
	/**
	 * The buttons are static, so they are shared by every instance, and each initView reassigns
	 * them.
	 */
	private static CenteredRadioImageButton rbOne, rbTwo, rbThree, rbFour,rbCenter;
	private ImageView ivCamera;
	private static final int RadioButtonOne = 0;
	private static final int RadioButtonTwo = 1;
	private static final int RadioButtonThree = 2;
	private static final int RadioButtonFour = 3;
	/**
	 * Static, so it outlives a single instance; initView resets it to tab one.
	 */
	private static int radioButtonId = 0;
	/**
	 * Set by the first back press and cleared by the timer task two seconds later.
	 */
	private static Boolean isQuit = false;
	Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 检查升级
		UpdateChecker.checkForDialog(this,CommonRequestUrl.GetUpdateInfoService, false);

	}

	@Override
	protected void onResume() {
		super.onResume();
	
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void setFragmentIndicator() {
		
		ivCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(UtilTools.isLogin()){
					//登录成功后跳转至拍摄界面
					Intent intent = new Intent(aContext,
							TakePhotoActivity.class);
					startActivity(intent);
				}
				else {
					JumpTools.JumpToUserLogin(aContext);
				}
			}
		});
		
		rbOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tab listener first builds a transaction that hides all four fragments.
				// Here it is committed only if another tab was showing, so a click on the current
				// tab commits nothing and leaves the screen unchanged.
				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.hide(mFragments[2]).hide(mFragments[3]);
				if (radioButtonId != RadioButtonOne) {
					fragmentTransaction.show(mFragments[0]).commit();
					radioButtonId = RadioButtonOne;
				}
			}
		});
		rbTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.hide(mFragments[2]).hide(mFragments[3]);
				if (radioButtonId != RadioButtonTwo) {
					fragmentTransaction.show(mFragments[1]).commit();
					radioButtonId = RadioButtonTwo;
				}
			}
		});
		rbThree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button of the tab that is still visible is re-checked first, so if login is
				// missing, the radio row keeps matching the fragment on screen.
				if (radioButtonId == RadioButtonOne) {
					rbOne.setChecked(true);
				}
				if (radioButtonId == RadioButtonTwo) {
					rbTwo.setChecked(true);
				}
				if (radioButtonId == RadioButtonThree) {
					rbThree.setChecked(true);
				}
				if (radioButtonId == RadioButtonFour) {
					rbFour.setChecked(true);
				}

				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.hide(mFragments[2]).hide(mFragments[3]);
				// 更改Tabbar选项
				if (UtilTools.isLogin()) {
					// The hiding transaction is committed only together with the show after login;
					// otherwise it is dropped and the current tab stays visible.
					fragmentTransaction.show(mFragments[2]).commit();
					radioButtonId = RadioButtonThree;
					rbThree.setChecked(true);
				}
				else {
					JumpTools.JumpToUserLogin(aContext);
				}
			}
		});
		rbFour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// This follows the same rule as tab three: the current button is re-checked, and
				// tab four is shown only when the user is logged in.
				if (radioButtonId == RadioButtonOne) {
					rbOne.setChecked(true);
				}
				if (radioButtonId == RadioButtonTwo) {
					rbTwo.setChecked(true);
				}
				if (radioButtonId == RadioButtonThree) {
					rbThree.setChecked(true);
				}
				if (radioButtonId == RadioButtonFour) {
					rbFour.setChecked(true);
				}

				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.hide(mFragments[2]).hide(mFragments[3]);
				// 更改Tabbar选项
				if (UtilTools.isLogin()) {
					fragmentTransaction.show(mFragments[3]).commit();
					radioButtonId = RadioButtonFour;
					rbFour.setChecked(true);
				}
				else {
					JumpTools.JumpToUserLogin(aContext);
				}
			}
		});
		
		rbCenter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The center button never changes tabs. It re-checks and re-shows the current tab,
				// and then opens either the photo screen or the login screen.
				if (radioButtonId == RadioButtonOne) {
					rbOne.setChecked(true);
				}
				if (radioButtonId == RadioButtonTwo) {
					rbTwo.setChecked(true);
				}
				if (radioButtonId == RadioButtonThree) {
					rbThree.setChecked(true);
				}
				if (radioButtonId == RadioButtonFour) {
					rbFour.setChecked(true);
				}
				
				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.hide(mFragments[2]).hide(mFragments[3]);
				// 更改Tabbar选项
				
				fragmentTransaction.show(mFragments[radioButtonId]).commit();
				
				if (UtilTools.isLogin()) {
					
					//登录成功后跳转至拍摄界面
					Intent intent = new Intent(aContext,
							TakePhotoActivity.class);
					startActivity(intent);
				}
				else {
					JumpTools.JumpToUserLogin(aContext);
				}
				
				
			}
		});
	}

	@Override
	protected void initData() {
	}

	public static void ChangeCurrentButton(int id) {
		switch (id) {
		default:
			break;
		}

	}

	@Override
	protected void initView() {
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before content is set, so requestWindowFeature comes
		// first.
		setContentView(R.layout.activity_main_tab);
		rbOne = (CenteredRadioImageButton) findViewById(R.id.rbOne);
		rbTwo = (CenteredRadioImageButton) findViewById(R.id.rbTwo);
		rbThree = (CenteredRadioImageButton) findViewById(R.id.rbThree);
		rbFour = (CenteredRadioImageButton) findViewById(R.id.rbFour);
		rbCenter = (CenteredRadioImageButton) findViewById(R.id.rbCenter);
		ivCamera = (ImageView)findViewById(R.id.ivCamera);
		// 使用Fragment实现4个导航
		mFragments = new Fragment[4];
		fragmentManager = getSupportFragmentManager();

		// The fragments are looked up from the inflated layout, so they exist only after
		// setContentView.
		mFragments[0] = fragmentManager.findFragmentById(R.id.fragement_first);
		mFragments[1] = fragmentManager
				.findFragmentById(R.id.fragement_second);
		mFragments[2] = fragmentManager.findFragmentById(R.id.fragement_third);
		mFragments[3] = fragmentManager.findFragmentById(R.id.fragement_fourth);
	
		fragmentTransaction = fragmentManager.beginTransaction()
				.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2])
				.hide(mFragments[3]);

		// The initial state is all fragments hidden except the first, and this matches
		// radioButtonId being set to RadioButtonOne.
		fragmentTransaction.show(mFragments[0]).commit();
		radioButtonId = RadioButtonOne;
		// The listeners dereference the buttons and fragments, so they are wired only after those
		// are assigned above.
		setFragmentIndicator();
	}

	@Override
	protected void initViewVisible() {

	}

	@Override
	protected void LoadData() {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: the first back press sets isQuit, shows a toast and schedules a reset in 2000
		// ms. A second press before then exits the app, clears the stored message ids and
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断是否为双击,第一次点击提示再按一次退出
			if (!isQuit) {
				isQuit = true;
				ViewTools.showShortToast(aContext, "再按一次退出");
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// This runs on the Timer's own thread, not the UI thread.
						isQuit = false;
					}
				};
				timer.schedule(task, 2000);
			} else {
				mApp.exit();
				UtilTools.removeAllMessageToidSharePrefrence(aContext);
				aContext.finish();
			}
		}
		return false;

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent!=null && intent.hasExtra("camera")){
			fragmentTransaction = fragmentManager.beginTransaction()
			.hide(mFragments[0]).hide(mFragments[1])
			.hide(mFragments[2]).hide(mFragments[3]);
			// commitAllowingStateLoss lets the change go through even after the activity state has
			// been saved, where a plain commit would throw.
			fragmentTransaction.show(mFragments[3]).commitAllowingStateLoss();
			radioButtonId = RadioButtonFour;
			rbFour.setChecked(true);
			// The new extras are merged into the stored intent so later getIntent() calls can see
			// them.
			getIntent().putExtras(intent);
		}
		else {
			// Any intent without the "camera" extra rebuilds the activity and selects tab one.
			recreate();
			fragmentTransaction = fragmentManager.beginTransaction()
			.hide(mFragments[0]).hide(mFragments[1])
			.hide(mFragments[2]).hide(mFragments[3]);
			fragmentTransaction.show(mFragments[0]).commit();
			radioButtonId = RadioButtonOne;
			rbOne.setChecked(true);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
