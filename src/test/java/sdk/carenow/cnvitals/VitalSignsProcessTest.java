package sdk.carenow.cnvitals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"sdk.carenow.cnvitals"})
public class VitalSignsProcessTest {
    // Luma of a fingertip over the torch (red about 219), and of a lifted finger (red about 99).
    private static final int FINGER = 120, LIFTED = 16;
    private int frameIndex = 0, amplitude = 4;
    private ActivityController<VitalSignsProcess> controller;

    @Before
    public void registerCameraAndMusic() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://sdk.carenow.cnvitals/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Opens the screen as a host app does, and calls the surface callbacks as the system does. */
    private VitalSignsProcess start() {
        controller = Robolectric.buildActivity(VitalSignsProcess.class).setup();
        VitalSignsProcess activity = controller.get();
        activity.surfaceCallback.surfaceCreated(VitalSignsProcess.previewHolder);
        activity.surfaceCallback.surfaceChanged(VitalSignsProcess.previewHolder, PixelFormat.RGBA_8888, 1080, 1920);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        return activity;
    }

    /** Hands the camera NV21 frames of its preview size, 33 ms apart, pulsing at 1.2 Hz in red and hue by amplitude. */
    private void feed(int frames, int luma) {
        Camera.Size size = VitalSignsProcess.camera.getParameters().getPreviewSize();
        int frameSize = size.width * size.height;
        for (int n = 0; n < frames; n++, frameIndex++) {
            double pulse = amplitude * Math.sin(2 * Math.PI * 1.2 * frameIndex * 0.033);
            byte[] data = new byte[frameSize * 3 / 2];
            Arrays.fill(data, 0, frameSize, (byte) (luma + pulse));
            for (int i = frameSize; i < data.length; i += 2) {
                data[i] = (byte) (190 + pulse);
                data[i + 1] = (byte) 90;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(33));
            shadowOf(VitalSignsProcess.camera).invokePreviewCallback(data);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageResource(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensTheMeasurementScreen() {
        ActivityController<VitalSignsProcess> controller = Robolectric.buildActivity(VitalSignsProcess.class).create();
        Camera opened = VitalSignsProcess.camera;
        Camera.Parameters parameters = VitalSignsProcess.camera.getParameters();
        int[] fps = new int[2];
        parameters.getPreviewFpsRange(fps);
        assertEquals(30000, fps[0]);
        assertEquals(30000, fps[1]);
        assertEquals(ImageFormat.NV21, parameters.getPreviewFormat());
        assertEquals(640, parameters.getPreviewSize().width);
        assertEquals(1, shadowOf(VitalSignsProcess.camera).getAddedCallbackBuffers().size());

        VitalSignsProcess activity = controller.start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is opened once, and the screen is kept bright while it measures.
        assertSame(opened, VitalSignsProcess.camera);
        assertTrue(VitalSignsProcess.wakeLock.isHeld());
        assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, (int) ReflectionHelpers.getField(VitalSignsProcess.wakeLock, "mFlags"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("SPO2", text(activity, R.id.heartRateLabel));
        assertEquals("0% Completed", text(activity, R.id.percentageText));
        assertNotNull(((ImageView) activity.findViewById(R.id.gifView)).getDrawable());
        assertEquals(R.drawable.music, imageResource(activity, R.id.music));
        assertTrue(activity.music_player.isPlaying());
        assertTrue(activity.music_player.isLooping());
    }

    @Test
    public void finishesCancelledWithoutACamera() {
        ShadowCamera.clearCameraInfo();
        VitalSignsProcess activity = Robolectric.buildActivity(VitalSignsProcess.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void showsTheSignalStrengthOfEachFrame() {
        VitalSignsProcess activity = start();
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        feed(1, FINGER);
        assertEquals(100, bar.getProgress());
        assertEquals(Color.parseColor("#8edb50"), bar.getProgressTintList().getDefaultColor());
        assertEquals("Signal strenth is Good", text(activity, R.id.progressMsg));
        assertEquals("Good", activity.SignalSt);

        feed(2, 60);
        assertEquals(20, bar.getProgress());
        assertEquals(Color.parseColor("#EE0000"), bar.getProgressTintList().getDefaultColor());
        assertEquals("Signal strenth is Very Poor", text(activity, R.id.progressMsg));
        // Counted over the whole history: Good once, then twice and Very Poor once, then three times each.
        assertEquals("Very_poor", activity.SignalSt);
    }

    @Test
    public void progressClimbsAndRestartsWhenTheFingerIsLifted() {
        VitalSignsProcess activity = start();
        ProgressBar bar = activity.findViewById(R.id.VSPB);
        feed(61, FINGER);
        assertEquals(2, bar.getProgress());
        assertEquals("6% Completed", text(activity, R.id.percentageText));
        assertEquals(61, activity.signalProcessor.hueValues.size());

        feed(1, LIFTED);
        assertEquals(0, bar.getProgress());
        assertEquals("0% Completed", text(activity, R.id.percentageText));
        assertTrue(activity.signalProcessor.hueValues.isEmpty());
        assertEquals(0.0, activity.signalProcessor.redSum, 0.0);
        assertEquals(ShadowSystem.currentTimeMillis(), VitalSignsProcess.startTime);
    }

    @Test
    public void measuresSpo2AndHeartRateEvery30FramesAfterTenSeconds() {
        VitalSignsProcess activity = start();
        // The first frame after 10 s (500 ms of preview start and 300 frames) that is a 30th.
        feed(299, FINGER);
        assertEquals("", text(activity, R.id.heartRate));
        feed(1, FINGER);
        assertEquals(String.valueOf(activity.SPO2), text(activity, R.id.heartRate));
        assertTrue(activity.SPO2 >= 90 && activity.SPO2 < 100);
        assertEquals(72, activity.beats, 3);
    }

    @Test
    public void keepsMeasuringWhenTheHueShowsNoPeaks() {
        VitalSignsProcess activity = start();
        amplitude = 0;
        feed(300, FINGER);
        assertEquals(0, activity.beats);
        assertEquals("Measuring...", text(activity, R.id.heartRate));
    }

    @Test
    public void savesTheResultsAfterThirtySeconds() {
        VitalSignsProcess activity = start();
        feed(899, FINGER);
        assertFalse(activity.isFinishing());
        feed(1, FINGER);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(activity.music_player.isPlaying());

        SharedPreferences results = RuntimeEnvironment.getApplication().getSharedPreferences("CNV", 0);
        assertEquals(activity.SPO2, results.getInt("spo2", -1));
        assertTrue(activity.SPO2 >= 90 && activity.SPO2 < 100);
        assertEquals(72, results.getInt("heart_rate_cnv", -1), 3);
        assertEquals(activity.signalProcessor.hueValues.toString(), results.getString("ppgdata", null));
        String[] ecg = results.getString("ecgdata", "").replaceAll("[\\[\\] ]", "").split(",");
        assertEquals(900, ecg.length);
        // The filtered signal swings around 0, unlike the hue history near 14 degrees.
        assertTrue(Math.abs(Float.parseFloat(ecg[899])) < 2);
    }

    @Test
    public void musicFollowsThePreferenceAndTheToggle() {
        RuntimeEnvironment.getApplication().getSharedPreferences("CNV", 0).edit().putBoolean("music", false).commit();
        VitalSignsProcess activity = start();
        assertEquals(R.drawable.music_disable, imageResource(activity, R.id.music));
        assertFalse(activity.music_player.isPlaying());

        activity.findViewById(R.id.music).performClick();
        assertEquals(R.drawable.music, imageResource(activity, R.id.music));
        assertTrue(activity.music_player.isPlaying());

        activity.findViewById(R.id.music).performClick();
        assertEquals(R.drawable.music_disable, imageResource(activity, R.id.music));
        assertFalse(activity.music_player.isPlaying());
    }

    @Test
    public void backOpensCalibrationWhoseStartOpensTheMeasurement() {
        VitalSignsProcess activity = start();
        activity.findViewById(R.id.back).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Calibration.class.getName(), intent.getComponent().getClassName());

        Calibration calibration = Robolectric.buildActivity(Calibration.class, intent).setup().get();
        calibration.findViewById(R.id.start).performClick();
        assertEquals(VitalSignsProcess.class.getName(), shadowOf(calibration).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeStartsOver() {
        VitalSignsProcess activity = start();
        Camera camera = VitalSignsProcess.camera;
        feed(40, FINGER);
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(activity.music_player.isPlaying());

        controller.resume();
        assertNotSame(camera, VitalSignsProcess.camera);
        assertFalse(shadowOf(VitalSignsProcess.camera).isReleased());
        assertTrue(activity.signalProcessor.hueValues.isEmpty());
        assertEquals("0% Completed", text(activity, R.id.percentageText));
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.VSPB)).getProgress());
    }

    @Test
    public void surfaceStartsTheTorchPreviewAtTheSmallestSizeThatFits() {
        VitalSignsProcess activity = start();
        Camera camera = VitalSignsProcess.camera;
        assertSame(VitalSignsProcess.previewHolder, shadowOf(camera).getPreviewDisplay());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(320, camera.getParameters().getPreviewSize().width);
        assertEquals(240, camera.getParameters().getPreviewSize().height);
        assertTrue(shadowOf(camera).isPreviewing());
        feed(1, FINGER);
        assertEquals(1, activity.signalProcessor.hueValues.size());
    }

    @Test
    public void backKeyClosesTheScreen() {
        VitalSignsProcess activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
