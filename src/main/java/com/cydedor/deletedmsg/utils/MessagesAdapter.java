/*
 * Binds one chat's messages oldest first: the constructor sorts the caller's list in place by time
 * string, descending, and then reverses it. Each row shows a deleted marker when the text equals
 * the deleted_msg string, ignoring case. Otherwise it shows a bubble with the text and the
 * formatted date and time.
 */
package com.cydedor.deletedmsg.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydedor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> {

    Context context;
    ArrayList<DataModel> items;

    public MessagesAdapter(Context context, ArrayList<DataModel> items) {

        this.items = items;

        // The comparison is on strings, so times with different digit counts do not order
        // numerically. Because the sort is stable, entries with equal times come out in the
        // reverse of their input order after the reverse.
        Collections.sort(items, new Comparator<DataModel>(){

            public int compare(DataModel arg0, DataModel arg1) {
                return arg1.getTime().compareTo(arg0.getTime());
            }});
        Collections.reverse(items);
        this.context = context;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.listitem_chats, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int i) {
        DataModel model = items.get(i);

        // Both visibilities are set on every bind because a recycled holder keeps the state of the
        // row it showed before.
        if (model.getMsg().equalsIgnoreCase(context.getResources().getString(R.string.deleted_msg))) {
            holder.bubbleLayout.setVisibility(View.GONE);
            holder.deletedText.setVisibility(View.VISIBLE);
        } else {
            holder.bubbleLayout.setVisibility(View.VISIBLE);
            holder.deletedText.setVisibility(View.GONE);
            holder.messageText.setText(model.getMsg());
            holder.timeText.setText(Utilities.getDate(Long.valueOf(model.getTime())));
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class MessageViewHolder extends RecyclerView.ViewHolder {

        protected TextView messageText, timeText, deletedText;
        protected LinearLayout bubbleLayout;

        public MessageViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.message_text);
            timeText = view.findViewById(R.id.txt_time);
            deletedText = view.findViewById(R.id.text_deleted);
            bubbleLayout = view.findViewById(R.id.bubble_layout);

        }
    }

    /**
     * Returns the adapter's own sorted list, so changes to it affect what the adapter shows.
     */
    public ArrayList<DataModel> getDataModelArrayList() {
        return items;
    }

}
