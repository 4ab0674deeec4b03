// Stands in for androidx.emoji2.viewsintegration.EmojiEditTextHelper and EmojiTextViewHelper, whose inner
// helper (mHelper) is private: impl holds it, for an EditText the pair (edit text, its EmojiWatcher), for
// another TextView a compat.CompatHelper.
package emojisupport;

import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.Pair;

import compat.CompatHelper;
import emojiview.EmojiWatcher;

public final class EmojiSupport {
    public final Object impl;

    public EmojiSupport(EditText editText) {
        this.impl = new Pair<>(editText, new EmojiWatcher(editText));
    }

    public EmojiSupport(TextView textView) {
        this.impl = new CompatHelper(textView);
    }
}
