/*
 * Binds each HSearchMarkBean of the search result into a recycled row and passes a tap to
 * JumpTools with the tag's id and name. Rows are inflated from the activity's own inflater. The
 * holder stored in the view's tag spares the two findViewById calls when a row is reused.
 */
package com.ixberix.solralin.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.HSearchMarkBean;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.htyx.R;

import java.util.List;

/**
 * List adapter of the tags a search found: name and number of works. Tapping a row lists that
 * tag's works.
 */
public class HMarkSearchAdapter extends BaseAdapter {
	private Activity mContext;
	private List<BaseBean> list;

	public HMarkSearchAdapter(Activity context, List<BaseBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list != null ? list.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.item_search_mark, parent, false);
			holder.tvMarkName = (TextView) convertView
					.findViewById(R.id.tvMarkName);
			holder.tvMarkNum = (TextView) convertView
					.findViewById(R.id.tvMarkNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cast requires every entry of the list to be an HSearchMarkBean.
		final HSearchMarkBean bean = (HSearchMarkBean) list.get(position);
		holder.tvMarkName.setText(bean.getNewsclassname());
		holder.tvMarkNum.setText(bean.getNewsnum());
		// Replaced on each bind, so a reused row opens the tag it now shows and not an earlier
		// one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpTools.JumpToShowArticleList(mContext, bean.getId(),
						bean.getNewsclassname());
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tvMarkName;
		TextView tvMarkNum;
	}
}
