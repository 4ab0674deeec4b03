// Stands in for androidx.appcompat.widget.AppCompatBackgroundHelper (package-private in appcompat): the
// background tint, handed on to androidx.core's ViewCompat.
package background;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.R;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.ViewCompat;

public final class BackgroundTintHelper {
    public final View view;

    public BackgroundTintHelper(View view) {
        this.view = view;
    }

    /**
     * Reads only backgroundTint and backgroundTintMode; appcompat's helper also reads
     * android:background and looks up a built-in tint for that resource.
     */
    public void loadFromAttributes(AttributeSet attributes, int defStyleAttr) {
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(this.view.getContext(), attributes, R.styleable.ViewBackgroundHelper, defStyleAttr, 0);
        try {
            if (array.hasValue(R.styleable.ViewBackgroundHelper_backgroundTint)) {
                setSupportBackgroundTintList(array.getColorStateList(R.styleable.ViewBackgroundHelper_backgroundTint));
            }
            if (array.hasValue(R.styleable.ViewBackgroundHelper_backgroundTintMode)) {
                setSupportBackgroundTintMode(DrawableUtils.parseTintMode(array.getInt(R.styleable.ViewBackgroundHelper_backgroundTintMode, -1), null));
            }
        } finally {
            array.recycle();
        }
    }

    /**
     * Nothing to do here and in onSetBackground*: the view applies the tint set through ViewCompat to a new
     * background and follows state changes itself.
     */
    public void applySupportBackgroundTint() {
    }

    public void onSetBackgroundDrawable() {
    }

    public void onSetBackgroundResource(int id) {
    }

    public ColorStateList getSupportBackgroundTintList() {
        return ViewCompat.getBackgroundTintList(this.view);
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return ViewCompat.getBackgroundTintMode(this.view);
    }

    public void setSupportBackgroundTintList(ColorStateList tintList) {
        ViewCompat.setBackgroundTintList(this.view, tintList);
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        ViewCompat.setBackgroundTintMode(this.view, tintMode);
    }
}
