/*
 * Connects SmsSettingActivity's annotated view fields to the views in its layout. The one-argument
 * constructor searches from the window's decor view. The two-argument one looks up each id under
 * the given root, casts the view to the field's type and stores it in the activity's
 * package-visible field; the quoted field name is used in the error if a lookup fails. unbind
 * clears those fields and the back-reference.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

public class SmsSettingActivity_ViewBinding implements Unbinder {
    private SmsSettingActivity target;

    public SmsSettingActivity_ViewBinding(SmsSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SmsSettingActivity_ViewBinding(SmsSettingActivity target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.sms_set_title, "field 'mTitleView'", TitleView.class);
        target.mCheckTeacherSign = Utils.findRequiredViewAsType(source, R.id.sms_set_check_teacher_sign, "field 'mCheckTeacherSign'", CheckBox.class);
        target.mCheckStudentSign = Utils.findRequiredViewAsType(source, R.id.sms_set_check_student_sign, "field 'mCheckStudentSign'", CheckBox.class);
        target.mRadioSendNow = Utils.findRequiredViewAsType(source, R.id.sms_set_radio_send_now, "field 'mRadioSendNow'", RadioButton.class);
        target.mRadioSendTime = Utils.findRequiredViewAsType(source, R.id.sms_set_radio_send_time, "field 'mRadioSendTime'", RadioButton.class);
        target.mItemDate = Utils.findRequiredViewAsType(source, R.id.sms_set_date, "field 'mItemDate'", LinearLayoutListItemView.class);
        target.mItemTime = Utils.findRequiredViewAsType(source, R.id.sms_set_time, "field 'mItemTime'", LinearLayoutListItemView.class);
        target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.sms_set_radioGroup, "field 'mRadioGroup'", RadioGroup.class);
    }

    @Override
    public void unbind() {
        SmsSettingActivity target = this.target;
        // target doubles as the bound flag. It is null only after unbind, so a second call throws
        // instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mCheckTeacherSign = null;
        target.mCheckStudentSign = null;
        target.mRadioSendNow = null;
        target.mRadioSendTime = null;
        target.mItemDate = null;
        target.mItemTime = null;
        target.mRadioGroup = null;
    }
}
