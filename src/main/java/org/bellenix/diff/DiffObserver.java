package org.bellenix.diff;

public interface DiffObserver {
    public void change(int firstStart, int firstEnd, int secondStart, int secondEnd);
    public void changeSecond(int firstLine, int secondStart, int secondEnd);
    public void changeFirst(int firstStart, int secondLine, int secondEnd);

    public void done();
}
