// Stands in for the dismiss listener inside androidx.appcompat.view.menu.MenuPopupHelper (private
// there): a dismissed popup (kind 0) calls the helper's dismiss().
package app.menu;

import android.widget.PopupWindow;

public final class DismissHandler implements PopupWindow.OnDismissListener {
  public final int kind;
  public final MenuPopupHelper helper;

  public DismissHandler(int kind, MenuPopupHelper helper) {
    this.kind = kind;
    this.helper = helper;
  }

  @Override
  public void onDismiss() {
    this.helper.dismiss();
  }
}
