/*
 * Blinks the camera flash in torch mode through the legacy android.hardware.Camera API, as a
 * Runnable meant for its own thread. One shared instance comes from getInstance, whose
 * four-argument form overwrites on/off durations, repeat count and normal-mode flag before
 * returning it. run opens the camera, toggles the torch with sleeps of time_on and time_off
 * milliseconds, either until stop is called (repeat 0) or for repeat cycles, then turns the torch
 * off and releases the camera. stop only sets a flag, so the loop ends after its current cycle;
 * isStopping serves both as the value behind isRunning and as a guard against a second run on the
 * same instance.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification.alert;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;

public class FlashManager implements Runnable
{

    private boolean hasFlash;

    private Camera camera;

    private Camera.Parameters parameters;

    private boolean isFlashOn;

    /**
     * Tracks whether the torch was last set on, so turnOnFlash and turnOffFlash skip redundant
     * parameter changes.
     */
    private boolean torchOn = false;

    /**
     * True while idle; starting true lets the first run proceed.
     */
    private boolean isStopping = true;

    public volatile boolean done = true;

    /**
     * These 200 ms initial values are replaced by 500 in the constructor.
     */
    private int time_on = 200;
    private int time_off = 200;
    private int repeat = 0;
    private boolean normalMode;

    public int getTime_on() {
        return time_on;
    }

    public void setTime_on(int time_on) {
        this.time_on = time_on;
    }

    public int getTime_off() {
        return time_off;
    }

    public void setTime_off(int time_off) {
        this.time_off = time_off;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public boolean isNormalMode() {
        return normalMode;
    }

    public void setNormalMode(boolean normalMode) {
        this.normalMode = normalMode;
    }

    /**
     * Counter bumped by callers through increaseCountNormalMode and reset to 0 by stop.
     */
    private int count;
    public void increaseCountNormalMode(){

        this.count++;
    }
    public int getCountNormalMode(){

        return this.count;
    }

    public static FlashManager instance;
    /**
     * Updates the shared instance even while it is running; run reads time_on and time_off on each
     * cycle, so new timings take effect on the next sleep.
     */
    public static FlashManager getInstance(int time_on, int time_off, int repeat, boolean normalMode)
    {
        if (instance == null)
            instance = new FlashManager();

        instance.setNormalMode(normalMode);
        instance.setTime_on(time_on);
        instance.setTime_off(time_off);
        instance.setRepeat(repeat);

        return instance;
    }

    public static FlashManager getInstance()
    {
        if (instance == null)
            instance = new FlashManager();

        return instance;
    }

    private FlashManager()
    {
        super();

        time_on = 500;
        time_off = 500;
        repeat = 0;
    }

    public void run()
    {
        // Already running on another thread: return at once so two loops never drive the same
        // camera.
        if (!isStopping)
            return;
        isStopping = false;

        int i = 0;

        openCamera();
        // repeat 0 means blink until stop; otherwise exactly repeat cycles, e.g. repeat 3 with
        // 500/500 ms takes about 3 s.
        if (repeat == 0)
        {
            while (!isStopping)
            {
                turnOnFlash();
                SystemClock.sleep(time_on);
                turnOffFlash();
                SystemClock.sleep(time_off);
            }
        }
        else
        {
            for (i = 0; i < repeat; i++)
            {
                if (isStopping)
                    break;
                turnOnFlash();
                SystemClock.sleep(time_on);
                turnOffFlash();
                SystemClock.sleep(time_off);
            }
        }

        // Does nothing when the last cycle already turned the torch off; it acts only if torchOn
        // is still true, e.g. after the last turnOffFlash threw.
        turnOffFlash();

        if (camera != null)
        {
            try
            {
                // A failing stopPreview is ignored so release below still runs.
                camera.stopPreview();
            }
            catch (RuntimeException e)
            {
                // nothing
            }
            try
            {
                camera.release();
                // Clearing the field makes the next openCamera open a fresh camera.
                camera = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Back to idle, so isRunning reports false and run may be entered again.
        isStopping = true;
    }

    public void turnOnFlash()
    {
        if (torchOn)
            return;
        // parameters is only set when openCamera succeeded in opening the camera, so without a
        // camera this is a silent no-op.
        if (camera != null && parameters != null)
        {
            try
            {
                // Parameters are re-read from the camera each time before the flash mode is
                // changed.
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
                torchOn = true;
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void turnOffFlash()
    {
        if (!torchOn)
            return;

        // Same camera and parameters precondition as turnOnFlash.
        if (camera != null && parameters != null)
        {
            try
            {
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                torchOn = false;
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void openCamera()
    {
        // camera is still set here only if release at the end of a previous run threw; it is
        // released and reopened.
        if (camera != null)
        {
            try
            {
                camera.release();
                camera = Camera.open();
                camera.startPreview();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            camera.startPreview();
        }

        // Camera.open() opens the first back-facing camera; its parameters are put in torch mode
        // before the preview starts.
        if (camera == null)
        {
            try
            {
                camera = Camera.open();
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    try {
                        // The preview is given an offscreen SurfaceTexture as its target since no
                        // view displays it.
                        camera.setPreviewTexture(new SurfaceTexture(100));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();
                }
                else
                {
                    try {
                        camera.setPreviewTexture(new SurfaceTexture(100));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();
                }
                camera.startPreview();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only sets flags; the run loop notices at its next check, after finishing the current on/off
     * cycle.
     */
    public void stop()
    {
        isStopping = true;
        count = 0;
    }

    public boolean isRunning()
    {
        return !isStopping;
    }
}
