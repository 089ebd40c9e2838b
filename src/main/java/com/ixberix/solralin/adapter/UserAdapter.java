/*
 * Fills a grid with user cells showing avatar, nickname and a follow button, and opens the user's
 * profile when a cell is tapped. getView recycles cells through a ViewHolder kept in the view tag,
 * casts each list entry to AttentionBean and styles the button from its isattention flag. When a
 * logged-in viewer taps the button of a user not yet followed, both user ids are posted through
 * AddAttentionService. On result "1" its callback sets the flag in the shared list and calls
 * notifyDataSetChanged, so the next getView draws the followed style.
 */
package com.ixberix.solralin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zshu.android.common.view.CircleImageView;

import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.AttentionBean;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.DgTools;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class UserAdapter extends BaseAdapter {

	/**
	 * An Activity rather than a plain Context, because getView takes its layout inflater from it
	 * and the confirm dialog is shown over it.
	 */
	private Activity mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions optionslist;
	/**
	 * Every entry must be an AttentionBean, since getView and the request callback both cast to
	 * it.
	 */
	private List<BaseBean> list;

	public UserAdapter(Activity context, List<BaseBean> list) {
		mContext = context;
		this.list = list;
		initData();
	}

	private void initData() {
		// Built once and shared by all cells: the same header placeholder shows while loading, for
		// an empty URL and on failure, and RGB_565 stores two bytes per pixel instead of four.
		optionslist = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header)
				.showImageForEmptyUri(R.drawable.image_load_header)
				.showImageOnFail(R.drawable.image_load_header)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Lookups run only when a cell is first inflated; recycled cells reuse the holder stored
		// in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.item_grid_user, null, false);
			holder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			holder.tvAttention = (TextView) convertView
					.findViewById(R.id.tvAttention);
			holder.userFacePic = (CircleImageView) convertView
					.findViewById(R.id.userFacePic);
			holder.view1 = convertView.findViewById(R.id.view1);
			holder.view2 = convertView.findViewById(R.id.view2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {
			// Even positions show view2 and odd ones view1, so for position 3 view1 is visible and
			// view2 hidden; both are set every time because a recycled cell keeps its previous
			// visibility.
			if (position % 2 == 0) {
				holder.view1.setVisibility(View.GONE);
				holder.view2.setVisibility(View.VISIBLE);
			} else {
				holder.view1.setVisibility(View.VISIBLE);
				holder.view2.setVisibility(View.GONE);
			}
			final AttentionBean bean = (AttentionBean) list.get(position);
			holder.tvUserName.setText(bean.getNickname());
			if (list != null && list.size() > 0) {
				imageLoader.displayImage(bean.getFacepicurl(),
						holder.userFacePic, optionslist);
			} else {
				imageLoader.displayImage(null, holder.userFacePic, optionslist);

			}
			// Only the exact string "1" counts as followed; null or any other value takes the
			// follow branch.
			if ("1".equals(bean.getIsattention())) {
				holder.tvAttention.setText("已关注");
				holder.tvAttention
						.setBackgroundResource(R.drawable.shape_bg_circle_gray);
				holder.tvAttention.setTextColor(mContext.getResources()
						.getColor(R.color.search_user_no_attention));

				// The listener is replaced on every bind so a recycled cell cannot keep the
				// request listener of an unfollowed user; here a tap does nothing.
				holder.tvAttention.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			} else {
				holder.tvAttention.setText("+关注");
				holder.tvAttention
						.setBackgroundResource(R.drawable.shape_bg_circle_green);
				holder.tvAttention.setTextColor(mContext.getResources()
						.getColor(R.color.search_user_attention));

				// Captures this bind's bean and position; the callback later uses the position to
				// find the row to update.
				holder.tvAttention.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 调用关注接口
						if (UtilTools.isLogin()) {
							try {
								JSONObject params = new JSONObject();
								// Any exception while building the params, such as a missing login
								// bean or id, is caught below and no request is sent.
								params.put("userid", BaseApplication.getLoginUserBean().getUserid().toString());
								params.put("toid", bean.getId().toString());
								new AddAttentionService(mContext, position).execute(CommonRequestUrl.AddAttentionService, params);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// The confirm button calls JumpToShowUserStore with an empty string;
							// the cancel button does nothing.
							ViewTools.showConfirm(mContext, "", "登录后才能关注", "确定", "取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									JumpTools.JumpToShowUserStore(mContext, "");
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
						}
					}
				});
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JumpTools.JumpToShowUserInfo(mContext, bean.getId()
							.toString());
				}
			});
		}
		return convertView;
	}

	/**
	 * Inner rather than static, so its callback can reach list and notifyDataSetChanged; the
	 * caller supplies the URL and params through execute.
	 */
	private class AddAttentionService extends BaseRequestPost {
		public AddAttentionService(final Context context, final int position) {
			super(new HttpUtils(), new RequestCallBack<String>() {
				public void onStart() {
					super.onStart();
				}

				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// Result "1" marks success, "2" shows the server's message, "3" shows
							// a server error toast; any other value changes nothing, and a body
							// that is not JSON is caught below.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								ViewTools.showShortToast(context, "关注成功");
								((AttentionBean) list.get(position))
										.setIsattention("1");
								// Passes the followed user's id with the action name "attention"
								// to DgTools.AddAction after the local flag is set.
								DgTools.AddAction(mContext, "",
										((AttentionBean) list.get(position))
												.getId().toString(),
										"attention");
								notifyDataSetChanged();
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showLongToast(
										context,
										UtilTools.getJSONString("message",
												jsonObject));
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(context, "服务器错误");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// On network failure only a toast appears; the list and the button stay unchanged.
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(context, "网络错误");
				}
			});
		}
	}

	private class ViewHolder {
		private CircleImageView userFacePic;
		private TextView tvUserName, tvAttention;
		private View view1, view2;
	}

}
