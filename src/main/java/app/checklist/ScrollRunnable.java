/*
 * Runnable that, when run, scrolls its ScrollView to x 0 and y scrollY. Mode 0 and every other
 * mode make the same scrollTo call, so mode does not change the result.
 */
package app.checklist;

import android.widget.ScrollView;

/**
 * Scrolls a ScrollView to a stored vertical position.
 */
public final class ScrollRunnable implements Runnable {
    public final int mode;
    public final ScrollView scrollView;
    public final int scrollY;

    public ScrollRunnable(ScrollView scrollView, int scrollY, int mode) {
        this.mode = mode;
        this.scrollView = scrollView;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0 -> this.scrollView.scrollTo(0, this.scrollY);
            default -> this.scrollView.scrollTo(0, this.scrollY);
        }
    }
}
