/*
 * Holds the label and icon views of one app list row, found once by ID in the row view passed to
 * the constructor.
 */
package com.cydedor.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydedor.R;

public class AppListViewHolder {
    public final TextView Label;
    public final ImageView Image;

    public AppListViewHolder(View view) {
        Label = view.findViewById(R.id.AppLabel);
        Image = view.findViewById(R.id.AppIcon);
    }


}
