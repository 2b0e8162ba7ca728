/*
 * Edits one heads-up entry picked in HeadsUpActivity. start() reads the row named by the
 * rowselected extra, fills the address, and maps the stored type and amount to a spinner position.
 * submit() checks that the address is not empty and maps the spinner position back to a type and
 * an amount. It then updates the row and finishes with RESULT_OK; if the check fails it shows the
 * errors in a dialog instead. Loading and saving each open and close their own table handler.
 */
package com.pellatec.headsup;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pellatec.headsup.db.Bean;
import com.pellatec.headsup.db.HeadsUpTableHandler;
import com.pellatec.headsup.utils.CommonUtils;

public class HeadsUpDetailActivity extends SherlockActivity {
    private EditText maddressText;
    private TextView distanceText;
    private EditText mDistanceText;

    private long id;

    private Bean beanObject;
    private Bundle extras;

    private String errorMessage;
    HeadsUpTableHandler headsUpTableHandler = null;
    Spinner sp;

    // Create the list of items for the spinner.
    private static final String[] items = { "1 Kilometers", "2 Kilometers",
            "3 Kilometers", "1 Miles", "2 Miles", "3 Miles", "5 Minutes",
            "10 Minutes", "15 Minutes" };

    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(HeadsUpActivity.THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heads_up_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The fields are loaded from the database once, so edits survive leaving and coming back.
        start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The ids 12 and 11 are matched in onOptionsItemSelected.
        MenuItem item = menu.add(0, 12, 0, "Cancel");
        item.setIcon(R.drawable.cancel).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(0, 11, 0, "Submit");
        item.setIcon(R.drawable.submit).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 11:
            submit();
            break;
        case 12:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case android.R.id.home:
            // Up first tries to save. If validation fails, submit shows the dialog and validate
            // returns false, so the screen stays; if it passes, submit has already saved and
            // finished before the up navigation starts.
            submit();

            if (validate()) {
                NavUtils.navigateUpFromSameTask(this);
            }
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void submit() {
        // validate() rebuilds errorMessage on each call, so the dialog below shows only the
        // current errors.
        if (validate()) {
            headsUpTableHandler = new HeadsUpTableHandler(this);
            headsUpTableHandler.open();
            ContentValues initialValues = new ContentValues();
            initialValues.put(
                    "address",
                    maddressText.getText().toString());

            // Location Type, Distance/Time/Miles
            int selectedId = sp.getSelectedItemPosition();
            // Only the column for the chosen kind is put, together with its type; for example,
            // position 4 gives miles 2 and type 2.
            switch (selectedId) {
            case 0:
                initialValues.put("distance", 1);
                initialValues.put("type", 1);
                break;
            case 1:
                initialValues.put("distance", 2);
                initialValues.put("type", 1);
                break;
            case 2:
                initialValues.put("distance", 3);
                initialValues.put("type", 1);
                break;
            case 3:
                initialValues.put("miles", 1);
                initialValues.put("type", 2);
                break;
            case 4:
                initialValues.put("miles", 2);
                initialValues.put("type", 2);
                break;
            case 5:
                initialValues.put("miles", 3);
                initialValues.put("type", 2);
                break;
            case 6:
                initialValues.put("time", 5);
                initialValues.put("type", 3);
                break;
            case 7:
                initialValues.put("time", 10);
                initialValues.put("type", 3);
                break;
            case 8:
                initialValues.put("time", 15);
                initialValues.put("type", 3);
                break;
            }

            // extras is set in start(), which runs in onCreate, so it is present by the time the
            // user can submit.
            long id = extras.getLong("rowselected");
            // The row id is passed to update as a string.
            headsUpTableHandler.update(initialValues, Long.toString(id));
            headsUpTableHandler.close();
            // The caller started this screen with request code 1.
            setResult(RESULT_OK);
            finish();
        }

        else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Correct the following errors");
            // errorMessage is HTML with <br/> breaks, so it is parsed before it is shown.
            dialog.setMessage(Html.fromHtml(errorMessage));
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void start() {
        maddressText = (EditText) findViewById(R.id.headsup_edit_address);
        distanceText = (TextView) findViewById(R.id.distanceText);
        sp = (Spinner) findViewById(R.id.type);
        // The selection below is applied to this fresh list.
        sp.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_row,
                items));

        extras = getIntent().getExtras();
        // This id is the one put by HeadsUpActivity.onItemClick.
        id = extras.getLong("rowselected");
        headsUpTableHandler = new HeadsUpTableHandler(this);
        headsUpTableHandler.open();
        Cursor cursor = headsUpTableHandler.getSelectedCursor(id);
        // If no row matches, the address stays empty and the spinner stays at position 0; if
        // several rows match, the last one fills the fields.
        if (cursor.moveToFirst()) {
            do {
                beanObject = new Bean();
                beanObject.setId(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("_id"))));
                maddressText.setText(cursor.getString(cursor
                        .getColumnIndex("address")));
                
                // The stored values are read as strings and parsed, so a null or non-numeric value
                // throws NumberFormatException. Example: type 3 with time 10 selects position 7.
                // An amount not listed leaves the spinner at position 0.
                switch (Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")))) {
                case 1:
                    switch (Integer.parseInt(cursor.getString(cursor.getColumnIndex("distance")))) {
                    case 1:
                        sp.setSelection(0);
                        break;
                    case 2:
                        sp.setSelection(1);
                        break;
                    case 3:
                        sp.setSelection(2);
                        break;
                    }
                    break;
                case 2:
                    switch (Integer.parseInt(cursor.getString(cursor.getColumnIndex("miles")))) {
                    case 1:
                        sp.setSelection(3);
                        break;
                    case 2:
                        sp.setSelection(4);
                        break;
                    case 3:
                        sp.setSelection(5);
                        break;
                    }
                    break;
                case 3:
                    switch (Integer.parseInt(cursor.getString(cursor.getColumnIndex("time")))) {
                    case 5:
                        sp.setSelection(6);
                        break;
                    case 10:
                        sp.setSelection(7);
                        break;
                    case 15:
                        sp.setSelection(8);
                        break;
                    }
                    break;
                }
            } while (cursor.moveToNext());
        }
        // The cursor and handler are closed here, and submit() opens a new handler for the update.
        cursor.close();
        headsUpTableHandler.close();
    }

    /**
     * Only the address is checked; each failed rule sets the flag to false and adds an HTML line
     * to errorMessage.
     */
    private boolean validate() {
        boolean validationFlag = true;
        errorMessage = "";

        if (CommonUtils.getInstance().isEmptyOrNull(
                maddressText.getText().toString())) {
            validationFlag = false;
            errorMessage = errorMessage
                    + "- Please enter valid heads up place to identify.<br/>";
        }

        return validationFlag;
    }
}
