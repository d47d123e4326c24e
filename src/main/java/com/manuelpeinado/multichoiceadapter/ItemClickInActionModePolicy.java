package com.manuelpeinado.multichoiceadapter;

/**
 * What a click on an item does while the action mode is on.
 */
public enum ItemClickInActionModePolicy {
    /** The click checks or unchecks the item. */
    SELECT,
    /** The click goes to the caller's item click listener, as outside the action mode. */
    OPEN
}
