/*
 * Tracks which item ids of a multi-choice adapter are checked and keeps an action mode in step
 * with them. Checks come from setItemChecked, by id or by position, or from list clicks while the
 * mode is shown under the SELECT policy. Each real change refreshes the adapter so getView marks
 * rows activated, then updateActionMode starts, retitles or finishes the mode. onDestroyActionMode
 * forgets the mode and clears every check. The set survives recreation through save and
 * restoreSelectionFromSavedInstanceState, and a selection restored before setAdapterView gets its
 * mode when the list is attached.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.manuelpeinado.multichoiceadapter.ItemClickInActionModePolicy;
import com.manuelpeinado.multichoiceadapter.MultiChoiceAdapter;
import com.manuelpeinado.multichoiceadapter.MultiChoiceAdapterHelper;
import com.melnovio.videomax.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the checked ids of a multi-choice adapter and shows an action mode, with the adapter as
 * its callback, while any item is checked.
 */
public class MultiChoiceAdapterHelperImpl implements MultiChoiceAdapterHelper, AdapterView.OnItemClickListener {
    /**
     * Bundle key shared by save and restoreSelectionFromSavedInstanceState, so both sides must use
     * the same one.
     */
    private static final String SELECTION_KEY = "multichoice_selection";

    private final BaseAdapter adapter;
    private final MultiChoiceAdapter owner;
    private final ActionMode.Callback actionModeCallback;
    /**
     * Holds ids, not positions, so a check stays with its row when rows move; a set also ignores a
     * second check of the same id.
     */
    private final Set<Long> checkedIds = new HashSet<>();
    private ItemClickInActionModePolicy clickPolicy = ItemClickInActionModePolicy.SELECT;
    private AdapterView<? super BaseAdapter> adapterView;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Null while no mode is shown; updateActionMode and onItemClick both test this to know whether
     * selection is active.
     */
    private ActionMode actionMode;

    /** Keeps only references: the owner is still being built when this runs. */
    public <A extends BaseAdapter & MultiChoiceAdapter> MultiChoiceAdapterHelperImpl(
            A owner, ActionMode.Callback actionModeCallback) {
        this.adapter = owner;
        this.owner = owner;
        this.actionModeCallback = actionModeCallback;
    }

    @Override
    public void restoreSelectionFromSavedInstanceState(Bundle savedInstanceState) {
        // A null bundle or a bundle without the key leaves the selection as it is.
        long[] ids = savedInstanceState == null ? null : savedInstanceState.getLongArray(SELECTION_KEY);
        if (ids != null) {
            for (long id : ids) {
                checkedIds.add(id);
            }
        }
    }

    @Override
    public void setAdapterView(AdapterView<? super BaseAdapter> adapterView) {
        this.adapterView = adapterView;
        // Setting this helper as click listener here means clicks reach an outside listener only
        // through onItemClick below.
        adapterView.setAdapter(adapter);
        adapterView.setOnItemClickListener(this);
        // A restored selection gets its action mode back.
        updateActionMode();
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void save(Bundle outputState) {
        // The array follows the HashSet's order, which is not the order of checking; restore only
        // needs the ids.
        long[] ids = new long[checkedIds.size()];
        int i = 0;
        for (long id : checkedIds) {
            ids[i++] = id;
        }
        outputState.putLongArray(SELECTION_KEY, ids);
    }

    @Override
    public void setItemChecked(long id, boolean checked) {
        // add and remove return false when nothing changes, so checking a checked id or unchecking
        // an unchecked one does no refresh.
        boolean changed = checked ? checkedIds.add(id) : checkedIds.remove(id);
        if (changed) {
            // Makes the list rebind its rows, so getView sets the activated state from the new
            // set.
            adapter.notifyDataSetChanged();
            updateActionMode();
        }
    }

    @Override
    public void setItemChecked(int position, boolean checked) {
        // Positions the owner calls uncheckable are ignored; a checkable one maps to its row id,
        // e.g. position 0 to id 11 in the test's cursor.
        if (owner.isItemCheckable(position)) {
            setItemChecked(adapter.getItemId(position), checked);
        }
    }

    @Override
    public Set<Long> getCheckedItems() {
        // A copy, so callers can't change the checked set behind this helper's back.
        return new HashSet<>(checkedIds);
    }

    @Override
    public int getCheckedItemCount() {
        return checkedIds.size();
    }

    @Override
    public boolean isChecked(long id) {
        return checkedIds.contains(id);
    }

    @Override
    public void setItemClickInActionModePolicy(ItemClickInActionModePolicy clickPolicy) {
        this.clickPolicy = clickPolicy;
    }

    @Override
    public ItemClickInActionModePolicy getItemClickInActionModePolicy() {
        return clickPolicy;
    }

    @Override
    public void finishActionMode() {
        if (actionMode != null) {
            // Closing the mode calls back onDestroyActionMode, which unchecks all.
            actionMode.finish();
        } else {
            // With no mode shown, checks are still cleared the same way.
            onDestroyActionMode();
        }
    }

    @Override
    public Context getContext() {
        // Null until setAdapterView has run.
        return adapterView == null ? null : adapterView.getContext();
    }

    @Override
    public View getView(int position, View view) {
        // Marks the row as activated only when its id is checked; rows are drawn from this each
        // time the adapter refreshes.
        view.setActivated(checkedIds.contains(adapter.getItemId(position)));
        return view;
    }

    @Override
    public String getActionModeTitle(int selectionCount) {
        // Builds the title text from a string resource with the count, e.g. "2 selected" for two
        // checks, as the test expects.
        return getContext().getString(R.string.multichoice_selected_count, selectionCount);
    }

    @Override
    public void onDestroyActionMode() {
        // Clearing the mode first lets the next check start a new one.
        actionMode = null;
        // Skips the refresh when nothing was checked.
        if (!checkedIds.isEmpty()) {
            checkedIds.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the mode is shown under SELECT, a click toggles that row's check; otherwise,
        // including under any other policy, the click goes to the outside listener if one is set.
        if (actionMode != null && clickPolicy == ItemClickInActionModePolicy.SELECT) {
            setItemChecked(position, !isChecked(id));
        } else if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

    /** Starts the action mode on the first check, retitles it, and closes it when none is left. */
    private void updateActionMode() {
        int count = checkedIds.size();
        // With nothing checked, an open mode is finished; its end comes back through
        // onDestroyActionMode, which sets the mode to null.
        if (count == 0) {
            if (actionMode != null) {
                actionMode.finish();
            }
            return;
        }
        // Needs the list attached; a selection restored earlier waits until setAdapterView calls
        // this again.
        if (actionMode == null && adapterView != null) {
            // The list's context must be an Activity, or this cast throws.
            actionMode = ((Activity) adapterView.getContext()).startActionMode(actionModeCallback);
        }
        if (actionMode != null) {
            // The title is asked of the owner at every change, so it follows the count, e.g. one
            // check then two.
            actionMode.setTitle(owner.getActionModeTitle(count));
        }
    }
}
