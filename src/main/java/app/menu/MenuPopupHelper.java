/*
 * Builds and shows an app-compat menu popup for a MenuBuilder, anchored to a view. getPopup
 * creates the popup once and caches it, choosing a cascading or standard variant by screen size
 * and copying the current callback, icon and gravity settings into it. showAt then positions and
 * shows that cached popup. dismiss drops the cache, so the next show builds a new popup from the
 * fields as they are then.
 */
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
  /**
   * Null until the first show, and null again after dismiss.
   */
  public MenuPopup popup;
  public PopupWindow.OnDismissListener onDismissListener;
  public final int popupStyleAttr;
  /**
   * The popup lines up with the anchor's leading edge unless changed before the first show.
   */
  public int gravity = Gravity.START;
  /**
   * Given to each created popup as its dismiss listener.
   */
  public final DismissHandler dismissHandler = new DismissHandler(this);
  public boolean forceShowIcon;

  public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr, int popupStyleRes) {
    this.context = context;
    this.menu = menu;
    this.anchorView = anchorView;
    this.overflowOnly = overflowOnly;
    this.popupStyleAttr = popupStyleAttr;
  }

  public final MenuPopup getPopup() {
    if (popup == null) {
      Context context = this.context;
      // Uses the real display size, including system bars, and compares the smaller side, so
      // rotation does not change the choice; a 1080x2340 screen compares 1080.
      Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      Point point = new Point();
      defaultDisplay.getRealSize(point);
      MenuPopup menuPopup;
      // Wide enough screens get the other popup variant
      if (Math.min(point.x, point.y) >= context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width)) {
        menuPopup = new CascadingMenuPopup(context, this.menu, this.anchorView, this.popupStyleAttr, this.overflowOnly);
      } else {
        menuPopup = new StandardMenuPopup(context, this.anchorView, this.popupStyleAttr, this.overflowOnly);
      }
      // These settings are copied once, so changing the fields afterwards has no effect on a popup
      // that already exists.
      menuPopup.setMenu(this.menu);
      menuPopup.setOnDismissListener(dismissHandler);
      menuPopup.setAnchorView(this.anchorView);
      menuPopup.setCallback(presenterCallback);
      menuPopup.setForceShowIcon(forceShowIcon);
      menuPopup.setGravity(gravity);
      this.popup = menuPopup;
    }
    return popup;
  }

  public final boolean isShowing() {
    MenuPopup menuPopup = popup;
    return menuPopup != null && menuPopup.isShowing();
  }

  public void dismiss() {
    // The cache is cleared before the listener is notified, so a listener that shows the menu
    // again gets a fresh popup.
    popup = null;
    PopupWindow.OnDismissListener onDismissListener = this.onDismissListener;
    if (onDismissListener != null) {
      onDismissListener.onDismiss();
    }
  }

  public final void showAt(int xOffset, int yOffset, boolean useOffsets, boolean overflowOnly) {
    MenuPopup menuPopup = getPopup();
    // Set on every show, since the cached popup may have been created by an earlier call.
    menuPopup.setOverflowOnly(overflowOnly);
    if (useOffsets) {
      // When the popup is right-aligned, the offset moves left by the anchor width so it lines up
      // with the anchor's right edge.
      if ((Gravity.getAbsoluteGravity(gravity, anchorView.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
        // For example, an anchor width of 200 and an xOffset of 300 give 100.
        xOffset -= anchorView.getWidth();
      }
      menuPopup.setHorizontalOffset(xOffset);
      menuPopup.setVerticalOffset(yOffset);
      float density = context.getResources().getDisplayMetrics().density;
      // halfSize is half of 48dp in pixels: at density 2.0 it is 48, so offsets (100, 20) give
      // epicenter bounds (52, -28, 148, 68).
      int halfSize = (int) ((48.0f * density) / 2.0f);
      menuPopup.epicenterBounds = new Rect(xOffset - halfSize, yOffset - halfSize, xOffset + halfSize, yOffset + halfSize);
    }
    menuPopup.show();
  }
}
