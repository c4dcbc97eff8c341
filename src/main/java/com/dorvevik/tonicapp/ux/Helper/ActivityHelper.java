package com.dorvevik.tonicapp.ux.Helper;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvevik.tonicapp.shared.api.TonicAPICall;
import com.dorvevik.tonicapp.shared.model.activity.Activityinfo;
import com.google.gson.Gson;

import java.io.IOException;

/** Records a user activity in the server's activity log, in the background; the result is not used. */
public class ActivityHelper {

    public static void createActivity(Context context, final String msisdn, final Activityinfo activityinfo, final String type, final String subType) {
        final TonicAPICall tonicAPICall = new TonicAPICall(context);
        final String info = new Gson().toJson(activityinfo);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                tonicAPICall.createActivity(msisdn, type, subType, info);
            } catch (IOException ignored) {
            }
        });
    }
}
