/*
 * Handles spinner and dropdown selection events by mode. Modes 0 to 2 treat target as a
 * NoteConfigActivity and raise a dirty flag when the chosen position differs from the activity's
 * stored index. Any other mode treats target as a ListPopup and shows its list selection again.
 */
package app.checklist;

import android.view.View;
import android.widget.AdapterView;

import ui.widget.DropdownListView;
import ui.widget.ListPopup;

import zenveren.chknote.NoteConfigActivity;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
  /**
   * Picks both the branch in onItemSelected and the type that target is cast to, so a mode paired
   * with the wrong target fails with ClassCastException on the first selection.
   */
  public final int mode;
  public final Object target;

  public SpinnerSelectionListener(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  private void onFirstSelect(AdapterView adapterView) {
  }

  private void onSecondSelect(AdapterView adapterView) {
  }

  private void onThirdSelect(AdapterView adapterView) {
  }

  private void onFourthSelect(AdapterView adapterView) {
  }

  @Override
  public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
    switch (mode) {
      case 0 -> {
        NoteConfigActivity configActivity = (NoteConfigActivity) target;
        // The flags are only ever set to true here; selecting the original position again does not
        // clear them.
        if (i != configActivity.percentIndex) {
          configActivity.configDirty = true;
        }
      }
      case 1 -> {
        NoteConfigActivity context = (NoteConfigActivity) target;
        if (i != context.typeIndex) {
          context.configDirty = true;
          return;
        }
        return;
      }
      case 2 -> {
        NoteConfigActivity configActivity = (NoteConfigActivity) target;
        if (i != configActivity.indentIndex) {
          configActivity.indentDirty = true;
        }
      }
      default -> {
        // An invalid position leaves the list's selection state unchanged.
        if (i != AdapterView.INVALID_POSITION) {
          DropdownListView listView = ((ListPopup) target).dropDownList;
          if (listView != null) {
            listView.setListSelectionHidden(false);
          }
        }
      }
    }
  }

  @Override
  public final void onNothingSelected(AdapterView adapterView) {
    // No mode reacts to an empty selection, so any dirty flag set earlier stays as it was.
    switch (mode) {
      case 0 -> {
        return;
      }
      case 1 -> {
        return;
      }
      case 2 -> {
        return;
      }
      default -> {
        return;
      }
    }
  }
}
