// Stands in for androidx.appcompat.view.menu.CascadingMenuPopup (package-private in appcompat): a
// MenuPopup showing one list of items (the app's popup menus have no submenus to cascade).
package app.menu;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

public final class CascadingMenuPopup extends MenuPopup {
  public CascadingMenuPopup(Context context, MenuBuilder menu, View anchorView, int popupStyleAttr, boolean overflowOnly) {
    super(context, anchorView, popupStyleAttr, overflowOnly);
    setMenu(menu);
  }
}
