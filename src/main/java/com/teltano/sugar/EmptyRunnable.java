/*
 * A Runnable whose run method does nothing when called.
 */
package com.teltano.sugar;

class EmptyRunnable implements Runnable {
    @Override
    public void run() {
        // NOOP
    }
}
