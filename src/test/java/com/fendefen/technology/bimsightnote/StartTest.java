/*
 * Robolectric test that starts the note list twice from the launcher, checking the preloaded
 * welcome note and status counts after the first start, then that a second start shows the same
 * note and keeps two entries in the stored file list.
 */
package com.fendefen.technology.bimsightnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void firstStartPreloadsInstructionsAndLaterStartsReopenTheCurrentNote() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();

    File dir = RuntimeEnvironment.getApplication().getDir("notes", 0);
    // The first start leaves exactly two entries in the app-private "notes" directory.
    assertEquals(2, dir.list().length);
    assertEquals("Welcome to BCF Notes", Notes.title(a));
    assertEquals(3, Notes.comments(a).size());
    assertTrue(Notes.comments(a).get(0).startsWith("This app keeps BCF notes"));
    assertTrue(Notes.comments(a).get(2).startsWith("Tap the snapshot"));
    assertEquals(2, a.noteStatus.getNewlyImportedNotes().size());
    assertEquals(1, a.noteStatus.getUnreadNotes().size());

    NoteListActivity again = Notes.start(Notes.LAUNCHER).get();
    assertEquals("Welcome to BCF Notes", Notes.title(again));
    // The "fileList" preference is split on commas and must yield two parts, matching the
    // directory count after the first start.
    assertEquals(2, NoteListActivity.splitString(again.sharedPref.getString("fileList", null), ",").length);
  }
}
