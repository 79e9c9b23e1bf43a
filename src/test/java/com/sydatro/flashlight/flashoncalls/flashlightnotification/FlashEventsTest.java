/*
 * Drives the call and SMS receivers with Robolectric broadcasts and checks, through the
 * RecordingCamera shadow, when the flash blinks and with which lengths. A sticky battery broadcast
 * sets the level the receivers read, and settings go in through SharePreferenceUtils or straight
 * into the flash_settings file. The static FlashManager.instance shows whether a flash started.
 * setUp clears it and the camera records before each test, and smsFlashes does the same between
 * checks, so each check sees only its own flash.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification;

import static com.sydatro.flashlight.flashoncalls.flashlightnotification.RecordingCamera.allReleased;
import static com.sydatro.flashlight.flashoncalls.flashlightnotification.RecordingCamera.await;
import static com.sydatro.flashlight.flashoncalls.flashlightnotification.RecordingCamera.flashModes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.alert.FlashManager;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.listener.CallEvent;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.listener.SMSEvent;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class FlashEventsTest {

    private static final String PHONE_STATE = "android.intent.action.PHONE_STATE";
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharePreferenceUtils settings = SharePreferenceUtils.getInstance(context);
    private final SharedPreferences switches = context.getSharedPreferences("flash_settings", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // Null means no flash was started, which is how a suppressed event is told apart from one
        // that flashed.
        FlashManager.instance = null;
        RecordingCamera.reset();
        // Level 80 of 100 is well above the threshold of 20, so events flash unless a test changes
        // one of these.
        battery(80, 100);
        settings.setBattery(20);
    }

    private void battery(int level, int scale) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level);
        // A sticky broadcast stays available to later reads of the battery state; a negative scale
        // leaves the scale extra out, so the fallback can be tested.
        context.sendStickyBroadcast(scale < 0 ? intent : intent.putExtra("scale", scale));
    }

    private void send(String action) {
        context.sendBroadcast(new Intent(action));
        // Runs the receivers queued on the main looper before returning, so the caller can check
        // FlashManager.instance at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void callState(int state) {
        // Changes the call state without any broadcast; the answered-call step relies on this
        // alone to stop a ringing flash.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    private int blinks() {
        // Each blink ends by setting the flash mode to off, so counting off entries counts blinks.
        return Collections.frequency(flashModes, "off");
    }

    /** Sends an SMS and tells whether it started a flash, waiting for that flash to end. */
    private boolean smsFlashes() throws InterruptedException {
        send(SMS_RECEIVED);
        if (FlashManager.instance == null)
            return false;
        // Waits for the camera to be released and the loop to end, so the next check does not see
        // this flash's modes.
        await(() -> allReleased() && !FlashManager.instance.isRunning());
        FlashManager.instance = null;
        RecordingCamera.reset();
        return true;
    }

    @Test
    public void ringingCallBlinksUntilAnswered() throws InterruptedException {
        settings.setCallOnLength(300);
        settings.setCallOffLength(100);
        callState(TelephonyManager.CALL_STATE_RINGING);
        send(PHONE_STATE);
        await(() -> flashModes.contains("torch") && blinks() > 2);
        FlashManager flashManager = FlashManager.getInstance();
        assertTrue(flashManager.isRunning());
        assertEquals(300, flashManager.getTime_on());
        assertEquals(100, flashManager.getTime_off());

        // Answering stops the endless ringing flash, and the last mode set must be off so the
        // torch is left dark.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        await(RecordingCamera::allReleased);
        assertFalse(flashManager.isRunning());
        assertEquals("off", flashModes.get(flashModes.size() - 1));

        // The next call rings at the battery threshold: no listener of the first call flashes.
        callState(TelephonyManager.CALL_STATE_IDLE);
        // Level 20 equals the threshold of 20, which must not flash; the instance is cleared so
        // that any new flash would show.
        battery(20, 100);
        FlashManager.instance = null;
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertNoFlashOnCallOrSms();
    }

    @Test
    public void smsBlinksStoredTimes() throws InterruptedException {
        settings.setSMSOnLength(150);
        settings.setSMSOffLength(50);
        settings.setTimes(4);
        send(SMS_RECEIVED);
        await(() -> allReleased() && !FlashManager.instance.isRunning());
        assertEquals(4, blinks());
        assertEquals("off", flashModes.get(flashModes.size() - 1));
        assertEquals(150, FlashManager.instance.getTime_on());
        assertEquals(50, FlashManager.instance.getTime_off());
    }

    private void assertNoFlashOnCallOrSms() {
        send(PHONE_STATE);
        send(SMS_RECEIVED);
        assertEquals(null, FlashManager.instance);
    }

    @Test
    public void noFlashAtThresholdInMutedModeOrInsideDnd() throws InterruptedException {
        callState(TelephonyManager.CALL_STATE_RINGING);
        // 20 % against a threshold of 20 stays dark while 21 % flashes: the level must be above
        // the threshold.
        battery(20, 100);
        assertNoFlashOnCallOrSms();
        battery(21, 100);
        assertTrue(smsFlashes());

        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // With the ringer silent, the silent_mode switch decides: false suppresses calls and SMS,
        // and true lets the SMS flash.
        switches.edit().putBoolean("silent_mode", false).apply();
        assertNoFlashOnCallOrSms();
        switches.edit().putBoolean("silent_mode", true).apply();
        assertTrue(smsFlashes());

        // A window from 0 to 2359 covers every minute, so DND suppresses both events whatever the
        // clock says.
        switches.edit().putBoolean("dnd_on_off", true).putInt("dnd_start_time", 0).putInt("dnd_stop_time", 2359).apply();
        assertNoFlashOnCallOrSms();
    }

    /** With the clock pinned near 12:00, each window is checked through an SMS with DND on. */
    @Test
    public void dndWindowHasInclusiveBoundsAndWrapsPastMidnight() throws InterruptedException {
        // Starting no later than 50 s into a minute leaves room for the checks below while local
        // time stays 12:00 or 12:01.
        while (System.currentTimeMillis() / 1000 % 60 > 50)
            Thread.sleep(100);
        TimeZone zone = TimeZone.getDefault();
        // With m minutes past UTC midnight, the offset (1440 - m) mod 1440 - 720 puts local time
        // at 12:00. At UTC 03:30, m is 210 and the offset is 510 minutes, giving GMT+08:30.
        long offset = Math.floorMod(1440 - System.currentTimeMillis() / 60000 % 1440, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        try {
            int now = new SMSEvent().getTimeNow();
            assertTrue(now == 1200 || now == 1201);
            // Each row is start, stop and whether an SMS flashes. 1100 to 700 and 2200 to 700 wrap
            // past midnight, and the rows using now show that both bounds count as inside.
            int[][] windowsAndFlash = {{1100, 1300, 0}, {1300, 1400, 1}, {1100, 700, 0}, {2200, 700, 1},
                    {now, now, 0}, {1300, 1300, 1}, {1100, now, 0}, {now, 1300, 0}};
            for (int[] w : windowsAndFlash) {
                switches.edit().putBoolean("dnd_on_off", true).putInt("dnd_start_time", w[0]).putInt("dnd_stop_time", w[1]).apply();
                assertEquals(w[0] + "-" + w[1], w[2] == 1, smsFlashes());
            }
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void batteryLevelIsPercentOfScaleOr50WithoutExtras() {
        battery(45, 50);
        // Level 45 of scale 50 is 45 * 100 / 50 = 90 %; without the scale extra both classes
        // report 50.
        assertEquals(90, new CallEvent().getBatteryLevel(context));
        assertEquals(90, new SMSEvent().getBatteryLevel(context));
        battery(45, -1);
        assertEquals(50, new CallEvent().getBatteryLevel(context));
        assertEquals(50, new SMSEvent().getBatteryLevel(context));
    }

    @Test
    public void flashManagerRepeatsNTimesOrUntilStopAndRunsOnce() throws InterruptedException {
        // Repeat 3 with 100 ms on and off: run on this thread returns after three blinks with the
        // camera released.
        FlashManager flashManager = FlashManager.getInstance(100, 100, 3, true);
        flashManager.run();
        assertEquals(3, blinks());
        assertTrue(allReleased());

        RecordingCamera.reset();
        flashManager.setRepeat(0);
        Thread loop = new Thread(flashManager);
        loop.start();
        await(() -> blinks() > 5);
        Thread second = new Thread(flashManager);
        second.start();
        second.join(2000);
        assertFalse(second.isAlive());
        // A second run on the same manager while it is running returns without opening another
        // camera.
        assertEquals(1, RecordingCamera.opened.size());
        flashManager.stop();
        loop.join(5000);
        assertTrue(allReleased());
        assertFalse(flashManager.isRunning());
    }
}
