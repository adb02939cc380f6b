/*
 * Measures pulse and SPO2 from the back camera's preview frames while the torch is on, playing
 * looping music and showing progress and signal strength. Each NV21 frame is converted to RGB
 * under the shared PpgSignalProcessor lock, and its red and blue averages and hue are appended to
 * the processor's lists. A brightness value of the raw frame then grades the signal, drives the
 * progress text, and restarts the measurement when it leaves the 200–250 range. Every 30th frame
 * after 10 seconds, heart rate and SPO2 are recomputed from those lists. After 30 seconds the
 * results go to the "CNV" shared preferences and the activity finishes with RESULT_OK. onCreate
 * opens the camera, onResume resets state, surfaceChanged sets the torch and preview size and
 * starts the preview, and onPause releases the camera.
 */
package sdk.carenow.cnvitals;

import signal.processing.ppg.HeartRateEstimator;
import signal.processing.ppg.PpgSignalProcessor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VitalSignsProcess extends AppCompatActivity {
    //CAMERA AND MUSIC
    public PpgSignalProcessor signalProcessor;
    /**
     * Lets only one frame run the analysis part of onPreviewFrame at a time; it is claimed with
     * compareAndSet and cleared at the end of that part and in onResume.
     */
    public static final AtomicBoolean processing = new AtomicBoolean(false);
    public SurfaceView preview = null;
    public static SurfaceHolder previewHolder = null;
    /**
     * Static and shared by all callbacks; onPause releases it and sets it to null so that onResume
     * opens a new one.
     */
    public static Camera camera = null;
    public FrameLayout currentPage;
    public ImageView cam;
    public boolean music = true;
    public static PowerManager.WakeLock wakeLock = null;
    //PROGRESS
    public TextView percentage, back;
    public ProgressBar vitalsignsprogess;
    /**
     * Progress value set from currentPageNumber / 30; the text shows three times this value.
     */
    public int percent = 0;
    //HEART RATE
    public TextView heart, progressmssg;
    /**
     * Frames counted since the last reset, used only to derive percent.
     */
    public int currentPageNumber = 0;
    /**
     * Last heart rate found; it is kept when a window yields no peaks.
     */
    public int beats = 0;
    public static long startTime = 0;
    public ImageView musicView;
    /**
     * Frames since onResume or the last brightness reset; it triggers analysis every 30 frames and
     * divides the red and blue sums.
     */
    public int averageIndex = 0, SPO2 = 0;
    public TextView Label;
    public ProgressBar signalBar;
    /**
     * Every brightness value so far; onPreviewFrame scans the whole list again on each frame.
     */
    public List<Double> list;
    public byte[] previewCallbackBuffer;
    public static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Only incremented, and not cleared by onResume or the brightness reset, so they grow across
     * the activity's life.
     */
    public int goodCount = 0, averageCount = 0, poorCount = 0, veryPoorCount = 0;
    public String SignalSt = "";
    public MediaPlayer music_player;
    static {
        // Maps a display rotation to camera degrees, for example upright (ROTATION_0) to 90.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Colour must be a string Color.parseColor accepts, such as "#EE0000", or it throws. The same
     * colour tints the bar and is wrapped in an HTML font tag for the message.
     */
    public static void showSignalStrength(VitalSignsProcess vitalSignsProcess, int progress, String color, String text) {
        vitalSignsProcess.signalBar.setProgress(progress);
        vitalSignsProcess.signalBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(color)));
        String str = "<font color=" + color + ">" + text + "</font>";
        vitalSignsProcess.progressmssg.setText(Html.fromHtml("Signal strenth is " + str));

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Must come before setContentView, or the window feature request fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getSupportActionBar().hide();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.activity_vital_signs_process);
        preview = findViewById(R.id.preview);
        FrameLayout frameLayout = findViewById(R.id.frame);
        // Clips the camera preview to the frame view's outline shape.
        frameLayout.setClipToOutline(true);
        preview.setVisibility(View.VISIBLE);
        ImageView iView = findViewById(R.id.gifView);
        Glide.with(this).load("file:///android_asset/rate.gif").into(iView);
        currentPage = findViewById(R.id.frame);
        currentPage.setZ(1);


        cam = findViewById(R.id.heartImg);
        cam.bringToFront();
        signalBar = findViewById(R.id.progressBar);
        progressmssg = findViewById(R.id.progressMsg);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        vitalsignsprogess = findViewById(R.id.VSPB);
        heart = findViewById(R.id.heartRate);

        Label = findViewById(R.id.heartRateLabel);
        Label.setText("SPO2");
        percentage = findViewById(R.id.percentageText);
        vitalsignsprogess.setProgress(0);
        // Update the progress bar
        percentage.setText("0" + "% Completed");
        PowerManager pwr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Created here but held only between onResume (acquire) and onPause (release), so the
        // screen stays bright during a measurement.
        wakeLock = pwr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "vitals:DoNotDimScreen");
        list = new ArrayList<>();
        // Example: camera 0 faces front and camera 1 faces back, so the loop stops at i = 1 and
        // opens it. With no back camera, i ends equal to the count and camera 0 opens.
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras != 0) {
            // use the first back-facing camera, else the first camera
            int i = 0;
            while (i < numberOfCameras) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    break;
                }
                i++;
            }
            if (i < numberOfCameras) camera = Camera.open(i);
            else camera = Camera.open(0);
        } else {
            // With no camera, getParameters in the block below throws, and the activity finishes
            // with RESULT_CANCELED.
            camera = null;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            // Values are in frames per second times 1000, so 30000 fixes the preview at 30 fps.
            parameters.setPreviewFpsRange(30000, 30000);
            // Takes the last entry of the supported list; surfaceChanged later replaces it with a
            // size fitted to the surface.
            Camera.Size mPreviewSize = parameters.getSupportedPreviewSizes().get(parameters.getSupportedPreviewSizes().size() - 1);
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            camera.setPreviewCallbackWithBuffer(previewCallback);
        } catch (Exception e) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // create the buffer for preview frames
        previewCallbackBuffer = new byte[camera.getParameters().getPreviewSize().width * camera.getParameters().getPreviewSize().height * ImageFormat.getBitsPerPixel(ImageFormat.NV21)];
        camera.addCallbackBuffer(previewCallbackBuffer);

        // Replaced in surfaceChanged once the final preview size is set.
        signalProcessor = new PpgSignalProcessor(camera);
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Calibration without finishing this activity.
                Intent intent=new Intent(getApplicationContext(),Calibration.class);
                startActivity(intent);
            }
        });
        musicView = findViewById(R.id.music);
        // Turning music off stops and recreates the player through restartMusic, so turning it on
        // again starts a fresh player from the beginning.
        musicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (music) {
                    musicView.setImageResource(R.drawable.music_disable);
                    restartMusic();
                } else {
                    musicView.setImageResource(R.drawable.music);
                    music_player.start();
                    music = true;
                }
            }
        });

        try {
            Log.d("CNvitals", "Playing music");
            music_player = MediaPlayer.create(this, R.raw.music);
            music_player.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Mode 0 is MODE_PRIVATE; a missing "music" key counts as on, and only the start decision
        // reads it.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("CNV", 0);
        music = sharedPreferences.getBoolean("music", true);
        if (music) {
            music_player.start();
            music = true;
        } else {
            musicView.setImageResource(R.drawable.music_disable);
        }
    }

    /**
     * A released MediaPlayer cannot be reused, so a new, unstarted one is created in its place. It
     * leaves music false; the toggle, onPause and the end of a measurement all call it.
     */
    public void restartMusic() {
        music_player.stop();
        music_player.release();
        music = false;
        music_player = MediaPlayer.create(this, R.raw.music);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        // This is paired with the acquire in onResume; releasing a lock that is not held throws.
        wakeLock.release();

        // The callback is detached before stopPreview and release so no frame arrives for a
        // released camera. The null field makes onResume open it again.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        restartMusic();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The camera released in onPause is reopened here (onCreate has opened it before the first
        // onResume), along with a full reset of the measurement state.
        wakeLock.acquire();

        // Camera.open() without an index opens the first back-facing camera.
        if (camera == null) camera = Camera.open();
        // Rotates the preview by 90 degrees for portrait display.
        camera.setDisplayOrientation(90);

        startTime = System.currentTimeMillis();
        // Cleared so the first frame after resuming can claim the analysis.
        processing.set(false);

        signalProcessor.reset();

        averageIndex = 0;
        currentPageNumber = 0;
        percent = 0;
        averageIndex = 0;

        // Update the progress bar
        vitalsignsprogess.setProgress(0);
        double i = percent * 3.3;
        percentage.setText((int) i + "% Completed");
    }


    public Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {

            // Throws if the frame bytes or the preview size are missing.
            if (data == null) throw new NullPointerException();
            Camera.Size size = cam.getParameters().getPreviewSize();
            if (size == null) throw new NullPointerException();
            // The analysis blocks below take the same lock, so they never read the processor's
            // lists while a frame is being appended.
            synchronized (signalProcessor.lock) {
                int frameWidth = signalProcessor.frameWidth;
                int frameHeight = signalProcessor.frameHeight;
                int frameSize = frameWidth * frameHeight;
                // convert the NV21 frame to packed RGB pixels
                int pixel = 0;
                for (int row = 0; row < frameHeight; row++) {
                    // NV21 stores a full Y plane of frameSize bytes, then interleaved V,U bytes at
                    // half height. row >> 1 makes rows 0 and 1 share one chroma row; for a 4×2
                    // frame both start at index 8.
                    int uvIndex = (row >> 1) * frameWidth + frameSize;
                    int u = 0;
                    int v = 0;
                    for (int col = 0; col < frameWidth; col++, pixel++) {
                        int y = (data[pixel] & 0xff) - 16;
                        if (y < 0) {
                            y = 0;
                        }
                        // Each V,U pair covers two neighbouring pixels, so it is read only on even
                        // columns.
                        if ((col & 1) == 0) {
                            v = (data[uvIndex++] & 0xff) - 128;
                            u = (data[uvIndex++] & 0xff) - 128;
                        }
                        // Fixed-point BT.601 conversion with coefficients scaled by 1024. Results
                        // are clamped to 18 bits (262143), an 8-bit value shifted left by 10.
                        int y1192 = y * 1192;
                        int r = v * 1634 + y1192;
                        int g = y1192 - v * 833 - u * 400;
                        int b = u * 2066 + y1192;
                        if (r < 0) {
                            r = 0;
                        } else if (r >= 262143) {
                            r = 262143;
                        }
                        if (g < 0) {
                            g = 0;
                        } else if (g >= 262143) {
                            g = 262143;
                        }
                        if (b < 0) {
                            b = 0;
                        } else if (b >= 262143) {
                            b = 262143;
                        }
                        // Takes bits 10–17 of each channel into an 0xRRGGBB int. Example: Y = 235
                        // with U = V = 128 gives 219 × 1192 = 261048 for each channel, which packs
                        // to 0xFEFEFE.
                        signalProcessor.rgbPixels[pixel] = g >> 2 & 0xff00 | r << 6 & 0xff0000 | b >> 10 & 0xff;
                    }
                }
                // average each colour channel over the frame
                float redTotal = 0.0F;
                float greenTotal = 0.0F;
                float blueTotal = 0.0F;
                int[] pixels = signalProcessor.rgbPixels;
                for (int i = 0; i < pixels.length; i++) {
                    redTotal += (float) ((pixels[i] & 0xff0000) >> 16);
                    greenTotal += (float) ((pixels[i] & 0xff00) >> 8);
                    blueTotal += (float) (pixels[i] & 0xff);
                }
                // Dividing by 255 per pixel scales each average to the 0–1 range.
                float redAverage = redTotal / (pixels.length * 255);
                float greenAverage = greenTotal / (pixels.length * 255);
                float blueAverage = blueTotal / (pixels.length * 255);
                // The sums feed the SPO2 means; the per-frame lists feed its deviations; the hue
                // series is the pulse signal.
                signalProcessor.redSum += redAverage;
                signalProcessor.blueSum += blueAverage;
                signalProcessor.redAverages.add(Double.valueOf(redAverage));
                signalProcessor.blueAverages.add(Double.valueOf(blueAverage));
                float[] hsv = new float[3];
                signalProcessor.rgbToHsv(redAverage, greenAverage, blueAverage, hsv);
                signalProcessor.hueValues.add(hsv[0]);
            }
            // Returns the buffer before the early return below, so frames skipped by the flag
            // still give their buffer back.
            camera.addCallbackBuffer(data);
            if (!processing.compareAndSet(false, true)) return;
            long endTime = System.currentTimeMillis();
            double totalTimeInSecs = (endTime - startTime) / 1000d;

            int width = size.width;
            int height = size.height;
            // The value from HeartRateEstimator.imageAverage on a copy of the raw frame grades the
            // signal and gates the measurement below.
            double imgAvg = HeartRateEstimator.imageAverage(data.clone(), height, width, 1);

            list.add(imgAvg);

            // Bands: [100,170) Very Poor, [170,190) Poor, [190,210) Average, [210,255) Good.
            // Values outside all bands change nothing. Example: 215 adds to goodCount and shows a
            // full green bar.
            for (int i = 0; i < list.size(); i++) {
                Integer signalStrenth = Integer.valueOf(list.get(i).intValue());
                if ((100 <= signalStrenth) && (signalStrenth < 170)) {
                    veryPoorCount++;
                    int progress = 20;
                    String color = "#EE0000";
                    String signaltext = "Very Poor";
                    showSignalStrength(VitalSignsProcess.this, progress, color, signaltext);
                } else if ((170 <= signalStrenth) && (signalStrenth < 190)) {
                    poorCount++;
                    int progress = 45;
                    String color = "#FFA500";
                    String signaltext = "Poor";
                    showSignalStrength(VitalSignsProcess.this, progress, color, signaltext);
                } else if ((190 <= signalStrenth) && (signalStrenth < 210)) {
                    averageCount++;
                    int progress = 75;
                    String color = "#FFEB3B";
                    String signaltext = "Average";
                    showSignalStrength(VitalSignsProcess.this, progress, color, signaltext);
                } else if ((210 <= signalStrenth) && (signalStrenth < 255)) {
                    goodCount++;
                    int progress = 100;
                    String color = "#8edb50";
                    String signaltext = "Good";
                    showSignalStrength(VitalSignsProcess.this, progress, color, signaltext);


                }
            }
            // A strict majority is needed at each step, so ties fall through. With good 5, average
            // 5 and the rest 0, the result is "Average"; all counts at 0 give "Very_poor".
            if ((goodCount > averageCount) && (goodCount > poorCount) && (goodCount > veryPoorCount)) {
                SignalSt = "Good";
            } else if ((averageCount > poorCount) && (averageCount > veryPoorCount)) {
                SignalSt = "Average";
            } else if (poorCount > veryPoorCount) {
                SignalSt = "Poor";
            } else {
                SignalSt = "Very_poor";
            }

            // Brightness outside 200–250 restarts everything: progress, processor lists,
            // averageIndex and the timer.
            if ((imgAvg < 200) || (imgAvg > 250)) {
                currentPageNumber = 0;
                percent = 0;
                averageIndex = 0;
                signalProcessor.reset();
                // Update the progress bar
                vitalsignsprogess.setProgress(percent);
                double i = percent * 3;
                percentage.setText((int) i + "% Completed");
                startTime = System.currentTimeMillis();
                processing.set(false);
            }
            if (imgAvg != 0) {
                // Post-increment, so percent uses the count before this frame. Example: after 300
                // frames percent is 10 and the text reads "30% Completed".
                percent = currentPageNumber++ / 30;
                // Update the progress bar
                vitalsignsprogess.setProgress(percent);
                double i = percent * 3;
                percentage.setText((int) i + "% Completed");
            }
            processing.set(false);

            // The count also advances on a frame that just caused a reset, so it becomes 1 there.
            averageIndex++;
            if (averageIndex % 30 == 0) {
                if ((averageIndex > 0) && (totalTimeInSecs > 10)) {
                    // Integer division. Example: 330 frames in 11.4 s gives 330 / 11 = 30 fps.
                    int framesPerSecond = averageIndex / (int) totalTimeInSecs;
                    synchronized (signalProcessor.lock) {
                        int count = signalProcessor.hueValues.size();
                        float[] hues = new float[count];
                        for (int i = 0; i < count; i++) {
                            hues[i] = signalProcessor.hueValues.get(i);
                        }
                        // The result uses integer division, so it is taken only when peaks were
                        // found; otherwise the last heart rate stays.
                        int peakSpacing = signalProcessor.countPeaks(signalProcessor.smoothSignal(signalProcessor.filterSignal(signalProcessor.preprocessSignal(hues))));
                        // Example: 30 fps and a returned value of 24 give 30 × 60 / 24 = 75.
                        if (peakSpacing != 0) beats = framesPerSecond * 60 / peakSpacing;
                    }
                    // SPO2 from the ratio of the relative deviations of the red and blue signals
                    float frames = averageIndex;
                    double redMean = signalProcessor.redSum / frames;
                    double blueMean = signalProcessor.blueSum / frames;
                    double redDeviation = 0.0;
                    double blueDeviation = 0.0;
                    // Deviations cover the first averageIndex − 1 entries, and each sum is divided
                    // by that count.
                    int samples = averageIndex - 1;
                    for (int i = 0; i < samples; i++) {
                        Double blue = signalProcessor.blueAverages.get(i);
                        blueDeviation += (blue - blueMean) * (blue - blueMean);
                        Double red = signalProcessor.redAverages.get(i);
                        redDeviation += (red - redMean) * (red - redMean);
                    }
                    // Equals 100 minus 5 × (red relative deviation / blue relative deviation),
                    // truncated toward zero. Example: 0.012 / 0.02 = 0.6 gives 100 − 3 = 97.
                    SPO2 = (int) (100.0 - Math.sqrt(redDeviation / samples) / redMean / (Math.sqrt(blueDeviation / samples) / blueMean) * 5.0);
                    if (SPO2 == 0) {
                        heart.setText("Measuring...");
                    } else {
                        heart.setTextSize(50);
                        heart.setText(String.valueOf(SPO2));
                    }
                }
                // Checked only on every 30th frame, independent of the 10-second block. It
                // finishes the measurement with whatever beats and SPO2 were last computed.
                if (totalTimeInSecs > 30) {

                    String ecgValues;
                    synchronized (signalProcessor.lock) {
                        int count = signalProcessor.hueValues.size();
                        float[] hues = new float[count];
                        // Relies on at least one hue sample; get(0) on an empty list throws.
                        float maxHue = signalProcessor.hueValues.get(0);
                        float minHue = signalProcessor.hueValues.get(0);
                        for (int i = 0; i < count; i++) {
                            hues[i] = signalProcessor.hueValues.get(i);
                            if (hues[i] < minHue) {
                                minHue = hues[i];
                            }
                            if (hues[i] > maxHue) {
                                maxHue = hues[i];
                            }
                        }
                        float[] filtered = signalProcessor.filterSignal(hues);
                        signalProcessor.smoothSignal(filtered);
                        List<Float> values = new ArrayList<>();
                        for (int i = 0; i < filtered.length; i++) {
                            values.add(Float.valueOf(filtered[i]));
                        }
                        // Stored as the list's text form, for example "[0.1, -0.2]".
                        ecgValues = values.toString();
                    }
                    // The raw hue series, also stored as list text.
                    String ppg = signalProcessor.hueValues.toString();
                    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("CNV", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("spo2", SPO2);
                    editor.putInt("heart_rate_cnv", beats);
                    editor.putString("ecgdata", ecgValues);
                    editor.putString("ppgdata", ppg);
                    // commit writes synchronously, so the keys spo2, heart_rate_cnv, ecgdata and
                    // ppgdata are stored before finish hands RESULT_OK to the caller.
                    editor.commit();
                    restartMusic();
                    setResult(RESULT_OK);
                    finish();

                }

            }

        }
    };

    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Any exception from attaching the display or callback is swallowed.
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(previewCallback);

            } catch (Throwable t) {
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            Camera.Parameters parameters = camera.getParameters();
            // Keeps the flash LED lit for as long as the preview runs.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            // pick the smallest preview size that fits the surface
            Camera.Size size = null;
            // Example: for a 720×1280 surface with 640×480, 320×240 and 1920×1080 supported, two
            // fit and 320×240, the smaller area, is chosen. If none fit, the current size stays.
            for (Camera.Size size1 : parameters.getSupportedPreviewSizes()) {
                if (size1.width <= width && size1.height <= height) {
                    if (size == null) {
                        size = size1;
                    } else {
                        int area = size1.width * size1.height;
                        int bestArea = size.width * size.height;
                        if (area < bestArea) {
                            size = size1;
                        }
                    }
                }
            }

            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }

            camera.setParameters(parameters);
            // The frame loop takes its frame size from the processor, so it follows the size set here.
            signalProcessor = new PpgSignalProcessor(camera);
            // Started only after the new parameters and processor are in place.
            camera.startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

}
