// Stands in for androidx.emoji2.viewsintegration.EmojiInputConnection (package-private in emoji2): deletes
// an emoji as a whole, through EmojiCompat.handleDeleteSurroundingText.
package emojiview;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiInputConnectionWrapper extends InputConnectionWrapper {
    public final EditText editText;

    /**
     * editorInfo is ignored. Emoji2's EmojiInputConnection passes it to EmojiCompat's
     * updateEditorInfo when EmojiCompat is configured.
     */
    public EmojiInputConnectionWrapper(EditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
        super(inputConnection, false);
        this.editText = editText;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        return (EmojiCompat.isConfigured() && EmojiCompat.handleDeleteSurroundingText(this, this.editText.getEditableText(), beforeLength, afterLength, false))
                || super.deleteSurroundingText(beforeLength, afterLength);
    }
}
