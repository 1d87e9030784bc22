/*
 * ServiceConnection with empty callbacks, for a bind call that needs a connection object but no
 * reaction to connect or disconnect.
 */
package com.cydedor.Models;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceConnectionImplement implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
