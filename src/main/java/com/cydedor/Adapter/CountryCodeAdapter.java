/*
 * Feeds a list of CountryCode records to an Android list widget, showing each entry's dial code
 * and name in a country_code_item row.
 */
package com.cydedor.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydedor.Models.CountryCode;
import com.cydedor.R;

import java.util.List;

public class CountryCodeAdapter extends BaseAdapter {

    public List<CountryCode> CountryCodes;
    private Activity _activity;

    public CountryCodeAdapter(Activity activity, List<CountryCode> countryCodes) {
        CountryCodes = countryCodes;
        _activity = activity;
    }

    @Override
    public Object getItem(int position) {
        return CountryCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs change when entries are added or removed.
        return position;
    }

    @Override
    public int getCount() {
        return CountryCodes.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused; a new row is inflated only when the view passed in is null.
        if (view == null) {
            view = View.inflate(_activity, R.layout.country_code_item, null);
        }
        // A fresh holder is built on every call, so the ID lookups run again even for recycled
        // rows.
        CountryViewHolder holder = new CountryViewHolder(view);
        CountryCode code = CountryCodes.get(position);
        holder.Code.setText(code.dial_code);
        holder.CountryName.setText(code.name);

        return view;
    }
}
