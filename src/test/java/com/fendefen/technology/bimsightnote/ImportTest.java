/*
 * Tests opening a .bcfzip as another app would. A VIEW intent must resolve to ImportActivity,
 * which starts NoteListActivity with CLEAR_TOP. The tests check the topic shown, the order of its
 * comments, grouping by reference link into projects, renaming a group to a taken name, and how
 * importing a known topic again merges its comments.
 */
package com.fendefen.technology.bimsightnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Each guid names the topic's folder in the archive and the note's file under the app's notes
   * directory.
   */
  static final String A = "aaaaaaaa-0000-0000-0000-000000000001";
  static final String B = "bbbbbbbb-0000-0000-0000-000000000002";
  static final String C = "cccccccc-0000-0000-0000-000000000003";

  /** Opens the file as another app would: a VIEW intent to ImportActivity, then what it starts. */
  static NoteListActivity open(File file) throws Exception {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
    // Confirms that the manifest routes a plain VIEW of a file to ImportActivity.
    assertEquals(ImportActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
        .resolveActivity(view, 0).activityInfo.name);
    ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, view).setup().get();
    Intent next = shadowOf(importer).getNextStartedActivity();
    assertEquals(NoteListActivity.class.getName(), next.getComponent().getClassName());
    // With CLEAR_TOP an already running list activity is reused rather than stacked again.
    assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    return Notes.start(next).get();
  }

  @Test
  public void importSplitsGroupsAndMerges() throws Exception {
    // Topic A lists its comments out of date order: the later one comes first.
    NoteListActivity a = open(Notes.bcfzip(tmp.newFile("two.bcfzip"),
        Notes.markup(A, "project://one", "Door", "2020-01-02T10:00:00Z", "later", "2020-01-01T10:00:00Z", "first"),
        Notes.markup(B, "project://one", "Window", "2020-01-03T10:00:00Z", "glass")));
    assertEquals("Door", Notes.title(a));
    // Comments are shown sorted by date, so Jan 1 "first" comes before Jan 2 "later".
    assertEquals(Arrays.asList("first", "later"), Notes.comments(a));
    // Topic B, imported but not on screen, is stored under the notes directory by guid and marked
    // unread.
    assertTrue(a.noteStatus.getUnreadNotes().contains(a.getDir("notes", 0) + "/" + B));

    a = open(Notes.bcfzip(tmp.newFile("one.bcfzip"),
        Notes.markup(C, "project://two", "Wall", "2020-01-04T10:00:00Z", "paint")));
    assertEquals("Wall", Notes.title(a));
    a.findViewById(R.id.listButton).performClick();
    // Three headers (Instructions, Project 1, Project 2) plus five notes (two instruction notes,
    // Door, Window, Wall) give 8 rows.
    assertEquals(8, Notes.rows(a).size());
    assertTrue(Notes.rows(a).containsAll(Arrays.asList("Instructions", "Project 1", "Project 2", "Door", "Window", "Wall")));
    Notes.tapRow(a, Notes.rows(a).indexOf("Project 2"));
    // Renaming Project 2 to the existing name Instructions is refused with an alert, and the old
    // name stays.
    Notes.answer("Instructions", AlertDialog.BUTTON_POSITIVE);
    assertEquals(a.getString(R.string.set_name_exist_string), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    assertTrue(Notes.rows(a).contains("Project 2"));

    // Re-importing A with its known comment "first" and a new "reply" merges them: no duplicate,
    // and "later" is kept.
    a = open(Notes.bcfzip(tmp.newFile("again.bcfzip"),
        Notes.markup(A, "project://one", "Door", "2020-01-01T10:00:00Z", "first", "2020-01-05T10:00:00Z", "reply")));
    assertEquals("Door", Notes.title(a));
    assertEquals(Arrays.asList("first", "later", "reply"), Notes.comments(a));
    a.findViewById(R.id.listButton).performClick();
    // The merge adds no note, so the list still has 8 rows.
    assertEquals(8, Notes.rows(a).size());

    // A now brings only "first", and nothing stored is removed from it, while B gains the new
    // comment "frame".
    a = open(Notes.bcfzip(tmp.newFile("both.bcfzip"),
        Notes.markup(A, "project://one", "Door", "2020-01-01T10:00:00Z", "first"),
        Notes.markup(B, "project://one", "Window", "2020-01-03T10:00:00Z", "glass", "2020-01-06T10:00:00Z", "frame")));
    assertEquals(Arrays.asList("first", "later", "reply"), Notes.comments(a));
    assertTrue(Notes.markupIn(a.getDir("notes", 0) + "/" + B).contains("frame"));
  }
}
