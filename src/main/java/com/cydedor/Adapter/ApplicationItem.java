/*
 * Plain data for one app entry (display name, task affinity and icon), with no behavior of its
 * own.
 */
package com.cydedor.Adapter;

import android.graphics.drawable.Drawable;

public class ApplicationItem {
    public String AppName;
    public String TaskAffinity;
    public Drawable AppIcon;
}
