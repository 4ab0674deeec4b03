/*
 * Keeps a process-wide static cache of the checklist app's settings, filled from the default
 * SharedPreferences by loadPreferences. The initialized flag lets the getters and mutators load
 * lazily on first use. Per-note scroll offsets and the note sort order live in two lists, which
 * are written back in compact string forms: a string set of fixed-width entries and one
 * colon-joined string. pruneStoredState drops entries for labels no longer in use and saves only
 * what changed. restoreScrollPosition posts the saved offsets back onto a note's views.
 */
package app.checklist;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import zenveren.chknote.MainActivity;

public abstract class NotePrefs {

  /**
   * Set only at the end of a load with a non-null context; until then, each accessor that checks
   * it triggers a load.
   */
  public static boolean initialized;

  public static boolean firstAppStart = true;
  /**
   * -1 is the value used when no default note has been stored.
   */
  public static int defaultNoteInt = -1;
  public static boolean quickOpen = true;
  public static boolean firstPhrasesAppStart = true;
  /**
   * Cleared and rebuilt on each load, so in-memory changes not yet written are lost if
   * loadPreferences runs again.
   */
  public static final ArrayList<LabelRange> scrollPositions = new ArrayList<>();
  public static final ArrayList<String> sortingKeys = new ArrayList<>();
  public static boolean alphaSorting = true;
  public static String tmp1 = "";
  public static int childIndent = 40;
  public static String debugCode = "";

  /**
   * keys holds the labels still in use, and any scroll entry or sort key not among them is
   * removed, so an empty array clears both lists. Nothing is written if neither list changed, and
   * apply() saves asynchronously.
   */
  public static void pruneStoredState(Context context, String[] keys) {
    if (!initialized) {
      loadPreferences(context);
    }
    boolean modifiedPositions = false;
    for (Iterator it = scrollPositions.iterator(); it.hasNext();) {
      LabelRange LabelRange = (LabelRange) it.next();
      boolean toKeep = false;
      for (String key : keys) {
        if (key.equals(LabelRange.label)) {
          toKeep = true;
          break;
        }
      }
      if (!toKeep) {
        it.remove();
        modifiedPositions = true;
      }
    }
    boolean modifiedSorting = false;
    for (Iterator it2 = sortingKeys.iterator(); it2.hasNext();) {
      String key2 = (String) it2.next();
      boolean toKeep2 = false;
      for (String key : keys) {
        if (key.equals(key2)) {
          toKeep2 = true;
          break;
        }
      }
      if (!toKeep2) {
        it2.remove();
        modifiedSorting = true;
      }
    }
    if (!modifiedPositions && !modifiedSorting) {
      return;
    }
    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
    if (modifiedPositions) {
      // The whole set is rewritten, because the stored form is the full serialized set rather than
      // single entries.
      edit.putStringSet("pref_scrollPositions_key", serializeScrollPositions());
    }
    if (modifiedSorting) {
      edit.putString("pref_sorting_key", serializeSortingKeys());
    }
    edit.apply();
  }

  /**
   * A null context skips the load and returns the cached value, which is the initial -1 unless it
   * was set earlier.
   */
  public static int getDefaultNoteInt(Context context) {
    if (!initialized && context != null) {
      loadPreferences(context);
    }
    return defaultNoteInt;
  }

  /**
   * With a null context, loadPreferences does nothing, so the current cached value is returned.
   */
  public static boolean isQuickOpen(Context context) {
    if (!initialized) {
      loadPreferences(context);
    }
    return quickOpen;
  }

  /**
   * Reads the settings into the static fields and marks the cache initialized; with a null context
   * it returns without touching anything, leaving initialized false.
   */
  public static void loadPreferences(Context context) {
    if (context != null) {
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
      firstAppStart = sharedPreferences.getBoolean("pref_firstAppStart_key", true);
      defaultNoteInt = sharedPreferences.getInt("pref_defaultNoteInt_key", -1);
      quickOpen = sharedPreferences.getBoolean("pref_quickOpen_key", true);
      sharedPreferences.getInt("pref_quickOpenChars_key", 8);
      firstPhrasesAppStart = sharedPreferences.getBoolean("pref_firstPhrasesAppStart_key", true);
      Set<String> stringSet = sharedPreferences.getStringSet("pref_scrollPositions_key", new HashSet());
      scrollPositions.clear();
      if (stringSet != null) {
        // Each entry: two zero-padded 5-digit scroll offsets followed by the note label
        for (String lr : stringSet) {
          LabelRange labelRange = new LabelRange();
          labelRange.label = "";
          labelRange.startPos = 0;
          labelRange.endPos = 0;
          // For example, "0012000045Groceries" gives startPos 120, endPos 45 and label
          // "Groceries". Entries of 10 chars or fewer stay as an empty label with zero offsets. A
          // parse failure keeps the fields set before it, so a bad second number leaves startPos
          // set and endPos and label at their defaults.
          if (lr.length() > 10) {
            try {
              labelRange.startPos = Integer.parseInt(lr.substring(0, 5));
              labelRange.endPos = Integer.parseInt(lr.substring(5, 10));
              labelRange.label = lr.substring(10);
            } catch (Exception e) {
            }
          }
          scrollPositions.add(labelRange);
        }
      }
      String string = sharedPreferences.getString("pref_sorting_key", "");
      sortingKeys.clear();
      // Empty segments from repeated or trailing colons are dropped, so "a::b:" gives the keys a
      // and b.
      if (string != null && !string.trim().isEmpty()) {
        for (String s : string.split(":")) {
          if (!s.trim().isEmpty()) {
            sortingKeys.add(s);
          }
        }
      }
      alphaSorting = sharedPreferences.getBoolean("pref_alphaSorting_key", true);
      tmp1 = sharedPreferences.getString("pref_tmp1_key", "");
      sharedPreferences.getBoolean("pref_night_mode", false);
      childIndent = sharedPreferences.getInt("pref_child_chk_indent", 40);
      debugCode = sharedPreferences.getString("pref_debug_code", "");
      initialized = true;
    }
  }

  /**
   * Produces the form that loadPreferences parses: startPos 120, endPos 45 and label "Groceries"
   * become "0012000045Groceries". Locale.US keeps the digits ASCII, and identical entries collapse
   * into one in the set.
   */
  public static HashSet serializeScrollPositions() {
    HashSet hashSet = new HashSet();
    for (Object next : scrollPositions) {
      LabelRange labelRange = (LabelRange) next;
      hashSet.add(String.format(Locale.US, "%05d%05d%s", new Object[]{labelRange.startPos, labelRange.endPos, labelRange.label}));
    }
    return hashSet;
  }

  /**
   * Only the first entry whose label equals str is used, and no match leaves both views unchanged.
   * startPos goes to the ScrollView and endPos to the EditText. With z set, both scrolls run after
   * 250 ms; otherwise they are posted to the views' message queues.
   */
  public static void restoreScrollPosition(String str, ScrollView scrollView, EditText editText, boolean z) {
    for (Object next : scrollPositions) {
      LabelRange labelRange = (LabelRange) next;
      if (str.equals(labelRange.label)) {
        int i = labelRange.startPos;
        int i2 = labelRange.endPos;
        if (z) {
          int use_delay = 250;
          scrollView.postDelayed(new ScrollRunnable(scrollView, i, 0), use_delay);
          editText.postDelayed(new ScrollPositionRunnable(editText, i2, 0), use_delay);
          return;
        }
        scrollView.post(new ScrollRunnable(scrollView, i, 1));
        editText.post(new ScrollPositionRunnable(editText, i2, 1));
        return;
      }
    }
  }

  /**
   * Joins the keys with ":" in list order, e.g. ["a","b"] gives "a:b", and an empty list gives "".
   */
  public static String serializeSortingKeys() {
    StringBuilder sb = new StringBuilder();
    for (Object next : sortingKeys) {
      String str = (String) next;
      if (sb.length() > 0) {
        sb.append(":");
      }
      sb.append(str);
    }
    return sb.toString();
  }

  /**
   * Loads first so the other cached settings are filled in before this one changes; the new value
   * is then cached and saved with apply().
   */
  public static void setDefaultNoteInt(MainActivity context, int i) {
    if (!initialized) {
      loadPreferences(context);
    }
    defaultNoteInt = i;
    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
    edit.putInt("pref_defaultNoteInt_key", i);
    edit.apply();
  }
}
