package com.dorvevik.tonicapp.shared.helper.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Receives CONNECTIVITY_ACTION; screens subclass it to react to a change of network. */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NetworkBroadcast", "connected fast: " + Connectivity.isConnectedFast(context));
    }
}
