/*
 * Keeps the last capacity floats in a circular array. add writes at head and advances it, wrapping
 * to 0. snapshot copies every slot out newest first, so slots never written read as 0.
 */
package com.cyredor.ghostsandspiritspro;

public class FloatRingBuffer {
    public FloatRingBuffer(int capacity) {
        values = new float[capacity];
        head = 0;
    }

    float[] values;
    int head;

    int nextIndex(int i) {
        return (i < values.length - 1) ? i + 1 : 0;
    }

    public void add(float newValue) {
        values[head] = newValue;
        head = nextIndex(head);
    }

    public float[] snapshot() {
        // Rotate values around the range, so that they are ordered from newest
        // to oldest
        float[] result = new float[values.length];

        // Example with capacity 3, adding a, b, c, d: head ends at 1, so the snapshot is d, c, b.
        int p = previousIndex(head);

        for (int i = 0; i < result.length; i++) {
            result[i] = values[p];
            p = previousIndex(p);
        }

        return result;
    }

    int previousIndex(int i) {
        return (i > 0) ? i - 1 : values.length - 1;
    }
}
