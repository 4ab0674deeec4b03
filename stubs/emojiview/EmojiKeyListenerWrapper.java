// Stands in for androidx.emoji2.viewsintegration.EmojiKeyListener (package-private in emoji2): a key
// listener that deletes an emoji as a whole (EmojiCompat.handleOnKeyDown) and hands everything else on.
package emojiview;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiKeyListenerWrapper implements KeyListener {
    public final KeyListener keyListener;

    public EmojiKeyListenerWrapper(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public int getInputType() {
        return this.keyListener.getInputType();
    }

    @Override
    public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
        return EmojiCompat.handleOnKeyDown(content, keyCode, event) || this.keyListener.onKeyDown(view, content, keyCode, event);
    }

    @Override
    public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
        return this.keyListener.onKeyUp(view, content, keyCode, event);
    }

    @Override
    public boolean onKeyOther(View view, Editable content, KeyEvent event) {
        return this.keyListener.onKeyOther(view, content, event);
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
        this.keyListener.clearMetaKeyState(view, content, states);
    }
}
