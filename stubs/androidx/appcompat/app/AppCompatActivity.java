package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx.appcompat.app.AppCompatActivity (appcompat is served by no reachable
 * registry): the type that Cordova 10's CordovaInterface.getActivity() returns. Every member that
 * Cordova and this project call on it is android.app.Activity's own.
 */
public class AppCompatActivity extends Activity {
}
