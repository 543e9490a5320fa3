/*
 * Supplies the cells of the draggable launch grid, one per RowItem, through
 * BaseDynamicGridAdapter. getView inflates dialog_choose_launchableitem only when no recycled cell
 * is given and keeps its views in a LaunchableViewHolder set as the cell's tag. The holder scales
 * the icon by the icon-size preference once, when it is created. build runs on every bind, so it
 * re-reads the show-labels preference each time, while the icon size stays fixed for the life of
 * the cell.
 */
package com.TalmeFen.swipeuputility.LaunchBox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalmeFen.swipeuputility.R;
import com.TalmeFen.swipeuputility.RowItem;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

class LaunchableDynamicAdapter extends BaseDynamicGridAdapter {
    private SharedPreferences msp;

    public LaunchableDynamicAdapter(Context context, List<RowItem> items, int columnCount) {
        super(context, items, columnCount);
        msp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LaunchableViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_launchableitem, null);
            mHolder = new LaunchableViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (LaunchableViewHolder) convertView.getTag();
        }
        // Every bind sets the title and a new BitmapDrawable of the item's bitmap, because a
        // recycled cell still shows the previous item.
        mHolder.build(((RowItem) getItem(position)).getTitle(), new BitmapDrawable(((RowItem) getItem(position)).getImageBitmap()));
        return convertView;
    }

    private class LaunchableViewHolder {
        private TextView titleText;
        private ImageView image;

        private LaunchableViewHolder(View view) {
            this.titleText = (TextView) view.findViewById(R.id.item_title);
            this.image = (ImageView) view.findViewById(R.id.item_img);
            // Scale the icon by the user's icon size preference (in percent).
            float sizeFactor = msp.getInt("cadappearance_iconsize", 100) / 100.0f;
            ViewGroup.LayoutParams lp;
            lp = image.getLayoutParams();
            // For example, a 48 px side with the preference at 150 gives Math.round(48 * 1.5) =
            // 72.
            lp.height = Math.round(lp.height * sizeFactor);
            lp.width = Math.round(lp.width * sizeFactor);
            image.setLayoutParams(lp);

        }

        void build(String title, Drawable image) {
            // Labels are shown unless the preference has been set to false.
            if (msp.getBoolean("cadappearance_showlabels", true)) {
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
            this.titleText.setText(title);
            this.image.setImageDrawable(image);
        }
    }
}
