// Stand-in for Google Play services' ConnectionResult (the Play services client is not served
// here): only the result code that ScheduleActivity compares against.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
