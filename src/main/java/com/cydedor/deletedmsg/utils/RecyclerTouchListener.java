/*
 * Turns raw touches on a RecyclerView into ClickListener calls through a GestureDetector. A
 * completed single tap triggers onClick and a long press triggers onLongClick, each with the
 * touched child view and its adapter position. No event is consumed, so rows and scrolling still
 * get every touch.
 */
package com.cydedor.deletedmsg.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ClickListener clicklistener;
    public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clicklistener) {
        this.clicklistener=clicklistener;
        gestureDetector=new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true on a tap's
                // finger-up, which is when onInterceptTouchEvent fires onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e){

                View child=recycleView.findChildViewUnder(e.getX(),e.getY());
                if(child!=null && clicklistener!=null){
                    // The position can be RecyclerView.NO_POSITION when the child has no adapter
                    // position.
                    clicklistener.onLongClick(child,recycleView.getChildAdapterPosition(child));
                }
            }
        });

    }

    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

        View child =rv.findChildViewUnder(e.getX(),e.getY());
        if(child !=null && clicklistener !=null && gestureDetector.onTouchEvent(e)){
            clicklistener.onClick(child,rv.getChildAdapterPosition(child));
        }
        // Returning false never claims the gesture, so children keep handling it.
        return false;
    }

    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

    }

    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
