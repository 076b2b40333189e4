/*
 * Computes the differences between two indexed sequences with a two-way middle-snake search and
 * reports each differing region to an observer. find builds one Diff per call, whose constructor
 * sizes two furthest-reach arrays from the source's element counts. run asks middle_snake for a
 * matching diagonal run inside a sub-box, splits the box around that run and keeps pending snakes
 * on an explicit stack instead of recursing. Gaps between consecutive runs go to report_edge,
 * which picks the observer callback by which side is non-empty, and the observer's done is called
 * last even when the search throws.
 */
package org.bellenix.diff;

import java.util.ArrayList;

public final class Diff 
{
  //====================================================================================
  private final class Snake 
  {
    //------------------------------------------------------------------------
    private Snake(int mb, int me, int nb, int ne, int y1, int y2, int k) 
    {
      this.mb = mb;
      this.me = me;
      this.nb = nb;
      this.ne = ne;
      this.y1 = y1;
      this.y2 = y2;
      this.k = k;
    }
    //------------------------------------------------------------------------
    private final int ne;
    private final int nb;
    private final int me;
    private final int mb;
    private final int y1;
    private final int y2;
    private final int k;
  }
  //====================================================================================
  public static boolean find(DiffSource source, DiffObserver observer) 
  {
    Diff diff = new Diff(source,observer);
    diff.run();
    return diff._found;
  }
  //------------------------------------------------------------------------
  private Diff(DiffSource source,DiffObserver observer) 
  {
    _source = source;
    // _M and _N are the last valid indices, so an empty side gives -1.
    _M = source.firstSize() - 1;
    _N = source.secondSize() - 1;
    _furthest_point = new int[_M + _N + 5];
    _reverse_furthest_point = new int[_M + _N + 5];
    _observer = observer;
    _found = false;
  }
  //------------------------------------------------------------------------
  private void report_edge(int x1, int y1, int numx, int numy) 
  {
    // x1 and y1 are the last matched indices, so each region starts one past them; with both at -1
    // a leading region starts at 0. When both counts are zero nothing is reported and _found is
    // left as it was.
    if (numx > 0 && numy > 0) 
    {
      _found = true;
      _observer.change(x1 + 1, numx, y1 + 1, numy);
    } 
    else if (numx > 0) 
    {
      _found = true;
      _observer.changeFirst(x1 + 1, y1 + 1, numx);
    } 
    else if (numy > 0) 
    {
      _found = true;
      _observer.changeSecond(x1 + 1, y1 + 1, numy);
    }
  }
  //------------------------------------------------------------------------
  private int reverse_snake(int k, int y, int mb, int nb) 
  {
    // Walks back along relative diagonal k, where k = (y - nb) - (x - mb), while the pair just
    // before x and y matches and both stay above the box's lower bounds; the returned y is the
    // first row of the run that ends at the starting y.
    int x = y;
    for (x = mb + ((y - nb) - k); x > mb && y > nb; --x, --y) 
    {
      if (_source.equals(x - 1, y - 1) == false)
        break;
    }
    return y;
  }
  //------------------------------------------------------------------------
  private int snake(int k, int y, int mb, int nb, int me, int ne) 
  {
    // Slides forward along diagonal k while the next pair matches and both indices stay within me
    // and ne, returning the last y reached. Example: mb = nb = 0, k = 0 and y = -1 start at x = -1
    // and compare (0,0), then (1,1), and so on.
    int x = y;
    for (x = mb + ((y - nb) - k); x < me && y < ne; ++x, ++y) 
    {
      if (_source.equals(x + 1, y + 1) == false)
        break;
    }
    return y;
  }
  //------------------------------------------------------------------------
  private void run() 
  {
    try 
    {
      // Stack of snakes whose upper-right sub-box is still pending; a snake is pushed before its
      // lower-left sub-box is searched.
      ArrayList list = new ArrayList();
      // Last matched indices so far; -1 means nothing has matched yet.
      int y1 = -1;
      int x1 = -1;
      Snake snake = middle_snake(0, _M, 0, _N);
      for (;;) 
      {
        if (snake.y1 != snake.y2) 
        {
          list.add(snake);
          // Descends into the lower-left sub-box only when it has at least one index on each side,
          // that is mb..y1-k and nb..y1 are both non-empty.
          if (snake.mb <= (snake.y1 - snake.k) && snake.nb <= snake.y1)
          {
            snake = middle_snake(snake.mb, snake.y1 - snake.k, snake.nb,snake.y1);
            continue;
          }
        } 
        if (list.isEmpty())
          break;
        snake = (Snake) list.remove(list.size() - 1);
        // Reports the gap between the previous run's end and this run's start. Example: x1 = y1 =
        // -1 and a run with y1 = 1, k = 0 give change(0, 2, 0, 2).
        report_edge(x1, y1, (snake.y1 - snake.k) - x1, snake.y1 - y1);
        y1 = snake.y2;
        x1 = snake.y2 - snake.k;
        // The upper-right sub-box starts one past this run's last matched pair.
        int mnb = (snake.y2 - snake.k) + 1;
        int nnb = snake.y2 + 1;
        // When that start lies beyond this snake's box, the next pending snake is popped and its
        // upper bounds are used instead.
        if (mnb > snake.me || nnb > snake.ne) 
        {
          if (list.isEmpty())
            break;
          snake = (Snake) list.remove(list.size() - 1);
        }
        snake = middle_snake(mnb, snake.me, nnb, snake.ne);
      }
      // Reports whatever remains after the last run, up to the last indices of both sides.
      report_edge(x1, y1, _M - x1, _N - y1);
    } 
    finally 
    {
      // done runs on every exit, including when the source or observer throws.
      _observer.done();
    }
  }
  //------------------------------------------------------------------------
  private Snake middle_snake(int mb, int me, int nb, int ne) 
  {
    // Picks the variant by which side of the box is longer, so delta is never negative in
    // middle_NM_snake and always negative in middle_MN_snake.
    if ((ne - nb) >= (me - mb))
      return middle_NM_snake(mb, me, nb, ne);
    else
      return middle_MN_snake(mb, me, nb, ne);
  }
  //------------------------------------------------------------------------
  private Snake middle_MN_snake(int mb, int me, int nb, int ne) 
  {
    int furthest_point[] = _furthest_point;
    int reverse_furthest_point[] = _reverse_furthest_point;
    // offset turns relative diagonal numbers into array indices; delta is the diagonal of the
    // box's upper corner (me, ne), since (ne - nb) - (me - mb) is exactly that corner's k.
    int offset = (me - mb) + 2;
    int max_d = ((ne - nb) - (me - mb)) + 1;
    int delta = max_d - 1;
    Snake snake = null;
    // Fallback result: x1, y1 and kk track the most recent slide, so a call where nothing ever
    // slides returns an empty run at ne.
    int x1 = ne;
    int y1 = ne;
    int kk = delta;
    for (int k = delta; k <= 0; k++) 
    {
      // Sentinels: a forward reach of nb - 2 on diagonal k - 1 gives a start of nb - 1, just
      // before the box, and a reverse reach of ne + 2 on diagonal k + 1 gives ne + 1, just past
      // it.
      furthest_point[offset + k] = nb - 2;
      reverse_furthest_point[offset + k] = ne + 2;
    }
    int d = -1;
    do 
    {
      d++;
      // Each round widens the active band by one diagonal on each side and plants fresh sentinels
      // just outside it.
      furthest_point[offset + (delta - d) - 1] = nb - 2;
      furthest_point[(offset + d) + 1] = nb - 2;
      reverse_furthest_point[offset + (delta - d) - 1] = ne + 2;
      reverse_furthest_point[(offset + d) + 1] = ne + 2;
      for (int k = d; k > delta; k--) 
      {
        // Forward step: start from the larger of one row below diagonal k - 1's reach and diagonal
        // k + 1's reach, then slide along matches.
        int y = furthest_point[(offset + k) - 1] + 1;
        int y_next = furthest_point[offset + k + 1];
        if (y < y_next)
          y = y_next;
        int newy = snake(k, y, mb, nb, me, ne);
        furthest_point[offset + k] = newy;
        // A slide that matched anything becomes the fallback; when it meets or passes the reverse
        // reach on the same diagonal, the whole run through it is measured in both directions and
        // kept, and only the first such overlap is kept.
        if (newy > y) 
        {
          x1 = y;
          y1 = newy;
          kk = (nb - mb) + k;
          if (furthest_point[offset + k] >= reverse_furthest_point[offset + k]) 
          {
            int doffset = reverse_snake(k, y1, mb, nb);
            int ny = snake(k, x1, mb, nb, me, ne);
            // The row before the run's first row becomes the Snake's y1.
            doffset--;
            if (snake == null)
              snake = new Snake(mb, me, nb, ne, doffset, ny, kk);
          }
        }
      }
      for (int k = delta - d; k <= delta; k++) 
      {
        int y = furthest_point[offset + k - 1] + 1;
        int y_next = furthest_point[offset + k + 1];
        if (y < y_next)
          y = y_next;
        int newy = snake(k, y, mb, nb, me, ne);
        furthest_point[offset + k] = newy;
        if (newy > y) 
        {
          x1 = y;
          y1 = newy;
          kk = (nb - mb) + k;
          if (furthest_point[offset + k] >= reverse_furthest_point[offset + k]) 
          {
            int doffset = reverse_snake(k, y1, mb, nb);
            int ny = snake(k, x1, mb, nb, me, ne);
            doffset--;
            if (snake == null)
              snake = new Snake(mb, me, nb, ne, doffset, ny, kk);
          }
        }
      }
      // Stops once the forward and reverse searches have overlapped.
      if (snake != null)
        break;
      // Forward reaching ne on the corner diagonal, or reverse reaching nb on diagonal 0, ends the
      // search with the last slide as the result.
      if (furthest_point[offset + delta] == ne
          || reverse_furthest_point[offset] == nb) 
      {
        snake = new Snake(mb, me, nb, ne, x1, y1, kk);
        break;
      }
      for (int k = d; k > 0; k--) 
      {
        // Reverse step mirrors the forward one: the smaller of diagonal k - 1's reach and one row
        // above diagonal k + 1's reach.
        int y = reverse_furthest_point[(offset + k) - 1];
        int y_next = reverse_furthest_point[offset + k + 1] - 1;
        if (y >= y_next)
          y = y_next;
        int newy = reverse_snake(k, y, mb, nb);
        reverse_furthest_point[offset + k] = newy;
        if (newy < y) 
        {
          // A reverse slide is stored as the row before newy through y - 1.
          int doffset = newy - 1;
          int ny = y - 1;
          x1 = doffset;
          y1 = ny;
          kk = (nb - mb) + k;
          if (furthest_point[offset + k] >= reverse_furthest_point[offset + k]) 
          {
            doffset = reverse_snake(k, y1, mb, nb);
            ny = snake(k, x1, mb, nb, me, ne);
            doffset--;
            if (snake == null)
              snake = new Snake(mb, me, nb, ne, doffset, ny, kk);
          }
        }
      }
      for (int k = delta - d; k <= 0; k++) 
      {
        int y = reverse_furthest_point[(offset + k) - 1];
        int y_next = reverse_furthest_point[offset + k + 1] - 1;
        if (y >= y_next)
          y = y_next;
        int newy = reverse_snake(k, y, mb, nb);
        reverse_furthest_point[offset + k] = newy;
        if (newy < y) 
        {
          int doffset = newy - 1;
          int ny = y - 1;
          x1 = doffset;
          y1 = ny;
          kk = (nb - mb) + k;
          if (furthest_point[offset + k] >= reverse_furthest_point[offset + k]) 
          {
            doffset = reverse_snake(k, y1, mb, nb);
            ny = snake(k, x1, mb, nb, me, ne);
            doffset--;
            if (snake == null)
              snake = new Snake(mb, me, nb, ne, doffset, ny, kk);
          }
        }
      }
      if (snake != null)
        break;
    } 
    while (furthest_point[offset + delta] != ne
        && reverse_furthest_point[offset] != nb);

    // No overlap was found, so the last recorded slide is returned.
    if (snake == null)
      snake = new Snake(mb, me, nb, ne, x1, y1, kk);
    return snake;
  }
  //------------------------------------------------------------------------
  private Snake middle_NM_snake(int mb, int me, int nb, int ne) 
  {
    int furthest_point[] = _furthest_point;
    int reverse_furthest_point[] = _reverse_furthest_point;
    // Same scheme as middle_MN_snake with delta at or above zero: forward passes sweep -d up to
    // delta - 1 and delta + d down to delta, reverse passes -d up to -1 and delta + d down to 0.
    int offset = (me - mb) + 2;
    int max_d = ((ne - nb) - (me - mb)) + 1;
    int delta = max_d - 1;
    Snake snake = null;
    int x1 = ne;
    int y1 = ne;
    int kk = delta;
    // Diagonals 0..delta are live from the start, because the start corner lies on 0 and the end
    // corner on delta.
    for (int k = 0; k <= delta; k++) 
    {
      furthest_point[offset + k] = nb - 2;
      reverse_furthest_point[offset + k] = ne + 2;
    }
    int d = -1;
    do 
    {
      d++;
      furthest_point[(offset - d) - 1] = nb - 2;
      furthest_point[((offset + delta) + d) + 1] = nb - 2;
      reverse_furthest_point[(offset - d) - 1] = ne + 2;
      reverse_furthest_point[((offset + delta) + d) + 1] = ne + 2;
      for (int k = -d; k <= delta - 1; k++) 
      {
        int y = furthest_point[(offset + k) - 1] + 1;
        int y_next = furthest_point[offset + k + 1];
        if (y < y_next)
          y = y_next;
        int newy = snake(k, y, mb, nb, me, ne);
        furthest_point[offset + k] = newy;
        if (newy > y) 
        {
          x1 = y;
          y1 = newy;
          kk = (nb - mb) + k;
          if (furthest_point[offset + k] >= reverse_furthest_point[offset + k]) 
          {
            int doffset = reverse_snake(k, y1, mb, nb);
            int ny = snake(k, x1, mb, nb, me, ne);
            doffset--;
            if (snake == null)
              snake = new Snake(mb, me, nb, ne, doffset, ny, kk);
          }
        }
      }
      for (int k = (delta + d); k >= delta; k--) 
      {
        int y = furthest_point[(offset + k) - 1] + 1;
        int y_next = furthest_point[offset + k + 1];
        if (y < y_next)
          y = y_next;
        int newy = snake(k, y, mb, nb, me, ne);
        furthest_point[offset + k] = newy;
        if (newy > y) 
        {
          x1 = y;
          y1 = newy;
          kk = (nb - mb) + k;
          if (furthest_point[offset + k] >= reverse_furthest_point[offset + k]) 
          {
            int doffset = reverse_snake(k, y1, mb, nb);
            int ny = snake(k, x1, mb, nb, me, ne);
            doffset--;
            if (snake == null)
              snake = new Snake(mb, me, nb, ne, doffset, ny, kk);
          }
        }
      }
      if (snake != null)
        break;
      // Either search reaching its far corner means the last slide stands as the result.
      if (furthest_point[offset + delta] == ne
          || reverse_furthest_point[offset] == nb) 
      {
        snake = new Snake(mb, me, nb, ne, x1, y1, kk);
        break;
      }
      for (int k = -d; k < 0; k++) 
      {
        int y = reverse_furthest_point[(offset + k) - 1];
        int y_next = reverse_furthest_point[offset + k + 1] - 1;
        if (y >= y_next)
          y = y_next;
        int newy = reverse_snake(k, y, mb, nb);
        reverse_furthest_point[offset + k] = newy;
        if (newy < y) 
        {
          int doffset = newy - 1;
          int ny = y - 1;
          x1 = doffset;
          y1 = ny;
          kk = (nb - mb) + k;
          if (furthest_point[offset + k] >= reverse_furthest_point[offset + k]) 
          {
            doffset = reverse_snake(k, y1, mb, nb);
            ny = snake(k, x1, mb, nb, me, ne);
            doffset--;
            if (snake == null)
              snake = new Snake(mb, me, nb, ne, doffset, ny, kk);
          }
        }
      }
      for (int k = delta + d; k >= 0; k--) 
      {
        int y = reverse_furthest_point[(offset + k) - 1];
        int y_next = reverse_furthest_point[offset + k + 1] - 1;
        if (y >= y_next)
          y = y_next;
        int newy = reverse_snake(k, y, mb, nb);
        reverse_furthest_point[offset + k] = newy;
        if (newy < y) 
        {
          int doffset = newy - 1;
          int ny = y - 1;
          x1 = doffset;
          y1 = ny;
          kk = (nb - mb) + k;
          if (furthest_point[offset + k] >= reverse_furthest_point[offset + k]) 
          {
            doffset = reverse_snake(k, y1, mb, nb);
            ny = snake(k, x1, mb, nb, me, ne);
            doffset--;
            if (snake == null)
              snake = new Snake(mb, me, nb, ne, doffset, ny, kk);
          }
        }
      }
      if (snake != null)
        break;
    } 
    // The loop also ends when either search reaches its far corner.
    while (furthest_point[offset + delta] != ne
        && reverse_furthest_point[offset] != nb);
    if (snake == null)
      snake = new Snake(mb, me, nb, ne, x1, y1, kk);
    return snake;
  }
  //------------------------------------------------------------------------
  private final int _M;
  private final int _N;
  private final DiffSource _source;
  private final DiffObserver _observer;
  /**
   * Set by report_edge whenever a non-empty region is reported.
   */
  private boolean _found;

  /**
   * Furthest y reached on each diagonal by the forward and reverse searches, indexed by offset
   * plus diagonal; one pair of arrays is reused by every middle_snake call within a single find.
   */
  int _furthest_point[];
  int _reverse_furthest_point[];
}
