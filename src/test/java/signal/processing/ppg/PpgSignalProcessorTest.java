package signal.processing.ppg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PpgSignalProcessorTest {
    private final PpgSignalProcessor processor = new PpgSignalProcessor(Camera.open());

    @Test
    public void pipelineFindsThePulseSpacingThroughDriftAndNoise() {
        Random random = new Random(1);
        float[] hues = new float[600];
        for (int i = 0; i < hues.length; i++) {
            double t = i / 30.0;
            hues[i] = (float) (14 + 0.2 * t + 2 * Math.sin(2 * Math.PI * 0.1 * t) + 0.5 * Math.sin(2 * Math.PI * 1.2 * t) + 0.1 * random.nextGaussian());
        }
        int spacing = processor.countPeaks(processor.smoothSignal(processor.filterSignal(processor.preprocessSignal(hues))));
        assertEquals(72, 30 * 60 / spacing, 3);
    }

    @Test
    public void fewerThanTwoPeaksGiveZero() {
        assertEquals(0, processor.countPeaks(new float[] {0, 1, 0, 0, 0}));
        assertEquals(0, processor.countPeaks(new float[40]));
    }

    @Test
    public void rgbToHsvGivesHueInDegreesWrappedIntoRange() {
        float[] hsv = new float[3];
        processor.rgbToHsv(0.86f, 0.33f, 0.17f, hsv);
        assertEquals(13.9f, hsv[0], 0.1f);
        assertEquals(0.802f, hsv[1], 0.001f);
        assertEquals(0.86f, hsv[2], 0.001f);
        processor.rgbToHsv(0.9f, 0.1f, 0.2f, hsv);
        assertEquals(352.5f, hsv[0], 0.1f);
    }

    @Test
    public void imageAverageGivesTheRedOfAnNv21Frame() {
        byte[] frame = new byte[16 * 8 * 3 / 2];
        Arrays.fill(frame, 0, 128, (byte) 120);
        for (int i = 128; i < frame.length; i += 2) {
            frame[i] = (byte) 190;
            frame[i + 1] = (byte) 90;
        }
        assertEquals(219.0, HeartRateEstimator.imageAverage(frame, 8, 16, 1), 0.0);
        Arrays.fill(frame, 0, 128, (byte) 16);
        Arrays.fill(frame, 128, frame.length, (byte) 128);
        assertTrue(HeartRateEstimator.imageAverage(frame, 8, 16, 1) < 100);
    }
}
