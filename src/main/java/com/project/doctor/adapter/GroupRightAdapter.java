package com.project.doctor.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** One line per item: its "name" (departments from xy_class.php). */
public class GroupRightAdapter extends GroupAdapter {

	public GroupRightAdapter(Context context, List<Map<String, Object>> list) {
		// Same rows as GroupAdapter, labelled by "name".
		super(context, list, "name");
	}
}
