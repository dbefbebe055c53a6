/*
 * One adapter serves any list of maps: key names the entry shown, "title" through the public
 * constructor or another key through the protected one, as GroupRightAdapter does with "name". The
 * row's TextView is kept as its tag, so recycled rows skip findViewById.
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

/** One line per item: its "title" (areas from xy_area.php). */
public class GroupAdapter extends BaseAdapter {
	List<Map<String, Object>> list;
	LayoutInflater inflater;
	String key;

	public GroupAdapter(Context context, List<Map<String, Object>> list) {
		this(context, list, "title");
	}

	protected GroupAdapter(Context context, List<Map<String, Object>> list, String key) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.key = key;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		TextView tv_group;
		if (convertView == null) {
			// Inflated with no parent, so the root layout params of the item layout are not
			// applied.
			convertView = inflater.inflate(R.layout.group_item, null);
			tv_group = (TextView) convertView.findViewById(R.id.tv_group);
			convertView.setTag(tv_group);
		} else {
			tv_group = (TextView) convertView.getTag();
		}
		Object value = list.get(position).get(key);
		// A missing value shows as empty text rather than "null".
		tv_group.setText(value != null ? value.toString() : "");
		return convertView;
	}

}
