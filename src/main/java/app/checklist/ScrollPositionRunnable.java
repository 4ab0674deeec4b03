/*
 * Scrolls an EditText vertically to a saved offset, at x 0, when run from a view's message queue;
 * both mode values do the same scroll.
 */
package app.checklist;

import android.widget.EditText;

public final class ScrollPositionRunnable implements Runnable {
  public final int scrollY;
  public final EditText view;
  public final int mode;

  public ScrollPositionRunnable(EditText editText, int value, int mode) {
    this.mode = mode;
    view = editText;
    scrollY = value;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0 -> {
        view.scrollTo(0, scrollY);
      }
      default -> {
        view.scrollTo(0, scrollY);
      }
    }
  }
}
