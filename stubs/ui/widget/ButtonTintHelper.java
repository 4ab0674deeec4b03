// Stands in for androidx.appcompat.widget.AppCompatCompoundButtonHelper (package-private in appcompat): the
// button drawable (the radio circle, from buttonCompat or android:button) and its tint.
package ui.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;

public final class ButtonTintHelper {
    public final CompoundButton view;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintList;
    public boolean hasTintMode;
    public boolean skipNextApply;

    public ButtonTintHelper(CompoundButton view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attributes, int defStyleAttr) {
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(this.view.getContext(), attributes, R.styleable.CompoundButton, defStyleAttr, 0);
        try {
            // buttonCompat is used when it is set. Appcompat's helper catches a buttonCompat
            // drawable that cannot be loaded and falls back to android:button; this stub does not.
            int id = array.getResourceId(R.styleable.CompoundButton_buttonCompat, 0);
            if (id == 0) {
                id = array.getResourceId(R.styleable.CompoundButton_android_button, 0);
            }
            if (id != 0) {
                this.view.setButtonDrawable(AppCompatResources.getDrawable(this.view.getContext(), id));
            }
            if (array.hasValue(R.styleable.CompoundButton_buttonTint)) {
                CompoundButtonCompat.setButtonTintList(this.view, array.getColorStateList(R.styleable.CompoundButton_buttonTint));
            }
            if (array.hasValue(R.styleable.CompoundButton_buttonTintMode)) {
                CompoundButtonCompat.setButtonTintMode(this.view, DrawableUtils.parseTintMode(array.getInt(R.styleable.CompoundButton_buttonTintMode, -1), null));
            }
        } finally {
            array.recycle();
        }
    }

    public void applyButtonTint() {
        Drawable drawable = CompoundButtonCompat.getButtonDrawable(this.view);
        if (drawable != null && (this.hasTintList || this.hasTintMode)) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            if (this.hasTintList) {
                DrawableCompat.setTintList(drawable, this.tintList);
            }
            if (this.hasTintMode) {
                DrawableCompat.setTintMode(drawable, this.tintMode);
            }
            if (drawable.isStateful()) {
                drawable.setState(this.view.getDrawableState());
            }
            this.view.setButtonDrawable(drawable);
        }
    }
}
