// Stand-in for the outside Android toolkit's selector dialogs (not served by any registry): the
// date selector is Android's DatePickerDialog.
package com.android.app.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public final class SelectorDialog {

    /** Gets the picked date as text. */
    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    private SelectorDialog() {
    }

    /**
     * Shows a date picker opened on today. type 1 (the one the app uses) selects a day and gives
     * it as "yyyy-MM-dd", the form the order search sends.
     */
    public static void showDateTimeSelector(Activity activity, int type, OnDateSelectedListener listener) {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(activity, (view, year, month, day) ->
                listener.onDateSelected(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day)),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }
}
