/* Stand-in for Google Play services sign-in (not served here), over the device's AccountManager "com.google" accounts. */
package com.google.android.gms.common.api;

public interface Result {
}
