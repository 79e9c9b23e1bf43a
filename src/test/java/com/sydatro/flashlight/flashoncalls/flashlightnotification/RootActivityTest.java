package com.sydatro.flashlight.flashoncalls.flashlightnotification;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    @Test
    public void startShowsStoredBatteryThreshold() {
        SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setBattery(35);
        Root_Activity activity = Robolectric.buildActivity(Root_Activity.class).setup().get();
        assertEquals("35 %", ((TextView) activity.findViewById(R.id.root_tv_battery)).getText().toString());
    }
}
