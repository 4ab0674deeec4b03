package phrases;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.checklist.PhraseItem;

/**
 * The phrase store. Phrases are kept in order, each text mapped to its options string, whose first
 * character '1' marks a time template. They are stored in the default preferences under one key,
 * one phrase a line as the export writes them: the flag character, then the text.
 */
public final class PhraseManager {
    public static final String prefKey = "pref_phrases_key";
    public static PhraseManager instance = null;

    public final LinkedHashMap<String, String> phrases = new LinkedHashMap<>();

    public static PhraseManager getInstance(final Context context) {
        if (instance == null) {
            instance = new PhraseManager();
            instance.reload(context);
        }
        return instance;
    }

    // Reads the stored phrases again, in place of those in memory.
    public void reload(final Context context) {
        phrases.clear();
        final String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, "");
        for (final String line : stored.split("\n")) {
            if (line.isEmpty()) continue;
            phrases.put(line.substring(1), line.substring(0, 1));
        }
    }

    // Appends the phrases to list in their stored order.
    public void getPhrases(final List<PhraseItem> list) {
        for (final Map.Entry<String, String> e : phrases.entrySet()) {
            list.add(new PhraseItem(e.getKey(), e.getValue().charAt(0) == '1'));
        }
    }

    // Stores the phrases of list, in place of all phrases when replace is true, else added to them.
    public void importPhrases(final Context context, final List<PhraseItem> list, final boolean replace) {
        if (replace) phrases.clear();
        for (final PhraseItem p : list) {
            phrases.put(p.text, p.timeTemplate ? "1" : "0");
        }
        save(context);
    }

    public void addExamplePhrases(final Context context) {
        final List<PhraseItem> list = new ArrayList<>();
        list.add(new PhraseItem("<yyyy-MM-dd HH:mm> ", true));
        list.add(new PhraseItem("Done: ", false));
        list.add(new PhraseItem("To do: ", false));
        importPhrases(context, list, false);
    }

    public void save(final Context context) {
        final StringBuilder builder = new StringBuilder();
        for (final Map.Entry<String, String> e : phrases.entrySet()) {
            builder.append(e.getValue().charAt(0));
            builder.append(e.getKey());
            builder.append("\n");
        }
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(prefKey, builder.toString());
        editor.apply();
    }
}
