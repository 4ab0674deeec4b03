package app.menu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import zenveren.chknote.R;

public class MenuPopupHelper {
  public final Context context;
  public final MenuBuilder menu;
  public View anchorView;
  public final boolean overflowOnly;
  public MenuPresenter.Callback presenterCallback;
  public MenuPopup popup;
  public PopupWindow.OnDismissListener onDismissListener;
  public final int popupStyleAttr;
  /**
   * The popup lines up with the anchor's leading edge unless changed before the first show.
   */
  public int gravity = Gravity.START;
  public final DismissHandler dismissHandler = new DismissHandler(0, this);
  public boolean forceShowIcon;

  public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr, int i2) {
    this.context = context;
    this.menu = menu;
    this.anchorView = anchorView;
    this.overflowOnly = overflowOnly;
    this.popupStyleAttr = popupStyleAttr;
  }

  /**
   * Builds the popup once and caches it. Settings changed afterwards do not reach it until
   * dismiss() clears the cache.
   */
  public final MenuPopup getPopup() {
    if (popup == null) {
      Context context = this.context;
      // Uses the full physical display size, so the width check does not depend on system bars.
      Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      Point point = new Point();
      defaultDisplay.getRealSize(point);
      MenuPopup standardMenuPopup;
      // Wide enough screens get the other popup variant
      if (Math.min(point.x, point.y) >= context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width)) {
        standardMenuPopup = new CascadingMenuPopup(context, this.menu, this.anchorView, this.popupStyleAttr, this.overflowOnly);
      } else {
        standardMenuPopup = new StandardMenuPopup(context, this.anchorView, this.popupStyleAttr, this.overflowOnly);
      }
      // The builder is attached here, after construction, for both variants.
      standardMenuPopup.setMenu(this.menu);
      standardMenuPopup.setOnDismissListener(dismissHandler);
      standardMenuPopup.setAnchorView(this.anchorView);
      standardMenuPopup.setCallback(presenterCallback);
      standardMenuPopup.setForceShowIcon(forceShowIcon);
      standardMenuPopup.setGravity(gravity);
      this.popup = standardMenuPopup;
    }
    return popup;
  }

  public final boolean isShowing() {
    MenuPopup menuPopup = popup;
    return menuPopup != null && menuPopup.isShowing();
  }

  /**
   * Dropping the cached popup makes the next getPopup() or showAt() build a fresh one with the
   * current fields.
   */
  public void dismiss() {
    popup = null;
    PopupWindow.OnDismissListener onDismissListener = this.onDismissListener;
    if (onDismissListener != null) {
      onDismissListener.onDismiss();
    }
  }

  public final void showAt(int i, int i2, boolean z, boolean z2) {
    MenuPopup menuPopup = getPopup();
    menuPopup.setOverflowOnly(z2);
    if (z) {
      // When the popup is right-aligned, the offset moves left by the anchor width so it lines up
      // with the anchor's right edge.
      if ((Gravity.getAbsoluteGravity(gravity, anchorView.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
        i -= anchorView.getWidth();
      }
      menuPopup.setHorizontalOffset(i);
      menuPopup.setVerticalOffset(i2);
      float f = context.getResources().getDisplayMetrics().density;
      // This is half of a 48dp touch target. At density 2.0 it is 48px, giving a 96px square
      // centred on the adjusted offset.
      int i4 = (int) ((48.0f * f) / 2.0f);
      menuPopup.epicenterBounds = new Rect(i - i4, i2 - i4, i + i4, i2 + i4);
    }
    menuPopup.show();
  }
}
