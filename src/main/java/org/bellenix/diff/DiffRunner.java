/*
 * Builds a side-by-side diff of two texts from a StringArraySource into two Swing documents, as a
 * Runnable meant for a worker thread. Blank padding rows keep the two documents aligned row for
 * row. run loads the strings and calls Diff.find with an anonymous DiffObserver. Each callback
 * first copies the unchanged lines since the previous change into both documents, then appends the
 * changed block and records DiffBlocks in the left list, the right list and the selection list.
 * realLine counts rows in the aligned view, while currentLeftLine and currentRightLine index each
 * source. When horizontal diff is on, each paired line pair is also diffed character by character
 * into HDiffBlocks. RunnerObserver.done is posted to the Swing event thread however run ends.
 */
package org.bellenix.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;

final class DiffRunner implements Runnable {

    /**
     * Created again by init on each run, so callers must fetch the documents after the run.
     */
    private Document docLeft;

    private Document docRight;

    /**
     * Blocks in aligned-row order: CHANGED or LEFTONLY blocks, plus PADDING wherever the right
     * side was longer.
     */
    private ArrayList leftDiffList;

    private ArrayList rightDiffList;

    /**
     * One block per change callback, spanning all aligned rows of that change.
     */
    private ArrayList selectionList;

    /**
     * Maps each CHANGED DiffBlock to its character-level HDiffBlock; when horizontal diff is off
     * it is the immutable empty map.
     */
    private Map leftHDiffList;

    private Map rightHDiffList;

    // Actual line, including newly added lines.
    private int realLine = 0;

    /**
     * Zero-based index of the next line to read from the first text; getLeftCount returns it.
     */
    private int currentLeftLine = 0;

    private int currentRightLine = 0;

    private boolean diffFound = false;

    /**
     * Volatile so that a stop call from another thread is seen by the worker at its next
     * shouldContinue.
     */
    private volatile boolean stop = false;

    private DiffException diffException = null;

    private StringArraySource source;

    private List leftListeners;

    private List rightListeners;

    private RunnerObserver observer;

    /**
     * Each padding row is one platform line separator.
     */
    private final String separator = System.getProperty("line.separator");

    /**
     * Read from the "ignoreCase" option; it affects only the character comparison in
     * horizontalDiff.
     */
    private boolean ignoreCase;

    DiffRunner(StringArraySource source) {
        this.source = source;
    }

    /**
     * Must be set before run, because init picks the hash-map type from it.
     */
    private boolean horizontalDiffEnabled = false;

    /**
     * Resets all output for a new run; run calls it first.
     */
    private void init() {
        docLeft = new DefaultStyledDocument();
        docRight = new DefaultStyledDocument();
        leftDiffList = new ArrayList();
        rightDiffList = new ArrayList();
        selectionList = new ArrayList();
        leftHDiffList = horizontalDiffEnabled ? new HashMap() : Collections.EMPTY_MAP;
        rightHDiffList = horizontalDiffEnabled ? new HashMap() : Collections.EMPTY_MAP;
        ignoreCase = "true".equals(DiffOptions.getInstance().getProperty("ignoreCase"));
    }

    public List getSelection() {
        return selectionList;
    }

    public void setHorizontalDiff(boolean state) {
        horizontalDiffEnabled = state;
    }

    public boolean isHorizontalDiff() {
        return horizontalDiffEnabled;
    }

    public Document getLeftStyledDocument() {
        return docLeft;
    }

    public Document getRightStyledDocument() {
        return docRight;
    }

    public List getLeftDiffList() {
        return leftDiffList;
    }

    public List getRightDiffList() {
        return rightDiffList;
    }

    public Map getLeftHDiffList() {
        return leftHDiffList;
    }

    public Map getRightHDiffList() {
        return rightHDiffList;
    }

    /**
     * Total rows in the aligned view, padding included.
     */
    public int getDiffSize() {
        return realLine;
    }

    public boolean isDiffFound() {
        return diffFound;
    }

    public int getLeftCount() {
        return currentLeftLine;
    }

    public int getRightCount() {
        return currentRightLine;
    }

    public void stop() {
        stop = true;
    }

    /**
     * Throws an unchecked exception so that a stop request unwinds out of Diff.find into the catch
     * in run.
     */
    private void shouldContinue() {
        if (stop) {
            throw new DiffStopException();
        }
    }

    public DiffException getException() {
        return diffException;
    }

    /**
     * Appends at the end of the document; listeners receive the same text, with a null block for
     * unchanged lines.
     */
    private void insertLeft(String line, DiffBlock diff) throws BadLocationException {
        docLeft.insertString(docLeft.getLength(), line, null);
        if (leftListeners != null) notifyListeners(leftListeners, line, diff);
    }

    private void insertRight(String line, DiffBlock diff) throws BadLocationException {
        docRight.insertString(docRight.getLength(), line, null);
        if (rightListeners != null) notifyListeners(rightListeners, line, diff);
    }

    /**
     * The list is created on first add; adds and removes lock the runner, as notifyListeners does.
     */
    public synchronized void addLeftTextInsertListener(TextInsertListener listener) {
        if (leftListeners == null) {
            leftListeners = new LinkedList();
        }
        leftListeners.add(listener);
    }

    public synchronized void addRightTextInsertListener(TextInsertListener listener) {
        if (rightListeners == null) {
            rightListeners = new LinkedList();
        }
        rightListeners.add(listener);
    }

    public synchronized void removeLeftTextInsertListener(TextInsertListener listener) {
        if (leftListeners == null) {
            return;
        }
        leftListeners.remove(listener);
    }

    public synchronized void removeRightTextInsertListener(TextInsertListener listener) {
        if (rightListeners == null) {
            return;
        }
        rightListeners.remove(listener);
    }

    /**
     * Synchronized, so listeners cannot be added or removed while a chunk is being delivered.
     */
    private synchronized void notifyListeners(List l, String s, DiffBlock d) {
        int size = l.size();
        for (int i = 0; i < size; i++) {
            ((TextInsertListener) l.get(i)).insertText(s, d);
        }
    }

    public void setObserver(RunnerObserver observer) {
        this.observer = observer;
    }

    public void run() {
        init();

        try {
            // The strings must be loaded before Diff.find reads sizes or lines from the source.
            source.loadStrings();
            diffFound = Diff.find(source, new DiffObserver() {
                // Current line we are at in the diff.
                int currentLine = 0;

                public void change(int firstStart, int firstCount, int secondStart, int secondCount) {
                    shouldContinue();
                    try {
                        StringBuffer left = new StringBuffer();
                        StringBuffer right = new StringBuffer();
                        for (int i = currentLine; i < firstStart; i++) {
                            left.append(source.getFirst(currentLeftLine++));
                            right.append(source.getSecond(currentRightLine++));
                            realLine++;
                        }
                        insertLeft(left.toString(), null);
                        insertRight(right.toString(), null);

                        StringBuffer leftChange = new StringBuffer();
                        StringBuffer rightChange = new StringBuffer();

                        // The first argument is the aligned row; the second is the source index
                        // plus one.
                        DiffBlock leftDiffBlock = new DiffBlock(realLine, currentLeftLine + 1,
                                firstCount, DiffBlock.CHANGED);

                        leftDiffList.add(leftDiffBlock);

                        DiffBlock rightDiffBlock = new DiffBlock(realLine,
                                currentRightLine + 1, secondCount, DiffBlock.CHANGED);

                        rightDiffList.add(rightDiffBlock);

                        HDiffBlock leftHdiffBlock = null;
                        HDiffBlock rightHdiffBlock = null;

                        if (isHorizontalDiff()) {
                            leftHdiffBlock = new HDiffBlock();
                            rightHdiffBlock = new HDiffBlock();
                            leftHDiffList.put(leftDiffBlock, leftHdiffBlock);
                            rightHDiffList.put(rightDiffBlock, rightHdiffBlock);
                        }

                        int count = firstCount;

                        // Left text is larger.
                        if (firstCount > secondCount) {
                            String s;
                            String s1;

                            int max = secondStart + secondCount;
                            // Only the number of steps (secondCount) matters here; the lines come
                            // from the running counters.
                            for (int i = secondStart; i < max; i++) {
                                s = source.getFirst(currentLeftLine++);
                                s1 = source.getSecond(currentRightLine++);
                                leftChange.append(s);
                                rightChange.append(s1);

                                if (isHorizontalDiff()) {
                                    horizontalDiff(leftHdiffBlock, rightHdiffBlock, s, s1);
                                }
                            }

                            // Append the remaining left lines; the right side gets padding.
                            max = firstStart + firstCount;
                            // Runs firstCount - secondCount times, reading only left lines.
                            for (int i = firstStart + secondCount; i < max; i++) {
                                leftChange.append(source.getFirst(currentLeftLine++));
                            }

                            insertLeft(leftChange.toString(), leftDiffBlock);
                            insertRight(rightChange.toString(), rightDiffBlock);

                            StringBuffer separators = new StringBuffer();

                            DiffBlock paddingBlock = new DiffBlock(realLine + secondCount,
                                    currentRightLine + 1, firstCount - secondCount,
                                    DiffBlock.PADDING);

                            rightDiffList.add(paddingBlock);

                            count = firstCount;

                            max = secondStart + firstCount;
                            // Adds one separator for each extra left line, again firstCount -
                            // secondCount in all.
                            for (int i = secondStart + secondCount; i < max; i++) {
                                separators.append(separator);
                            }
                            insertRight(separators.toString(), paddingBlock);
                        } else if (firstCount < secondCount) {
                            String s;
                            String s1;

                            int max = firstStart + firstCount;
                            for (int i = firstStart; i < max; i++) {
                                s = source.getFirst(currentLeftLine++);
                                s1 = source.getSecond(currentRightLine++);
                                leftChange.append(s);
                                rightChange.append(s1);
                                if (isHorizontalDiff()) {
                                    horizontalDiff(leftHdiffBlock, rightHdiffBlock, s, s1);
                                }
                            }

                            max = secondStart + secondCount;
                            for (int i = secondStart + firstCount; i < max; i++) {
                                rightChange.append(source.getSecond(currentRightLine++));
                            }

                            insertLeft(leftChange.toString(), leftDiffBlock);
                            insertRight(rightChange.toString(), rightDiffBlock);

                            StringBuffer separators = new StringBuffer();

                            DiffBlock paddingBlock = new DiffBlock(realLine + firstCount,
                                    currentLeftLine + 1, secondCount - firstCount,
                                    DiffBlock.PADDING);

                            leftDiffList.add(paddingBlock);
                            count = secondCount;
                            max = firstStart + secondCount;
                            for (int i = firstStart + firstCount; i < max; i++) {
                                separators.append(separator);
                            }
                            insertLeft(separators.toString(), paddingBlock);
                        } else {
                            String s;
                            String s1;

                            int max = firstStart + firstCount;
                            for (int i = firstStart; i < max; i++) {
                                s = source.getFirst(currentLeftLine++);
                                s1 = source.getSecond(currentRightLine++);

                                leftChange.append(s);
                                rightChange.append(s1);

                                if (isHorizontalDiff()) {
                                    horizontalDiff(leftHdiffBlock, rightHdiffBlock, s, s1);
                                }
                            }

                            insertLeft(leftChange.toString(), leftDiffBlock);
                            insertRight(rightChange.toString(), rightDiffBlock);

                        }

                        // Covers max(firstCount, secondCount) rows starting at the change's first
                        // aligned row.
                        selectionList.add(new DiffBlock(realLine, realLine, count,
                                DiffBlock.PADDING));

                        // Moved on only now, because the blocks above take realLine as their start
                        // row.
                        realLine += count;
                        currentLine = firstStart + firstCount;
                    } catch (BadLocationException e) {
                        e.printStackTrace();
                    }
                }

                // No left text, right text is completely new.
                public void changeSecond(int firstLine, int secondStart, int secondCount) {
                    shouldContinue();
                    try {
                        StringBuffer left = new StringBuffer();
                        StringBuffer right = new StringBuffer();
                        for (int i = currentLine; i < firstLine; i++) {
                            left.append(source.getFirst(currentLeftLine++));
                            right.append(source.getSecond(currentRightLine++));
                            realLine++;
                        }
                        insertLeft(left.toString(), null);
                        insertRight(right.toString(), null);

                        StringBuffer leftChange = new StringBuffer();
                        StringBuffer rightChange = new StringBuffer();

                        // The right text is inserted, so its secondCount rows are all new in the
                        // aligned view.
                        selectionList.add(new DiffBlock(realLine, realLine, secondCount,
                                DiffBlock.PADDING));

                        // The left side shows blank PADDING rows opposite the RIGHTONLY block.
                        DiffBlock leftDiffBlock = new DiffBlock(realLine, currentLeftLine + 1,
                                secondCount, DiffBlock.PADDING);

                        leftDiffList.add(leftDiffBlock);

                        DiffBlock rightDiffBlock = new DiffBlock(realLine, currentRightLine + 1,
                                secondCount, DiffBlock.RIGHTONLY);

                        rightDiffList.add(rightDiffBlock);

                        int max = secondStart + secondCount;
                        // Each new right line is matched by a blank left row; realLine is moved on
                        // row by row here, unlike in change.
                        for (int i = secondStart; i < max; i++) {
                            rightChange.append(source.getSecond(currentRightLine++));
                            leftChange.append(separator);
                            realLine++;
                        }
                        insertLeft(leftChange.toString(), leftDiffBlock);
                        insertRight(rightChange.toString(), rightDiffBlock);
                        // No left lines are used, so currentLine is only moved forward to the
                        // insertion point and never back.
                        if (currentLine < firstLine) {
                            currentLine = firstLine;
                        }
                    } catch (BadLocationException e1) {
                        e1.printStackTrace();
                    }
                }

                // No right text, left completely new.
                public void changeFirst(int firstStart, int secondLine, int firstCount) {
                    shouldContinue();
                    try {
                        StringBuffer left = new StringBuffer();
                        StringBuffer right = new StringBuffer();
                        for (int i = currentLine; i < firstStart; i++) {
                            left.append(source.getFirst(currentLeftLine++));
                            right.append(source.getSecond(currentRightLine++));
                            realLine++;
                        }
                        insertLeft(left.toString(), null);
                        insertRight(right.toString(), null);

                        StringBuffer leftChange = new StringBuffer();
                        StringBuffer rightChange = new StringBuffer();

                        selectionList.add(new DiffBlock(realLine, realLine, firstCount,
                                DiffBlock.PADDING));

                        // Mirror of changeSecond: left lines that exist only in the first text,
                        // with PADDING on the right.
                        DiffBlock leftDiffBlock = new DiffBlock(realLine, currentLeftLine + 1,
                                firstCount, DiffBlock.LEFTONLY);

                        leftDiffList.add(leftDiffBlock);

                        DiffBlock rightDiffBlock = new DiffBlock(realLine, currentRightLine + 1,
                                firstCount, DiffBlock.PADDING);

                        rightDiffList.add(rightDiffBlock);

                        int max = firstStart + firstCount;
                        for (int i = firstStart; i < max; i++) {
                            leftChange.append(source.getFirst(currentLeftLine++));
                            rightChange.append(separator);
                            realLine++;
                        }

                        insertLeft(leftChange.toString(), leftDiffBlock);
                        insertRight(rightChange.toString(), rightDiffBlock);

                        // Skips the removed left lines, so the next common copy starts after them.
                        currentLine = firstStart + firstCount;
                    } catch (BadLocationException e1) {
                        e1.printStackTrace();
                    }
                }

                public void done() {
                    shouldContinue();
                    try {
                        StringBuffer left = new StringBuffer();
                        StringBuffer right = new StringBuffer();
                        // Copies the trailing unchanged lines up to the end of the first text,
                        // reading the second text in step.
                        for (int i = currentLine; i < source.firstSize(); i++) {
                            left.append(source.getFirst(currentLeftLine++));
                            right.append(source.getSecond(currentRightLine++));
                            realLine++;
                        }
                        insertLeft(left.toString(), null);
                        insertRight(right.toString(), null);
                        // After the last line, both counters are moved on one more time.
                        currentLeftLine++;
                        currentRightLine++;
                    } catch (BadLocationException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Reached only when Diff.find returns normally; stop and errors skip it.
            observer.cancel();
        } catch (DiffStopException e) {
            // Stopped on request.
        } catch (DiffException e) {
            // Kept for getException; the observer is still notified in the finally block.
            diffException = e;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception is printed and wrapped, so getException reports it as well.
            diffException = new DiffException(e);
        } finally {
            source.release();
            // Posted with invokeLater so that done runs on the Swing event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    observer.done();
                }
            });
        }
    }

    /**
     * Diffs two paired lines character by character. newLine is called on both blocks first, so
     * the ranges recorded next belong to this line pair. Ranges are character offsets within the
     * line, stored as start and count. The result of Diff.find is also written to diffFound.
     */
    private void horizontalDiff(final HDiffBlock leftHdiffBlock, final HDiffBlock rightHdiffBlock,
            final String left, final String right) {

        leftHdiffBlock.newLine();
        rightHdiffBlock.newLine();

        diffFound = Diff.find(new DiffSource() {
            public final int firstSize() {
                return left.length();
            }

            public final int secondSize() {
                return right.length();
            }

            public boolean equals(int leftChar, int rightChar) {
                // With ignoreCase set, each character pair is compared after
                // Character.toLowerCase.
                if (ignoreCase) {
                    return Character.toLowerCase(left.charAt(leftChar)) == Character.toLowerCase(right.charAt(rightChar));
                } else {
                    return left.charAt(leftChar) == right.charAt(rightChar);
                }
            }
        }, new DiffObserver() {
            public void change(int firstStart, int firstCount, int secondStart, int secondCount) {
                leftHdiffBlock.addDiff(firstStart, firstCount);
                rightHdiffBlock.addDiff(secondStart, secondCount);
            }

            public void changeSecond(int firstStart, int secondStart, int count) {
                // Characters that exist only in the right line are marked only on the right block.
                rightHdiffBlock.addDiff(secondStart, count);
            }

            public void changeFirst(int firstStart, int secondStart, int count) {
                leftHdiffBlock.addDiff(firstStart, count);
            }

            public void done() {
            }
        });
    }

    public int getLeftStartLine() {
        // Takes the start value from the source; DiffStarter passes 1 for it.
        return source._first_from;
    }

    public int getRightStartLine() {
        return source._second_from;
    }

    /**
     * Unchecked, so it can pass through Diff.find and the observer methods, which declare no
     * checked exceptions.
     */
    final class DiffStopException extends RuntimeException {

    }
}
