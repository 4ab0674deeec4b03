/*
 * Dialog button handler that saves the code typed into the about screen's text field as the debug
 * code. It makes sure NotePrefs is loaded, sets the code in memory and in the default shared
 * preferences, and then recomputes MainActivity.developerMode from it.
 */
package app.checklist;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import zenveren.chknote.AboutActivity;
import zenveren.chknote.MainActivity;

public final class DebugCodeListener implements DialogInterface.OnClickListener
{
    public final AboutActivity activity;
    public final EditText input;

    public DebugCodeListener(final AboutActivity activity, final EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final String code = input.getText().toString();
        final AboutActivity activity = this.activity;
        if (!NotePrefs.initialized) {
            NotePrefs.loadPreferences(activity);
        }
        NotePrefs.debugCode = code;
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString("pref_debug_code", code);
        editor.apply();
        // The flag is cleared first, so an empty entry or any code without the fixed prefix turns
        // developer mode off.
        MainActivity.developerMode = false;
        if (NotePrefs.debugCode.startsWith("00002259")) {
            MainActivity.developerMode = true;
        }
    }
}
