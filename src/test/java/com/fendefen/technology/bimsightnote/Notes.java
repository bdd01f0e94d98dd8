package com.fendefen.technology.bimsightnote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: writes BCF 1.0 archives and drives NoteListActivity past its splash. */
class Notes {

  static final byte[] PNG = android.util.Base64.decode(
      "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mM4YWMDRAwQCgAlPgUBnJg77wAAAABJRU5ErkJggg==", 0);

  /** A topic's markup.bcf; comments are given as date, text pairs. */
  static String markup(String guid, String referenceLink, String title, String... comments) {
    StringBuilder sb = new StringBuilder("<Markup><Header><File><Filename>a.ifc</Filename></File></Header>");
    sb.append("<Topic Guid=\"").append(guid).append("\"><ReferenceLink>").append(referenceLink)
        .append("</ReferenceLink><Title>").append(title).append("</Title></Topic>");
    for (int i = 0; i < comments.length; i += 2) {
      sb.append("<Comment Guid=\"c").append(i).append("\"><Status>Info</Status><Date>").append(comments[i])
          .append("</Date><Author>tester</Author><Comment>").append(comments[i + 1])
          .append("</Comment><Topic Guid=\"").append(guid).append("\"/></Comment>");
    }
    return sb.append("</Markup>").toString();
  }

  /** A .bcfzip holding each markup under its topic's folder, with a snapshot. */
  static File bcfzip(File file, String... markups) throws Exception {
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
    for (String m : markups) {
      String guid = m.replaceAll("(?s).*<Topic Guid=\"([^\"]+)\"><Ref.*", "$1");
      zos.putNextEntry(new ZipEntry(guid + "/markup.bcf"));
      zos.write(m.getBytes("UTF-8"));
      zos.putNextEntry(new ZipEntry(guid + "/snapshot.png"));
      zos.write(PNG);
    }
    zos.close();
    return file;
  }

  /** The guids, and so the file names, of the two instruction notes. */
  static final String WELCOME = "0f3c6f52-6a1e-4c1b-9a57-2d1e0c7b5a01";
  static final String WORKING = "5b8e2d14-93c7-4f0a-8e61-7a4c2f9d3b02";

  static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

  /** Starts the activity as the launcher or ImportActivity does, and lets the splash pass. */
  static ActivityController<NoteListActivity> start(Intent intent) throws Exception {
    ActivityController<NoteListActivity> controller =
        Robolectric.buildActivity(NoteListActivity.class, intent).setup();
    passSplash(controller.get());
    return controller;
  }

  /** Waits for the splash thread and runs its message on the main looper; no splash, no wait. */
  static void passSplash(android.app.Activity a) throws Exception {
    View splash = a.findViewById(R.id.splashimage);
    for (int i = 0; i < 200 && splash != null && splash.getVisibility() != View.GONE; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  static String title(NoteListActivity a) {
    return ((TextView) a.findViewById(R.id.title)).getText().toString();
  }

  /** The comments shown, in their order on screen. */
  static List<String> comments(NoteListActivity a) {
    ListView view = (ListView) a.findViewById(R.id.commentsView);
    List<String> texts = new ArrayList<String>();
    for (int i = 0; i < view.getAdapter().getCount(); i++) {
      texts.add(((com.fendefen.technology.bimsightnote.generated.Comment) view.getAdapter().getItem(i)).getComment());
    }
    return texts;
  }

  /** The rows of the note list: titles of headers and notes. */
  static List<String> rows(NoteListActivity a) {
    List<String> titles = new ArrayList<String>();
    for (int i = 0; a.getListAdapter() != null && i < a.getListAdapter().getCount(); i++) {
      titles.add(String.valueOf(((java.util.Map<?, ?>) a.getListAdapter().getItem(i)).get("title")));
    }
    return titles;
  }

  /** Taps row i of the note list as a user does. */
  static void tapRow(NoteListActivity a, int i) {
    ListView list = a.getListView();
    list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Types text into the latest dialog's field (if it has one) and presses one of its buttons. */
  static android.app.AlertDialog answer(String text, int button) {
    android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    if (text != null) {
      ((android.widget.EditText) shadowOf(dialog).getView()).setText(text);
    }
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return dialog;
  }

  /** Builds the activity's options menu and selects an item of it, as the action bar does. */
  static boolean menu(android.app.Activity a, int id) {
    android.view.Menu menu = new org.robolectric.fakes.RoboMenu(a);
    a.onCreateOptionsMenu(menu);
    boolean handled = a.onOptionsItemSelected(menu.findItem(id));
    shadowOf(Looper.getMainLooper()).idle();
    return handled;
  }

  /** The text of the markup.bcf in a stored note's file. */
  static String markupIn(String path) throws Exception {
    java.util.zip.ZipFile zip = new java.util.zip.ZipFile(path);
    java.util.zip.ZipEntry entry = zip.stream().filter(e -> e.getName().endsWith("markup.bcf")).findFirst().get();
    String text = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
    zip.close();
    return text;
  }
}
