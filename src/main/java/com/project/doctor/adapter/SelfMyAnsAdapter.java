/*
 * Fills ListView rows from maps holding a title, content, an_content and dtime, one TextView each.
 * Rows are recycled through a ViewHolder stored in the view tag. onDateChange swaps in a new list
 * and notifies the view.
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
import java.util.Objects;

public class SelfMyAnsAdapter extends BaseAdapter {
	List<Map<String, Object>> list;
	LayoutInflater inflater;

	public SelfMyAnsAdapter(Context context,
			List<Map<String, Object>> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference and notifies the view, so the next getCount and getView calls
	 * read the new list.
	 */
	public void onDateChange(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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

		// On first use the row is inflated and its four views cached in the holder; recycled rows
		// fetch that holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.self_myans_item, null);
			holder.tv_quesinfo_title = (TextView) convertView
					.findViewById(R.id.tv_quesinfo_title);

			holder.tv_quesinfo_content = (TextView) convertView
					.findViewById(R.id.tv_quesinfo_content);
			holder.tv_quesinfo_content2 = (TextView) convertView
					.findViewById(R.id.tv_quesinfo_content2);
			holder.tv_quesinfo_date = (TextView) convertView
					.findViewById(R.id.tv_quesinfo_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each field is written on every call, with Objects.toString turning a missing value into
		// "", so recycled rows never keep old text.
		holder.tv_quesinfo_title.setText(Objects.toString(entity.get("title"), ""));
		holder.tv_quesinfo_content.setText(Objects.toString(entity.get("content"), ""));
		holder.tv_quesinfo_content2.setText(Objects.toString(entity.get("an_content"), ""));
		holder.tv_quesinfo_date.setText(Objects.toString(entity.get("dtime"), ""));
		return convertView;
	}

	class ViewHolder {
		TextView tv_quesinfo_title, tv_quesinfo_content, tv_quesinfo_content2,
				tv_quesinfo_date;

	}

}
