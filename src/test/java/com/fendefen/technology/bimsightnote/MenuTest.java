/*
 * Tests the options menu of NoteListActivity. Share asks for a file name, writes the note as a
 * .bcfzip to external storage and starts a chooser around a SEND of that file. Delete asks first,
 * then removes the note and shows the next one. Once no note is left, every tested item returns
 * false and opens nothing.
 */
package com.fendefen.technology.bimsightnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {


  @Test
  public void shareExportsTheNoteAndOffersToSendIt() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    assertTrue(Notes.menu(a, R.id.action_share));
    // The name dialog is prefilled with the default file name.
    assertEquals("notesexported.bcfzip",
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
    Notes.answer("site", AlertDialog.BUTTON_POSITIVE);

    // The typed name "site" gets the .bcfzip extension and lands in the notes folder of external
    // storage.
    File exported = new File(Environment.getExternalStorageDirectory(), "notes/site.bcfzip");
    ZipFile zip = new ZipFile(exported);
    assertTrue(zip.getEntry(Notes.WELCOME + "/markup.bcf") != null);
    // Exactly two entries, one of them the welcome note's markup.bcf under its guid folder.
    assertEquals(2, zip.size());
    zip.close();

    // The chooser wraps a SEND carrying the app's MIME type and the exported file as the stream.
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("application/bimsight", send.getType());
    assertEquals(Uri.fromFile(exported), send.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void exportNameRules() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    // An empty name falls back to the default, and a name already ending in .bcfzip is not given
    // the extension twice.
    for (String[] c : new String[][] { { "", "notesexported.bcfzip" }, { "mine.bcfzip", "mine.bcfzip" } }) {
      Notes.menu(a, R.id.action_share);
      Notes.answer(c[0], AlertDialog.BUTTON_POSITIVE);
      Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(c[1], ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }
  }

  @Test
  public void deleteAsksThenRemovesTheNoteAndShowsTheNext() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    a.findViewById(R.id.listButton).performClick();

    Notes.menu(a, R.id.action_delete);
    // The negative button cancels, so all three rows stay.
    Notes.answer(null, AlertDialog.BUTTON_NEGATIVE);
    assertEquals(3, Notes.rows(a).size());

    Notes.menu(a, R.id.action_delete);
    // Deleting the welcome note shows the next one, Working with notes, leaving one header and one
    // note.
    Notes.answer(null, AlertDialog.BUTTON_POSITIVE);
    assertEquals("Working with notes", Notes.title(a));
    assertEquals(Arrays.asList("Instructions", "Working with notes"), Notes.rows(a));
    assertTrue(a.noteStatus.getNewlyImportedNotes().isEmpty());

    // Deleting the last note leaves an empty title; after that each item returns false, no new
    // dialog appears and no activity starts.
    Notes.menu(a, R.id.action_delete);
    Notes.answer(null, AlertDialog.BUTTON_POSITIVE);
    assertEquals("", Notes.title(a));
    AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
    assertFalse(Notes.menu(a, R.id.action_delete));
    assertFalse(Notes.menu(a, R.id.action_share));
    assertFalse(Notes.menu(a, R.id.action_add));
    assertTrue(last == ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(null, shadowOf(a).getNextStartedActivity());
  }

  @Test
  public void deleteGoesOnWhenTheNextNoteFileIsMissing() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    // The next note's file is removed first; the delete still completes, and the list comes up
    // empty.
    new File(a.getDir("notes", 0), Notes.WORKING).delete();
    Notes.menu(a, R.id.action_delete);
    Notes.answer(null, AlertDialog.BUTTON_POSITIVE);
    a.findViewById(R.id.listButton).performClick();
    assertTrue(Notes.rows(a).isEmpty());
  }
}
