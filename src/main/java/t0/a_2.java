package t0;

import B.b_2;

import M.Q_2;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

/**
 * Drag callback for the given SwipeDismissBehavior. It records the pointer and the left edge at
 * capture, so clamping, fading and settling are all measured from where the drag began.
 */
public final class a_2 extends A0.a_2 {
    public int originalCapturedViewLeft;
    public int activePointerId;
    public final SwipeDismissBehavior behavior;

    public a_2(SwipeDismissBehavior behavior) {
        super(0);
        this.behavior = behavior;
        // -1 means no pointer owns a drag, so any pointer may start one.
        this.activePointerId = -1;
    }

    @Override
    public final boolean N0(View child, int pointerId) {
        // Only the pointer that started the current drag may recapture the view until release
        // resets this to -1. The behavior still has the final say.
        int i = this.activePointerId;
        boolean canDismiss = i == -1 || i == pointerId;
        return canDismiss && this.behavior.s(child);
    }

    @Override
    public final int a0(View child) {
        return child.getWidth();
    }

    @Override
    public final int p(View child, int left) {
        WeakHashMap tagsMap = Q_2.a;
        boolean rtl = child.getLayoutDirection() == 1;
        int originalLeft = this.originalCapturedViewLeft;
        int clampedLeft;
        // With behavior.d == 0 the child moves at most one width toward the layout end: LTR keeps
        // left in [orig, orig+width], RTL in [orig-width, orig]. Example: orig 100, width 300,
        // LTR: left 450 gives 400 and left 50 gives 100.
        if (this.behavior.d == 0) {
            if (rtl) {
                clampedLeft = originalLeft - child.getWidth();
                int clampedRight = originalLeft;
                return Math.min(Math.max(clampedLeft, left), clampedRight);
            }
            clampedLeft = originalLeft;
            int clampedRight = originalLeft + child.getWidth();
            return Math.min(Math.max(clampedLeft, left), clampedRight);
        }
        // Any value other than 0 and 1 allows one width of travel to either side.
        if (this.behavior.d != 1) {
            clampedLeft = originalLeft - child.getWidth();
            int clampedRight = originalLeft + child.getWidth();
            return Math.min(Math.max(clampedLeft, left), clampedRight);
        }
        // behavior.d == 1 mirrors the 0 case, toward the layout start.
        if (!rtl) {
            clampedLeft = originalLeft - child.getWidth();
            int clampedRight = originalLeft;
            return Math.min(Math.max(clampedLeft, left), clampedRight);
        }
        clampedLeft = originalLeft;
        int clampedRight = originalLeft + child.getWidth();
        return Math.min(Math.max(clampedLeft, left), clampedRight);
    }

    @Override
    public final int q(View child, int top) {
        // The vertical position never changes during a drag.
        return child.getTop();
    }

    @Override
    public final void s0(View capturedChild, int activePointerId) {
        this.activePointerId = activePointerId;
        this.originalCapturedViewLeft = capturedChild.getLeft();
        ViewParent parent = capturedChild.getParent();
        if (parent != null) {
            // behavior.c is true only while the parent handles this request. The request keeps
            // ancestors from taking over the gesture.
            this.behavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            this.behavior.c = false;
        }
    }

    @Override
    public final void t0(int state) {
    }

    @Override
    public final void u0(View child, int left, int top) {
        // The view is opaque up to e*width, transparent from f*width, and linear in between.
        // Example: width 400, e 0.1, f 0.6 gives 40 and 240. A drag of 140 gives (140-40)/200 =
        // 0.5, so alpha 0.5. The middle branch runs only when start < drag < end, so its divisor
        // is positive.
        float startAlphaSwipeDistance = child.getWidth() * this.behavior.e;
        float endAlphaSwipeDistance = child.getWidth() * this.behavior.f;
        float dragDistance = Math.abs(left - this.originalCapturedViewLeft);
        if (dragDistance <= startAlphaSwipeDistance) {
            child.setAlpha(1.0F);
        } else if (dragDistance >= endAlphaSwipeDistance) {
            child.setAlpha(0.0F);
        } else {
            float distancePastStartThreshold = dragDistance - startAlphaSwipeDistance;
            float fractionCompleted = distancePastStartThreshold / (endAlphaSwipeDistance - startAlphaSwipeDistance);
            float remainingFraction = 1.0F - fractionCompleted;
            float alpha = Math.min(Math.max(0.0F, remainingFraction), 1.0F);
            child.setAlpha(alpha);
        }
    }

    @Override
    public final void v0(View child, float xvel, float yvel) {
        boolean dismiss;
        // Release ends pointer ownership, so the next capture may use any pointer.
        this.activePointerId = -1;
        int childWidth = child.getWidth();
        // A fling decides by direction. d == 2 dismisses on any fling, and values other than 0, 1
        // and 2 never do. 0 accepts a fling toward the layout end, 1 toward the start.
        if (xvel != 0.0F) {
            WeakHashMap tagsMap = Q_2.a;
            boolean isRtl = child.getLayoutDirection() == 1;
            int dismissDirection = this.behavior.d;
            if (dismissDirection == 2) {
                dismiss = true;
            } else if (dismissDirection == 0) {
                if (isRtl) {
                    dismiss = xvel < 0.0F;
                } else {
                    dismiss = xvel > 0.0F;
                }
            } else if (dismissDirection != 1) {
                dismiss = false;
            } else if (isRtl) {
                dismiss = xvel > 0.0F;
            } else {
                dismiss = xvel < 0.0F;
            }
        } else {
            // Without horizontal velocity the item dismisses once dragged at least half its width.
            // Width 300 needs 150 px; width 301 rounds 150.5 up to 151.
            int childOffset = child.getLeft() - this.originalCapturedViewLeft;
            int minXDismissDistance = Math.round(child.getWidth() * 0.5F);
            dismiss = Math.abs(childOffset) >= minXDismissDistance;
        }
        int targetLeft;
        if (dismiss) {
            // a leftward fling always settles to the left
            boolean dismissToRight = xvel < 0.0F ? false : child.getLeft() >= this.originalCapturedViewLeft;
            // A dismissed view settles one full width off its start position on the chosen side.
            // Otherwise it returns to the start.
            targetLeft = dismissToRight ? this.originalCapturedViewLeft + childWidth : this.originalCapturedViewLeft - childWidth;
        } else {
            targetLeft = this.originalCapturedViewLeft;
        }
        if (this.behavior.a.o(targetLeft, child.getTop())) {
            b_2 runnable = new b_2(this.behavior, child, dismiss);
            WeakHashMap tagsMap = Q_2.a;
            // The runnable is posted for the next animation frame, and only when behavior.a.o
            // returns true.
            child.postOnAnimation(runnable);
        }
    }
}
