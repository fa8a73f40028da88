/*
 * When a Parse push notification is opened, starts an ACTION_VIEW intent at a URI from a string
 * resource and forwards the push's extras. FLAG_ACTIVITY_NEW_TASK is required because a receiver's
 * context is not an activity.
 */
package ru.cyvera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.parse.ParsePushBroadcastReceiver;

public class Receiver extends ParsePushBroadcastReceiver {
	@Override
	public void onPushOpen(Context context, Intent intent) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(App.getInstance().getString(R.string.receiver)));
		i.putExtras(intent.getExtras());
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
