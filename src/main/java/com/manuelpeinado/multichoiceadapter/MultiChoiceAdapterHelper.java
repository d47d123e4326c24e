package com.manuelpeinado.multichoiceadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.Set;

/**
 * Keeps the checked ids and the action mode of a multi-choice adapter, which hands its calls on.
 */
public interface MultiChoiceAdapterHelper {
    void restoreSelectionFromSavedInstanceState(Bundle savedInstanceState);

    void setAdapterView(AdapterView<? super BaseAdapter> adapterView);

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    void save(Bundle outputState);

    void setItemChecked(long id, boolean checked);

    /** Checks or unchecks the item at this position, when the adapter says it is checkable. */
    void setItemChecked(int position, boolean checked);

    Set<Long> getCheckedItems();

    int getCheckedItemCount();

    boolean isChecked(long id);

    void setItemClickInActionModePolicy(ItemClickInActionModePolicy clickPolicy);

    ItemClickInActionModePolicy getItemClickInActionModePolicy();

    /** Closes the action mode and unchecks all items. */
    void finishActionMode();

    Context getContext();

    /** Marks the finished row of this position as checked or not, and returns it. */
    View getView(int position, View view);

    String getActionModeTitle(int selectionCount);

    /** Called when the action mode has closed: unchecks all items. */
    void onDestroyActionMode();
}
