/*
 * Touch listener whose target and role depend on mode. In mode 0 the target is MainActivity: a
 * press stores the raw start point, and each move turns the drag distance into a percentage of the
 * root view and shifts the current note's list/editor ratio by it. In other modes the target is a
 * ListPopup: a press inside its showing window posts the popup's resize task, a release cancels
 * it, and the event is never consumed.
 */
package app.checklist;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ui.widget.DropdownRunnable;
import ui.widget.ListPopup;

import zenveren.chknote.MainActivity;

/**
 * Touch listener that drags the note splitter (mode 0) or schedules the
 * resize task of a list popup (other modes).
 */
public final class TouchHandler implements View.OnTouchListener {
    public final int mode;
    /**
     * Holds MainActivity when mode is 0 and ListPopup otherwise, and onTouch casts it on that
     * basis.
     */
    public final Object target;

    public TouchHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Splitter drag. ACTION_DOWN stores the press point in dragStartY (raw Y) and
     * dragStartX (raw X). It resets dragStartRatio to -1 so the next move captures the
     * ratio the gesture starts from.
     */
    private boolean onSplitterTouch(View view, MotionEvent event) {
        MainActivity activity = (MainActivity) this.target;
        int action = event.getAction();
        boolean handled = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN: { // User pushed the list/summary splitter.
                DisplayMetrics display = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(display);
                activity.dragStartY = (int) event.getRawY();
                activity.dragStartX = (int) event.getRawX();
                activity.dragStartRatio = -1;
                break;
            }
            // ACTION_UP reports a click, so accessibility click handling still sees the
            // gesture.
            case MotionEvent.ACTION_UP: {
                view.performClick();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Dragging moves the weight ratio between list and editor, clamped to 0..100.
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                View list = activity.checklistScroll;
                // Each lookup below can come back null. Any null leaves the layout unchanged for
                // this move, which is still reported as handled.
                if (list != null && activity.noteEditText != null) {
                    LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) list.getLayoutParams();
                    if (listParams != null) {
                        LinearLayout.LayoutParams summaryParams = (LinearLayout.LayoutParams) activity.noteEditText.getLayoutParams();
                        if (summaryParams != null) {
                            // Only the default note is resized, and a negative index skips the
                            // update.
                            int noteIndex = NotePrefs.getDefaultNoteInt(activity);
                            if (noteIndex > -1) {
                                NoteFile note = NoteStore.getNote(noteIndex);
                                if (note != null) {
                                    // The ratio is captured at the first move of each gesture, and
                                    // every later move is measured from it instead of
                                    // accumulating. For example, start ratio 50 and a drag 200 px
                                    // up on a 1000 px tall root give delta 20 and ratio 30.
                                    if (activity.dragStartRatio < 0) {
                                        activity.dragStartRatio = note.ratio;
                                    }
                                    int delta;
                                    // optionThree switches to horizontal distance over the root
                                    // width; otherwise vertical distance over the root height is
                                    // used. The int cast truncates, so a drag under 1% of the size
                                    // changes nothing.
                                    if (note.optionThree) {
                                        delta = (int) ((activity.dragStartX - x) / (float) activity.noteRootView.getWidth() * 100.0);
                                    } else {
                                        delta = (int) ((activity.dragStartY - y) / (float) activity.noteRootView.getHeight() * 100.0);
                                    }
                                    note.ratio = activity.dragStartRatio - delta;
                                    if (note.ratio < 0) {
                                        note.ratio = 0;
                                    }
                                    if (note.ratio > 100) {
                                        note.ratio = 100;
                                    }
                                    // At either limit the splitter is gone, and otherwise it is
                                    // visible.
                                    activity.splitter.setVisibility((note.ratio == 0 || note.ratio == 100) ? View.GONE : View.VISIBLE);
                                    // The list weight is set to ratio and the editor weight to 100
                                    // - ratio, so the two always sum to 100.
                                    note.saveSucceeded = false;
                                    listParams.weight = note.ratio;
                                    activity.checklistScroll.setLayoutParams(listParams);
                                    summaryParams.weight = 100 - note.ratio;
                                    activity.noteEditText.setLayoutParams(summaryParams);
                                }
                            }
                        }
                    }
                }
                break;
            }
            default:
                // Other actions, such as cancel, are reported unhandled.
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 0 -> {
                return onSplitterTouch(v, event);
            }
            default -> {
                ListPopup popup = (ListPopup) this.target;
                DropdownRunnable resize = popup.resizeRunnable;
                Handler handler = popup.handler;
                PopupWindow window = popup.popup;
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (action == MotionEvent.ACTION_DOWN && window != null && window.isShowing() && x >= 0 && x < window.getWidth()
                        && y >= 0 && y < window.getHeight()) {
                    // A press inside the showing popup schedules the resize after 250 ms. Lifting
                    // the finger first cancels it, so only a press held that long runs it.
                    handler.postDelayed(resize, 250L);
                } else if (action == MotionEvent.ACTION_UP) {
                    handler.removeCallbacks(resize);
                }
                // Returning false lets the view go on with its normal touch handling.
                return false;
            }
        }
    }
}
