package com.manuelpeinado.multichoiceadapter;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.Set;

/**
 * An adapter whose items can be checked by id, with an action mode shown while any is checked.
 */
public interface MultiChoiceAdapter {
    void setAdapterView(AdapterView<? super BaseAdapter> adapterView);

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    void save(Bundle outputState);

    void setItemChecked(long id, boolean checked);

    Set<Long> getCheckedItems();

    int getCheckedItemCount();

    boolean isChecked(long id);

    void setItemClickInActionModePolicy(ItemClickInActionModePolicy clickPolicy);

    ItemClickInActionModePolicy getItemClickInActionModePolicy();

    boolean isItemCheckable(int position);

    String getActionModeTitle(int selectionCount);
}
