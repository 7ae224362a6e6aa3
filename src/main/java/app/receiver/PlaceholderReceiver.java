/*
 * Broadcast receiver bound to the main activity that ignores every broadcast it gets; it keeps the
 * activity reference but never reads it.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.activity.MainActivity;

public class PlaceholderReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public PlaceholderReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
