/*
 * Tests the note list of NoteListActivity. In portrait the list button toggles the list, which is
 * rebuilt each time from the note files present; in landscape the list sits beside the note. The
 * tests also cover opening a note by tapping its row and keeping it for the next start, renaming a
 * group from its header, opening the snapshot full screen, and keeping the note across rotation.
 */
package com.fendefen.technology.bimsightnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {


  /**
   * Reads the background of a freshly built row, expected to be a plain ColorDrawable.
   */
  static int background(NoteListActivity a, int row) {
    View v = a.getListAdapter().getView(row, null, a.getListView());
    return ((ColorDrawable) v.findViewById(R.id.custom_row_tablelayout).getBackground()).getColor();
  }

  @Test
  public void listButtonShowsAndHidesTheGroupedList() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    View list = a.findViewById(android.R.id.list);
    // In portrait the list stays hidden until the button is pressed.
    assertEquals(View.GONE, list.getVisibility());

    a.findViewById(R.id.listButton).performClick();
    assertEquals(View.VISIBLE, list.getVisibility());
    assertEquals(Arrays.asList("Instructions", "Welcome to BCF Notes", "Working with notes"), Notes.rows(a));
    // Row 1, the note on screen at start, must have this exact background colour.
    assertEquals(0xff4399ee, background(a, 1));
    // Row 2 is unread at start (tapping it below empties the unread set), and its title is drawn
    // bold.
    assertEquals(android.graphics.Typeface.BOLD, ((android.widget.TextView) a.getListAdapter()
        .getView(2, null, a.getListView()).findViewById(R.id.title_list)).getTypeface().getStyle());

    a.findViewById(R.id.listButton).performClick();
    assertEquals(View.GONE, list.getVisibility());

    // Each press rebuilds the list from the files present, so deleting one file drops its row.
    new java.io.File(a.getDir("notes", 0), Notes.WORKING).delete();
    a.findViewById(R.id.listButton).performClick();
    assertEquals(Arrays.asList("Instructions", "Welcome to BCF Notes"), Notes.rows(a));
  }

  @Test
  @Config(qualifiers = "land")
  public void landscapeShowsTheListBesideTheNote() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    // Landscape shows the list at once, with no button press, next to the welcome note.
    assertEquals(View.VISIBLE, a.findViewById(android.R.id.list).getVisibility());
    assertEquals(3, Notes.rows(a).size());
    assertEquals("Welcome to BCF Notes", Notes.title(a));
  }

  @Test
  public void tappingARowOpensTheNoteAndKeepsItForTheNextStart() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    a.findViewById(R.id.listButton).performClick();
    Notes.tapRow(a, 2);
    assertEquals("Working with notes", Notes.title(a));
    // The tapped note's comments replace the ones shown, and opening it removes it from the unread
    // set.
    assertTrue(Notes.comments(a).get(0).startsWith("Press List"));
    assertTrue(a.noteStatus.getUnreadNotes().isEmpty());

    // A fresh start opens the last tapped note instead of the welcome note.
    assertEquals("Working with notes", Notes.title(Notes.start(Notes.LAUNCHER).get()));
  }

  @Test
  public void tappingAHeaderRenamesTheGroup() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    a.findViewById(R.id.listButton).performClick();

    Notes.tapRow(a, 0);
    // An empty name is refused with an alert, and the header keeps its old name.
    Notes.answer("", AlertDialog.BUTTON_POSITIVE);
    assertEquals(a.getString(R.string.set_name_empty_alert_string),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    assertEquals("Instructions", Notes.rows(a).get(0));

    Notes.tapRow(a, 0);
    // A name containing a comma is accepted, shown on the header and stored in projectsGroup.
    Notes.answer("Site, north", AlertDialog.BUTTON_POSITIVE);
    assertEquals("Site, north", Notes.rows(a).get(0));
    assertTrue(a.projectsGroup.isProjectNameExist("Site, north"));
  }

  @Test
  public void tappingTheSnapshotShowsItFullScreen() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    a.findViewById(R.id.snapshotView).performClick();
    // Tapping the snapshot starts FullScreenImageActivity; building that screen from the same
    // intent decodes the bytes it carries.
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(FullScreenImageActivity.class.getName(), next.getComponent().getClassName());

    FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, next).setup().get();
    BitmapDrawable image = (BitmapDrawable) ((ImageView) full.findViewById(R.id.full_image)).getDrawable();
    // The bitmap the full screen shows must have this width.
    assertEquals(64, image.getBitmap().getWidth());
  }

  @Test
  public void turningTheDeviceKeepsTheNoteAndShowsTheListInLandscape() throws Exception {
    ActivityController<NoteListActivity> c = Notes.start(Notes.LAUNCHER);
    NoteListActivity a = c.get();
    a.findViewById(R.id.listButton).performClick();
    Notes.tapRow(a, 2);

    RuntimeEnvironment.setQualifiers("+land");
    // configurationChange keeps the same activity instance, so the activity must rebuild its own
    // layout for the new orientation.
    c.configurationChange();
    assertTrue(a == c.get());
    assertEquals("Working with notes", Notes.title(a));
    assertEquals(View.VISIBLE, a.findViewById(android.R.id.list).getVisibility());
    assertEquals(3, Notes.rows(a).size());
    // The landscape layout has no list button.
    assertEquals(null, a.findViewById(R.id.listButton));

    RuntimeEnvironment.setQualifiers("+port");
    c.configurationChange();
    assertEquals("Working with notes", Notes.title(a));
    // Back in portrait the button returns and the list is hidden again, while the tapped note
    // stays on screen.
    assertNotNull(a.findViewById(R.id.listButton));
    assertFalse(a.findViewById(android.R.id.list).getVisibility() == View.VISIBLE);
  }
}
