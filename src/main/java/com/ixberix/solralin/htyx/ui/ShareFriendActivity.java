/*
 * Shows a fixed five-row list of invite channels and acts on the chosen row. LoadData builds the
 * rows as ShareBean items typed 0 to 4, and HShareAdapter renders each row's icon and label and
 * wires its click to showTypeShare. That method switches on the type: 0 to 2 open a
 * single-platform share through OnekeyShare, 3 opens the SMS composer with a download link, and 4
 * calls JumpTools.JumpToSearchRecommended.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.CommonStaticData;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.LocationHelper;
import com.ixberix.solralin.view.ListViewInScroll;
import com.ixberix.htyx.R;

import java.util.ArrayList;
import java.util.List;

public class ShareFriendActivity extends BaseActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.listViewShare)
	private ListViewInScroll listViewShare;
	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;

	@OnClick({R.id.btnLeft})
	public void onClick(View v) {
		this.finish();
	}

	@Override
	public void onCreate(Bundle iBundle) {
		super.onCreate(iBundle);
		LoadData();

	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_share_friend);
	}

	@Override
	protected void initData() {

	}

	/**
	 * 显示返回按钮和标题
	 */
	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);
		tvCenterTitle.setText("邀请好友");
	}

	@Override
	protected void LoadData() {
		// The type given to each row is what showTypeShare switches on. Row order can change
		// freely, but the numbers must match its cases, since a type with no case does nothing on
		// click.
		List<BaseBean> list = new ArrayList<BaseBean>();
		list.add(new ShareBean(R.drawable.icon_share_weibo, "微博好友", 0));
		list.add(new ShareBean(R.drawable.icon_share_qq, "QQ好友", 1));
		list.add(new ShareBean(R.drawable.icon_share_wechat, "微信好友", 2));
		list.add(new ShareBean(R.drawable.icon_share_contact, "通讯录好友", 3));
		list.add(new ShareBean(R.drawable.icon_share_friends, "推荐关注", 4));
		HShareAdapter adapter = new HShareAdapter(aContext, list);
		listViewShare.setAdapter(adapter);

	}

	private class HShareAdapter extends BaseAdapter {

		private Activity mContext;

		private List<BaseBean> list;

		public HShareAdapter(Activity context, List<BaseBean> list) {
			mContext = context;
			this.list = list;
			initData();
		}

		private void initData() {

		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position,
						View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is passed in. A recycled row keeps its
			// holder in the tag, so the two findViewById lookups run once per inflated view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(
						R.layout.item_share_friend, null, false);

				holder.ivFriend = (ImageView) convertView
						.findViewById(R.id.ivFriend);

				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The click listener is reset on every bind, so a recycled row acts on the bean at its
			// current position, not on the one it was first built for.
			if (list != null && list.size() > 0) {
				final ShareBean bean = (ShareBean) list.get(position);
				holder.ivFriend.setBackgroundResource(bean.getIconId());

				holder.tvName.setText(bean.getName());

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showTypeShare(bean);
					}
				});
			}
			return convertView;
		}

		private class ViewHolder {
			private ImageView ivFriend;
			private TextView tvName;
		}

	}

	/**
	 * Holds one row: a drawable id, a label and the action type read by showTypeShare.
	 */
	private class ShareBean extends BaseBean {

		private int iconId;

		private String name;

		private int type;

		public ShareBean(int iconId, String name, int type) {
			this.iconId = iconId;
			this.name = name;
			this.type = type;
		}

		public int getIconId() {
			return iconId;
		}

		public void setIconId(int iconId) {
			this.iconId = iconId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return "ShareBean [iconId=" + iconId + ", name=" + name + ", type=" + type + "]";
		}

	}

	private void showTypeShare(ShareBean bean) {
		switch (bean.getType()) {
		case 0:
			// 微博
			showShare(false, SinaWeibo.NAME);
			break;
		case 1:
			// qq
			showShare(false, QQ.NAME);
			break;
		case 2:
			// 微信
			showShare(false, Wechat.NAME);
			break;
		case 3:
			// 通讯录
			String urlDowm = CommonRequestUrl.APP_DOWN_URL;
			// The download URL is appended directly after the last sentence, with no separator.
			String body = "记录生活、分享感动， "
					+ "我在瀚图影像等你，不见不散！"
					+ "推荐一个非常好用的图片分享软件，你也下载试试！" + urlDowm;
			sendSMS(body);
			break;
		case 4:
			// 推荐关注
			JumpTools.JumpToSearchRecommended(aContext);
			break;
		default:
			break;
		}
	}

	// 系统短信发送
	private void sendSMS(String SmsBody) {
		// An smsto: URI with no number opens the messaging app with the recipient left empty for
		// the user to fill in, and the sms_body extra pre-fills the text.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		intent.putExtra("sms_body", SmsBody);// 将短信内容传递给短信界面
		startActivity(intent);
	}

	// 分享功能
	private void showShare(boolean silent, String platform) {
		// Every caller here passes silent false and a non-null platform constant, so from this
		// screen the null check below always takes the setPlatform branch.
		final Context context = aContext;
		final OnekeyShare oks = new OnekeyShare();
		final String url = CommonRequestUrl.APP_DOWN_URL;
		// 信息
		oks.setTitle("记录生活、分享感动， " + "我在瀚图影像等你，不见不散！");
		oks.setText("这是一个非常好用的图片分享软件，" + "推荐你下载试试！");

		// 你确保网站是设置了这个地址
		oks.setUrl(url);
		// 此项在微信分享时有用，此链接为分享链接
		oks.setTitleUrl(url);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-in支持此字段
		oks.setImageUrl(CommonRequestUrl.sharedLogoUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("来自瀚图影像");
		// site是分享此内容的网站名称
		oks.setSite("瀚图影像");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		// 设置经纬度
		String latitudeString = LocationHelper.getLatitude();
		String longitudeString = LocationHelper.getLongitude();
		// Coordinates are set only when both values are present, while the address below is set
		// either way.
		if (latitudeString != null && longitudeString != null)
		{
			oks.setLatitude(Float.parseFloat(latitudeString));
			oks.setLongitude(Float.parseFloat(longitudeString));
		}
		oks.setAddress(CommonStaticData.LOCATION_ADDRESS);
		oks.setSilent(silent);
		oks.setShareFromQQAuthSupport(false);
		// 快捷指定平台
		if (platform != null)
		{
			// Pins the share to the one named platform instead of offering the full platform
			// choice.
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		// 按平台定制分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform,
							Platform.ShareParams paramsToShare) {

				// 微博分享时在正文后附上下载链接
				if (SinaWeibo.NAME.equals(platform.getName())) {
					// The callback runs per platform and overwrites the text set above. For Weibo
					// it becomes the sentence followed directly by the download URL; every other
					// platform gets the plain sentence without the link.
					String sinText = "这是一个非常好用的图片分享软件，推荐你下载试试！";
					paramsToShare.setText(sinText + url);
				} else {
					paramsToShare.setText("这是一个非常好用的图片分享软件，" + "推荐你下载试试！");
				}
				// Wechat and WechatMoments are matched by literal name, and both get the title
				// reset along with the same plain text.
				if (platform.getName().equals("Wechat")) {
					paramsToShare.setTitle("记录生活、分享感动， " + "我在瀚图影像等你，不见不散！");
					paramsToShare.setText("这是一个非常好用的图片分享软件，" + "推荐你下载试试！");

				}
				if (platform.getName().equals("WechatMoments")) {
					paramsToShare.setTitle("记录生活、分享感动， " + "我在瀚图影像等你，不见不散！");
					paramsToShare.setText("这是一个非常好用的图片分享软件，" + "推荐你下载试试！");
				}
			}
		});

		// 显示分享界面
		oks.show(context);

	}
}
