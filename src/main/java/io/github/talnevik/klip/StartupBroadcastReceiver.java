/*
 * On any broadcast it receives, starts ClipboardManagerService with an explicit intent, ignoring
 * the intent's action and extras.
 */
package io.github.talnevik.klip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context, ClipboardManagerService.class);
        context.startService(myIntent);
    }
}
