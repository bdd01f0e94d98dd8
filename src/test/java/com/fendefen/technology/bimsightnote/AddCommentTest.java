/*
 * Tests adding a comment to the note on screen. The add helper selects the add menu item, builds
 * AddCommentActivity from the intent that was started, fills its fields and confirms, and passes
 * the result back only when the screen finished. The tests then check the comment list, the
 * markup.bcf stored in the note's file, the replied set, the note list rows, the landscape layout,
 * and the alerts for empty fields.
 */
package com.fendefen.technology.bimsightnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddCommentTest {

  /** Adds a comment through the menu and AddCommentActivity; returns that screen. */
  static AddCommentActivity add(NoteListActivity a, String author, String comment) {
    // The item must be handled and must start the add screen; building that screen from the same
    // intent passes on any extras it carries.
    assertTrue(Notes.menu(a, R.id.action_add));
    Intent started = shadowOf(a).getNextStartedActivity();
    AddCommentActivity screen = Robolectric.buildActivity(AddCommentActivity.class, started).setup().get();
    // A null author leaves the field as the screen filled it; an empty string is typed in and
    // should fail.
    if (author != null) {
      ((EditText) screen.findViewById(R.id.AuthorEdit)).setText(author);
    }
    ((EditText) screen.findViewById(R.id.CommentEdit)).setText(comment);
    Notes.menu(screen, R.id.add_comment_add);
    // Only a finished screen has a result to deliver, so a refused input leaves the list activity
    // and its note untouched.
    if (screen.isFinishing()) {
      shadowOf(a).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
    return screen;
  }

  @Test
  public void addedCommentsAreShownWrittenAndListed() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    add(a, "Ann", "Looks fine");
    add(a, null, "Second thought");

    // The welcome note starts with three comments (see the landscape test, 3 + 1 = 4), so the two
    // added land at indexes 3 and 4.
    assertEquals("Second thought", Notes.comments(a).get(4));
    String file = a.currentFileName;
    String xml = Notes.markupIn(file);
    assertTrue(xml.indexOf("Looks fine") < xml.indexOf("Second thought"));
    assertTrue(xml.contains("<Author>Ann</Author>") && xml.contains("<Status>Unknown</Status>"));
    // The date needs a numeric offset, as in 2020-01-02T10:00:00+01:00; one ending in Z would not
    // match.
    assertTrue(xml.matches("(?s).*<Date>[0-9T:-]+[+-][0-9]{2}:[0-9]{2}</Date>.*"));
    assertTrue(xml.contains("<Topic Guid=\"" + Notes.WELCOME + "\"/>"));
    assertTrue(a.noteStatus.getRepliedNotes().contains(file));

    a.findViewById(R.id.listButton).performClick();
    // Three rows: the Instructions header and its two notes.
    assertEquals(3, Notes.rows(a).size());
    android.view.View row = a.getListAdapter().getView(1, null, a.getListView());
    assertEquals(0xffa9a9a9, ((android.widget.TextView) row.findViewById(R.id.title_list)).getCurrentTextColor());
    // Row 1 is the note commented on; its lastDate must no longer be this fixed value.
    assertFalse("2014-03-01 09:02:00".equals(((java.util.Map<?, ?>) a.getListAdapter().getItem(1)).get("lastDate")));
  }

  @Test
  @Config(qualifiers = "land")
  public void inLandscapeTheCommentGoesIntoTheNoteOnScreen() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    add(a, "Ann", "Landscape");
    String xml = Notes.markupIn(a.currentFileName);
    assertTrue(xml.contains("<Title>Welcome to BCF Notes</Title>") && xml.contains("Landscape"));
    // One added comment on top of the three shown before gives 4.
    assertEquals(4, Notes.comments(a).size());
  }

  @Test
  public void emptyFieldsAlertAndUpCancels() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    String before = Notes.markupIn(a.currentFileName);

    // The author is checked first, so this add is refused with the author alert even though the
    // comment has text.
    AddCommentActivity screen = add(a, "", "text");
    assertFalse(screen.isFinishing());
    assertEquals(a.getString(R.string.author_alert_string), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

    screen = add(a, "Ann", "");
    assertFalse(screen.isFinishing());
    assertEquals(a.getString(R.string.comment_alert_string), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

    // Up cancels with RESULT_CANCELED, and the stored markup must match the text read before
    // either refused add.
    shadowOf(screen).clickMenuItem(android.R.id.home);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    assertEquals(before, Notes.markupIn(a.currentFileName));
  }
}
