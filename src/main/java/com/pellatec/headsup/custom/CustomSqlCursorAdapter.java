/*
 * Binds rows of a reminder table to list rows showing the address, a static map image and a status
 * text. getView moves the shared cursor to the row and wires the checkbox to onClick. It then
 * reads the map from the cache file named by the url's hash code, or starts an
 * AsynchBackGroundImageLoader if there is none. It asks getStatusText to compare the row's point
 * with the reference location. onClick and remove write through HeadsUpTableHandler, and remove
 * then requeries the cursor.
 */
package com.pellatec.headsup.custom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pellatec.headsup.HeadsUpActivity;
import com.pellatec.headsup.R;
import com.pellatec.headsup.db.HeadsUpTableHandler;
import com.pellatec.headsup.gapi.GDirectionsResponse;
import com.pellatec.headsup.gapi.GsonParser;
import com.pellatec.headsup.log.Log;
import com.pellatec.headsup.utils.DeviceStateHandler;
import com.google.gson.Gson;

import java.io.File;

public class CustomSqlCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener
{
	private Cursor currentCursor;
	private Context context;
	private HeadsUpActivity activity;
	Location locationTo;
	/**
	 * Metres in one mile; it divides metre distances into miles and scales the row's mile
	 * threshold into metres.
	 */
	private static final double MILES_METER=1609.34;
	private File cacheDir;

	public CustomSqlCursorAdapter(HeadsUpActivity activity,Context context, int layout, Cursor c,String[] from, int[] to)
	{
		super(context, layout, c, from, to);

		this.currentCursor = c;
		this.context=context;
		this.activity=activity;

		// Read once here. If it is null, getStatusText returns null for every type and status texts
		// stay unset.
		locationTo=HeadsUpActivity.loc;
		cacheDir=context.getCacheDir();

		if(!cacheDir.exists())
			cacheDir.mkdirs();


		//	Allow network calls on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// Needed because getStatusText's type 3 branch calls GsonParser.getTime synchronously from
		// getView on the calling thread.
		StrictMode.setThreadPolicy(policy); 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewHolder holder = null;
		// Only a freshly inflated row gets a new holder; a recycled row keeps the one stored in
		// its tag.
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater)context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.headsup_row, null);
			holder = new ViewHolder();
			holder.image=(ImageView) v.findViewById(R.id.staticMap);
			holder.progress= (ProgressBar) v.findViewById(R.id.progress_bar);
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		
		//	setup current row
		currentCursor.moveToPosition(position);

		CheckBox cBox=(CheckBox)v.findViewById(R.id.bcheck);
		// The row id is kept on the checkbox tag so that onClick can update the right row without
		// the cursor position.
		cBox.setTag(Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndex("_id"))));

		// A null or 0 selected column leaves the box unchecked. The box is set both ways because a
		// recycled row may still carry the previous row's state.
		if(currentCursor.getString(currentCursor.getColumnIndex("selected"))!=null && Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndex("selected")))!=0)
			cBox.setChecked(true);
		else
			cBox.setChecked(false);

		cBox.setOnClickListener(this);	
		


		//Reminder Address
		TextView txtAddress = (TextView) v.findViewById(R.id.txtAddress);
		txtAddress.setText(currentCursor.getString(currentCursor.getColumnIndex("address")));

		//set Status
		TextView txtDisplay = (TextView) v.findViewById(R.id.txtdisplay);
		

		// Width comes from HeadsUpActivity.width and height is a third of it, so a width of 720
		// asks for a 720x240 map at scale 2, centred on and marked at the row's coordinates.
		String url=GsonParser.getMapsUrl()+"/maps/api/staticmap?center="+currentCursor.getString(currentCursor.getColumnIndex("latitute"))+","+currentCursor.getString(currentCursor.getColumnIndex("longitude"))+"&zoom=14&size="+HeadsUpActivity.width+"x"+HeadsUpActivity.width/3+"&scale=2&markers=color:0xEFB600%7Clabel:.%7C"+currentCursor.getString(currentCursor.getColumnIndex("latitute"))+","+currentCursor.getString(currentCursor.getColumnIndex("longitude"))+"&sensor=false&key=YOUR_API_KEY";	// static map url

		ImageView imageView= (ImageView) v.findViewById(R.id.staticMap);
		imageView.setMinimumHeight(HeadsUpActivity.width/3);
		imageView.setMaxHeight(HeadsUpActivity.width/3);
		// This is the same hash-code file name the loader writes to, so a map downloaded once is
		// decoded from the cache on later binds.
		String filename=String.valueOf(url.hashCode());
		File cacheFile=new File(cacheDir, filename);
		Bitmap mImage = BitmapFactory.decodeFile(cacheFile.getPath());
		if(mImage!=null)
		{
			imageView.setImageBitmap(mImage);
			imageView.setTag(null);
		}
		else if(!url.equals(imageView.getTag()))
		{
			// The tag names the map this view waits for: a rebind starts no second download, and a
			// recycled row shows neither the image of the row it held before nor that row's download.
			imageView.setImageDrawable(null);
			imageView.setTag(url);
			AsynchBackGroundImageLoader imageAsyncTask=new AsynchBackGroundImageLoader(activity,context,imageView);
			imageAsyncTask.execute(url);
		}



		//Location

		Location location=new Location("point A");
		location.setLatitude(Double.parseDouble(currentCursor.getString(currentCursor.getColumnIndex("latitute"))));
		location.setLongitude(Double.parseDouble(currentCursor.getString(currentCursor.getColumnIndex("longitude"))));
		String str=null;

		// All five columns are parsed as ints, so each must hold a number. A null status keeps
		// whatever text the view already had.
		str=getStatusText(Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndex("type"))),location,Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndex("distance"))),Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndex("miles"))),Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndex("time"))));
		if(str!=null)
			txtDisplay.setText(str);

		return(v);
	}

	@Override
	public void onClick(View v) 
	{
		CheckBox cBox = (CheckBox) v;
		Integer _id = (Integer) cBox.getTag();

		// The checked state is stored as 1 or 0, matching how getView reads the selected column
		// back.
		ContentValues values=new ContentValues();
		values.put("selected",cBox.isChecked()?1:0);
		HeadsUpTableHandler headsUpTableHandler=new HeadsUpTableHandler(this.context);
		headsUpTableHandler.open();
		headsUpTableHandler.update(values,Integer.toString(_id));
		headsUpTableHandler.close();

	}

	 public void remove(final int pos)
	    {
		 // The list position is resolved to the row id before deleting, since positions shift once
		 // the cursor is requeried.
		 long id=getItemId(pos);
		
		 	HeadsUpTableHandler headsUpTableHandler=new HeadsUpTableHandler(this.context);
			headsUpTableHandler.open();
			headsUpTableHandler.delete(id);
			headsUpTableHandler.close();
	        updateList();
	    }
	
	public void updateList()
	{
		currentCursor.requery();
	}

	/**
	 * Returns one row's status by type. Type 1 compares metres with the kilometre threshold, type
	 * 2 with the mile threshold, and type 3 compares a directions duration with the minute
	 * threshold. Null comes back when locationTo is null, when type 3 has no internet connection,
	 * and for any other type.
	 */
	private String getStatusText(int type,Location location,int distance,int miles,int time)
	{
		switch (type)
		{
		case 1://kms
			if(locationTo!=null)
			{	
				Log.d("arun", "distance bet kms:" + location.distanceTo(locationTo));
				int dis=(int)location.distanceTo(locationTo);
				// Example: 3500 m with distance 5 is within 5000 m and counts as reached. With
				// distance 2 it reports 3500/1000 = 3, shown as "3+ Kms away", where the plus
				// marks the truncated remainder.
				if(dis<=distance*1000)
				{
					return "You've reached";
				}
				int result=dis/1000;
				String s=String.valueOf(result);
				return s+"+ Kms away";
			}
			break;
		case 2://miles
			if(locationTo!=null)
			{
				Log.d("arun", "distance bet miles:" + (location.distanceTo(locationTo)/MILES_METER));
				double dis=location.distanceTo(locationTo);
				double dis2=miles*MILES_METER;
				if(dis<=dis2)
				{
					return "You've reached";
				}
				// Example: 5000 m with miles 1 exceeds 1609.34 m, and 5000 / 1609.34 = 3.1
				// truncates to "3+ Miles away".
				int result=(int)(dis/MILES_METER);
				String s=String.valueOf(result);
				return s+"+ Miles away";
			}
			break;
		case 3://time
			if(locationTo!=null && DeviceStateHandler.isInternetAvailable(context))
			{
				String json = null;
				try {
					json = GsonParser.getTime(location, locationTo);

				} catch (Exception e) {

					e.printStackTrace();
				}

				Gson gson = new Gson();
				// A failed fetch leaves json null, which Gson turns into a null result, so that
				// case ends in "Unknown".
				GDirectionsResponse result = gson.fromJson(json, GDirectionsResponse.class);
				//getMins
				if(result!=null && result.getStatus()!=null && result.getStatus().trim().equalsIgnoreCase("OK"))
				{
					
					
					Log.d("arun", "mins away :" +result.getRoute(0).getLegs().get(0).getDuration().getText() );
					
					// With a time threshold of 15, "12 mins" gives 12 and reads as reached; with
					// 10 it shows "12 mins away". Durations with hours or longer give -1 and "Far
					// away".
					int ret=getMins(result.getRoute(0).getLegs().get(0).getDuration().getText());
					if(ret==-1){
						return "Far away";
					}else if(ret<=time)
					{
						return "You've reached";
					}
					
					String s=String.valueOf(result.getRoute(0).getLegs().get(0).getDuration().getText());
					
					return s+" away";

				}
				else
				{
					return "Unknown";
				}

			}
			break;

		default:
			break;
		}

		return null;
	}

	/**
	 * Same parsing as AsynchBackGroundTextViewLoader.getMins: it returns -1 unless the text is in
	 * minutes only.
	 */
	public int getMins(String minutesText) 
	{

		int min =-1;
		if(minutesText.toLowerCase().contains("min") && !minutesText.toLowerCase().contains("hour") && !minutesText.toLowerCase().contains("day") && !minutesText.toLowerCase().contains("week") && !minutesText.toLowerCase().contains("month") && ! minutesText.toLowerCase().contains("year") )
		{
			String strMin = minutesText.substring(0, minutesText.indexOf("min"));
			min = Integer.parseInt(strMin.trim());
		}

		return min ; 


	}
	/**
	 * Attached to each inflated row as its tag and read back when the row is recycled.
	 */
	public static class ViewHolder
	{
		public ImageView image;
		public ProgressBar progress;
	}
}
