/*
 * Dialog for the on and off durations of the call flash, each picked on a SeekBar in 50 ms steps
 * where duration = (progress + 1) * 50. The Test button starts the shared FlashManager on a new
 * thread with the current durations and endless repeat; seek changes during a test are pushed
 * straight into it, and pressing Test again stops it. OK saves both durations through the
 * activity's preference helper, and cancel or any dismissal stops a running test.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.R;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.Root_Activity;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.alert.FlashManager;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class CallSettingDialog1 extends Dialog
{
	InterstitialAd mInterstitialAd;
	private TextView tvOnLengthCount;
	private TextView tvOffLengthCount;
	private SeekBar sbOnLength;
	private SeekBar sbOffLength;
	private ImageView btOk;
	private ImageView btCancel;
	private ImageView btTest;
	private Root_Activity main;
	private FlashManager flashManager;

	public CallSettingDialog1(Root_Activity root_Activity, int theme)
	{
		super(root_Activity, theme);
		this.main = root_Activity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		// Called after setCancelable(false), this turns cancelable back on, so both an outside
		// touch and Back close the dialog.
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_call_setting);

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		tvOnLengthCount = findViewById(R.id.call_setting_onlength_count);
		tvOffLengthCount = findViewById(R.id.call_setting_offlength_count);

		btOk = findViewById(R.id.call_setting_bt_ok);
		btCancel = findViewById(R.id.call_setting_bt_cancel);
		btTest = findViewById(R.id.call_setting_bt_test);

		sbOnLength = findViewById(R.id.call_setting_onlength_seekbar);
		sbOffLength = findViewById(R.id.call_setting_offlength_seekbar);

		sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);

		btOk.setOnClickListener(onClickListener);
		btCancel.setOnClickListener(onClickListener);
		btTest.setOnClickListener(onClickListener);

		// Inverse of (progress + 1) * 50: a stored 500 ms gives 500 / 50 - 1 = 9, and 50 ms gives
		// 0.
		sbOnLength.setProgress(root_Activity.getSharePreferenceUtils().getCallOnLength() / 50 - 1);
		sbOffLength.setProgress(root_Activity.getSharePreferenceUtils().getCallOffLength() / 50 - 1);

		// The labels show the stored values, overwriting the text the listener wrote when the
		// progress was set above; no test is running yet, so no FlashManager is touched.
		tvOnLengthCount.setText(root_Activity.getSharePreferenceUtils().getCallOnLength() + " ms");
		tvOffLengthCount.setText(root_Activity.getSharePreferenceUtils().getCallOffLength() + " ms");


		// Cancelling also dismisses, so both listeners can run; stop only sets flags, so calling
		// it twice is harmless.
		setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (flashManager != null)
					flashManager.stop();
			}

	    });
		setOnDismissListener(new OnDismissListener() 
	    {
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (flashManager != null)
					flashManager.stop();
			}
	    });

	}

	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			switch (seekBar.getId())
			{
			case R.id.call_setting_onlength_seekbar:
				// Updates a running test live; the blink loop uses the new value from its next
				// sleep, e.g. progress 3 gives 200 ms.
				if (flashManager != null)
				{
					flashManager.setTime_on((progress + 1) * 50);
				}
				tvOnLengthCount.setText((progress + 1) * 50 + " ms");
				break;
				
			case R.id.call_setting_offlength_seekbar:
				
				if (flashManager != null)
				{
					flashManager.setTime_off((progress + 1) * 50);
				}
				tvOffLengthCount.setText((progress + 1) * 50 + " ms");				
				break;
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.call_setting_bt_test:
				{
					// A null field means no test was started from this dialog, so the field
					// doubles as the Test toggle state.
					if (flashManager == null)
					{
						btTest.setBackgroundResource(R.drawable.stop_test);
						// repeat 0 makes run loop until stop; it runs on a new thread because run
						// blocks in its sleeps.
						flashManager = FlashManager.getInstance((sbOnLength.getProgress()+1)*50, (sbOffLength.getProgress()+1)*50, 0, false);
						new Thread(flashManager).start();
					}
					else
					{
						btTest.setBackgroundResource(R.drawable.start_test);
						// Stopping only asks the loop to end; it finishes its current cycle and
						// releases the camera on the background thread.
						if (flashManager.isRunning())
							flashManager.stop();
						flashManager = null;
					}
					break;
				}
				case R.id.call_setting_bt_ok:
				{

					// Saving does not stop a test directly; the dismiss listener does that.
					main.getSharePreferenceUtils().setCallOnLength((sbOnLength.getProgress() + 1) * 50);
					main.getSharePreferenceUtils().setCallOffLength((sbOffLength.getProgress() + 1) * 50);

					dismiss();

					break;
				}
				case R.id.call_setting_bt_cancel:
				{
					dismiss();
					break;
				}
				default:
					break;
			}
		}
	};
}
