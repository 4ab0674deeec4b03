// Stands in for androidx.appcompat.widget.AppCompatTextHelper (package-private in appcompat), as far as a
// radio button uses it: the tint of the compound drawables, handed on to androidx.core's TextViewCompat.
package ui.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.widget.TextViewCompat;

public final class CompoundTextHelper {
    public final TextView view;

    public CompoundTextHelper(TextView view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attributes, int defStyleAttr) {
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(this.view.getContext(), attributes, R.styleable.AppCompatTextView, defStyleAttr, 0);
        try {
            if (array.hasValue(R.styleable.AppCompatTextView_drawableTint)) {
                setCompoundDrawableTintList(array.getColorStateList(R.styleable.AppCompatTextView_drawableTint));
            }
            if (array.hasValue(R.styleable.AppCompatTextView_drawableTintMode)) {
                setCompoundDrawableTintMode(DrawableUtils.parseTintMode(array.getInt(R.styleable.AppCompatTextView_drawableTintMode, -1), null));
            }
        } finally {
            array.recycle();
        }
    }

    /**
     * Nothing to do: the TextView applies the tint set through TextViewCompat to new compound drawables
     * and follows state changes itself.
     */
    public void applyCompoundDrawablesTints() {
    }

    public ColorStateList getCompoundDrawableTintList() {
        return TextViewCompat.getCompoundDrawableTintList(this.view);
    }

    public PorterDuff.Mode getCompoundDrawableTintMode() {
        return TextViewCompat.getCompoundDrawableTintMode(this.view);
    }

    public void setCompoundDrawableTintList(ColorStateList tintList) {
        TextViewCompat.setCompoundDrawableTintList(this.view, tintList);
    }

    public void setCompoundDrawableTintMode(PorterDuff.Mode tintMode) {
        TextViewCompat.setCompoundDrawableTintMode(this.view, tintMode);
    }
}
