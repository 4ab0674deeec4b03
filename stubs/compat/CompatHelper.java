// Stands in for the inner helper of androidx.emoji2.viewsintegration.EmojiTextViewHelper (private there):
// hands on to a real EmojiTextViewHelper.
package compat;

import android.text.InputFilter;
import android.widget.TextView;

import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

public final class CompatHelper {
    public final EmojiTextViewHelper helper;

    public CompatHelper(TextView view) {
        // false: the view works without an initialized EmojiCompat (emoji processing is then skipped).
        this.helper = new EmojiTextViewHelper(view, false);
    }

    /** The filters with the emoji filter added (once). */
    public InputFilter[] getFilters(InputFilter[] filters) {
        return this.helper.getFilters(filters);
    }
}
