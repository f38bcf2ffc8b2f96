// Stands in for bottomsheetpickers' BottomSheetTimePickerDialog: a dialog fragment over
// android.app.TimePickerDialog that calls back with the picked time.
package com.philliphsu.bottomsheetpickers.time;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public abstract class BottomSheetTimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute);
    }

    protected OnTimeSetListener listener;
    protected int hour, minute;
    protected boolean is24Hour;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(requireContext(), (view, h, m) -> listener.onTimeSet(view, h, m), hour, minute, is24Hour);
    }
}
