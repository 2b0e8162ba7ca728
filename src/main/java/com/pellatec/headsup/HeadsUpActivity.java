/*
 * Lists the stored heads-up entries and is the app's entry screen. Each SelectDataTask run queries
 * HeadsUpTableHandler off the UI thread and then rebuilds the cursor adapter and swipe-to-dismiss
 * handling on it. Runs happen on resume, when a location fix arrives and after a delete. Adding an
 * entry first checks for internet and Google Play services, then opens CurrentLocationActivity,
 * while tapping a row opens HeadsUpDetailActivity with that row's id. The table handler is opened
 * in onCreate and closed in onDestroy, and the static theme and screen size are shared with the
 * other screens.
 */
package com.pellatec.headsup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pellatec.headsup.custom.CustomSqlCursorAdapter;
import com.pellatec.headsup.custom.MyLocation;
import com.pellatec.headsup.custom.SwipeDismissListViewTouchListener;
import com.pellatec.headsup.db.HeadsUpTableHandler;
import com.pellatec.headsup.service.MinuteBroadcastService;
import com.pellatec.headsup.utils.CommonUtils;
import com.pellatec.headsup.utils.DeviceStateHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class HeadsUpActivity extends SherlockListActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Last fix handed to the MyLocation callback; it stays null until a fix arrives and is never
     * reset here.
     */
    public static Location loc = null;
    /**
     * Screen size in pixels, filled in onCreate from the default display.
     */
    public static int width = 0, height = 0;
    /**
     * Applied with setTheme by this screen, the detail screen and the settings screen, so changing
     * it restyles all three.
     */
    public static int THEME = R.style.Theme_Sherlock_Light;
    DisplayMetrics displayMetrics;
    ImageView dummyMap;
    ProgressDialog progressDialog;

    private ListView listView = null;
    private Cursor currentCursor = null;
    CustomSqlCursorAdapter adapter = null;
    HeadsUpTableHandler headsUpTableHandler = null;
    final int RequestCode_GooglePlayServices = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views are
        // inflated with the old theme.
        setTheme(THEME);
        super.onCreate(savedInstanceState);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        setContentView(R.layout.activity_headsup_overview);
        // The handler stays open for the whole life of the activity, because SelectDataTask and
        // onDelete both use it without reopening it.
        headsUpTableHandler = new HeadsUpTableHandler(this);
        headsUpTableHandler.open();
        listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setOnItemClickListener(this);
        getSupportActionBar().setNavigationMode(
                ActionBar.NAVIGATION_MODE_STANDARD);
        getListView().setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is started only when it is not already running, so returning to this screen
        // does not send it a repeated start.
        if (!CommonUtils.isServiceRunning(getApplicationContext())) {
            startService(new Intent(this, MinuteBroadcastService.class));
        }
        dummyMap = (ImageView) findViewById(R.id.dummyMap);
        // The map placeholder is a third of the screen width tall, for example 360 pixels on a
        // 1080-pixel-wide screen.
        dummyMap.setMinimumHeight(width / 3);
        dummyMap.setMaxHeight(width / 3);
        Toast.makeText(getApplicationContext(), "Waiting for location",
                Toast.LENGTH_LONG).show();
        // The list is loaded at once without waiting for a fix, and it is loaded again from
        // gotLocation when one arrives.
        new SelectDataTask().execute();
        try {
            // The callback stores the fix, then posts the reload to the UI thread, because
            // AsyncTask has to be started from that thread.
            MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                @Override
                public void gotLocation(final Location location) {
                    loc = location;
                    // You can now use the location object
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new SelectDataTask().execute();
                        }
                    });
                }
            };

            MyLocation myLocation = new MyLocation();
            boolean stat = myLocation.getLocation(
                    HeadsUpActivity.this, locationResult);
            // On false only a toast is shown, and the list loaded above stays without a fix.
            if (!stat) {
                Toast.makeText(
                        getApplicationContext(),
                        "Unable to fetch current location. Please check your location access",
                        Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            // If setting up location fails, the list is loaded again, so this resume issues two
            // loads.
            new SelectDataTask().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item ids 1 and 3 are the cases matched in onOptionsItemSelected.
        MenuItem add = menu.add(0, 1, 0,
                "Add Heads Up");
        add.setIcon(R.drawable.add).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem setting;
        setting = menu.add(0, 3, 0, "Settings");
        setting.setIcon(R.drawable.more).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            // Internet is checked before Play services, so an offline device gets the connection
            // alert even if Play services are also missing.
            if (DeviceStateHandler.isInternetAvailable(getApplicationContext())) {
                int resultCode = GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(HeadsUpActivity.this);

                if (resultCode == ConnectionResult.SUCCESS) {
                    createHeadsUp();
                } else {
                    DeviceStateHandler.showAlert(
                            "Please install/update your google play services",
                            HeadsUpActivity.this);
                }
            } else {
                DeviceStateHandler
                        .showAlert("Please check your internet connection",
                                HeadsUpActivity.this);
            }
            return true;

        case 3:
            Intent intent = new Intent(this, PrefActivity.class);
            startActivity(intent);
            // Leaves the switch to reach the shared return true below.
            break;

        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void createHeadsUp() {
        Intent i = new Intent(this, CurrentLocationActivity.class);
        // No onActivityResult is handled here; the list refreshes because onResume runs
        // SelectDataTask again on return.
        startActivityForResult(i, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long arg3) {
        Intent i = new Intent(this, HeadsUpDetailActivity.class);
        // The detail screen reads rowselected as a long and uses it to load and update that row.
        i.putExtra("rowselected", adapter.getItemId(position));
        startActivityForResult(i, 1);
    }

    @Override
    protected void onDestroy() {
        headsUpTableHandler.close();
        super.onDestroy();
    }

    /**
     * Deletes by the id the adapter reports for the position, then rebuilds the list from a fresh
     * query rather than editing the current adapter.
     */
    public void onDelete(int pos) {
        long id = adapter.getItemId(pos);
        headsUpTableHandler.delete(id);
        new SelectDataTask().execute();
    }

    /**
     * Has the same internet and Play services checks as menu item 1, for use as a view click
     * handler.
     */
    public void add(View view) {
        if (DeviceStateHandler.isInternetAvailable(getApplicationContext())) {
            int resultCode = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(HeadsUpActivity.this);

            if (resultCode == ConnectionResult.SUCCESS) {
                createHeadsUp();
            } else {
                DeviceStateHandler
                        .showAlert("Please install/update your google play services",
                                HeadsUpActivity.this);
            }
        } else {
            DeviceStateHandler.showAlert(
                    "Please check your internet connection",
                    HeadsUpActivity.this);
        }
    }

    /**
     * Several runs can overlap, for example the one from onResume and the one from a location fix,
     * and the last onPostExecute to run decides which cursor and adapter are shown.
     */
    private class SelectDataTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
        }

        protected String doInBackground(String... args) {
            try {
                // This writes the shared currentCursor field that onPostExecute reads.
                currentCursor = headsUpTableHandler.getCursor();
                return null;
            } catch (SQLException sqle) {
                throw sqle;
            }
        }

        protected void onPostExecute(String result) {

            // The activity then manages the cursor across its own lifecycle.
            startManagingCursor(currentCursor);
            // Columns bind to views by position: address to txtAddress, latitute to txtLat and
            // longitude to txtLon.
            String[] columns = new String[] { "address", "latitute",
                    "longitude" };
            adapter = new CustomSqlCursorAdapter(HeadsUpActivity.this,
                    HeadsUpActivity.this, R.layout.headsup_row, currentCursor,
                    columns, new int[] { R.id.txtAddress, R.id.txtLat,
                            R.id.txtLon });
            setListAdapter(adapter);
            try {
                // A new touch listener is attached on every load; its callback reads the adapter
                // field, so it acts on the latest adapter.
                SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                        listView,
                        new SwipeDismissListViewTouchListener.OnDismissCallback() {
                            public void onDismiss(ListView listView,
                                    int[] reverseSortedPositions) {
                                // Positions arrive sorted from high to low, so removing one row
                                // does not shift the positions still to be removed.
                                for (int position : reverseSortedPositions) {
                                    adapter.remove(position);
                                }
                            }
                        });
                // Any exception while wiring the swipe handling is swallowed, which leaves the
                // list without swipe-to-dismiss.
                listView.setOnTouchListener(touchListener);
                listView.setOnScrollListener(touchListener.makeScrollListener());

            } catch (Exception e) {
            }
        }
    }
}
