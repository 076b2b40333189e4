/*
 * Callback for a diff run: one call per changed range, ranges found on only one side, and a
 * closing done call.
 */
package org.bellenix.diff;

public interface DiffObserver {
    public void change(int firstStart, int firstCount, int secondStart, int secondCount);
    public void changeSecond(int firstLine, int secondStart, int secondCount);
    public void changeFirst(int firstStart, int secondLine, int firstCount);

    public void done();
}
