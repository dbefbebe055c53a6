/*
 * Each row shows three map entries as text, title, dtime and ansum, each through text(), which
 * turns a missing entry into "". onDateChange swaps in a new list and asks the list view to
 * redraw, so callers can refresh without building a new adapter.
 */
package com.project.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.xiyuan.R;

import java.util.List;
import java.util.Map;

/** Rows of title, dtime and ansum (questions, collected articles). */
public class JifenAdapter extends BaseAdapter {
	List<Map<String, Object>> list;
	LayoutInflater inflater;

	public JifenAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public void onDateChange(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, from the constructor or from onDateChange, counts as empty.
		return list == null ? 0 : list.size();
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
		Map<String, Object> entity = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// The three TextViews are found once for each new row and kept in a ViewHolder tag,
			// and recycled rows reuse them.
			convertView = inflater.inflate(R.layout.jifen_item, null);
			holder.tv_jf_title = (TextView) convertView
					.findViewById(R.id.tv_jf_title);
			holder.tv_jf_dtime = (TextView) convertView
					.findViewById(R.id.tv_jf_dtime);
			holder.tv_jf_ansum = (TextView) convertView
					.findViewById(R.id.tv_jf_ansum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_jf_title.setText(text(entity, "title"));
		holder.tv_jf_dtime.setText(text(entity, "dtime"));
		holder.tv_jf_ansum.setText(text(entity, "ansum"));
		return convertView;
	}

	private static String text(Map<String, Object> entity, String key) {
		return entity.get(key) != null ? entity.get(key).toString() : "";
	}

	class ViewHolder {
		TextView tv_jf_title, tv_jf_dtime, tv_jf_ansum;
	}

}
