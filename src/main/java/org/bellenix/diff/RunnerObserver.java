/*
 * Callbacks a runner uses to report finishing or being cancelled.
 */
package org.bellenix.diff;

public interface RunnerObserver {
    public void done();
    public void cancel();
}
