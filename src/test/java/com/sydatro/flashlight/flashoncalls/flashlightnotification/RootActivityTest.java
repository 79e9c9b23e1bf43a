/*
 * Builds Root_Activity under Robolectric and drives it by clicks. It covers the launcher texts and
 * app list, the call, SMS and battery dialogs with their seek bars and test, OK and Cancel
 * buttons, the volume broadcast that stops a test flash, row reuse in ApplicationAdapter and the
 * two fragment buttons. Each test starts with no FlashManager, fresh camera records and a stored
 * threshold of 35, set before the activity is built so that onCreate shows it. Dialogs are found
 * as the latest one shown after a click. Test flashes are watched through RecordingCamera's flash
 * modes and released cameras.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification;

import static com.sydatro.flashlight.flashoncalls.flashlightnotification.RecordingCamera.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.adapter.ApplicationAdapter;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.alert.FlashManager;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.datamodel.ApplicationInfoToShow;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class RootActivityTest {

    private final SharePreferenceUtils settings = SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    private Root_Activity activity;

    @Before
    public void setUp() {
        FlashManager.instance = null;
        RecordingCamera.reset();
        settings.setBattery(35);
        // setup runs create, start and resume, so onCreate has already read the threshold and
        // filled the list.
        activity = Robolectric.buildActivity(Root_Activity.class).setup().get();
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private Dialog open(int button) {
        activity.findViewById(button).performClick();
        // The dialog the click just showed, since each click builds a new one.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Setting progress from code still fires the seek bar's change listener, so the dialog's count
     * labels follow at once, as the assertions expect.
     */
    private void progress(Dialog dialog, int seekBar, int progress) {
        ((SeekBar) dialog.findViewById(seekBar)).setProgress(progress);
    }

    private void awaitTorch() throws InterruptedException {
        // The test button starts the flash on another thread, so this polls until the flash runs
        // and has turned the torch on.
        await(() -> FlashManager.instance.isRunning() && RecordingCamera.flashModes.contains("torch"));
    }

    /** The start command runs this test: it prints what the screen shows. */
    @Test
    public void startShowsThresholdButtonsAndInstalledApps() {
        assertEquals("35 %", text(activity.findViewById(R.id.root_tv_battery)));
        // The three permissions asked for in onCreate.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        System.out.println("Battery threshold: " + text(activity.findViewById(R.id.root_tv_battery)));
        for (int id : new int[]{R.id.root_bt_call, R.id.root_bt_sms, R.id.root_bt_battery, R.id.root_bt_gallery, R.id.root_bt_slideshow})
            System.out.println("[" + ((Button) activity.findViewById(id)).getText() + "]");
        ListView list = activity.findViewById(R.id.root_lv_apps);
        ListAdapter adapter = list.getAdapter();
        // One row per installed app; the test expects the first row to be this app, shown by its
        // app_name label.
        assertEquals(activity.getPackageManager().getInstalledApplications(0).size(), adapter.getCount());
        assertEquals(activity.getString(R.string.app_name), text(adapter.getView(0, null, list).findViewById(R.id.row_app_layout_tv_name)));
        for (int i = 0; i < adapter.getCount(); i++)
            System.out.println("App: " + text(adapter.getView(i, null, list).findViewById(R.id.row_app_layout_tv_name)));
    }

    @Test
    public void callDialogShowsTestsAndStoresLengths() throws InterruptedException {
        settings.setCallOnLength(300);
        settings.setCallOffLength(150);
        Dialog dialog = open(R.id.root_bt_call);
        assertEquals("300 ms", text(dialog.findViewById(R.id.call_setting_onlength_count)));
        assertEquals("150 ms", text(dialog.findViewById(R.id.call_setting_offlength_count)));
        // The assertions fix the scale at 50 ms per step plus 50: progress 1 gives 100 ms and
        // progress 3 gives 200 ms.
        progress(dialog, R.id.call_setting_onlength_seekbar, 1);
        progress(dialog, R.id.call_setting_offlength_seekbar, 3);
        assertEquals("100 ms", text(dialog.findViewById(R.id.call_setting_onlength_count)));
        assertEquals("200 ms", text(dialog.findViewById(R.id.call_setting_offlength_count)));

        // The test button flashes with the lengths shown, not the stored ones; pressing it again
        // stops the flash and releases the camera.
        dialog.findViewById(R.id.call_setting_bt_test).performClick();
        awaitTorch();
        assertEquals(100, FlashManager.instance.getTime_on());
        assertEquals(200, FlashManager.instance.getTime_off());
        dialog.findViewById(R.id.call_setting_bt_test).performClick();
        await(RecordingCamera::allReleased);

        // OK stores the shown lengths and closes the dialog.
        dialog.findViewById(R.id.call_setting_bt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(100, settings.getCallOnLength());
        assertEquals(200, settings.getCallOffLength());

        dialog = open(R.id.root_bt_call);
        progress(dialog, R.id.call_setting_onlength_seekbar, 9);
        // Cancel drops the moved seek bar: progress 9 would have been 500 ms, yet the stored on
        // length stays 100.
        dialog.findViewById(R.id.call_setting_bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(100, settings.getCallOnLength());
    }

    @Test
    public void smsDialogShowsTestsAndStoresLengthsAndTimes() throws InterruptedException {
        settings.setSMSOnLength(250);
        settings.setSMSOffLength(50);
        settings.setTimes(3);
        Dialog dialog = open(R.id.root_bt_sms);
        assertEquals("250 ms", text(dialog.findViewById(R.id.sms_setting_onlength_count)));
        assertEquals("50 ms", text(dialog.findViewById(R.id.sms_setting_offlength_count)));
        assertEquals("3 time(s)", text(dialog.findViewById(R.id.sms_setting_times_count)));
        // These bars use the same 50 ms steps as the call dialog, so 5 gives 300 and 2 gives 150;
        // the times bar counts from 1, so progress 4 shows 5 time(s).
        progress(dialog, R.id.sms_setting_onlength_seekbar, 5);
        progress(dialog, R.id.sms_setting_offlength_seekbar, 2);
        progress(dialog, R.id.sms_setting_times_seekbar, 4);
        assertEquals("300 ms", text(dialog.findViewById(R.id.sms_setting_onlength_count)));
        assertEquals("150 ms", text(dialog.findViewById(R.id.sms_setting_offlength_count)));
        assertEquals("5 time(s)", text(dialog.findViewById(R.id.sms_setting_times_count)));

        dialog.findViewById(R.id.sms_setting_bt_test).performClick();
        awaitTorch();
        assertEquals(300, FlashManager.instance.getTime_on());
        assertEquals(150, FlashManager.instance.getTime_off());
        dialog.findViewById(R.id.sms_setting_bt_test).performClick();
        await(RecordingCamera::allReleased);

        dialog.findViewById(R.id.sms_setting_bt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(300, settings.getSMSOnLength());
        assertEquals(150, settings.getSMSOffLength());
        assertEquals(5, settings.getTimes());

        dialog = open(R.id.root_bt_sms);
        // Progress 0 would mean one time; Cancel keeps the stored 5.
        progress(dialog, R.id.sms_setting_times_seekbar, 0);
        dialog.findViewById(R.id.sms_setting_bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(5, settings.getTimes());
    }

    @Test
    public void batteryDialogStoresThresholdAndUpdatesLabel() {
        Dialog dialog = open(R.id.root_bt_battery);
        assertEquals("35 %", text(dialog.findViewById(R.id.battery_setting_onlength_count)));
        // The threshold moves in 5 % steps: progress 12 is 60 %, and the starting 35 % is step 7.
        progress(dialog, R.id.battery_setting_onlength_seekbar, 12);
        assertEquals("60 %", text(dialog.findViewById(R.id.battery_setting_onlength_count)));
        dialog.findViewById(R.id.battery_setting_bt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(60, settings.getBattery());
        // OK also rewrites the activity's threshold label, not only the stored value.
        assertEquals("60 %", text(activity.findViewById(R.id.root_tv_battery)));

        dialog = open(R.id.root_bt_battery);
        progress(dialog, R.id.battery_setting_onlength_seekbar, 2);
        // Cancel leaves both the stored 60 and the label alone, although progress 2 would be 10 %.
        dialog.findViewById(R.id.battery_setting_bt_cancel).performClick();
        assertEquals(60, settings.getBattery());
        assertEquals("60 %", text(activity.findViewById(R.id.root_tv_battery)));
    }

    @Test
    public void volumeKeyStopsDialogTestFlash() throws InterruptedException {
        Dialog dialog = open(R.id.root_bt_call);
        dialog.findViewById(R.id.call_setting_bt_test).performClick();
        awaitTorch();
        // A volume change sent to the app context stops the running test flash once the main
        // looper delivers it.
        activity.getApplicationContext().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        await(RecordingCamera::allReleased);
        assertFalse(FlashManager.instance.isRunning());
    }

    @Test
    public void appRowsShowNameIconAndCheckOfSelectedState() {
        ColorDrawable icon = new ColorDrawable();
        ListView list = activity.findViewById(R.id.root_lv_apps);
        ApplicationAdapter adapter = new ApplicationAdapter(activity, R.layout.row_app_layout, new ArrayList<>(Arrays.asList(
                new ApplicationInfoToShow("Checked", icon, true), new ApplicationInfoToShow("Unchecked", icon, false))));
        View checked = adapter.getView(0, null, list);
        // Passing the first row as convertView makes the adapter rebind that view instead of
        // inflating a new one.
        View unchecked = adapter.getView(1, checked, list);
        assertSame(checked, unchecked);
        assertEquals("Unchecked", text(unchecked.findViewById(R.id.row_app_layout_tv_name)));
        assertSame(icon, ((ImageView) unchecked.findViewById(R.id.row_app_layout_iv_icon)).getDrawable());
        // The check image follows the selected flag: the blank outline for false and the filled
        // box for true.
        assertEquals(R.drawable.ic_check_box_outline_blank_white_24dp,
                shadowOf(((ImageView) unchecked.findViewById(R.id.row_app_layout_iv_cb)).getDrawable()).getCreatedFromResId());
        checked = adapter.getView(0, unchecked, list);
        assertEquals("Checked", text(checked.findViewById(R.id.row_app_layout_tv_name)));
        assertEquals(R.drawable.ic_check_box_white_24dp,
                shadowOf(((ImageView) checked.findViewById(R.id.row_app_layout_iv_cb)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void galleryAndSlideshowShowTheirViewModelsTexts() {
        activity.findViewById(R.id.root_bt_gallery).performClick();
        // Fragment commits are asynchronous, so the looper must run before the new views exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This is gallery fragment", text(activity.findViewById(R.id.text_gallery)));
        activity.findViewById(R.id.root_bt_slideshow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This is slideshow fragment", text(activity.findViewById(R.id.text_slideshow)));
        // replace removed the gallery fragment, so its text view is gone.
        assertEquals(null, activity.findViewById(R.id.text_gallery));
    }
}
