package com.evlavel.util;

/**
 * The timeout thread abstraction. If it comes out of the sleep state,
 * then the timeout has happened.
 *
 */
public class TimeoutThread extends Thread {

    private boolean asleep;

    private long millis;

    /**
     * Constructor for the timeout thread.
     */
    public TimeoutThread(long millis) {
        this.millis = millis;
    }

    /**
     * Sets up the sleeping status.
     */
    public void start() {
        asleep = true;
        super.start();
    }

    /**
     * Runs sleep with the attached timeout millis. Catches the interruption
     * and turns off the asleep flag.
     */
    public void run() {
        if (millis > 0) {
            try {
                sleep(millis);
            } catch (InterruptedException e) {
            }
            asleep = false;
        }
    }

    /**
     * Retrieve the status.
     * @return boolean status of sleep
     */
    public boolean isAsleep() {
        return asleep;
    }

}
