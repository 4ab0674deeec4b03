/*
 * Clickable span that finishes the about activity it holds, first setting result code 1 for
 * whichever activity started it.
 */
package app.checklist;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import zenveren.chknote.AboutActivity;

public final class FinishActivitySpan extends ClickableSpan
{
    public final AboutActivity activity;

    public FinishActivitySpan(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final Activity activity = this.activity;
        activity.setResult(1);
        activity.finish();
    }
}
