/*
 * Averages compass headings over the last capacity samples. Each heading is stored as the sine and
 * cosine of its math angle, and the average is the atan2 of their sums, so headings either side of
 * north do not average toward 180. addSample writes at head and wraps it, and count stops at
 * capacity; since head starts at 0, the first count slots are always the filled ones.
 */
package com.cyredor.ghostsandspiritspro;

public class HeadingAverager {
    private float[] cosSamples;
    private float[] sinSamples;
    private float[] rawHeadings;
    private int head;
    private int count;
    private int capacity;

    public HeadingAverager(int capacity) {
        this.capacity = capacity;
        cosSamples = new float[capacity];
        sinSamples = new float[capacity];
        rawHeadings = new float[capacity];

        head = 0;
        count = 0;
    }

    // In degrees
    public static float cosDeg(float angle) {
        return (float) Math.cos(toRadians(angle));
    }

    private void advance() {
        head++;
        if (head > cosSamples.length - 1) {
            head = 0;
        }
    }

    // In degrees
    public static float sinDeg(float angle) {
        return (float) Math.sin(toRadians(angle));
    }

    public static float toRadians(float degrees) {
        return (float) ((degrees / 180.0f) * Math.PI);
    }

    // In degrees
    public static float toDegrees(float radians) {
        return (float) ((radians / Math.PI) * 180.0f);
    }

    /**
     * Reflecting about 90 degrees is its own inverse, so toMathAngle uses the same formula;
     * compass 0 (north) is math 90.
     */
    public static float toCompassAngle(float mathAngle) {
        return -mathAngle + 90;
    }

    public static float toMathAngle(float compassAngle) {
        return -compassAngle + 90;
    }

    // In degrees
    public float averageHeading() {
        float result = 0;

        // With no samples yet the result stays 0.
        if (count != 0) {
            float averageSin = 0;
            float averageCos = 0;

            for (int i = 0; i < count; i++) {
                averageSin += sinSamples[i];
                averageCos += cosSamples[i];
            }

            // Example: headings 350 and 10 become math angles 100 and 80. Their sines sum to about
            // 1.97 and their cosines to 0, so atan2 gives 90 and the compass result is 0.
            float mathAngle = toDegrees((float) Math.atan2(averageSin, averageCos));

            mathAngle = toMathAngle(mathAngle);

            // atan2 yields -180 to 180, so after the flip the angle spans -90 to 270. Negatives
            // get 360 added, then rounding keeps one decimal.
            mathAngle = (mathAngle < 0.0f) ? Math.round((mathAngle + 360.0f) * 10) / 10f : Math
                    .round(mathAngle * 10) / 10f;

            result = mathAngle;
        }

        return result;
    }

    public void addSample(float newHeading) {
        cosSamples[head] = cosDeg(toCompassAngle(newHeading));
        sinSamples[head] = sinDeg(toCompassAngle(newHeading));
        rawHeadings[head] = newHeading;

        if (count < capacity) {
            count++;
        }

        advance();
    }
}
