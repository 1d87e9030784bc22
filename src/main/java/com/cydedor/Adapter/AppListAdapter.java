/*
 * Feeds a list view from the caller's ApplicationItem list. getView reuses the recycled row when
 * one is passed in and otherwise inflates app_list_item, then fills the row's label and icon from
 * the item at that position.
 */
package com.cydedor.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydedor.R;

import java.util.List;

/**
 * Lists installed apps with their labels and icons; it reads the caller's list directly.
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * The field holds the caller's list itself, so the caller's later changes show on the next
     * layout pass. getCount and getView assume no index shifts between their calls.
     */
    public List<ApplicationItem> Items;
    private Activity _activity;

    public AppListAdapter(Activity activity, List<ApplicationItem> items) {
        Items = items;
        _activity = activity;
    }

    @Override
    public Object getItem(int position) {
        return Items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when items are inserted or removed.
        return position;
    }

    @Override
    public int getCount() {
        return Items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(_activity, R.layout.app_list_item, null);
        }
        // A new holder wraps the row on every call, and none is kept on the view.
        AppListViewHolder holder = new AppListViewHolder(view);
        ApplicationItem item = Items.get(position);
        holder.Label.setText(item.AppName);
        holder.Image.setImageDrawable(item.AppIcon);

        return view;
    }
}
