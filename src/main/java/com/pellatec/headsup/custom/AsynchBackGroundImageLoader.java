/*
 * Downloads a bitmap on a background thread and shows a modal progress dialog from onPreExecute
 * until onPostExecute dismisses it. doInBackground records the url and passes it to getBitmap.
 * getBitmap fetches and decodes the image, then writes it as a PNG into the app cache, named by
 * the url's hash code, which is the same name the list adapter reads before it starts a loader.
 * onPostExecute gives the bitmap to the ImageView only if the view's tag still equals the recorded
 * url.
 */
package com.pellatec.headsup.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellatec.headsup.HeadsUpActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AsynchBackGroundImageLoader extends AsyncTask<String, Integer, Bitmap>
{
	ImageView imageView;
	ProgressDialog progressDialog;

	public HeadsUpActivity activity;
	private File cacheDir;
	/**
	 * Set in doInBackground and read in onPostExecute, where it is matched against the view's tag
	 * to tell which download finished.
	 */
	private String url;

	AsynchBackGroundImageLoader(HeadsUpActivity activity,Context context, ImageView imageView)
	{
		this.activity=activity;
		cacheDir=context.getCacheDir();
		this.imageView=imageView;
		if(!cacheDir.exists())
			cacheDir.mkdirs();
	}

	@Override
	protected void onPreExecute()
	{
		progressDialog = ProgressDialog.show(activity, "Heads Up", "Loading...");
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		Bitmap bitmap=null;

		try
		{
			url = params[0];
			bitmap = getBitmap(params[0]);

		}
		catch(Exception e)
		{
			Toast.makeText(this.activity,"Unable to download map image",Toast.LENGTH_LONG).show();

		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		super.onPostExecute(bitmap);

		// Only a view still waiting for this url takes the result; a failed one may be tried again.
		if(url.equals(imageView.getTag()))
		{
			if(bitmap!=null)
			{
				imageView.setImageBitmap(bitmap);
			}
			imageView.setTag(null);
		}
		// The dialog is dismissed whether or not a bitmap came back; on failure the view stays
		// empty.
		progressDialog.dismiss();
	}

	private Bitmap getBitmap(String url)
	{
		System.out.println("url3"+url);

		// The file name must be computed exactly as in the adapter's cache lookup, or saved maps
		// are never found.
		String filename=String.valueOf(url.hashCode());
		File cacheFile=new File(cacheDir, filename);
		System.out.println("found in cache");

		Bitmap bitmap = null;

		try
		{
			InputStream in = new URL(url).openConnection().getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			writeFile(bitmap, cacheFile);
			System.out.println("saved url"+url);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.out.println("error downloading");

		}

		return bitmap;
	}



	private void writeFile(Bitmap bmp, File f)
	{
		FileOutputStream out = null;

		try
		{
			out = new FileOutputStream(f);
			// PNG is lossless, so the quality argument 80 does not change the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
			System.out.println("one file downloaded");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (out != null )
				{
					out.close();
				}
			}
			catch(Exception ex)
			{
			}
		}
	}

}
