/*
 * Feeds an ExpandableListView with name entries grouped by the keys of an AssortPinyinList's
 * HashList, with grey group headers and white entries. The constructor fills and sorts that
 * grouping once, and every group and child lookup then indexes into it by position. A tapped entry
 * ends the hosting activity with that entry as its result.
 */
package com.ku6.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ku6.client.tools.HashList;
import com.ku6.client.tools.LanguageComparator_CN;

import java.util.List;

/**
 * The "<name> <dial code>" entries grouped by first character, groups in order. Tapping an entry
 * returns it to the caller as the "code" extra and closes the activity. Builds no view until the
 * list asks, so it can be made off the main thread.
 */
public class CountryCodeAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final AssortPinyinList assort = new AssortPinyinList();

	public CountryCodeAdapter(Context context, List<String> names) {
		this.context = context;
		// Names go into the HashList one by one, and its keys are sorted only after all are added,
		// which sets the group order.
		for (String name : names) {
			assort.getHashList().add(name);
		}
		assort.getHashList().sortKeyComparator(new LanguageComparator_CN());
	}

	public AssortPinyinList getAssort() {
		return assort;
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group positions follow the sorted key order, so group i's children are the value list of
		// key i.
		return assort.getHashList().getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assort.getHashList().getKey(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueListIndex(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		TextView view = text(convertView, Color.LTGRAY);
		view.setText((String) getGroup(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		TextView view = text(convertView, Color.WHITE);
		final String entry = (String) getChild(groupPosition, childPosition);
		view.setText(entry);
		// A new listener is set on every bind, so a recycled view always returns the entry it now
		// shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be an Activity, or this cast throws when an entry is tapped.
				Activity activity = (Activity) context;
				activity.setResult(Activity.RESULT_OK, new Intent().putExtra("code", entry));
				activity.finish();
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Reuses convertView when one is given; group and child views share this styling and differ
	 * only in background colour.
	 */
	private TextView text(View convertView, int background) {
		TextView view = convertView != null ? (TextView) convertView : new TextView(context);
		view.setBackgroundColor(background);
		view.setTextColor(Color.BLACK);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Padding is 10 dp in pixels: at density 2.0 that is 20 px, with 60 px on the left.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding * 3, padding, padding, padding);
		return view;
	}
}
