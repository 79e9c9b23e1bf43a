/*
 * Lets the user pick the SMS flash pattern with three seek bars and try it before saving. Bar
 * positions map to values as (progress+1)*50 ms for the on and off lengths and progress+1 for the
 * count. The constructor loads saved preferences through the owning Root_Activity, the OK button
 * writes them back, and the test button starts or stops a FlashManager on its own thread. While a
 * test runs, the on and off bars feed it new lengths, and both cancel and dismiss stop it.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.R;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.Root_Activity;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.alert.FlashManager;

public class SmsSettingDialog1 extends Dialog{
	private TextView   tvOnLengthCount, tvOffLengthCount, tvTimesCount;
	private ImageView  btOk, btCancel, btTest;
	private SeekBar    sbOnLength, sbOffLength, sbTimes;
	private FlashManager flashManager;
    private Root_Activity   main;
    String time;

	
	public SmsSettingDialog1(final Root_Activity main, int theme){
		super(main, theme);
		this.main = main;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_sms_setting);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		tvOnLengthCount  = findViewById(R.id.sms_setting_onlength_count);
		tvOffLengthCount = findViewById(R.id.sms_setting_offlength_count);
		tvTimesCount     = findViewById(R.id.sms_setting_times_count);
		btOk             = findViewById(R.id.sms_setting_bt_ok);
		btCancel         = findViewById(R.id.sms_setting_bt_cancel);
		btTest           = findViewById(R.id.sms_setting_bt_test);
		sbOnLength       = findViewById(R.id.sms_setting_onlength_seekbar);
		sbOffLength      = findViewById(R.id.sms_setting_offlength_seekbar);
		sbTimes          = findViewById(R.id.sms_setting_times_seekbar);

		// Listeners are attached before the bars are positioned, so the setProgress calls below
		// also fire onProgressChanged and set the labels; flashManager is still null then, so
		// nothing else happens.
		sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbTimes.setOnSeekBarChangeListener(onSeekBarChangeListener);
		
		btOk.setOnClickListener(onClickListener);
		btCancel.setOnClickListener(onClickListener);
		btTest.setOnClickListener(onClickListener);
		
		// Reverses the (progress+1)*50 mapping with integer division: a stored 300 gives progress
		// 5, while a stored 275 gives 275/50-1 = 4, which the bar reads back as 250 ms.
		sbOnLength.setProgress(main.getSharePreferenceUtils().getSMSOnLength()/50 - 1);
		sbOffLength.setProgress(main.getSharePreferenceUtils().getSMSOffLength()/50 - 1);
		sbTimes.setProgress(main.getSharePreferenceUtils().getTimes() - 1);

		// These overwrite the labels the listener just set with the raw stored numbers, so an
		// off-grid 275 is shown as 275 ms although the bar stands for 250.
		tvOnLengthCount.setText(main.getSharePreferenceUtils().getSMSOnLength() + " ms");
		tvOffLengthCount.setText(main.getSharePreferenceUtils().getSMSOffLength() + " ms");
		tvTimesCount.setText(main.getSharePreferenceUtils().getTimes() + " time(s)");

		setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog){
				if(flashManager != null){
					flashManager.stop();
				}
			}
		});

		setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog){
				if(flashManager != null){
					flashManager.stop();
				}
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view){
            switch(view.getId()){
                case R.id.sms_setting_bt_ok:
                    // Saves the bars' current positions with the same mapping; the dismiss that
                    // follows also stops any test still running.
                    main.getSharePreferenceUtils().setSMSOnLength((sbOnLength.getProgress()+1)*50);
                    main.getSharePreferenceUtils().setSMSOffLength((sbOffLength.getProgress()+1)*50);
                    main.getSharePreferenceUtils().setTimes((sbTimes.getProgress()+1));
                    dismiss();
                    break;
                case R.id.sms_setting_bt_cancel:
                    dismiss();
                    break;
                case R.id.sms_setting_bt_test:
                    if (flashManager == null) {
                        btTest.setBackgroundResource(R.drawable.stop_test);
                        // The test passes 0 as the third argument, where the SMS receiver passes
                        // the saved times count, so the times bar plays no part in a test.
                        flashManager = FlashManager.getInstance((sbOnLength.getProgress()+1)*50, (sbOffLength.getProgress()+1)*50, 0, false);
                        new Thread(flashManager).start();
                    } else {
                        btTest.setBackgroundResource(R.drawable.start_test);
                        // Stops only if the manager still reports running; either way the
                        // reference is dropped, so the next press starts a fresh test.
                        if (flashManager.isRunning())
                            flashManager.stop();
                        flashManager = null;
                    }
                    break;
            }
		}
	};
	
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
            switch(seekBar.getId()){
                case R.id.sms_setting_offlength_seekbar:
                    if(flashManager != null)
                        flashManager.setTime_off((progress+1)*50);
                    tvOffLengthCount.setText(((progress+1)*50)+" ms");
                    break;
                case R.id.sms_setting_onlength_seekbar:
                    if(flashManager != null)
                        flashManager.setTime_on((progress+1)*50);
                    tvOnLengthCount.setText(((progress+1)*50)+" ms");
                    break;
                case R.id.sms_setting_times_seekbar:
                    // The count is only shown here; it is saved on OK but never sent to a running
                    // test.
                    tvTimesCount.setText((progress+1)+" time(s)");
                    time = tvTimesCount.getText().toString();
                    break;
            }
		}

		public void onStartTrackingTouch(SeekBar seekBar){

		}

		public void onStopTrackingTouch(SeekBar seekBar){

		}
	};
}
