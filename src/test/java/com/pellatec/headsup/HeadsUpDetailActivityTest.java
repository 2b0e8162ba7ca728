package com.pellatec.headsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HeadsUpDetailActivityTest {
	private static ActivityController<HeadsUpDetailActivity> open(long id) {
		Intent intent = new Intent(Host.app(), HeadsUpDetailActivity.class).putExtra("rowselected", id);
		return Robolectric.buildActivity(HeadsUpDetailActivity.class, intent).setup();
	}

	private static EditText address(Activity activity) {
		return (EditText) activity.findViewById(R.id.headsup_edit_address);
	}

	private static Spinner spinner(Activity activity) {
		return (Spinner) activity.findViewById(R.id.type);
	}

	@Test
	public void submitWritesTheEditedRow() {
		long id = Host.insert("Office", 5, 2, 1);
		ActivityController<HeadsUpDetailActivity> screen = open(id);
		HeadsUpDetailActivity activity = screen.get();
		assertEquals("Office", address(activity).getText().toString());
		assertEquals(9, spinner(activity).getCount());
		assertEquals("2 Miles", spinner(activity).getSelectedItem());

		address(activity).setText("New office");
		spinner(activity).setSelection(7);
		// Leaving the screen for a moment keeps the edits
		screen.pause().stop().restart().start().resume();
		shadowOf(activity).clickMenuItem(11);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("New office", Host.column(id, "address"));
		assertEquals("3", Host.column(id, "type"));
		assertEquals("10", Host.column(id, "time"));
	}

	@Test
	public void everySpinnerChoiceIsStoredAndShownAgain() {
		long id = Host.insert("Office", 5, 1, 1);
		String[] columns = { "distance", "distance", "distance", "miles", "miles", "miles", "time", "time", "time" };
		String[] values = { "1", "2", "3", "1", "2", "3", "5", "10", "15" };
		for (int position = 0; position < 9; position++) {
			HeadsUpDetailActivity activity = open(id).get();
			spinner(activity).setSelection(position);
			shadowOf(activity).clickMenuItem(11);
			assertEquals(String.valueOf(position / 3 + 1), Host.column(id, "type"));
			assertEquals(values[position], Host.column(id, columns[position]));
			assertEquals(position, spinner(open(id).get()).getSelectedItemPosition());
		}
	}

	@Test
	public void emptyAddressCancelAndUp() {
		long id = Host.insert("Office", 5, 1, 1);
		HeadsUpDetailActivity activity = open(id).get();
		address(activity).setText("  ");
		shadowOf(activity).clickMenuItem(11);
		assertEquals("Correct the following errors",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(activity.isFinishing());
		assertEquals("Office", Host.column(id, "address"));

		spinner(activity).setSelection(8);
		shadowOf(activity).clickMenuItem(12);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals("1", Host.column(id, "type"));

		activity = open(id).get();
		address(activity).setText("Home");
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals("Home", Host.column(id, "address"));
		assertEquals(HeadsUpActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
