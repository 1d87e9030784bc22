/*
 * Binds the chat summary list. The constructor sorts the given list newest first by its time
 * string, and each row shows the name, its first letter, the time of day and the last message
 * text. Rows whose user key is in selectedIds are highlighted and show a delete button that passes
 * that key to OnDeleteClick. setSelectedIds swaps the selection and redraws every row.
 */
package com.cydedor.deletedmsg.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydedor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.Myviewholder> {

    Context context;
    ArrayList<DataModel> items;
    ArrayList<String> selectedIds = new ArrayList<>();
    DbAdapter dbAdapter;
    private OnDeleteClick deleteListener;
    public HomeAdapter(Context ctx, ArrayList<DataModel> items, OnDeleteClick deleteListener) {
        this.deleteListener=deleteListener;
        this.items = items;

        // Sorts the caller's list in place, comparing time strings rather than numbers, in
        // descending order. Epoch values of equal length order correctly, but "999" sorts ahead of
        // "1000" because '9' is greater than '1'.
        Collections.sort(items, new Comparator<DataModel>(){

            public int compare(DataModel arg0, DataModel arg1) {
                return arg1.getTime().compareTo(arg0.getTime());
            }});
        this.context = ctx;
    }

    @Override
    public Myviewholder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_items_home, parent, false);
        return new Myviewholder(v);
    }

    @Override
    public void onBindViewHolder(Myviewholder myviewholder, int i) {
        DataModel model = items.get(i);

        myviewholder.nameText.setText(model.getName());
        // Takes the first character of the name, so an empty name throws
        // StringIndexOutOfBoundsException.
        myviewholder.letterText.setText(String.valueOf(model.getName().charAt(0)));
        String date=Utilities.getDate(Long.valueOf(model.getTime()));
        // getDate returns "dd-MM-yyyy hh:mm a", so splitting on spaces gives the date, the clock
        // time and the day marker. A value ending in "09:30 PM" shows "09:30 pm".
        String[] dateArr=date.split(" ");
        myviewholder.timeText.setText(dateArr[1]+" "+dateArr[2].toLowerCase(Locale.ROOT));

        // Opened once per adapter, not once per row.
        if (dbAdapter == null) {
            dbAdapter = new DbAdapter(context);
            dbAdapter.open();
        }

        // selectedIds holds user keys as strings, the same values that getUserData puts in
        // userKey.
        if (selectedIds.contains(model.getUserKey())) {
            myviewholder.chatsLayout.setBackgroundColor(context.getResources().getColor(R.color.select_multi_bg));
            myviewholder.deleteButton.setVisibility(View.VISIBLE);
            // The lambda captures this row's model, so the callback receives the key of the row
            // bound here.
            myviewholder.deleteButton.setOnClickListener(view -> deleteListener.onClick(model.getUserKey()));
        } else {
            myviewholder.deleteButton.setVisibility(View.GONE);
            myviewholder.chatsLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }


        // Shows the message text from the model, not a count.
        myviewholder.messageCountText.setText(""+model.getMsg());

        myviewholder.fullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    public int getItemCount() {

        return items.size();
    }



    public class Myviewholder extends RecyclerView.ViewHolder {
        protected TextView nameText, timeText, messageCountText, letterText;
        protected RelativeLayout chatsLayout, fullLayout;
        protected ImageButton deleteButton;
        public Myviewholder(View view) {
            super(view);
            chatsLayout = view.findViewById(R.id.homeChatsLayout);
            deleteButton = view.findViewById(R.id.delete_button);
            nameText = view.findViewById(R.id.textViewName);
            fullLayout = view.findViewById(R.id.layoutFull);
            timeText = view.findViewById(R.id.timeHome);
            messageCountText = view.findViewById(R.id.textNumberOfmsgs);
            letterText= view.findViewById(R.id.letterText);

        }
    }

    /**
     * Keeps the caller's list reference without copying it, then redraws all rows.
     */
    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public interface OnDeleteClick {
        void onClick(String userKey);
    }

}
