/*
 * Dialog for choosing a battery percentage in 5% steps on a SeekBar, stored through the activity's
 * preference helper. The constructor builds an untitled window with a transparent background,
 * wires the listeners and loads the stored value, mapping percent to progress as percent / 5. OK
 * saves progress * 5 and passes the same text to Root_Activity.updateBattery; Cancel closes
 * without saving.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.R;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.Root_Activity;

public class BatterySettingDialog1 extends Dialog {
    private TextView tvBatteryPercent;
    private SeekBar sbBattery;
    private ImageView btOk;
    private ImageView btCancel;
    private Root_Activity main;

    public BatterySettingDialog1(Root_Activity main, int theme) {
        super(main, theme);
        this.main = main;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // Called after setCancelable(false), this turns cancelable back on, so both an outside
        // touch and Back close the dialog without saving.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_battery_setting);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvBatteryPercent = findViewById(R.id.battery_setting_onlength_count);
        btOk = findViewById(R.id.battery_setting_bt_ok);
        btCancel = findViewById(R.id.battery_setting_bt_cancel);
        sbBattery = findViewById(R.id.battery_setting_onlength_seekbar);
        sbBattery.setOnSeekBarChangeListener(onSeekBarChangeListener);
        btOk.setOnClickListener(onClickListener);
        btCancel.setOnClickListener(onClickListener);
        // The listener is already attached, so this fires onProgressChanged; the next line then
        // overwrites that text with the exact stored value, e.g. 37 gives progress 7 (35 %) but
        // the label reads "37 %".
        sbBattery.setProgress(main.getSharePreferenceUtils().getBattery() / 5);
        tvBatteryPercent.setText(main.getSharePreferenceUtils().getBattery() + " %");
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.battery_setting_onlength_seekbar:
                    // Percent is progress times 5, e.g. progress 12 shows "60 %".
                    tvBatteryPercent.setText((progress * 5) + " %");
                    break;
            }
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.battery_setting_bt_cancel:
                    dismiss();
                    return;
                case R.id.battery_setting_bt_ok:
                    // Values saved here are always multiples of 5.
                    main.getSharePreferenceUtils().setBattery(sbBattery.getProgress() * 5);
                    main.updateBattery((sbBattery.getProgress() * 5) + " %");
                    dismiss();
                default:
            }
        }
    };
}
