package com.manuelpeinado.multichoiceadapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SimpleCursorAdapter;

import java.util.Set;

import unnamed.MultiChoiceAdapterHelperImpl;

/**
 * Adapter class to plug in a SimpleCursorAdapter implementation with support for multiple selection.
 * Use this class in place of a {@code SimpleCursorAdapter}.
 * <p/>
 * For the activity or fragment containing the ListView associated to this adapter, the only method to use from this
 * class is {@code isChecked()} to tell whether a given item is currently checked or not.
 */
public abstract class MultiChoiceSimpleCursorAdapter
        extends SimpleCursorAdapter
        implements
        ActionMode.Callback,
        MultiChoiceAdapter {

    /**
     * Built in the field initializer, which runs after super() returns and before the constructor
     * body, so the helper exists when the saved selection is restored.
     */
    private MultiChoiceAdapterHelper helper = new MultiChoiceAdapterHelperImpl(this, this);

    public MultiChoiceSimpleCursorAdapter(Bundle state, Context context, int layout, Cursor c, String[] from, int[] to,
                                          int flags) {
        super(context, layout, c, from, to, flags);
        // Restores the checked items only after the cursor has been handed to SimpleCursorAdapter.
        helper.restoreSelectionFromSavedInstanceState(state);
    }

    @Override
    public void setAdapterView(AdapterView<? super BaseAdapter> adapterView) {
        helper.setAdapterView(adapterView);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        helper.setOnItemClickListener(listener);
    }

    @Override
    public void save(Bundle outputState) {
        helper.save(outputState);
    }

    @Override
    public void setItemChecked(long id, boolean checked) {
        helper.setItemChecked(id, checked);
    }

    @Override
    public Set<Long> getCheckedItems() {
        return helper.getCheckedItems();
    }

    @Override
    public int getCheckedItemCount() {
        return helper.getCheckedItemCount();
    }

    @Override
    public boolean isChecked(long id) {
        return helper.isChecked(id);
    }

    /**
     * An int argument binds to this position overload, not to setItemChecked(long id, ...). Cast
     * to long to check an item by id.
     */
    public void setItemChecked(int position, boolean checked) {
        helper.setItemChecked(position, checked);
    }

    /**
     * Defines how clicks on items should be handled by the adapter when inside action mode.
     */
    @Override
    public void setItemClickInActionModePolicy(ItemClickInActionModePolicy clickPolicy) {
        helper.setItemClickInActionModePolicy(clickPolicy);
    }

    @Override
    public ItemClickInActionModePolicy getItemClickInActionModePolicy() {
        return helper.getItemClickInActionModePolicy();
    }

    /**
     * Closes the action mode and uncheck all checked items.
     */
    protected void finishActionMode() {
        helper.finishActionMode();
    }

    protected Context getContext() {
        return helper.getContext();
    }

    /**
     * Final so every row passes through the helper. Subclasses customise rows in getViewImpl
     * instead, and the helper then gets the finished view.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final View view = getViewImpl(position, convertView, parent);
        return helper.getView(position, view);
    }

    @Override
    public boolean isItemCheckable(int position) {
        // Every row is checkable by default. Override to keep some positions out of the selection.
        return true;
    }

    @Override
    public String getActionModeTitle(int selectionCount) {
        return helper.getActionModeTitle(selectionCount);
    }

    /**
     * The mode argument is not passed on; the helper tracks its own action mode.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        helper.onDestroyActionMode();
    }

    /**
     * Default row binding is plain SimpleCursorAdapter behaviour using the from/to mapping given
     * to the constructor.
     */
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

}
