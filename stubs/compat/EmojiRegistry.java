// Stands in for androidx.emoji2.text.EmojiCompat, which keeps its init lock and init callbacks to itself:
// the lock and callbacks of this registry, and the load state of the EmojiCompat instance if one is set up.
package compat;

import androidx.emoji2.text.EmojiCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class EmojiRegistry {
    private static final EmojiRegistry INSTANCE = new EmojiRegistry();
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final List<EmojiCompat.InitCallback> initCallbacks = new ArrayList<>();

    public static EmojiRegistry getInstance() {
        return INSTANCE;
    }

    /** EmojiCompat.LOAD_STATE_DEFAULT while no EmojiCompat is set up. */
    public int getLoadState() {
        return EmojiCompat.isConfigured() ? EmojiCompat.get().getLoadState() : EmojiCompat.LOAD_STATE_DEFAULT;
    }
}
