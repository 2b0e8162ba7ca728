/*
 * Starts MinuteBroadcastService each time this receiver gets a broadcast. Which broadcasts those
 * are is decided by its registration, not here.
 */
package com.pellatec.headsup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellatec.headsup.db.HeadsUpTableHandler;
import com.pellatec.headsup.service.MinuteBroadcastService;

public class OnBootReceiver extends BroadcastReceiver {
	
	HeadsUpTableHandler headsUpTableHandler = null;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		context.startService(new Intent(context, MinuteBroadcastService.class));

	}

}
