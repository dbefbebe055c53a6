/*
 * Fills ListView rows with records that carry a title, text, dtime, click count and picture, one
 * map per row. It works like the other list adapters: onDateChange swaps the list and notifies the
 * view, and getView reuses rows through a ViewHolder kept in the view tag. Each text field becomes
 * "" when it is missing. An id string is taken in the constructor and stored.
 */
package com.project.doctor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.doctor.util.ImageLoadOptions;
import com.project.xiyuan.R;

import java.util.List;
import java.util.Map;

public class OrdersAdapter extends BaseAdapter {
	List<Map<String, Object>> list;
	LayoutInflater inflater;
	Activity context;
	String id;

	public OrdersAdapter(Activity context, String id,
			List<Map<String, Object>> list) {
		this.list = list;
		this.id = id;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Replaces the list reference and notifies the view, so getCount and getView read from the new
	 * list from then on.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Map<String, Object> entity = list.get(position);
		// New rows are inflated from orders_item2 and their views cached in a holder; recycled
		// rows reuse the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.orders_item2, null);
			holder.carwash_listindex_item_netimage = (ImageView) convertView
					.findViewById(R.id.carwash_listindex_item_netimage);
			holder.hea_tv_title = (TextView) convertView
					.findViewById(R.id.hea_tv_title);
			holder.hea_tv_content = (TextView) convertView
					.findViewById(R.id.hea_tv_content);
			holder.hea_tv_date = (TextView) convertView
					.findViewById(R.id.hea_tv_date);
			holder.hea_tv_count = (TextView) convertView
					.findViewById(R.id.hea_tv_count);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on every call, with "" for null, so recycled rows show no leftover
		// text.
		if (entity.get("title") != null) {
			holder.hea_tv_title.setText(entity.get("title").toString());
		} else {
			holder.hea_tv_title.setText("");
		}

		if (entity.get("text") != null) {
			holder.hea_tv_content.setText(entity.get("text").toString());
		} else {
			holder.hea_tv_content.setText("");
		}
		if (entity.get("dtime") != null) {
			holder.hea_tv_date.setText(entity.get("dtime").toString());
		} else {
			holder.hea_tv_date.setText("");
		}
		if (entity.get("click") != null) {
			holder.hea_tv_count.setText(entity.get("click").toString());
		} else {
			holder.hea_tv_count.setText("");
		}
		// Rows with a picture load it asynchronously, passing R.drawable.logo to
		// ImageLoadOptions.getOptions2.
		if (entity.get("pic") != null) {
			ImageLoader.getInstance().displayImage(entity.get("pic") + "",
					holder.carwash_listindex_item_netimage,
					ImageLoadOptions.getOptions2(R.drawable.logo));
		} else {
			// Without a picture, any pending load on this recycled view is cancelled before the
			// logo is set, so an older image cannot arrive later and cover it.
			ImageLoader.getInstance().cancelDisplayTask(holder.carwash_listindex_item_netimage);
			holder.carwash_listindex_item_netimage.setImageResource(R.drawable.logo);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView carwash_listindex_item_netimage;
		TextView hea_tv_title, hea_tv_content, hea_tv_date, hea_tv_count;
	}

}
