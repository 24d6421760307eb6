/*
 * Measures download throughput in bytes per second as total sampled bytes × 1000 divided by total
 * elapsed milliseconds minus total extra delay. One shared instance is created lazily. Callers
 * start or restart a measurement, feed samples through addSample, and read the result from
 * stopMeasurement, getMeasuredSpeed or EstimateBandwidth. Samples that arrive while not measuring
 * are ignored.
 */
package ir.tapsell.sdk.networkcacheutils;

public class BandwidthSampler {

    private static BandwidthSampler instance;
    private static final Object instantiation_lock = new Object();

    public static BandwidthSampler getInstance() {
        if (instance == null) {
            synchronized (instantiation_lock) {
                if (instance == null) {
                    instance = new BandwidthSampler();
                }
            }
        }
        return instance;
    }

    /**
     * Also what every reader returns until a sample with positive net time has been taken.
     */
    public static final long SPEED_NOT_MEASURED = -1;

    private long measuredSpeed = SPEED_NOT_MEASURED;

    private boolean isMeasuring = false;

    private long totalSampledBytes = 0;
    private long totalExtraDelay = 0;
    private long totalElapsedTime = 0;

    private long getMeasuredBandwidthBytesPerSecond() {
        return measuredSpeed;
    }

    public long EstimateBandwidth() {
        if (isMeasuring && (totalElapsedTime - totalExtraDelay) > 0) { // Prevents Division by zero
            // Computes the speed from the current totals, and returns -1 whenever measuring is
            // off, even if measuredSpeed already holds a value.
            return totalSampledBytes * 1000 / (totalElapsedTime - totalExtraDelay);
        }
        return SPEED_NOT_MEASURED;
    }

    public long getMeasuredSpeed() {
        return measuredSpeed;
    }

    public void restartMeasurement() {
        measuredSpeed = SPEED_NOT_MEASURED;
        totalSampledBytes = 0;
        totalElapsedTime = 0;
        totalExtraDelay = 0;

        isMeasuring = true;
    }

    /**
     * Unlike restartMeasurement, this keeps the earlier totals, so new samples add to them.
     */
    public void startMeasurement() {
        isMeasuring = true;
    }

    /**
     * Example: 50 000 bytes over 600 ms with 100 ms of extra delay gives 50 000 × 1000 / 500 = 100
     * 000 bytes/s. The speed is updated only while net time is positive.
     */
    public void addSample(int dataBytesCount, long timeElapsedMS, long extraDelayMS) {
        if (isMeasuring) {
            totalSampledBytes += dataBytesCount;
            totalExtraDelay += extraDelayMS;
            totalElapsedTime += timeElapsedMS;

            if ((totalElapsedTime - totalExtraDelay) > 0) {
                measuredSpeed = totalSampledBytes * 1000 / (totalElapsedTime - totalExtraDelay);
            }
        }
    }

    /**
     * Recomputes the speed once from the final totals and returns the last value, or -1 if none
     * was ever computed.
     */
    public long stopMeasurement() {
        if (isMeasuring) {
            isMeasuring = false;
            if ((totalElapsedTime - totalExtraDelay) > 0) {
                measuredSpeed = totalSampledBytes * 1000 / (totalElapsedTime - totalExtraDelay);
            }
        }

        return measuredSpeed;
    }

}
