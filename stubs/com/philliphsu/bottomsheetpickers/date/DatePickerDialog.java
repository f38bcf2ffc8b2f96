// Stands in for bottomsheetpickers' DatePickerDialog: a dialog fragment over android.app.DatePickerDialog
// that calls back with the picked date (month from 0).
package com.philliphsu.bottomsheetpickers.date;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public abstract class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    OnDateSetListener listener;
    int year, month, day;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.DatePickerDialog(requireContext(),
                (view, y, m, d) -> listener.onDateSet(this, y, m, d), year, month, day);
    }
}
