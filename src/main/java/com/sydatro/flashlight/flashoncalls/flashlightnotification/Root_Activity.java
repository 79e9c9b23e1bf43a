/*
 * Builds the launcher screen from activity_root. It shows the stored battery threshold, wires five
 * buttons to one click listener, fills a list with every installed app and asks for camera,
 * phone-state and SMS permissions. The call, SMS and battery buttons each open a new settings
 * dialog with the light Material dialog theme, and the gallery and slideshow buttons swap a
 * fragment into root_container. Settings come from the SharePreferenceUtils made in onCreate and
 * are exposed through getSharePreferenceUtils. updateBattery rewrites the threshold label and
 * needs onCreate to have run first, since the label view is looked up there.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.activities.ui.gallery.GalleryFragment;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.activities.ui.slideshow.SlideshowFragment;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.adapter.ApplicationAdapter;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.datamodel.ApplicationInfoToShow;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.dialog.BatterySettingDialog1;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.dialog.CallSettingDialog1;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.dialog.SmsSettingDialog1;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.utils.SharePreferenceUtils;

import java.util.ArrayList;

/**
 * The launcher screen: the battery threshold, the buttons that open the settings dialogs and the
 * two fragments, and the list of installed apps.
 */
public class Root_Activity extends FragmentActivity {

    /**
     * Requested together at the end of onCreate under request code 1; the launcher test expects
     * exactly these three.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS};

    private SharePreferenceUtils sharePreferenceUtils;
    private TextView tvBattery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        // Must be set before the label update below, which reads the stored threshold: the default
        // of 20 shows as "20 %".
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        tvBattery = findViewById(R.id.root_tv_battery);
        updateBattery(sharePreferenceUtils.getBattery() + " %");

        findViewById(R.id.root_bt_call).setOnClickListener(onClickListener);
        findViewById(R.id.root_bt_sms).setOnClickListener(onClickListener);
        findViewById(R.id.root_bt_battery).setOnClickListener(onClickListener);
        findViewById(R.id.root_bt_gallery).setOnClickListener(onClickListener);
        findViewById(R.id.root_bt_slideshow).setOnClickListener(onClickListener);

        PackageManager packageManager = getPackageManager();
        ArrayList<ApplicationInfoToShow> apps = new ArrayList<>();
        // Flags 0 asks for no extra metadata; each entry becomes a row with its label and icon,
        // starting unchecked.
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            apps.add(new ApplicationInfoToShow(packageManager.getApplicationLabel(info).toString(),
                    packageManager.getApplicationIcon(info), false));
        }
        ((ListView) findViewById(R.id.root_lv_apps)).setAdapter(new ApplicationAdapter(this, R.layout.row_app_layout, apps));

        ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
    }

    /**
     * Created with the activity, before onCreate runs, so it is ready when the buttons are wired
     * there; a view id outside the five cases does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.root_bt_call:
                    new CallSettingDialog1(Root_Activity.this, android.R.style.Theme_Material_Light_Dialog).show();
                    break;
                case R.id.root_bt_sms:
                    new SmsSettingDialog1(Root_Activity.this, android.R.style.Theme_Material_Light_Dialog).show();
                    break;
                case R.id.root_bt_battery:
                    new BatterySettingDialog1(Root_Activity.this, android.R.style.Theme_Material_Light_Dialog).show();
                    break;
                case R.id.root_bt_gallery:
                    showFragment(new GalleryFragment());
                    break;
                case R.id.root_bt_slideshow:
                    showFragment(new SlideshowFragment());
                    break;
            }
        }
    };

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment the container holds, so only the last one chosen is
        // shown; commit takes effect later on the main thread, not before this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
    }

    public SharePreferenceUtils getSharePreferenceUtils() {
        return sharePreferenceUtils;
    }

    /**
     * Callers pass the full text, including the " %" suffix; tvBattery is only assigned in
     * onCreate.
     */
    public void updateBattery(String battery) {
        tvBattery.setText(battery);
    }
}
