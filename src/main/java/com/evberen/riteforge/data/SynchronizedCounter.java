/*
 * Integer counter whose reads and writes all lock on the instance, so updates from different
 * threads are not lost. There is no lower bound, so decrement can make the count negative.
 */
package com.evberen.riteforge.data;

public class SynchronizedCounter {

    private int count = 0;

    public void increment() {
        synchronized (this) {
            count++;
        }
    }

    public void decrement() {
        synchronized (this) {
            count--;
        }
    }

    public void reset() {
        synchronized (this) {
            count = 0;
        }
    }

    public int getCount() {
        synchronized (this) {
            return count;
        }
    }
}
