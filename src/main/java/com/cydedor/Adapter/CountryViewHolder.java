/*
 * Looks up the dial code and country name text views of one country row by ID when built.
 */
package com.cydedor.Adapter;

import android.view.View;
import android.widget.TextView;

import com.cydedor.R;

public class CountryViewHolder {
    public final TextView Code;
    public final TextView CountryName;

    public CountryViewHolder(View view) {
        Code = view.findViewById(R.id.code);
        CountryName = view.findViewById(R.id.CountryName);
    }

}
