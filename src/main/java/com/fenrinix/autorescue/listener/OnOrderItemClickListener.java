/*
 * Callback that gets the whole list of string maps plus the index that was clicked.
 */
package com.fenrinix.autorescue.listener;

import java.util.List;
import java.util.Map;

public interface OnOrderItemClickListener {
    void onOrderItemClick(List<Map<String, String>> items, int position);
}
