/*
 * Tests the rules behind the list and note status. It checks sortNoteList's grouping, renumbering
 * and pruning, along with the matching updates to the stored file list, current position and
 * new-note rows. It also checks that each status set in NoteStatus adds or removes one path at a
 * time, and that re-importing a note whose comment dates are all known replaces the stored file.
 */
package com.fendefen.technology.bimsightnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Title equals guid, so the sorted rows show which note went where.
   */
  static HashMap<String, String> note(String guid, String referenceLink) {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("guid", guid);
    map.put("title", guid);
    map.put("referenceLink", referenceLink);
    return map;
  }

  @Test
  public void sortNoteListGroupsNotesUnderHeadersAndRenumbers() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    ProjectsGroup pg = a.projectsGroup;
    // A matches two notes, Empty matches none, and N is stored with the string "null" to collect
    // notes whose link is null.
    HashMap<String, String> groups = new HashMap<String, String>();
    groups.put("A", "link://a");
    groups.put("Empty", "link://none");
    groups.put("N", "null");
    pg.savePGHashMap(groups);
    // Four stored paths with position 0; the current file /a2 is set as newly imported.
    a.editor.putString("fileList", "/n1,/a1,/x,/a2").putString("currentNotePosition", "0").commit();
    a.currentFileName = "/a2";
    a.noteStatus.saveNewlyImportedNotes("/a2");

    // /n1 has no link, /a1 and /a2 share A's link, and /x has a link no group uses.
    ArrayList<HashMap<String, String>> rows = pg.sortNoteList(new ArrayList<HashMap<String, String>>(
        Arrays.asList(note("/n1", null), note("/a1", "link://a"), note("/x", "link://other"), note("/a2", "link://a"))));

    ArrayList<String> titles = new ArrayList<String>();
    for (HashMap<String, String> row : rows) {
      titles.add(row.get("title"));
    }
    int a0 = titles.indexOf("A");
    int n0 = titles.indexOf("N");
    // A, /a1, /a2, N and /n1 give 5 rows: /x has no group and is dropped, and so is the empty
    // group's header.
    assertEquals(5, titles.size());
    assertEquals(Arrays.asList("A", "/a1", "/a2"), titles.subList(a0, a0 + 3));
    assertEquals(Arrays.asList("N", "/n1"), titles.subList(n0, n0 + 2));
    // getPGPosition holds the row index of each remaining header.
    assertEquals(new HashSet<String>(Arrays.asList("" + a0, "" + n0)), new HashSet<String>(Arrays.asList(pg.getPGPosition())));
    // The group with no notes is removed from the saved map.
    assertEquals(new HashSet<String>(Arrays.asList("A", "N")), pg.getPGHashMap().keySet());
    String[] files = NoteListActivity.splitString(a.sharedPref.getString("fileList", null), ",");
    // The file list is rewritten without /x (3 paths), and the current position is renumbered to
    // point at /a2.
    assertEquals(3, files.length);
    assertEquals("/a2", files[Integer.parseInt(a.sharedPref.getString("currentNotePosition", null))]);
    // The newly imported /a2 sits two rows below its header A, so its row is a0 + 2.
    assertEquals(Arrays.asList(a0 + 2), a.newNotesP);

    // "(1)" is added until the name is free: A is taken, giving A(1); once A(1) is taken too,
    // A(1)(1).
    assertEquals("A(1)", pg.newProjectName("A"));
    groups.put("A(1)", "link://b");
    pg.savePGHashMap(groups);
    assertEquals("A(1)(1)", pg.newProjectName("A"));
    // A null link also finds a group.
    assertTrue(pg.isGroupExist(null));
  }

  @Test
  public void noteStatusSetsAddAndRemoveOnePathEach() throws Exception {
    NoteListActivity a = Notes.start(Notes.LAUNCHER).get();
    NoteStatus status = a.noteStatus;
    a.editor.clear().commit();
    assertTrue(status.getUnreadNotes().isEmpty());
    // With no preferences every set is empty, and an empty set is stored as null.
    assertNull(status.getPreferenceNoteString(new HashSet<String>()));

    status.saveUnreadNotes("/a");
    status.saveUnreadNotes("/b");
    // Saving /a again leaves it once in the unread set.
    status.saveUnreadNotes("/a");
    status.saveRepliedNotes("/a");
    status.saveNewlyImportedNotes("/b");
    assertEquals(new HashSet<String>(Arrays.asList("/a", "/b")), status.getUnreadNotes());

    status.updateUnreadNotes("/a");
    status.updateRepliedNotes("/b");
    // Each update removes only its own path from its own set.
    assertEquals(new HashSet<String>(Arrays.asList("/b")), status.getUnreadNotes());
    assertEquals(new HashSet<String>(Arrays.asList("/a")), status.getRepliedNotes());

    status.updateNewImportedNotes("/b");
    status.updateRepliedNotes("/a");
    assertTrue(status.getNewlyImportedNotes().isEmpty() && status.getRepliedNotes().isEmpty());
    status.saveNewlyImportedNotes("/c");
    // clearNewlyImportedNotes empties that set regardless of what it holds.
    status.clearNewlyImportedNotes();
    assertTrue(status.getNewlyImportedNotes().isEmpty());
  }

  @Test
  public void importWithTheSameCommentDatesReplacesTheStoredNote() throws Exception {
    String guid = ImportTest.A;
    // Both imports have one comment at the same instant; the second writes it with .000
    // milliseconds.
    ImportTest.open(Notes.bcfzip(tmp.newFile("1.bcfzip"), Notes.markup(guid, "l", "Old title", "2020-01-01T10:00:00Z", "one")));
    NoteListActivity a = ImportTest.open(Notes.bcfzip(tmp.newFile("2.bcfzip"),
        Notes.markup(guid, "l", "New title", "2020-01-01T10:00:00.000Z", "one, edited")));
    String xml = Notes.markupIn(a.currentFileName);
    // Equal dates make the second import replace the stored note, title and comment alike, rather
    // than merge with it.
    assertTrue(xml.contains("New title") && xml.contains("one, edited") && !xml.contains("Old title"));
    assertEquals("New title", Notes.title(a));
  }
}
