/*
 * Video view that tells an optional handler about playback changes. After the base view starts or
 * pauses, it calls OnStart or OnStop on the stored handler; with no handler set it behaves like a
 * plain VideoView.
 */
package com.cydedor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    private VideoPlayerEventHandler eventHandler;

    /**
     * Replaces any earlier handler; passing null stops the callbacks.
     */
    public void SetEventHandler(VideoPlayerEventHandler eventHandler)
    {
        this.eventHandler = eventHandler;
    }

    public CustomVideoView(Context context)
    {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void pause()
    {
        super.pause();
        if (eventHandler != null)
            eventHandler.OnStop();
    }

    @Override
    public void start()
    {
        super.start();
        if (eventHandler != null)
            eventHandler.OnStart();
    }
}
