package signal.processing.ppg;

public class HeartRateEstimator {

    /**
     * Averages one colour channel over an NV21 frame of width x height pixels, on 0..255. Type 1 is
     * red, 2 green and 3 blue, converted with the same fixed-point BT.601 rule as
     * VitalSignsProcess's frame loop.
     */
    public static double imageAverage(byte[] data, int height, int width, int type) {
        int frameSize = width * height;
        long total = 0;
        int pixel = 0;
        for (int row = 0; row < height; row++) {
            // Two image rows share one row of interleaved V/U pairs.
            int uvIndex = (row >> 1) * width + frameSize;
            int u = 0;
            int v = 0;
            for (int col = 0; col < width; col++, pixel++) {
                int y1192 = Math.max((data[pixel] & 0xff) - 16, 0) * 1192;
                if ((col & 1) == 0) {
                    v = (data[uvIndex++] & 0xff) - 128;
                    u = (data[uvIndex++] & 0xff) - 128;
                }
                int channel = type == 1 ? y1192 + v * 1634 : type == 2 ? y1192 - v * 833 - u * 400 : y1192 + u * 2066;
                total += Math.min(Math.max(channel, 0), 262143) >> 10;
            }
        }
        return (double) total / frameSize;
    }
}
