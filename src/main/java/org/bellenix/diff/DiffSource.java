/*
 * Describes two indexed sequences: each one's size and an equality test between elements picked by
 * index.
 */
package org.bellenix.diff;

public interface DiffSource {
    public int firstSize();

    public int secondSize();

    public boolean equals(int first, int second);
}
