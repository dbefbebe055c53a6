/*
 * Fills ListView rows with doctor records, each a map from field name to value, showing name,
 * position, hospital, description, star value and a head picture. onDateChange swaps in a new list
 * and tells the view to redraw. getView reuses recycled rows through a ViewHolder and writes every
 * field on every call, so a reused row never keeps the previous record's data.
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

public class DoctorListAdapter extends BaseAdapter {
	List<Map<String, Object>> list;
	LayoutInflater inflater;
	Activity context;

	public DoctorListAdapter(Activity context,
			List<Map<String, Object>> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Replaces the list reference, not its contents, then notifies the view so counts and rows are
	 * read again from the new list.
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
		// The id is just the position, so it changes whenever the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Map<String, Object> entity = list.get(position);
		// Views are looked up once when a row is inflated and kept in the row's tag; recycled rows
		// take them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.carwash_list_index_item,
					null);
			holder.doctor_pic = (ImageView) convertView
					.findViewById(R.id.doctor_pic);
			holder.doctor_name = (TextView) convertView
					.findViewById(R.id.doctor_name);
			holder.doctor_job = (TextView) convertView
					.findViewById(R.id.doctor_job);
			holder.doctor_hospital = (TextView) convertView
					.findViewById(R.id.doctor_hospital);
			holder.doctor_des = (TextView) convertView
					.findViewById(R.id.doctor_des);
			holder.doctor_rat = (TextView) convertView
					.findViewById(R.id.doctor_rat);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing or null field sets "" rather than skipping the view, since a recycled row
		// would otherwise still show the last record's text.
		if (entity.get("uname") != null) {
			holder.doctor_name.setText(entity.get("uname").toString());
		} else {
			holder.doctor_name.setText("");
		}
		if (entity.get("position") != null) {
			holder.doctor_job.setText(entity.get("position").toString());
		} else {
			holder.doctor_job.setText("");
		}
		if (entity.get("hospital_name") != null) {
			holder.doctor_hospital.setText(entity.get("hospital_name")
					.toString());
		} else {
			holder.doctor_hospital.setText("");
		}
		if (entity.get("description") != null) {
			holder.doctor_des.setText(entity.get("description").toString());
		} else {
			holder.doctor_des.setText("");
		}
		if (entity.get("star") != null) {
			holder.doctor_rat.setText(entity.get("star").toString());
		} else {
			holder.doctor_rat.setText("");
		}
		// The value is turned into a string by concatenation and loaded asynchronously into the
		// row's image view.
		if (entity.get("headpic") != null) {
			ImageLoader.getInstance().displayImage(entity.get("headpic") + "",
					holder.doctor_pic, ImageLoadOptions.getOptions());

		} else {
			// A pending load for this recycled image view is cancelled first, so a slow earlier
			// load cannot replace the default picture set on the next line.
			ImageLoader.getInstance().cancelDisplayTask(holder.doctor_pic);
			holder.doctor_pic.setImageResource(R.drawable.personal_center_pic);
		}
		return convertView;
	}

	class ViewHolder {
		TextView doctor_name, doctor_job, doctor_hospital, doctor_des,
				doctor_rat;
		ImageView doctor_pic;
	}

}
