// Stand-in for Google Play services (not the real library): receives a PendingResult.
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

public interface ResultCallback<R> {
    void onResult(@NonNull R result);
}
