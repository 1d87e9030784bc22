/*
 * Callback pair through which the video view reports playback starting and stopping.
 */
package com.cydedor;

interface VideoPlayerEventHandler {
    void OnStart();

    void OnStop();
}
