/*
 * Detects a quick magnetic pulse near the device, such as a magnet pulled past the magnetometer
 * and released, and posts a MagnetEvent on the default EventBus. MagnetSensor runs its
 * MagnetDetector on a dedicated thread, which prepares a Looper, registers for magnetic-field
 * readings at the fastest rate and then loops until stopListening quits it. Each non-zero reading
 * is added to a sliding window of at most 400 ms and 400 samples, and the window is then tested.
 * An event fires when older readings sat close to the latest one while some reading from the last
 * 200 ms was far from it, with at least 350 ms between events.
 */
package com.bravebex.basevr.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.events.MagnetEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.LinkedList;

class MagnetSensor {

    @NonNull
    private final MagnetDetector detector;

    /**
     * Non-null only between start and stop; the same detector, and its sample history, is reused
     * by every thread this instance starts.
     */
    @Nullable
    private Thread thread;

    MagnetSensor(final Context context) {
        detector = new MagnetDetector(context);
    }


    void start() {
        // Stops any thread still running so that a second start does not leave an old detector
        // registered.
        stop();
        thread = new Thread(detector);
        thread.start();
    }

    //it's safe if stop is called twice
    void stop() {
        if (thread != null) {
            // The interrupt covers a thread that has not yet registered: run checks the flag under
            // the same lock and returns before registering, so a quick start/stop leaves no
            // listener behind.
            thread.interrupt();
            // For a thread that has already registered, this unregisters it and quits its Looper,
            // which lets Looper.loop return and the thread end.
            detector.stopListening();
        }
        thread = null;
    }

    private static class MagnetDetector implements SensorEventListener, Runnable {

        @Nullable
        private Looper looper;

        @NonNull
        private final Sensor sensor;

        @NonNull
        private final SensorManager sensorManager;

        @NonNull
        private EventBus eventBus = EventBus.getDefault();

        /**
         * Distances between readings are compared against these: an older sample must be nearer
         * than the low one and a recent sample farther than the high one.
         */
        private static int lowThreshold = 30; // microteslas
        private static int highThreshold = 60;

        /**
         * Sensor-clock time, in nanoseconds, of the last posted event; 0 lets the first pulse
         * fire.
         */
        private long lastEventTime = 0;

        /**
         * Parallel lists, oldest first: the entry at a given index in history and in timestamps
         * describe the same reading.
         */
        private LinkedList<float[]> history = new LinkedList<>();
        private LinkedList<Long> timestamps = new LinkedList<>();

        /**
         * Scratch vector reused by computeDistances to avoid allocating one per sample.
         */
        float[] delta = new float[4];
        
        MagnetDetector(final Context context) {
            this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        private void addSample(float[] sample, long timestamp) {
            history.add(sample);
            timestamps.add(timestamp);
            // Drops head entries older than 400 ms (sensor timestamps are nanoseconds), ahead of
            // the new timestamp, or beyond 400 entries. The new sample always survives, since its
            // timestamp equals the reference and the list is at most 400 long once trimmed.
            while (timestamps.get(0) < timestamp - 400 * 1000000 || timestamps.get(0) > timestamp || timestamps.size() > 400) {
                history.remove(0);
                timestamps.remove(0);
            }

            detectMagnet(timestamp);
        }

        private void detectMagnet(final long now) {
            // Enforces the 350 ms cooldown and needs at least two samples to compare.
            if (now - lastEventTime < 350 * 1000000 || history.size() < 2) return;

            float[] last = history.getLast();

            // distance of every sample in the history to the latest one
            float[] distance = new float[history.size()];
            
            // split at the first sample of the last 200 ms; 0 if there is none
            int split = 0;
            boolean found = false;
            // Example: samples at now-300, now-250, now-150, now-50 and now ms give split 2, so
            // the first two are "old" and the rest "recent".
            for (long timestamp : timestamps) {
                if (now - timestamp < 200 * 1000000) {
                    found = true;
                    break;
                } else
                    split++;
            }
            if (!found)
                split = 0;
            
            computeDistances(distance, last);

            // The minimum of an empty slice is positive infinity, so with split 0 there are no old
            // samples and no event can fire.
            float min = min(Arrays.copyOfRange(distance, 0, split));
            float max = max(Arrays.copyOfRange(distance, split, history.size()));

            // Example: old samples within 10 of the latest and a recent one 80 away mean the field
            // jumped and came back, so an event is posted.
            if (min < lowThreshold && max > highThreshold) {
                lastEventTime = now;
                eventBus.post(new MagnetEvent());
            }
        }

        private void computeDistances(float[] distance, float[] last) {
            int i = 0;
            for (final float[] v : history) {
                delta[0] = v[0] - last[0];
                delta[1] = v[1] - last[1];
                delta[2] = v[2] - last[2];
                distance[i] = (float) Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1] + delta[2] * delta[2]);
                i++;
            }
        }

        private float max(float[] array) {
            float max = Float.NEGATIVE_INFINITY;
            for (float value : array) {
                if (value > max)
                    max = value;
            }
            return max;
        }

        private float min(float[] array) {
            float min = Float.POSITIVE_INFINITY;
            for (float value : array) {
                if (value < min)
                    min = value;
            }
            return min;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only readings from the sensor this detector registered for are used.
            if (event.sensor.equals(sensor)) {
                // discard bad measurements.
                if (event.values[0] == 0 && event.values[1] == 0 && event.values[2] == 0)
                    return;
                // Cloned because the event's values array can be reused for later readings, which
                // would otherwise overwrite stored samples.
                addSample(event.values.clone(), event.timestamp);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void run() {
            // The lock pairs with stopListening so that preparing, the interrupt check and
            // registration cannot interleave with unregistering.
            synchronized (this) {
                Looper.prepare();
                looper = Looper.myLooper();
                if (Thread.currentThread().isInterrupted()) return;
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
            // Blocks until stopListening calls quit on this Looper.
            Looper.loop();
        }

        void stopListening() {
            synchronized (this) {
                sensorManager.unregisterListener(MagnetDetector.this);
                if (looper != null) {
                	looper.quit();
                }
            }
        }


    }
}
