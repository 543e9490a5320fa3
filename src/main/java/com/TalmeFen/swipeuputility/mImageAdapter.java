package com.TalmeFen.swipeuputility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Shows the given Drawables as the images of a grid, one cell each. A null Drawable leaves its
 * cell empty.
 */
public class mImageAdapter extends BaseAdapter {
	private final Context mContext;
	private final Drawable[] mDrawables;

	public mImageAdapter(Context context, Drawable[] drawables) {
		mContext = context;
		mDrawables = drawables;
	}

	public int getCount() {
		return mDrawables.length;
	}

	public Object getItem(int position) {
		return mDrawables[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageDrawable(mDrawables[position]);
		return imageView;
	}
}
