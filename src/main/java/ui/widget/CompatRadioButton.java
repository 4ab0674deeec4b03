/*
 * RadioButton whose button, background and compound-drawable tints are each held by a helper built
 * in the constructor. Framework callbacks that change drawables or drawable state re-apply the
 * matching tint. The support getters and setters read from or store into those helpers and
 * re-apply the tint at once. The emoji helper is created lazily and also takes part in setAllCaps
 * and setFilters.
 */
package ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ThemeUtils;
import androidx.appcompat.widget.TintContextWrapper;
import androidx.core.widget.TintableCompoundButton;
import androidx.core.widget.TintableCompoundDrawablesView;

import background.BackgroundTintHelper;
import compat.CompatHelper;

import zenveren.chknote.R;

/**
 * RadioButton with button, background and compound drawable tints and emoji support.
 */
public class CompatRadioButton extends RadioButton implements TintableCompoundButton, TintableCompoundDrawablesView {
    /**
     * Created on first use by getEmojiTextViewHelper, so read it through that getter rather than
     * this field.
     */
    public EmojiTextSupport emojiHelper;
    public final ButtonTintHelper buttonHelper;
    public final BackgroundTintHelper backgroundHelper;
    public final CompoundTextHelper compoundHelper;

    public CompatRadioButton(Context context, AttributeSet attributes) {
        // radioButtonStyle is the default style both for the super call and for every helper's
        // attribute loading, so all of them read the same styled values.
        super(context, attributes, R.attr.radioButtonStyle);
        TintContextWrapper.wrap(context);
        // Verifies that the view's context carries an AppCompat theme before any AppCompat
        // attributes are read.
        ThemeUtils.checkAppCompatTheme(this, getContext());
        this.buttonHelper = new ButtonTintHelper(this);
        this.buttonHelper.loadFromAttributes(attributes, R.attr.radioButtonStyle);
        this.backgroundHelper = new BackgroundTintHelper(this);
        this.backgroundHelper.loadFromAttributes(attributes, R.attr.radioButtonStyle);
        this.compoundHelper = new CompoundTextHelper(this);
        this.compoundHelper.loadFromAttributes(attributes, R.attr.radioButtonStyle);
        getEmojiTextViewHelper().loadFromAttributes(attributes, R.attr.radioButtonStyle);
    }

    /**
     * Overridden methods such as setAllCaps and setFilters can run from the super constructor
     * before emojiHelper is assigned. The lazy getter lets them work at that point.
     */
    private EmojiTextSupport getEmojiTextViewHelper() {
        if (this.emojiHelper == null) {
            this.emojiHelper = new EmojiTextSupport(this);
        }
        return this.emojiHelper;
    }

    @Override
    public final void drawableStateChanged() {
        // Tints are re-applied after super updates the drawable state, so they follow the new
        // pressed or checked state.
        super.drawableStateChanged();
        BackgroundTintHelper helper = this.backgroundHelper;
        // The final helper fields are still null while the super constructor runs, and that
        // constructor can reach this and the other overrides. That is why they check for null.
        if (helper != null) {
            helper.applySupportBackgroundTint();
        }
        CompoundTextHelper textHelper = this.compoundHelper;
        if (textHelper != null) {
            textHelper.applyCompoundDrawablesTints();
        }
    }

    public ColorStateList getSupportBackgroundTintList() {
        BackgroundTintHelper helper = this.backgroundHelper;
        if (helper != null) {
            return helper.getSupportBackgroundTintList();
        }
        return null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        BackgroundTintHelper helper = this.backgroundHelper;
        if (helper != null) {
            return helper.getSupportBackgroundTintMode();
        }
        return null;
    }

    @Override
    public ColorStateList getSupportButtonTintList() {
        ButtonTintHelper tintHelper = this.buttonHelper;
        if (tintHelper != null) {
            return tintHelper.tintList;
        }
        return null;
    }

    public PorterDuff.Mode getSupportButtonTintMode() {
        ButtonTintHelper tintHelper = this.buttonHelper;
        if (tintHelper != null) {
            return tintHelper.tintMode;
        }
        return null;
    }

    /**
     * Unlike the other getters, these and the compound-tint setters below have no null check, so
     * they must only be called after construction has finished.
     */
    public ColorStateList getSupportCompoundDrawablesTintList() {
        return this.compoundHelper.getCompoundDrawableTintList();
    }

    public PorterDuff.Mode getSupportCompoundDrawablesTintMode() {
        return this.compoundHelper.getCompoundDrawableTintMode();
    }

    @Override
    public void setAllCaps(boolean z) {
        super.setAllCaps(z);
        // The caps setting is passed to the emoji helper as well, so both stay in step.
        getEmojiTextViewHelper().setAllCaps(z);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        BackgroundTintHelper helper = this.backgroundHelper;
        if (helper != null) {
            helper.onSetBackgroundDrawable();
        }
    }

    @Override
    public void setBackgroundResource(int i) {
        super.setBackgroundResource(i);
        BackgroundTintHelper helper = this.backgroundHelper;
        if (helper != null) {
            helper.onSetBackgroundResource(i);
        }
    }

    @Override
    public void setButtonDrawable(int i) {
        // The id is resolved through AppCompatResources and routed to the Drawable overload, so the
        // tint logic runs there.
        setButtonDrawable(AppCompatResources.getDrawable(getContext(), i));
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        ButtonTintHelper tintHelper = this.buttonHelper;
        if (tintHelper != null) {
            // The flag is set just before applyButtonTint runs. The next call that arrives while
            // it is set only clears it and returns, so if applying sets the drawable again, that
            // nested call does not tint a second time.
            if (tintHelper.skipNextApply) {
                tintHelper.skipNextApply = false;
                return;
            }
            tintHelper.skipNextApply = true;
            tintHelper.applyButtonTint();
        }
    }

    @Override
    public final void setCompoundDrawables(Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
        super.setCompoundDrawables(drawable, drawable2, drawable3, drawable4);
        CompoundTextHelper textHelper = this.compoundHelper;
        if (textHelper != null) {
            textHelper.applyCompoundDrawablesTints();
        }
    }

    @Override
    public final void setCompoundDrawablesRelative(Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
        super.setCompoundDrawablesRelative(drawable, drawable2, drawable3, drawable4);
        CompoundTextHelper textHelper = this.compoundHelper;
        if (textHelper != null) {
            textHelper.applyCompoundDrawablesTints();
        }
    }

    public void setEmojiCompatEnabled(boolean z) {
        getEmojiTextViewHelper().setEnabled(z);
    }

    @Override
    public void setFilters(InputFilter[] inputFilterArr) {
        // The caller's filters go through the emoji support's getFilters before reaching TextView,
        // so the emoji layer can adjust the array.
        super.setFilters(((CompatHelper) getEmojiTextViewHelper().support.impl).getFilters(inputFilterArr));
    }

    public void setSupportBackgroundTintList(ColorStateList colorStateList) {
        BackgroundTintHelper helper = this.backgroundHelper;
        if (helper != null) {
            helper.setSupportBackgroundTintList(colorStateList);
        }
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        BackgroundTintHelper helper = this.backgroundHelper;
        if (helper != null) {
            helper.setSupportBackgroundTintMode(mode);
        }
    }

    @Override
    public void setSupportButtonTintList(ColorStateList colorStateList) {
        ButtonTintHelper tintHelper = this.buttonHelper;
        if (tintHelper != null) {
            // hasTintList records that a list was set explicitly, and the tint is then applied
            // right away; the mode setter below works the same way with hasTintMode.
            tintHelper.tintList = colorStateList;
            tintHelper.hasTintList = true;
            tintHelper.applyButtonTint();
        }
    }

    @Override
    public void setSupportButtonTintMode(PorterDuff.Mode mode) {
        ButtonTintHelper tintHelper = this.buttonHelper;
        if (tintHelper != null) {
            tintHelper.tintMode = mode;
            tintHelper.hasTintMode = true;
            tintHelper.applyButtonTint();
        }
    }

    @Override
    public void setSupportCompoundDrawablesTintList(ColorStateList colorStateList) {
        CompoundTextHelper textHelper = this.compoundHelper;
        textHelper.setCompoundDrawableTintList(colorStateList);
        textHelper.applyCompoundDrawablesTints();
    }

    @Override
    public void setSupportCompoundDrawablesTintMode(PorterDuff.Mode mode) {
        CompoundTextHelper textHelper = this.compoundHelper;
        textHelper.setCompoundDrawableTintMode(mode);
        textHelper.applyCompoundDrawablesTints();
    }
}
