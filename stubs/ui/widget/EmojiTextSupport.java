// Stands in for androidx.appcompat.widget.AppCompatEmojiTextHelper (package-private in appcompat): emoji
// support of a text view, handed on to androidx.emoji2's EmojiTextViewHelper (inside support.impl).
package ui.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.R;

import compat.CompatHelper;
import emojisupport.EmojiSupport;

public final class EmojiTextSupport {
    public final TextView view;
    public final EmojiSupport support;

    public EmojiTextSupport(TextView view) {
        this.view = view;
        this.support = new EmojiSupport(view);
    }

    /** Emoji support stays on unless emojiCompatEnabled is set to false. */
    public void loadFromAttributes(AttributeSet attributes, int defStyleAttr) {
        TypedArray array = this.view.getContext().obtainStyledAttributes(attributes, R.styleable.AppCompatTextView, defStyleAttr, 0);
        boolean enabled;
        try {
            enabled = array.getBoolean(R.styleable.AppCompatTextView_emojiCompatEnabled, true);
        } finally {
            array.recycle();
        }
        setEnabled(enabled);
    }

    public void setAllCaps(boolean allCaps) {
        ((CompatHelper) this.support.impl).helper.setAllCaps(allCaps);
    }

    public void setEnabled(boolean enabled) {
        ((CompatHelper) this.support.impl).helper.setEnabled(enabled);
    }
}
