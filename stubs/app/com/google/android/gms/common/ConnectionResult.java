// Stand-in for Google Play services (not the real library): the outcome of a failed client connection.
package com.google.android.gms.common;

public final class ConnectionResult {
}
