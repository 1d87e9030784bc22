/*
 * Shows status media items in a list widget, loading each image with Glide and marking videos with
 * a play icon. The given list is copied once at construction. Each getView call then inflates a
 * fresh status_gallery_item row and loads the image by content Uri on Android 10 and later, or by
 * file path below that. It also shows or hides the play button from IsVideo.
 */
package com.cydedor.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cydedor.Models.StatusImageData;
import com.cydedor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StatusImageAdapter extends BaseAdapter {

    public List<StatusImageData> Files;

    private final Context context;

    public StatusImageAdapter(Context context, List<StatusImageData> fileList) {
        // The items are copied into a new list, so later changes to the caller's list are not
        // seen; a null list gives an empty adapter.
        Files = new ArrayList<>();
        // Check condition
        if (fileList != null) {
            // Get all files
            Files.addAll(fileList);
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        return Files.size();

    }

    @Override
    public Object getItem(int position) {

        // Always null, so getItem gives no access to the data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0.
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and each call inflates a new row, which is why the ViewHolder
        // lint warning is suppressed.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.status_gallery_item, null, false);
        ImageView image = itemView.findViewById(R.id.mainImageView);
        ImageView playButtonImage = itemView.findViewById(R.id.playButtonImage);

        //Check Version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Android is 10 or 10+
            //Set image file
            Glide.with(context).load(Files.get(position).FileUri)
                    .centerCrop()
                    .placeholder(R.drawable.app_icon)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(image);

        } else {
            //Android is less than 10
            File file = new File(Files.get(position).Path);
            // Below Android 10 the image loads from a File built from Path, so Path must be set
            // there; from Android 10 on, FileUri is used instead.
            Glide.with(context).load(file)
                    .centerCrop()
                    .placeholder(R.drawable.app_icon)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(image);
        }
        // Videos show the play icon; anything else hides it with GONE, so it takes no space in the
        // row.
        if (Files.get(position).IsVideo)
            playButtonImage.setVisibility(View.VISIBLE);
        else
            playButtonImage.setVisibility(View.GONE);

        return itemView;
    }

}
