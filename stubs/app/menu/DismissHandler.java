// Stands in for the dismiss listener inside androidx.appcompat.view.menu.MenuPopupHelper (private
// there): a dismissed popup calls the helper's dismiss().
package app.menu;

import android.widget.PopupWindow;

public final class DismissHandler implements PopupWindow.OnDismissListener {
  public final MenuPopupHelper helper;

  public DismissHandler(MenuPopupHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onDismiss() {
    this.helper.dismiss();
  }
}
