/*
 * Backs a list of RowItem objects for a ListView. getView reuses a recycled row when Android
 * supplies one, finding the child views only when it inflates listitem_my1 and keeping them in a
 * ViewHolder stored as the row's tag. Each call then fills in the title, summary and icon, and
 * sets the background from the item's enabled flag. isEnabled applies the same flag, so disabled
 * rows are shown in gray and can't be selected.
 */
package com.TalmeFen.swipeuputility.LaunchBox;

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

import com.TalmeFen.swipeuputility.R;
import com.TalmeFen.swipeuputility.RowItem;

import java.util.List;

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

    Context context;

    public CustomListViewAdapter(Context context, int resourceId,
                                 List<RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {

        /**
         * Child views found once per inflated row; later binds read them from here instead of
         * searching the layout again.
         */
        TextView txtTitle;
        TextView txtSummary;
        ImageView imageView;
        String tag1;
        /**
         * The row's background as first inflated, kept so a recycled row that was grayed out can
         * get its normal look back.
         */
        Drawable defaultbg = null;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        RowItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_my1, null);
            holder = new ViewHolder();
            holder.txtSummary = (TextView) convertView.findViewById(R.id.summary);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
            if (holder.defaultbg == null) {
                holder.defaultbg = convertView.getBackground();
            }
            // The holder is attached to the row so the recycled branch below can get it back
            // through getTag.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.txtSummary.setText(rowItem.getSummary());
        holder.txtTitle.setText(rowItem.getTitle());
        holder.imageView.setImageBitmap(rowItem.getImageBitmap());
        // A null or empty summary hides its TextView entirely, so the row doesn't keep an empty
        // line for it.
        if (TextUtils.isEmpty(rowItem.getSummary()))
            holder.txtSummary.setVisibility(View.GONE);
        else
            holder.txtSummary.setVisibility(View.VISIBLE);


        // Both branches set the background because a recycled row may still carry the gray or
        // default look of the item it showed before.
        if (rowItem.shouldBeEnabled())
            convertView.setBackground(holder.defaultbg);
        else {
            convertView.setBackground(new ColorDrawable(Color.LTGRAY));
        }


        return convertView;
    }


    @Override
    public boolean isEnabled(int position) {

        RowItem rowItem = getItem(position);
        // Returns false for disabled items, so the list doesn't let the user select or click those
        // rows.
        return rowItem.shouldBeEnabled();
    }


}
