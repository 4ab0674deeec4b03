// Stands in for androidx.emoji2.viewsintegration.EmojiTextWatcher (package-private in emoji2): the emoji
// state of an edit text, and the processing of its text once EmojiCompat has loaded.
package emojiview;

import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiWatcher {
    public final EditText editText;
    public boolean enabled = true;
    public EmojiCompat.InitCallback initCallback;

    public EmojiWatcher(EditText editText) {
        this.editText = editText;
    }

    public static void processTextOnEnablingEvent(EditText editText, int loadState) {
        if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED && editText != null && editText.isAttachedToWindow()) {
            EmojiCompat.get().process(editText.getEditableText());
        }
    }
}
