// Stands in for androidx.appcompat.view.menu.StandardMenuPopup (package-private in appcompat): a
// MenuPopup showing one list of items.
package app.menu;

import android.content.Context;
import android.view.View;

public final class StandardMenuPopup extends MenuPopup {
  public StandardMenuPopup(Context context, View anchorView, int popupStyleAttr, boolean overflowOnly) {
    super(context, anchorView, popupStyleAttr, overflowOnly);
  }
}
