/*
 * Works out how far the device is from a fixed target and writes the result into a TextView. The
 * constructor parses the target's latitude and longitude strings into a Location. doInBackground
 * only starts a MyLocation request and returns; the fix arrives later through gotLocation, which
 * calls setText. setText formats by type as straight-line kilometres, straight-line miles, or a
 * travel time taken from a directions response.
 */
package com.pellatec.headsup.custom;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.TextView;

import com.pellatec.headsup.HeadsUpActivity;
import com.pellatec.headsup.gapi.GDirectionsResponse;
import com.pellatec.headsup.gapi.GsonParser;
import com.pellatec.headsup.log.Log;
import com.pellatec.headsup.utils.DeviceStateHandler;
import com.google.gson.Gson;

public class AsynchBackGroundTextViewLoader extends AsyncTask<String, Integer, Void>
{

	TextView textView;
	Location locationTo;
	public HeadsUpActivity activity;
	/**
	 * Selects the format in setText: 1 is kilometres, 2 is miles and 3 is travel time; any other
	 * value leaves the text unchanged.
	 */
	int type;
	/**
	 * Miles per kilometre, applied to the metre distance before it is divided by 1000.
	 */
	private static final double MILES=0.621371;
	Context context;

	AsynchBackGroundTextViewLoader(HeadsUpActivity activity,Context context, TextView textView,int type,String latitute,String longitude)
	{
		this.activity=activity;
		this.context=context;
		this.textView=textView;
		this.type=type;
		locationTo=new Location("point A");
		locationTo.setLatitude(Double.parseDouble(latitute));
		locationTo.setLongitude(Double.parseDouble(longitude));
	}

	@Override
	protected Void doInBackground(String... params)
	{
		try{
			MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
				@Override
				public void gotLocation(Location location){
					//Got the location!
					setText(location);
				}
			};
			MyLocation myLocation = new MyLocation();
			myLocation.getLocation(context, locationResult);

		}catch(Exception e)
		{
			// A view may only be changed on the UI thread.
			textView.post(new Runnable(){
				public void run(){
					textView.setText("Unknown");
				}
			});
		}

		return null;
	}

	private void setText(Location locationFrom)
	{
		switch (type)
		{
		case 1:
			Log.d("arun", "distance bet kms:" + locationFrom.distanceTo(locationTo) / 1000);
			textView.setText(locationFrom.distanceTo(locationTo) / 1000 + " Kms away");
			break;
		case 2:
			Log.d("arun", "distance bet miles:" + (locationFrom.distanceTo(locationTo) * MILES / 1000));
			// The int cast binds to the metre distance only, so 5000.7 m becomes 5000, and the
			// text reads 5000 times 0.621371 / 1000 = 3.106855 Miles away.
			textView.setText(((int)locationFrom.distanceTo(locationTo) * MILES / 1000) + " Miles away");
			break;
		case 3:
			if(DeviceStateHandler.isInternetAvailable(context))
			{
				String json = null;
				try {
					json = GsonParser.getTime(locationFrom, locationTo);
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				Gson gson = new Gson();
				// If the fetch threw, json is still null and Gson returns null, so the status
				// check below skips the update.
				GDirectionsResponse result = gson.fromJson(json, GDirectionsResponse.class);
				if(result!=null && result.getStatus()!=null && result.getStatus().trim().equalsIgnoreCase("OK"))
				{
					
						
						
						Log.d("arun", "mins away :" +result.getRoute(0).getLegs().get(0).getDuration().getText() );
						textView.setText(result.getRoute(0).getLegs().get(0).getDuration().getText() + " away");
						
					
					
				}
				
				
			}
			break;
			
		default:
			break;
		}
	}
	
	

	/**
	 * Reads a minutes-only duration: "12 mins" is cut before "min" to "12 " and parsed to 12. Text
	 * naming hours, days, weeks, months or years, or text lacking "min", gives -1.
	 */
	public static int getMins(String minutesText) 
	{

		int min =-1;
		if(minutesText.toLowerCase().contains("min") && !minutesText.toLowerCase().contains("hour") && !minutesText.toLowerCase().contains("day") && !minutesText.toLowerCase().contains("week") && !minutesText.toLowerCase().contains("month") && ! minutesText.toLowerCase().contains("year") )
		{
			String strMin = minutesText.substring(0, minutesText.indexOf("min"));
			min = Integer.parseInt(strMin.trim());
			return min ; 
		}
		
		else
		{
			return -1;
		}
		
		
		
	
	}

}
