/*
 * Callback for taps and long presses on a list row, given its adapter position.
 */
package com.cydedor.deletedmsg.utils;

import android.view.View;

// Click Listener Interface

public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
