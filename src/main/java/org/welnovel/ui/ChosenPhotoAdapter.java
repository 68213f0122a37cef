/*
 * Connects the expanded album grid to the panel. A check-box tap toggles the photo in the panel's
 * shared selection, marks the tapped cell with its resulting number and renumbers every visible
 * row. A plain tap opens the photo viewer at that absolute index, and long presses do nothing.
 */
package org.welnovel.ui;

import org.welnovel.messenger.MediaController;
import org.welnovel.ui.Cells.MediaPhotoCell;

class ChosenPhotoAdapter extends PhotoPickerPanel.AlbumPhotoAdapter {

  final PhotoPickerPanel panel;

  ChosenPhotoAdapter(PhotoPickerPanel panel) {
    panel.super();
    this.panel = panel;
  }

  @Override
  public void onCellSelected(MediaPhotoCell cell, MediaController.PhotoEntry entry) {
    final int selected = panel.toggleEntrySelection(entry);
    cell.setCheckedWithNumber(selected >= 0, selected, true);

    for (int i = 0; i < panel.albumPhotoList.getChildCount(); i++) {
      PhotoPickerPanel.PhotoRow photoRow = (PhotoPickerPanel.PhotoRow) panel.albumPhotoList.getChildAt(i);
      photoRow.refreshCellStates();
    }
  }

  @Override
  public void onEntryClicked(int index, MediaController.PhotoEntry entry) {

    panel.openPhotoViewer(index);
  }

  @Override
  public void onEntryLongClicked(int index, MediaController.PhotoEntry entry) {}
}
