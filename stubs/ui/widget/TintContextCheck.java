// Stands in for the context step of androidx.appcompat.widget.AppCompatRadioButton's constructor: hands the
// context on to androidx.appcompat.widget.TintContextWrapper.wrap.
package ui.widget;

import android.content.Context;

import androidx.appcompat.widget.TintContextWrapper;

public final class TintContextCheck {
    private TintContextCheck() {
    }

    public static Context check(Context context) {
        return TintContextWrapper.wrap(context);
    }
}
