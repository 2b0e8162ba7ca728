/*
 * Same behaviour as the receiver package's copy: any broadcast it receives starts
 * MinuteBroadcastService through the given context.
 */
package com.pellatec.headsup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellatec.headsup.db.HeadsUpTableHandler;

public class OnBootReceiver extends BroadcastReceiver {

	HeadsUpTableHandler headsUpTableHandler = null;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		context.startService(new Intent(context, MinuteBroadcastService.class));
	}

}
