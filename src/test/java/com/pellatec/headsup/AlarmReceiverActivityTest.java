/*
 * Robolectric tests for the alarm screen. Each test builds AlarmReceiverActivity with a message
 * extra and a chosen alarm-stream volume. It then checks the message, the toast, the sound and the
 * vibration, and how a swipe, the time limit, back and teardown end them. Setup makes every
 * MediaPlayer report a two-minute clip, records each player as it is created, and fetches the
 * shadow vibrator. players.get(0) is always the first player the activity made.
 */
package com.pellatec.headsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverActivityTest {
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ShadowVibrator vibrator;

	@Before
	public void sounds() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// A 120000 ms clip outlasts the minute limit, so the stop in
				// soundAndVibrationStopAfterAMinute comes from the activity, not from the clip
				// ending. The 0 means no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(120000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				// A call in a wrong state throws, as on a device
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
				// Kept in creation order, so the tests can inspect the first player.
				players.add(player);
			}
		});
		vibrator = shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE));
	}

	private ActivityController<AlarmReceiverActivity> alarm(int volume) {
		((AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
		Intent intent = new Intent(Host.app(), AlarmReceiverActivity.class).putExtra("message", "Forum, Bangalore");
		// setup runs create, start, resume and visible, so the sound and vibration are already on
		// when alarm returns.
		return Robolectric.buildActivity(AlarmReceiverActivity.class, intent).setup();
	}

	@Test
	public void alarmShowsTheMessageRingsAndVibratesUntilSwiped() {
		AlarmReceiverActivity activity = alarm(5).get();
		assertEquals("Forum, Bangalore", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		assertEquals("<< Swipe to dismiss >>", ShadowToast.getTextOfLatestToast());
		assertTrue(vibrator.isVibrating());
		assertTrue(players.get(0).isPlaying());
		// The activity is expected to try the system default alarm sound first.
		assertEquals(DataSource.toDataSource(activity, Settings.System.DEFAULT_ALARM_ALERT_URI),
				shadowOf(players.get(0)).getDataSource());

		((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
		// Moving the pager to page 0 counts as the swipe: the screen finishes, and both the sound
		// and the vibration stop.
		assertTrue(activity.isFinishing());
		assertFalse(players.get(0).isPlaying());
		assertTrue(vibrator.isCancelled());
	}

	@Test
	public void soundAndVibrationStopAfterAMinute() {
		AlarmReceiverActivity activity = alarm(5).get();
		Host.idle(59);
		// Still playing after the first idle. It stops only after the second, which takes the
		// total past the minute.
		assertTrue(players.get(0).isPlaying());
		Host.idle(2);
		assertFalse(players.get(0).isPlaying());
		assertTrue(vibrator.isCancelled());
		// Stopping the sound leaves the screen open. Only a swipe or back closes it in these
		// tests.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void silentWithVibrateOffAndNoAlarmVolume() {
		// Turns off the checkBox preference. With volume 0 a player is still created but never
		// started, as the next assertions require.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("checkBox", false).commit();
		AlarmReceiverActivity activity = alarm(0).get();
		assertFalse(vibrator.isVibrating());
		assertFalse(players.get(0).isPlaying());

		((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
		// Page 2 also dismisses, so the pager ends the alarm at either edge.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anUnreadableAlarmSoundFallsBackToTheBundledOne() {
		DataSource alarmSound = DataSource.toDataSource(Host.app(), Settings.System.DEFAULT_ALARM_ALERT_URI);
		// Setting that source now throws IOException, which sends the activity down its fallback
		// path.
		ShadowMediaPlayer.addException(alarmSound, new IOException("no such file"));
		alarm(5);
		assertTrue(players.get(0).isPlaying());
		// A different source proves the fallback. Which bundled sound is used is not checked.
		assertNotEquals(alarmSound, shadowOf(players.get(0)).getDataSource());
	}

	@Test
	public void backEndsWakeLockSoundAndVibration() {
		ActivityController<AlarmReceiverActivity> alarm = alarm(5);
		alarm.get().onBackPressed();
		// The lifecycle is driven all the way to destroy, so the wake lock release and the
		// player's END state are checked after teardown.
		alarm.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertTrue(vibrator.isCancelled());
	}
}
