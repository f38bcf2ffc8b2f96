// Stands in for bottomsheetpickers' GridTimePickerDialog: a time picker opened at a given time.
package com.philliphsu.bottomsheetpickers.time.grid;

import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

public class GridTimePickerDialog extends BottomSheetTimePickerDialog {

    public static GridTimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        GridTimePickerDialog dialog = new GridTimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        dialog.is24Hour = is24HourMode;
        return dialog;
    }
}
