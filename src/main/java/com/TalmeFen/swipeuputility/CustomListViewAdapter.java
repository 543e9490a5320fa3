/*
 * Adapts a list of RowItem objects into rows that show an icon, a title and an optional summary.
 * Each row view is reused through a ViewHolder kept in the view's tag. Items whose shouldBeEnabled
 * flag is false are drawn on a light gray background, and isEnabled keeps them from being clicked.
 */
package com.TalmeFen.swipeuputility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

	Context context;

	public CustomListViewAdapter(Context context, int resourceId,
			List<RowItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/* Private view holder class */
	private class ViewHolder {
		ImageView imageView;
		TextView txtTitle;
		TextView txtSummary;
		String tag1;
		/**
		 * Holds the layout's own background so that a reused view can get it back when it next
		 * shows an enabled row.
		 */
		Drawable defaultbg = null;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RowItem rowItem = getItem(position);
		
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.listitem_my1, null);
			holder = new ViewHolder();
			holder.txtSummary = (TextView) convertView.findViewById(R.id.summary);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
			// The holder has just been created, so this is always true and takes the background
			// straight from the freshly inflated layout.
			if(holder.defaultbg==null) {
				holder.defaultbg = convertView.getBackground();
			}
			convertView.setTag(holder);

		} else
			holder = (ViewHolder) convertView.getTag();

		holder.txtSummary.setText(rowItem.getSummary());
		holder.txtTitle.setText(rowItem.getTitle());
		holder.imageView.setImageBitmap(rowItem.getImageBitmap());

		// A recycled view may have been set to GONE by an earlier row, so the else branch must set
		// it back to VISIBLE. Both null and empty summaries count as missing.
		if (TextUtils.isEmpty(rowItem.getSummary())) {
			/* The row has no summary to show */
			holder.txtSummary.setVisibility(View.GONE);
		} else {
			holder.txtSummary.setVisibility(View.VISIBLE);
		}

		// The background is set on every call because a reused view still carries the previous
		// row's gray or default background.
		convertView.setBackground(rowItem.shouldBeEnabled() ? holder.defaultbg : new ColorDrawable(Color.LTGRAY));
		
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Clickability follows the same flag that picks the gray background, so rows that look
		// disabled also ignore taps.
		return getItem(position).shouldBeEnabled();
	}

}
