// Stands in for androidx.appcompat.view.menu.MenuPopup (package-private in appcompat): the popup
// that MenuPopupHelper shows. It lists the menu's visible items in a ui.widget.ListPopup and passes
// a click on one to menu.performItemAction(item, 0).
package app.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;

import java.util.ArrayList;

import ui.widget.ListPopup;

public class MenuPopup implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
  public final ListPopup listPopup;
  public MenuBuilder menu;
  public boolean overflowOnly;
  public Rect epicenterBounds;
  public MenuPresenter.Callback callback;
  public PopupWindow.OnDismissListener onDismissListener;
  public ArrayList<MenuItemImpl> items;

  public MenuPopup(Context context, View anchorView, int popupStyleAttr, boolean overflowOnly) {
    this.listPopup = new ListPopup(context, popupStyleAttr);
    this.listPopup.anchorView = anchorView;
    this.listPopup.itemClickListener = this;
    this.listPopup.popup.setOnDismissListener(this);
    this.overflowOnly = overflowOnly;
  }

  public void setMenu(MenuBuilder menu) {
    this.menu = menu;
  }

  public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
    this.onDismissListener = listener;
  }

  public void setAnchorView(View anchorView) {
    this.listPopup.anchorView = anchorView;
  }

  public void setCallback(MenuPresenter.Callback callback) {
    this.callback = callback;
  }

  /** The list shows the item titles only. */
  public void setForceShowIcon(boolean forceShowIcon) {
  }

  public void setGravity(int gravity) {
    this.listPopup.gravity = gravity;
  }

  public void setOverflowOnly(boolean overflowOnly) {
    this.overflowOnly = overflowOnly;
  }

  public void setHorizontalOffset(int x) {
    this.listPopup.horizontalOffset = x;
  }

  public void setVerticalOffset(int y) {
    this.listPopup.verticalOffset = y;
  }

  public boolean isShowing() {
    return this.listPopup.popup.isShowing();
  }

  /**
   * There is no anchor check here, unlike appcompat's StandardMenuPopup, whose show() throws
   * IllegalStateException when it has no anchor view.
   */
  public void show() {
    this.items = this.overflowOnly ? this.menu.getNonActionItems() : this.menu.getVisibleItems();
    // MenuItemImpl.toString() is the item's title.
    this.listPopup.adapter = new ArrayAdapter<>(this.listPopup.context, android.R.layout.simple_list_item_1, this.items);
    this.listPopup.show();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    this.menu.performItemAction(this.items.get(position), 0);
    this.listPopup.popup.dismiss();
  }

  /**
   * Appcompat's StandardMenuPopup calls menu.close() here, so the menu tells its presenters. This
   * stub calls only its own callback and then the dismiss listener.
   */
  @Override
  public void onDismiss() {
    if (this.callback != null) {
      this.callback.onCloseMenu(this.menu, true);
    }
    if (this.onDismissListener != null) {
      this.onDismissListener.onDismiss();
    }
  }
}
