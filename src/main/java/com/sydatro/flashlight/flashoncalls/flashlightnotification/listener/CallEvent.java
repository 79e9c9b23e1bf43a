/*
 * Flashes the light for incoming calls and stops it on volume changes. A phone-state broadcast
 * samples the battery level and registers a PhoneListener. That listener's ringing callback checks
 * the ringer-mode, call, battery and do-not-disturb preferences before starting a FlashManager
 * thread. A volume-change broadcast stops the shared manager unless it reports normal mode.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.alert.FlashManager;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.utils.SharePreferenceUtils;

import java.util.Calendar;

public class CallEvent extends BroadcastReceiver {

	private FlashManager  flashManager;
	private int         battery;
	private AudioManager audioManager;
	private boolean      isOnThisRingerMode;
	private Context      context;
	private SharePreferenceUtils sharePreferenceUtils;

	@Override
	public void onReceive(Context context, Intent intent){
		sharePreferenceUtils    = SharePreferenceUtils.getInstance(context);
		this.context = context;
		this.audioManager    = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		String action = intent.getAction();

		if(action.equals("android.intent.action.PHONE_STATE")){
			// The battery is read once, when the broadcast arrives, and the listener compares
			// against this stored value.
			battery = getBatteryLevel(context);
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			PhoneListener callStateListener = new PhoneListener();
			telephony.listen(callStateListener,PhoneStateListener.LISTEN_CALL_STATE);
		}else if(action.equals("android.media.VOLUME_CHANGED_ACTION")){
			flashManager = FlashManager.getInstance();
			if(!flashManager.isNormalMode()){
				flashManager.stop();
			}
		}
	}

	private class PhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if(state == TelephonyManager.CALL_STATE_RINGING){

				// Each ringer mode is matched to its own preference; any other mode value counts
				// as disabled, so no flash.
				switch(audioManager.getRingerMode()){
					case AudioManager.RINGER_MODE_SILENT:
						isOnThisRingerMode = sharePreferenceUtils.isSilentMode();
						break;
					case AudioManager.RINGER_MODE_VIBRATE:
						isOnThisRingerMode = sharePreferenceUtils.isVibrateMode();
						break;
					case AudioManager.RINGER_MODE_NORMAL:
						isOnThisRingerMode = sharePreferenceUtils.isNormalMode();
						break;
					default: isOnThisRingerMode = false;
						break;
				}

				// The battery must be strictly above the threshold: with a threshold of 20, a 20%
				// battery gives no flash.
				if(sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isCall() && battery > sharePreferenceUtils.getBattery()){
					if(isOnThisRingerMode){
						// Amounts to: DND is off, or the current time falls outside the DND
						// window.
						if(!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND())){
							// Calls pass 0 as the third argument, where the SMS receiver passes
							// the saved times count.
							flashManager = FlashManager.getInstance(sharePreferenceUtils.getCallOnLength(),sharePreferenceUtils.getCallOffLength(), 0, isOnThisRingerMode);
							new Thread(flashManager).start();
						}
					}
				}
			}
			// A later call-state callback stops a flash that is already running, such as after
			// answering or hanging up; the ringing callback that has just started it does not.
			else if(flashManager != null){
				if(flashManager.isRunning())
					flashManager.stop();
			}
			// Once the phone no longer rings this listener's work is done, so it stops listening
			// rather than piling up beside the ones that later broadcasts register.
			if(state != TelephonyManager.CALL_STATE_RINGING)
				((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
		}
	}

	public int getBatteryLevel(Context context){
		// Registering a null receiver just returns the last sticky battery broadcast. Level 45 of
		// scale 50 gives 90; a missing extra falls back to 50.
		Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra("level", -1);
		int scale = batteryIntent.getIntExtra("scale", -1);
		if (level == -1 || scale == -1) 
			return 50;
		return (int)((level/(float)scale) * 100.0f);
	}
	
	public int getTimeNow(){
		Calendar c = Calendar.getInstance();
		// Packs the time as hours*100+minutes, so 21:05 becomes 2105; the DND check assumes the
		// stored start and stop times use the same form.
		return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE); 
	}

	private boolean isTimeNowDND() {
		int timeStart = sharePreferenceUtils.getDNDStartTime();
		int timeStop  = sharePreferenceUtils.getDNDStopTime();
		int timeNow   = getTimeNow();
		// Window ends are inclusive. With start 900 and stop 1700, 1200 is inside; with start 2200
		// and stop 600 the window wraps past midnight, so 2300 is inside and 700 is not; equal
		// ends cover only that minute.
		if (timeStart < timeStop) {
			if(timeNow > timeStop || timeNow < timeStart) {
				return false;
			}
		}else if (timeStart > timeStop){
			if (timeNow < timeStart && timeNow > timeStop) {
				return false;
			}
		}else if(timeStart == timeStop){
			if(timeNow != timeStart){
				return false;
			}
		}
		return true;
	}

}
