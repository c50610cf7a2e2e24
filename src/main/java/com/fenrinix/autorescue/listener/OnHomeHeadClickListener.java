/*
 * Callback interface that receives a list of string maps and a clicked position.
 */
package com.fenrinix.autorescue.listener;

import java.util.List;
import java.util.Map;

public interface OnHomeHeadClickListener {
    void onHomeHeadClick(List<Map<String, String>> items, int position);
}
