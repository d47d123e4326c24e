/*
 * Checks, under Robolectric, that a multi-choice cursor adapter with three rows passes clicks on
 * when no action mode is shown. It also checks that checking rows by position and by id starts and
 * titles the mode, that a saved selection comes back in a new activity, and that unchecking every
 * row closes the mode.
 */
package com.manuelpeinado.multichoiceadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MultiChoiceSimpleCursorAdapterTest {
    /**
     * Set by onCreateActionMode and cleared by onDestroyActionMode, so it shows whether a mode is
     * on screen.
     */
    private ActionMode shownMode;
    /**
     * The id last handed to the outside click listener.
     */
    private Long clickedId;
    private ListView list;

    private MultiChoiceSimpleCursorAdapter adapterIn(Activity activity, Bundle state) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name"});
        // Ids 11, 12 and 13 at positions 0, 1 and 2; the test's positions map to these ids.
        cursor.addRow(new Object[]{11L, "one"});
        cursor.addRow(new Object[]{12L, "two"});
        cursor.addRow(new Object[]{13L, "three"});
        MultiChoiceSimpleCursorAdapter adapter = new MultiChoiceSimpleCursorAdapter(state, activity,
                android.R.layout.simple_list_item_1, cursor, new String[]{"name"}, new int[]{android.R.id.text1}, 0) {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning true lets the mode start, and shownMode records it.
                shownMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                shownMode = null;
                // Calling super keeps the adapter's own handling, which the final assertion on an
                // empty selection relies on.
                super.onDestroyActionMode(mode);
            }
        };
        list = new ListView(activity);
        activity.setContentView(list);
        // The list must be attached before checks can start the mode, and a restored selection
        // starts it here.
        adapter.setAdapterView(list);
        adapter.setOnItemClickListener((parent, view, position, id) -> clickedId = id);
        return adapter;
    }

    @Test
    public void checkedRowsDriveTheActionModeAndSurviveASavedState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiChoiceSimpleCursorAdapter adapter = adapterIn(activity, null);
        // No mode is shown yet, so the click reaches the outside listener instead of checking the
        // row.
        list.performItemClick(null, 1, 12L);
        assertEquals(Long.valueOf(12L), clickedId);
        assertNull(shownMode);

        // Position 0 maps to id 11; the next line checks id 13 directly.
        adapter.setItemChecked(0, true);
        adapter.setItemChecked(13L, true);
        assertEquals(new HashSet<>(Arrays.asList(11L, 13L)), adapter.getCheckedItems());
        // Two checks give the title for a count of 2.
        assertEquals("2 selected", shownMode.getTitle().toString());

        Bundle state = new Bundle();
        adapter.save(state);
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // Restoring from the saved bundle in a second activity brings back the same two ids.
        MultiChoiceSimpleCursorAdapter restored = adapterIn(recreated, state);
        assertEquals(new HashSet<>(Arrays.asList(11L, 13L)), restored.getCheckedItems());

        restored.setItemChecked(11L, false);
        // Position 2 maps to id 13, so both checks are now gone.
        restored.setItemChecked(2, false);
        assertEquals(0, restored.getCheckedItemCount());
        // The last uncheck finished the mode, and its destroy callback cleared shownMode.
        assertNull(shownMode);
    }
}
