package com.sydatro.flashlight.flashoncalls.flashlightnotification;

import static org.junit.Assert.fail;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test shadow of the camera that records each opened camera and every flash mode the app sets,
 * so that tests can count blinks and see the camera released.
 */
@Implements(Camera.class)
public class RecordingCamera extends ShadowCamera {

    static final List<Camera> opened = new CopyOnWriteArrayList<>();
    static final List<String> flashModes = new CopyOnWriteArrayList<>();

    @Implementation
    protected static Camera open() {
        Camera camera = ShadowCamera.open();
        opened.add(camera);
        return camera;
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters parameters) {
        flashModes.add(parameters.getFlashMode());
        super.setParameters(parameters);
    }

    static void reset() {
        opened.clear();
        flashModes.clear();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** True once the flash loop has ended: a camera was opened and every one is released again. */
    static boolean allReleased() {
        for (Camera camera : opened) {
            if (!((ShadowCamera) Shadow.extract(camera)).isReleased())
                return false;
        }
        return !opened.isEmpty();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(1);
        }
    }
}
