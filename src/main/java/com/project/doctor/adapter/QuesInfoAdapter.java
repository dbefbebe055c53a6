/*
 * Fills ListView rows from maps holding a question's title, an_content, dtime and uname. Rows are
 * recycled through a ViewHolder stored in the view tag. onDateChange swaps the list and notifies
 * the view.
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

public class QuesInfoAdapter extends BaseAdapter {
	List<Map<String, Object>> list;
	LayoutInflater inflater;

	public QuesInfoAdapter(Context context,
			List<Map<String, Object>> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps the list reference and triggers a redraw from the new data.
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

		// Any exception while inflating or binding is caught and ignored, and the row is returned
		// as far as it was filled.
		try {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.ans_item, null);
				holder.ht_anstitle = (TextView) convertView
						.findViewById(R.id.ht_anstitle);

				holder.ht_anscontent = (TextView) convertView
						.findViewById(R.id.ht_anscontent);
				holder.ht_ansdate = (TextView) convertView
						.findViewById(R.id.ht_ansdate);
				holder.ht_thenames = (TextView) convertView
						.findViewById(R.id.ht_thenames);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Objects.toString with "" shows an empty text for a missing key, the same result as
			// the explicit null check used for uname below.
			holder.ht_anstitle.setText(Objects.toString(entity.get("title"), ""));
			holder.ht_anscontent.setText(Objects.toString(entity.get("an_content"), ""));
			holder.ht_ansdate.setText(Objects.toString(entity.get("dtime"), ""));
			if (entity.get("uname") != null) {
				holder.ht_thenames.setText(entity.get("uname").toString());
			} else {
				holder.ht_thenames.setText("");
			}
		} catch (Exception e) {

		}

		return convertView;
	}

	class ViewHolder {
		TextView ht_anstitle, ht_anscontent, ht_ansdate, ht_thenames;

	}

}
