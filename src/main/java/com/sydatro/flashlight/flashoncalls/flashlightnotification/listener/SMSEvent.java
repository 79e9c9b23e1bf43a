/*
 * Flashes the light with the saved SMS pattern when a broadcast arrives. onReceive samples the
 * battery and ringer mode. It starts a FlashManager thread with the SMS on and off lengths and
 * times count only when the master and SMS switches are on. The battery must also be above its
 * threshold, the current ringer mode must be enabled, and DND must not apply at the moment. The
 * battery, time and DND helpers are the same as in CallEvent.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.alert.FlashManager;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.utils.SharePreferenceUtils;

import java.util.Calendar;

public class SMSEvent extends BroadcastReceiver
{
    private Context         context;
    private AudioManager    audioManager;
    private FlashManager    flashManager;
    private int             battery;
    private boolean         isOnThisRingerMode;
	private SharePreferenceUtils sharePreferenceUtils;

	public SMSEvent(){}

	@Override
	public void onReceive(Context context, Intent intent){
		sharePreferenceUtils    = SharePreferenceUtils.getInstance(context);
		this.context = context;
        this.audioManager    = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            battery = getBatteryLevel(context);
            // Ringer modes outside the three handled give false, which blocks the flash.
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    isOnThisRingerMode = sharePreferenceUtils.isSilentMode();
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    isOnThisRingerMode = sharePreferenceUtils.isVibrateMode();
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    isOnThisRingerMode = sharePreferenceUtils.isNormalMode();
                    break;
                default:
                    isOnThisRingerMode = false;
                    break;
            }
            //check Flash on SMS.
            if (sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isSMS()) {
                //check low battery
                if (battery > sharePreferenceUtils.getBattery()) {
                    // The flag for the current ringer mode must be true. DND then blocks the flash
                    // only while DND is on and the time is inside its window.
                    if (isOnThisRingerMode) {
                        //check enable DND
                        if (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND())) {
                            //create thread flash on sms
                            flashManager = FlashManager.getInstance(sharePreferenceUtils.getSMSOnLength(), sharePreferenceUtils.getSMSOffLength(), sharePreferenceUtils.getTimes(), isOnThisRingerMode);
                            // Nothing in this receiver stops the flash once its thread starts.
                            new Thread(flashManager).start();
                        }
                    }
                }
            }
    }
	
	public int getBatteryLevel(Context context){
		// Percent from the sticky battery broadcast: level 30 of scale 100 gives 30; missing
		// extras give 50.
		Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra("level", -1);
		int scale = batteryIntent.getIntExtra("scale", -1);
		if (level == -1 || scale == -1) 
			return 50;
		return (int)((level/(float)scale) * 100.0f);
	}
	
	public int getTimeNow(){
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE); 
	}

	private boolean isTimeNowDND() {
		int timeStart = sharePreferenceUtils.getDNDStartTime();
		int timeStop  = sharePreferenceUtils.getDNDStopTime();
		int timeNow   = getTimeNow();
		// A start of 2200 and a stop of 600 make the window wrap past midnight, so 100 is inside
		// and 1200 is outside. The comparison assumes the stored times use getTimeNow's
		// hours*100+minutes form.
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
