/*
 * Callback interface whose single method receives the clicked item's text.
 */
package com.fenrinix.autorescue.listener;

public interface OnCarTypeItemClickListener {
    void onCarTypeItemClick(String text);
}
