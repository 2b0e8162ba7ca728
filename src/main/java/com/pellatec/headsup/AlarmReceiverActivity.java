/*
 * Shows a full-screen alarm over the lock screen and keeps it going until the user swipes it away.
 * onCreate takes a wake lock and builds a three-page pager whose middle page shows the "message"
 * extra. It starts vibration when the "checkBox" preference is on (default true), then calls
 * playSound. playSound plays the default alarm URI or the bundled alarm.ogg on the alarm stream,
 * but only when that stream's volume is not zero, and starts a 60-second timer that stops sound
 * and vibration. Swiping to either outer page stops everything and finishes, and onDestroy
 * releases the wake lock and the player.
 */
package com.pellatec.headsup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class AlarmReceiverActivity extends Activity
{
	/**
	 * Created in playSound, stopped by the swipe handler and the timer, and released in onDestroy.
	 */
	private MediaPlayer mMediaPlayer;

	// Wake Lock to keep CPU on while we go crazy
	private PowerManager.WakeLock wakeLock;
	private Vibrator vibrator;
	/**
	 * Assigned only when playSound starts playback, so it stays null when the alarm stream is
	 * muted or loading the sound fails.
	 */
	CountDownTimer countDownTimer;
	private SharedPreferences prefs;
	/**
	 * Holds the three page views; the adapter keeps this same list and serves its pages straight
	 * from it.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// FULL_WAKE_LOCK keeps the screen and CPU on; it is acquired here and released only in
		// onDestroy.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Headsup");
		wakeLock.acquire();

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Each flag appears in both the value and the mask, so all four are set and no other
		// window flags change.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.alarm_main);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

		viewPager.setBackgroundColor(Color.TRANSPARENT);
		LayoutInflater layoutInflater = getLayoutInflater();
		// Page order is transparent, alarm, transparent, so page 1 holds the message and either
		// neighbour is one swipe away.
		View pageView = layoutInflater.inflate(R.layout.transarent_layout, null);
		views.add(pageView);
		pageView = layoutInflater.inflate(R.layout.alarm, null);
		String message = (String) getIntent().getSerializableExtra("message");
		TextView textView = (TextView) pageView.findViewById(R.id.textView1);
		textView.setText(message);
		if (prefs.getBoolean("checkBox", true))
		{
			long[] pattern =
			{ 0, 300, 300 };
			// Pattern {0, 300, 300} starts at once, vibrates 300 ms and pauses 300 ms; repeat
			// index 0 loops it from the start until cancel is called.
			vibrator.vibrate(pattern, 0);
		}
		views.add(pageView);
		pageView = layoutInflater.inflate(R.layout.transarent_layout, null);
		views.add(pageView);
		MyPagerAdapter adapter = new MyPagerAdapter(this, views);
		viewPager.setAdapter(adapter);

		// Starting on the middle page lets a swipe in either direction reach a dismiss page.
		viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Pages 0 and 2 both dismiss; selecting page 1 does nothing.
				if (position == 0)
				{
					try
					{
						// Each stop and cancel sits in its own try, so a failure in one still lets
						// the rest and finish run.
						mMediaPlayer.stop();
					}
					catch (Exception e)
					{

					}
					try
					{
						if (prefs.getBoolean("checkBox", true))
						{
							// vibrator.cancel comes before countDownTimer.cancel, so vibration
							// stops even when countDownTimer is null because playback never
							// started.
							vibrator.cancel();
							countDownTimer.cancel();
						}
					}
					catch (Exception e)
					{

					}
					finish();
				}
				if (position == 2)
				{
					try
					{
						mMediaPlayer.stop();
					}
					catch (Exception e)
					{

					}
					try
					{
						if (prefs.getBoolean("checkBox", true))
						{
							vibrator.cancel();
							countDownTimer.cancel();
						}
					}
					catch (Exception e)
					{

					}
					finish();
				}

			}
		});

		Toast.makeText(getApplicationContext(), "<< Swipe to dismiss >>",
				Toast.LENGTH_SHORT).show();
		playSound(this, getAlarmUri());
	}

	@Override
	protected void onDestroy()
	{
		// However the screen closes, the wake lock, the player and the vibration end with it.
		wakeLock.release();
		mMediaPlayer.release();
		// Vibration is cancelled under the same preference check that started it in onCreate.
		if (prefs.getBoolean("checkBox", true))
		{
			vibrator.cancel();
		}
		super.onDestroy();
	}

	private void playSound(Context context, Uri alert)
	{
		mMediaPlayer = new MediaPlayer();
		try
		{

			// A null URI goes straight to the bundled alarm.ogg asset.
			if (alert == null)
			{
				AssetFileDescriptor assetFileDescriptor = getAssets().openFd(
						"alarm.ogg");
				mMediaPlayer.setDataSource(
						assetFileDescriptor.getFileDescriptor(),
						assetFileDescriptor.getStartOffset(),
						assetFileDescriptor.getLength());
				assetFileDescriptor.close();

			}
			else
			{
				try
				{
					mMediaPlayer.setDataSource(context, alert);
				}
				catch (IOException e)
				{
					// Left without a source, so prepare below throws and the bundled asset is tried.
				}
			}
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			// With the alarm stream at volume 0, nothing is prepared or started and no timer is
			// created, so the vibration runs until dismissal.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
			{
				try
				{
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mMediaPlayer.prepare();
				}
				catch (Exception e)
				{
					// reset returns the player to idle so a new source can be set; any failure of
					// the first source, including a URI left unset above, ends here and falls back
					// to alarm.ogg.
					mMediaPlayer.reset();
					AssetFileDescriptor assetFileDescriptor = getAssets()
							.openFd("alarm.ogg");
					mMediaPlayer.setDataSource(
							assetFileDescriptor.getFileDescriptor(),
							assetFileDescriptor.getStartOffset(),
							assetFileDescriptor.getLength());
					assetFileDescriptor.close();
					mMediaPlayer
							.setAudioStreamType(AudioManager.STREAM_ALARM);
					mMediaPlayer.prepare();
				}
				mMediaPlayer.start();
				// 60000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish
				// matters, one minute after start.
				countDownTimer = new CountDownTimer(60000, 1000)
				{

					@Override
					public void onFinish()
					{
						try
						{
							// After the minute the sound and vibration stop, but the activity
							// stays open until swiped away.
							mMediaPlayer.stop();
						}
						catch (Exception e)
						{

						}
						try
						{
							if (prefs.getBoolean("checkBox", true))
							{
								vibrator.cancel();
							}
						}
						catch (Exception e)
						{

						}
					}

					@Override
					public void onTick(long millisUntilFinished)
					{
					}
				};
				countDownTimer.start();

			}
		}
		catch (IOException e)
		{
			// Reached when alarm.ogg cannot be opened or the fallback prepare fails; the alarm
			// then stays silent with no timer.
			System.out.println("OOPS");
		}
	}

	// Get the default alarm sound.
	private Uri getAlarmUri()
	{
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

		return alert;
	}

	/**
	 * Pages are the prebuilt views themselves: instantiateItem attaches views.get(position) and
	 * returns it as the page key, which is why isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter
	{
		private ArrayList<View> views;

		public MyPagerAdapter(Context context, ArrayList<View> convertView)
		{
			views = convertView;
		}

		/**
		 * destroyItem casts the key to LinearLayout, so each page's root view must be a
		 * LinearLayout or removal throws ClassCastException.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((LinearLayout) object);
		}

		@Override
		public void finishUpdate(View arg0)
		{
		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			View myView1 = views.get(position);
			((ViewPager) container).addView(myView1);
			return myView1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// Returning null means the pager saves no adapter state, and restoreState ignores
			// whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{
		}

	}
}
