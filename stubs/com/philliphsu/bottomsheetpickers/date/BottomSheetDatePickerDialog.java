// Stands in for bottomsheetpickers' BottomSheetDatePickerDialog: a date picker opened at a given date.
package com.philliphsu.bottomsheetpickers.date;

public class BottomSheetDatePickerDialog extends DatePickerDialog {

    public static BottomSheetDatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        BottomSheetDatePickerDialog dialog = new BottomSheetDatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }
}
