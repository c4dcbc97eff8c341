// Stand-in for Firebase Dynamic Links (not the real library): the link is the launch intent's own data URI, resolved at once.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        PendingDynamicLinkData data = intent != null && intent.getData() != null ? new PendingDynamicLinkData(intent.getData()) : null;
        return Task.forResult(data);
    }
}
