/*
 * Keeps a library of zipped topic archives and shows one of them at a time: each archive holds
 * markup.bcf XML entries and snapshot.png images, and their paths are stored as a comma-separated
 * list in the activity's preferences. onCreate sets up views and preferences, then starts a splash
 * thread that posts a message to the handler; the handler imports the bundled instruction archive
 * once, opens the starting note, and in landscape builds the side list. An incoming archive is
 * split into one file per topic guid in the private notes directory, or merged by comment date
 * into a file that is already listed. The fields markup, markUpList and currentFileName are shared
 * scratch state: nearly every parsing method overwrites markup, so the order of calls decides
 * which topic later writes go to. New comments come back from AddCommentActivity, are appended to
 * the shown note, and are written back by rebuilding its zip through a cache file.
 */
package com.fendefen.technology.bimsightnote;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendefen.technology.bimsightnote.generated.Comment;
import com.fendefen.technology.bimsightnote.generated.CommentStatus;
import com.fendefen.technology.bimsightnote.generated.Markup;
import com.fendefen.technology.bimsightnote.generated.Topic;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * A ListActivity whose list slot holds the note/project rows, while the detail area shows the
 * current note's title, snapshot and comments.
 */
public class NoteListActivity extends ListActivity {

  /**
   * Rebuilt from scratch on each setNoteListAdapter call, wrapping the current contents of list.
   */
  NoteListAdapter adapter;
  /**
   * Wraps the same list object held in comments for the first markup of the shown note, so
   * appending to comments and then calling notifyDataSetChanged updates the screen.
   */
  CommentsAdapter commentsAdapter;

  ListView commentsView;
  TextView titleTextView;
  ListView listV;
  ImageView splashImageView;
  ImageView snapshotView;

  /**
   * Painted onto the content and title layouts once the splash image is hidden.
   */
  int backgroundColor = Color.rgb(89, 89, 89);

  List<Integer> newNotesP;
  List<Integer> unreadNotesP;
  List<Integer> repliedNotesP;


  /**
   * Comment list of the shown note's markup; readNoteStream sorts it by date before binding it to
   * commentsAdapter.
   */
  List<Comment> comments;

  //intent
  Intent intent;
  /**
   * Import Uri taken from the launching intent; non-null makes getStartingNote import that
   * archive, and onConfigurationChanged nulls it so a rotation reopens the stored note rather than
   * importing again.
   */
  Uri fileUri;

  /**
   * Decoded snapshot of the shown note; setSnapshotImage recycles the old bitmap before it is
   * replaced.
   */
  Bitmap snapshotBitmap;

  public int currentListP;
  /**
   * Absolute path of the archive now shown; used as the target for comment writes, export, delete
   * and merge re-reads.
   */
  public String currentFileName;

  /**
   * One Markup per markup.bcf entry of the last archive read while changeMarkupList was true;
   * createSingleNoteFile picks topics from it by index.
   */
  List<Markup> markUpList = new ArrayList<Markup>();

  /**
   * Most recently parsed topic; overwritten by readNoteStream, getNoteListInfo, the merge helpers
   * and createSingleNoteFile, so it must be set to the intended topic just before writeNotesFile
   * or getNotesFile is called.
   */
  Markup markup;

  /**
   * Request code that matches the AddCommentActivity result in onActivityResult.
   */
  final int COMMENT_ADD_ID = 1;

  /**
   * Elapsed splash time in milliseconds, advanced in 100 ms steps by the splash thread.
   */
  private long ms = 0;
  /**
   * With 100 ms steps, a 2000 ms splash lasts about 20 loop passes.
   */
  private long splashTime = 2000;
  private boolean splashActive = true;
  /**
   * While true the splash counter stops advancing but the thread keeps sleeping, which stretches
   * the splash.
   */
  private boolean paused = false;
  /**
   * When false, readNoteStream leaves markUpList untouched; addMergedFile clears it so re-reading
   * a merged file does not drop the other topics of a multi-topic import.
   */
  public boolean changeMarkupList = true;

  // preference 
  SharedPreferences sharedPref;
  /**
   * Shared editor; every group of puts below ends with commit so other methods see the new values
   * right away.
   */
  SharedPreferences.Editor editor;

  /**
   * Preference key for the note paths joined by commas with no escaping; an index into the split
   * array is the note position used everywhere else.
   */
  static final String FILE_LIST_PREF = "fileList";
  /**
   * Preference key holding the shown note's index into the split file list, stored as a decimal
   * string.
   */
  static final String CURRENT_NOTE_POSITION = "currentNotePosition";

  // file storage
  static final String NOTES_DIRECTORY = "notes";

  //file path
  static final String PRELOADED_FILE_PATH = "";
  /**
   * Preference key set to "true" after the bundled instructions are imported; only whether it is
   * null is checked.
   */
  static final String NOTE_PRELOADED = "notePreloaded";

  LinearLayout titleLayout;
  LinearLayout contentLayout;

  // group storage.  
  ProjectsGroup projectsGroup;

  /**
   * Map from project display name to topic reference link, as loaded by ProjectsGroup when the
   * activity starts.
   */
  HashMap<String, String> PGHashMap;

  /**
   * Name shown in the tapped project header row; the rename dialog starts from it and compares
   * against it.
   */
  String ProjectNameBeforeEdit;
  String ProjectNameAfterEdit;

  // NoteStatus 
  NoteStatus noteStatus;

  private AlertDialog deleteDialog;
  private AlertDialog shareDialog;
  private AlertDialog changeProjectNameDialog;
  private AlertDialog nameEmptyDialog;
  private AlertDialog nameExistDialog;

  /**
   * Snapshot byte count up to which the image is decoded without subsampling.
   */
  static final int MAX_SIZE = 190000; // 190KB
  /**
   * Pixel count limit for full decoding; 810000 equals a 900 x 900 image.
   */
  static final int DIMESION_SIZE = 810000;

  /**
   * Reference link that populateList compares against to file a topic under the fixed
   * "Instructions" project name.
   */
  static final String INSTRUCTION_RLink = "project://projects/76b54eb5-859c-4a6c-bb31-98098bfa3f48";

  // for notelist adapter 
  ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

  // for handler
  protected Handler handler = new Handler() {

    // handling incoming note intent
    @Override
    public void handleMessage(Message msg) {
      // The splash thread posts arg1 0; that case runs the whole first load here because views may
      // only be touched on the UI thread.
      switch (msg.arg1) {
      case 0:
        intent = getIntent();
        // Null when the activity was started normally rather than to open an archive.
        fileUri = intent.getParcelableExtra("com.fendefen.technology.bimsightnote.import.uri");

        // The instruction archive is imported only on the first run, when the flag is still
        // absent.
        String isLoaeded = sharedPref.getString(NOTE_PRELOADED, null);
        if (isLoaeded == null) {
          // The raw resource is opened again per topic inside getPreloadedNotes, because each pass
          // consumes and closes its stream.
          InputStream stream0 = getResources().openRawResource(R.raw.instructions);
          try {
            getPreloadedNotes(stream0);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // The flag is set even when the import threw, so a failed import is not retried on the
          // next start.
          editor.putString(NOTE_PRELOADED, "true");
          editor.commit();
        }

        try {
          // Runs after the preload so that, on a first run, the file list already holds the
          // instruction notes to open.
          getStartingNote();
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Landscape layouts show the note list next to the note, so it is filled now; in portrait
        // it is filled when the list button is pressed.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
          list.clear();
          setNoteListAdapter();
        }

        titleLayout = (LinearLayout) findViewById(R.id.titlelayout);
        contentLayout = (LinearLayout) findViewById(R.id.contentlayout);
        // Hides the splash and paints the background once; later calls find the splash already
        // gone.
        if (splashImageView.getVisibility() != View.GONE) {
          splashImageView.setVisibility(View.GONE);
          contentLayout.setBackgroundColor(backgroundColor);
          // The title layout is missing from some layout variants, hence the null check.
          if (titleLayout != null) {
            titleLayout.setBackgroundColor(backgroundColor);
          }
        }
        break;
      default:
        break;
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.custom_list_view);

    splashImageView = (ImageView) findViewById(R.id.splashimage);
    listV = (ListView) findViewById(android.R.id.list);
    // Single choice lets setSelection in onListItemClick keep the opened row highlighted.
    listV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    titleTextView = (TextView) findViewById(R.id.title);

    // sharedpreference
    sharedPref = getPreferences(Context.MODE_PRIVATE);
    // The editor is created once and reused for every preference write in this class.
    editor = sharedPref.edit();

    // project group
    projectsGroup = new ProjectsGroup(this);

    // Loaded before any list is built so project groups exist when rows are populated.
    PGHashMap = projectsGroup.getPGHashMap();

    noteStatus = new NoteStatus(this);

    // initial the new notes list
    newNotesP = new ArrayList<Integer>();
    unreadNotesP = new ArrayList<Integer>();
    repliedNotesP = new ArrayList<Integer>();

    // keep the splash screen for splashTime, then load the notes
    Thread mythread = new Thread() {
      @Override
      public void run() {
        try {
          // The loop ends when splashTime is reached or when splashActive is cleared.
          while (splashActive && ms < (splashTime)) {
            if (!paused) {
              ms = ms + 100;
            }
            // Sleeping always happens, so a paused splash keeps the thread alive without advancing
            // ms.
            sleep(100);
          }
        } catch (Exception e) {
        } finally {
          // Jump to next page
          Message msg = handler.obtainMessage();
          // Sent from finally so the first load still happens if the sleep is interrupted.
          msg.arg1 = 0;
          handler.sendMessage(msg);
        }
      }
    };
    mythread.start();
  }

  /**
   * Parses every topic of the bundled archive into markUpList, then writes each topic to its own
   * note file and records it as newly imported and replied; all topics after the first are also
   * marked unread.
   */
  private void getPreloadedNotes(InputStream stream0) throws Exception {
    readPreloadedNoteStream(stream0);
    stream0.close();

    for (int i = 0; i < markUpList.size(); i++) {
      // createSingleNoteFile closes the stream it is given, so each topic needs a fresh copy of
      // the resource.
      InputStream iStream = getResources().openRawResource(R.raw.instructions);
      createSingleNoteFile(iStream, i);

      // getNotesFile derives the path from the topic guid, so this is the same path
      // createSingleNoteFile just stored.
      noteStatus.saveNewlyImportedNotes(getNotesFile(markUpList.get(i)).getPath());

      noteStatus.updateRepliedNotes(getNotesFile(markUpList.get(i)).getPath());
      // Topic 0 is the one opened first, so it is not flagged as unread.
      if (i != 0) {
        noteStatus.saveUnreadNotes(getNotesFile(markUpList.get(i)).getPath());
      }
    }
  }

  /**
   * Collects only the topic markups of an archive and leaves all views alone, unlike
   * readNoteStream.
   */
  private void readPreloadedNoteStream(InputStream fis) throws IOException {
    ZipInputStream zis = new ZipInputStream(fis);
    ZipEntry ze;
    // Cleared first so indexes in markUpList match topic order within this one archive.
    markUpList.clear();
    while ((ze = zis.getNextEntry()) != null) {
      String name = ze.getName();
      // Matched by suffix, so an archive with several topic folders yields one Markup per folder.
      if (name.endsWith("markup.bcf")) {
        Serializer serializer = new Persister(new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
        try {
          // The zip stream ends at the entry boundary, so the serializer reads just this entry.
          markup = serializer.read(Markup.class, zis);
        } catch (Exception e) {
          e.printStackTrace();
        }
        markUpList.add(markup);
      }
    }
  }

  // set list adapter
  private void setNoteListAdapter() {
    // Rebuilds the side list by parsing every stored archive, appending one row per topic to list,
    // sorting the rows and setting a new adapter; callers clear list first because populateList
    // only appends.
    String fileL = sharedPref.getString(FILE_LIST_PREF, null);
    // getNoteListInfo reads every note into markup; the note on screen is put back afterwards.
    Markup shownMarkup = markup;

    if (fileL != null) {
      String[] fileListArray = splitString(fileL, ",");

      for (int i = 0; i < fileListArray.length; i++) {
        InputStream stream = null;
        try {
          // A listed file that no longer exists is skipped instead of aborting the whole list.
          stream = new FileInputStream(fileListArray[i]);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
          continue;
        }

        try {
          getNoteListInfo(stream, fileListArray[i]);
          stream.close();
        } catch (IOException e) {
          e.printStackTrace();
        } catch (ParseException e) {
          e.printStackTrace();
        }
      }

      // The sorted result replaces the field, so later clear calls act on the list the adapter
      // holds.
      list = projectsGroup.sortNoteList(list);

      adapter = new NoteListAdapter(this, list);

      setListAdapter(adapter);
    }
    // getNoteListInfo overwrote markup with the last listed topic; restoring it keeps later
    // comment writes on the shown note.
    markup = shownMarkup;
  }

  // dialog 
  protected void showDeleteAlertDialog() {
    // Confirmation for deleting the shown note; the dialog can only be closed with its buttons.
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    alertDialogBuilder.setTitle(this.getResources().getString(R.string.delete_note_alert_title));

    // set dialog message
    alertDialogBuilder.setMessage(this.getResources().getString(R.string.delete_note_alert_string)).setCancelable(false)
        .setPositiveButton(this.getResources().getString(R.string.confirm_button_string), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Deletion runs only after confirmation and acts on currentFileName.
            deleteNote();
          }
        }).setNegativeButton(this.getResources().getString(R.string.cancel_button_string), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });

    // create alert dialog
    deleteDialog = alertDialogBuilder.create();

    // show it
    deleteDialog.show();
  }

  /**
   * Plain notice shown when a project rename is left empty.
   */
  protected void showNameEmptyAlertDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    // set dialog message
    alertDialogBuilder.setMessage(this.getResources().getString(R.string.set_name_empty_alert_string)).setPositiveButton(
        this.getResources().getString(R.string.confirm_button_string), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });

    // create alert dialog
    nameEmptyDialog = alertDialogBuilder.create();

    // show it
    nameEmptyDialog.show();
  }

  /**
   * Plain notice shown when a project rename collides with an existing name.
   */
  protected void showNameExistAlertDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    // set dialog message
    alertDialogBuilder.setMessage(this.getResources().getString(R.string.set_name_exist_string)).setPositiveButton(
        this.getResources().getString(R.string.confirm_button_string), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });

    // create alert dialog
    nameExistDialog = alertDialogBuilder.create();

    // show it
    nameExistDialog.show();
  }

  /**
   * Rename dialog for a project header, prefilled with the current name.
   */
  protected void showChangeProjectNameAlertDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    final EditText input = new EditText(this);
    input.setText(ProjectNameBeforeEdit);

    // set dialog message
    alertDialogBuilder.setMessage(this.getResources().getString(R.string.set_project_name_alert_string)).setCancelable(false)
        .setView(input).setPositiveButton(this.getResources().getString(R.string.confirm_button_string), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // The checks run in order: unchanged name, empty name, existing name; only a name
            // passing all three is stored.
            ProjectNameAfterEdit = input.getText().toString();
            if (ProjectNameBeforeEdit.equals(ProjectNameAfterEdit)) {
              dialog.cancel();
            } else if (projectsGroup.isProjectNameEmpty(ProjectNameAfterEdit)) {
              dialog.cancel();
              showNameEmptyAlertDialog();
            } else if (projectsGroup.isProjectNameExist(ProjectNameAfterEdit)) {
              dialog.cancel();
              showNameExistAlertDialog();
            } else {
              // The list is rebuilt afterwards so the header row shows the new name.
              projectsGroup.replacePGName(ProjectNameBeforeEdit, ProjectNameAfterEdit);

              list.clear();
              setNoteListAdapter();
            }
          }
        }).setNegativeButton(this.getResources().getString(R.string.cancel_button_string), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });

    // create alert dialog
    changeProjectNameDialog = alertDialogBuilder.create();

    // show it
    changeProjectNameDialog.show();
  }

  /**
   * Asks for the export file name before sharing the shown note.
   */
  protected void showChangeNoteNameAlertDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    final EditText input = new EditText(this);
    // Default name, also used by editExportedNoteName when the field is left empty.
    input.setText("notesexported.bcfzip");

    // set dialog message
    alertDialogBuilder.setMessage(this.getResources().getString(R.string.set_note_name_alert_string)).setCancelable(false).setView(input)
        .setPositiveButton(this.getResources().getString(R.string.confirm_button_string), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            try {
              // The name is normalised to end with .bcfzip before the archive is written and
              // shared.
              shareNote(editExportedNoteName(input.getText().toString()));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }).setNegativeButton(this.getResources().getString(R.string.cancel_button_string), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });

    // create alert dialog
    shareDialog = alertDialogBuilder.create();

    // show it
    shareDialog.show();
  }

  // for note list listview
  public void showNoteListListener(View v) throws InterruptedException {
    // Rebuilds the list and then toggles its visibility; a list in the INVISIBLE state is left as
    // it is.
    switch (v.getId()) {
    case R.id.listButton:
      list.clear();
      setNoteListAdapter();

      listV = (ListView) findViewById(android.R.id.list);
      if (listV.getVisibility() == View.VISIBLE) {
        listV.setVisibility(View.GONE);
      } else if (listV.getVisibility() == View.GONE) {
        listV.setVisibility(View.VISIBLE);
      }
      break;
    }
  }

  /**
   * Empty input gives the default, "notes" becomes "notes.bcfzip", and "notes.bcfzip" is kept
   * unchanged.
   */
  private String editExportedNoteName(String oldName) {
    String fileName = "notesexported.bcfzip";

    if (oldName == null || oldName.length() == 0) {
    } else if (oldName.endsWith(".bcfzip")) {
      fileName = oldName;
    } else {
      fileName = oldName + ".bcfzip";
    }
    return fileName;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // The layout is inflated again for the new orientation, so every view field is re-bound below.
    setContentView(R.layout.custom_list_view);
    titleTextView = (TextView) findViewById(R.id.title);

    // Cleared so getStartingNote reopens the stored position instead of importing the launch
    // archive a second time.
    fileUri = null;
    try {
      getStartingNote();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Only the landscape layout shows the list beside the note.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      list.clear();
      setNoteListAdapter();
    }

    splashImageView = (ImageView) findViewById(R.id.splashimage);

    titleLayout = (LinearLayout) findViewById(R.id.titlelayout);
    contentLayout = (LinearLayout) findViewById(R.id.contentlayout);
    if (splashImageView.getVisibility() != View.GONE) {
      splashImageView.setVisibility(View.GONE);
      contentLayout.setBackgroundColor(backgroundColor);
      if (titleLayout != null) {
        titleLayout.setBackgroundColor(backgroundColor);
      }

    }
  }

  // note list on item click listener 
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {

    // Header rows sit at the positions returned by ProjectsGroup; tapping one opens the rename
    // dialog instead of a note.
    String[] positions = projectsGroup.getPGPosition();
    for (int i = 0; i < positions.length; i++) {
      if (Integer.parseInt(positions[i]) == position) {

        // The header's own title text becomes the name to rename.
        TextView tv = (TextView) v.findViewById(R.id.title_list);
        ProjectNameBeforeEdit = tv.getText().toString();
        showChangeProjectNameAlertDialog();
        return;
      }
    }

    // Inflating the layout again resets the detail views, so each reference below is looked up
    // afresh.
    setContentView(R.layout.custom_list_view);

    splashImageView = (ImageView) findViewById(R.id.splashimage);

    titleLayout = (LinearLayout) findViewById(R.id.titlelayout);
    contentLayout = (LinearLayout) findViewById(R.id.contentlayout);

    titleTextView = (TextView) findViewById(R.id.title);

    if (splashImageView.getVisibility() != View.GONE) {
      splashImageView.setVisibility(View.GONE);
      contentLayout.setBackgroundColor(backgroundColor);
      if (titleLayout != null) {
        titleLayout.setBackgroundColor(backgroundColor);
      }
    }

    // A tap on the snapshot passes it as PNG bytes to the full-screen viewer; nothing happens
    // without a bitmap.
    snapshotView = (ImageView) findViewById(R.id.snapshotView);
    snapshotView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (snapshotBitmap != null) {
          Intent i = new Intent(NoteListActivity.this, FullScreenImageActivity.class);

          ByteArrayOutputStream bs = new ByteArrayOutputStream();
          snapshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
          i.putExtra("byteArray", bs.toByteArray());

          startActivity(i);
        }
      }
    });
    commentsView = (ListView) findViewById(R.id.commentsView);

    // The tapped row is mapped to an index in the stored file list by discounting header rows.
    String fList = sharedPref.getString(FILE_LIST_PREF, null);
    if (fList != null) {
      String[] fileListArray = splitString(fList, ",");
      InputStream stream = null;
      int newPosition = 0;
      try {
        // With headers at 0 and 3, tapping position 5 counts two headers and opens file index 3.
        newPosition = getFileUrlPosition(fileListArray, position, positions);

        stream = new FileInputStream(fileListArray[newPosition]);
      } catch (FileNotFoundException e) {

        e.printStackTrace();
      }

      try {
        currentFileName = fileListArray[newPosition];
        // Fills the detail views, then marks the note as read and stores its index as the position
        // to reopen.
        readNoteStream(stream);
        stream.close();
        noteStatus.updateUnreadNotes(currentFileName);
        editor.putString(CURRENT_NOTE_POSITION, Integer.toString(newPosition));
        editor.commit();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Keeps the tapped row highlighted in single-choice mode.
    setSelection(position);
  }

  // get position of url
  private int getFileUrlPosition(String[] fileListArray, int position, String[] projectNamePositions) {
    // Counts header rows at or before position and subtracts them; headers "0" and "2" with
    // position 4 give 4 - 2 = 2.
    int x = 0;
    for (int i = 0; i < projectNamePositions.length; i++) {
      if (Integer.parseInt(projectNamePositions[i]) <= position) {
        x = x + 1;
      }
    }
    return position - x;
  }

  // Open new note
  private void getStartingNote() throws Exception {
    // Binds the detail views, picks the archive to open, shows it, and for an import also stores
    // the topics in the library and records their status.
    snapshotView = (ImageView) findViewById(R.id.snapshotView);
    snapshotView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (snapshotBitmap != null) {
          Intent i = new Intent(NoteListActivity.this, FullScreenImageActivity.class);
          ByteArrayOutputStream bs = new ByteArrayOutputStream();
          snapshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
          i.putExtra("byteArray", bs.toByteArray());
          startActivity(i);
        }
      }
    });
    commentsView = (ListView) findViewById(R.id.commentsView);

    FileInputStream fis = null;
    String fileName = null;

    // Without an import the stored position is reopened, defaulting to index 0, which is also
    // written back.
    if (fileUri == null) {
      if (sharedPref.getString(FILE_LIST_PREF, null) != null) {
        String[] fileL = splitString(sharedPref.getString(FILE_LIST_PREF, null), ",");

        if (sharedPref.getString(CURRENT_NOTE_POSITION, null) != null) {
          // The stored position is a string index into the split file list.
          int pos = Integer.parseInt(sharedPref.getString(CURRENT_NOTE_POSITION, null));
          fileName = fileL[pos];
        } else {
          fileName = fileL[0];
          editor.putString(CURRENT_NOTE_POSITION, "0");
          editor.commit();
        }
        currentFileName = fileName;
      }
    } else {
      // An import reads the archive straight from the Uri's file path.
      fileName = fileUri.getPath();
    }
    if (fileName != null) {
      try {
        try {
          fis = new FileInputStream(fileName);
          // Fills the views from the first topic and collects every topic into markUpList.
          readNoteStream(fis);
          if (fileUri != null) {
            // Cleared so only the notes from this import are flagged as new.
            noteStatus.clearNewlyImportedNotes();

            // An archive with several topics is split into one stored file per topic.
            if (markUpList.size() != 1) {
              for (int i = 0; i < markUpList.size(); i++) {
                // Each split consumes and closes its stream, so the archive is reopened for every
                // topic.
                InputStream iStream = new FileInputStream(fileName);
                createSingleNoteFile(iStream, i);

                // createSingleNoteFile left markup on topic i, so these paths belong to that
                // topic.
                noteStatus.saveNewlyImportedNotes(getNotesFile(markup).getPath());
                noteStatus.updateRepliedNotes(getNotesFile(markup).getPath());
                if (i != 0) {
                  noteStatus.saveUnreadNotes(getNotesFile(markup).getPath());
                }

              }
              // The loop left markup on the last topic; resetting to topic 0 keeps the shown note
              // and later comment writes in step.
              markup = markUpList.get(0);
              comments = markup.getComment();
            } else {
              // A single-topic archive is stored under its topic guid in the private notes
              // directory.
              markup = markUpList.get(0);
              File toFile = getNotesFile(markup);
              // False means this path was already listed, so the import is merged into the stored
              // note instead of replacing it.
              boolean newF = addToFileList(toFile.getPath());
              File fromFile = new File(fileUri.getPath());
              currentFileName = toFile.getPath();
              if (!newF) {
                // list not add this one, this is a merge
                addMergedFile(fromFile, toFile, 0);
              } else {
                // A new note is moved whole into the notes directory.
                moveFile(fromFile, toFile);
              }

              noteStatus.saveNewlyImportedNotes(currentFileName);
              noteStatus.updateRepliedNotes(currentFileName);
            }
            // Finds the index of the note now shown so it reopens after a restart; with several
            // matches the last one wins.
            if (sharedPref.getString(FILE_LIST_PREF, null) != null) {
              String[] fileL = splitString(sharedPref.getString(FILE_LIST_PREF, null), ",");
              for (int i = 0; i < fileL.length; i++) {
                if (fileL[i].contains(currentFileName)) {
                  editor.putString(CURRENT_NOTE_POSITION, Integer.toString(i));
                  editor.commit();
                }
              }
            }
          }
        } catch (FileNotFoundException e) {
          // An unreadable archive closes the activity.
          e.printStackTrace();
          finish();
          return;
        } catch (IOException e) {
          e.printStackTrace();
          finish();
          return;
        }
      } finally {
        // Closes only the first stream; the split and merge helpers close their own streams.
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Returns every listed path containing the given text as a substring, or an empty list when
   * nothing is stored.
   */
  public List<String> getExistFileList(String currentFileName) {
    List<String> list = new ArrayList<String>();
    String fileList = sharedPref.getString(FILE_LIST_PREF, null);
    if (fileList != null && fileList.length() > 0) {
      String[] fileL = splitString(fileList, ",");
      for (int i = 0; i < fileL.length; i++) {
        if (fileL[i].contains(currentFileName)) {
          list.add(fileL[i]);
        }
      }
      return list;
    } else {
      return list;
    }
  }

  /**
   * Parses the stored note's first markup and sorts its comments; when they differ from
   * newCommentList, appends each new comment whose date matches no stored date, rewrites the
   * stored file, and returns true.
   */
  public boolean updateOldNoteComments(InputStream stream, List<Comment> newCommentList) throws IOException, ParseException {
    List<Comment> commentL = null;

    ZipInputStream zis = new ZipInputStream(stream);
    ZipEntry ze;

    while ((ze = zis.getNextEntry()) != null) {
      String name = ze.getName();
      if (name.endsWith("markup.bcf")) {
        Serializer serializer = new Persister(new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));

        // readLine drops line breaks, so the XML is parsed as one joined string.
        BufferedReader reader = new BufferedReader(new InputStreamReader(zis));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
          sb.append(line);
        }
        try {
          // getBytes uses the platform default charset to turn the joined text back into bytes.
          markup = serializer.read(Markup.class,
              new ByteArrayInputStream(sb.toString().getBytes()));
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Sorts the markup's own list in place, so commentL and markup.getComment() are one list.
        commentL = sortCommmetItemByDate(markup.getComment());
        // Only the first markup entry is used.
        break;
      }
    }

    //compare two comments lists
    boolean isSameComments = compareComments(newCommentList, commentL);
    List<String> dateL = new ArrayList<String>();
    if (!isSameComments) {
      for (int i = 0; i < newCommentList.size(); i++) {
        // Dates are compared after normalising to seconds, so T10:00:00+01:00 and T09:00:00Z count
        // as the same comment.
        String d0 = formatDate(newCommentList.get(i).getDate());
        boolean newComment = true;
        for (int j = 0; j < commentL.size(); j++) {
          String d1 = formatDate(commentL.get(j).getDate());
          if (d0.equals(d1)) {
            newComment = false;
            break;
          }
        }
        if (newComment) {
          // Appending to the stored markup's list keeps the stored comments and adds the incoming
          // one.
          List<Comment> commentList = markup.getComment();
          commentList.add(newCommentList.get(i));
          markup.setComment(commentList);
        }
      }

      try {
        // markup still holds the stored topic, so the write goes back to the file that was read.
        writeNotesFile(getNotesFile(markup).getPath());
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The landscape list shows each note's latest date, so it is rebuilt after a change.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        list.clear();
        setNoteListAdapter();
      }
      return true;
    }

    return false;
  }

  /**
   * Two lists match only if they have equal length and the same normalised date at each index;
   * callers pass both lists sorted by date.
   */
  private boolean compareComments(List<Comment> l1, List<Comment> l2) throws ParseException {
    boolean isSame = true;
    int s1 = l1.size();
    int s2 = l2.size();
    if (s1 == s2) {
      for (int i = 0; i < s1; i++) {
        String d1 = formatDate(l1.get(i).getDate());
        String d2 = formatDate(l2.get(i).getDate());
        if (!d1.equals(d2)) {
          isSame = false;
          break;
        }
      }
    } else {
      isSame = false;
    }
    return isSame;
  }

  /**
   * Returns the date-sorted comments of the first markup entry, or null when the archive has no
   * markup.bcf; this also overwrites markup.
   */
  public List<Comment> getNewNoteCommentList(InputStream stream) throws IOException, ParseException {
    List<Comment> commentL = null;

    ZipInputStream zis = new ZipInputStream(stream);
    ZipEntry ze;
    while ((ze = zis.getNextEntry()) != null) {
      String name = ze.getName();
      if (name.endsWith("markup.bcf")) {
        Serializer serializer = new Persister(new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));

        BufferedReader reader = new BufferedReader(new InputStreamReader(zis));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
          sb.append(line);
        }
        try {
          markup = serializer.read(Markup.class,
              new ByteArrayInputStream(sb.toString().getBytes()));
        } catch (Exception e) {
          e.printStackTrace();
        }

        commentL = sortCommmetItemByDate(markup.getComment());
        break;
      }
    }
    return commentL;
  }

  /**
   * Merges an incoming topic file into its stored copy; if the stored copy gained no comments the
   * incoming file replaces it, otherwise the merged file is re-read for display when it is topic
   * 0.
   */
  public void addMergedFile(File fromFile, File toFile, int i) throws IOException, ParseException {

    InputStream stream0 = new FileInputStream(fromFile);
    InputStream stream1 = new FileInputStream(toFile);

    // The incoming comments are read first, so markup holds the stored topic when
    // updateOldNoteComments writes it.
    List<Comment> l1 = getNewNoteCommentList(stream0);
    boolean updated = updateOldNoteComments(stream1, l1);
    stream0.close();
    stream1.close();

    if (!updated) {
      // When no comment was added the incoming file replaces the stored one, and the source file
      // is consumed by the move.
      moveFile(fromFile, toFile);
    } else {
      if (i == 0) {
        // currentFileName was set by the caller to the stored path of topic 0.
        InputStream stream = new FileInputStream(currentFileName);

        // Turned off while re-reading so the other topics of this import stay in markUpList, and
        // slot 0 is then swapped for the merged topic.
        changeMarkupList = false;
        readNoteStream(stream);
        stream.close();
        markUpList.set(0, markup);
        changeMarkupList = true;
      }
    }
  }

  //add new file to preference
  public boolean addToFileList(String filePath) {
    // Appends the path to the stored list only if it is not listed yet and returns whether it was
    // added; a null list plus "a" gives "a", and "a" plus "b" gives "a,b".
    String fileList = sharedPref.getString(FILE_LIST_PREF, null);
    boolean newFile = false;

    if (isNewFile(fileList, filePath)) {
      if (fileList != null && fileList.length() > 0) {
        editor.putString(FILE_LIST_PREF, fileList + "," + filePath);
      } else {
        editor.putString(FILE_LIST_PREF, filePath);
      }
      editor.commit();
      newFile = true;
    }
    return newFile;
  }

  // populate dataset for note list
  private void populateList(String title, String comment, String date, String ReferenceLink, String guid) {
    // Row keys are read by NoteListAdapter; "guid" actually carries the archive file path passed
    // from getNoteListInfo.
    HashMap<String, String> temp = new HashMap<String, String>();
    temp.put("title", title);
    temp.put("firstComment", comment);
    temp.put("lastDate", date);
    temp.put("referenceLink", ReferenceLink);
    temp.put("guid", guid);

    list.add(temp);

    // The first time a reference link is seen, a project group is created for it and saved.
    if (!projectsGroup.isGroupExist(ReferenceLink)) {
      HashMap<String, String> map = projectsGroup.getPGHashMap();
      if (ReferenceLink != null && ReferenceLink.equals(INSTRUCTION_RLink)) {
        map.put("Instructions", ReferenceLink);
      } else {
        // The base name counts the existing groups, so a map with 2 entries proposes "Project 2"
        // before newProjectName is applied.
        map.put(projectsGroup.newProjectName("Project " + map.size()), ReferenceLink);
      }
      projectsGroup.savePGHashMap(map);
    }
  }

  // Check if a file is already presented in file list 
  private boolean isNewFile(String fileList, String f) {
    // An empty or null list makes any path new; otherwise only an exact match of a whole entry
    // counts as listed.
    boolean isNew = true;

    if (fileList == null || fileList.length() == 0) {
      return isNew;
    } else {
      String[] fileL = splitString(fileList, ",");
      for (int i = 0; i < fileL.length; i++) {
        if (f.equals(fileL[i])) {
          isNew = false;
          break;
        }
      }
      return isNew;
    }
  }

  // split string
  public static final String[] splitString(String originalString, String separator) {
    // Splits on each occurrence of separator; "a,b,c" gives [a, b, c], "a," gives [a, ""], and
    // text without the separator gives a single element.
    Vector<String> nodes = new Vector<String>();
    int index = originalString.indexOf(separator);
    while (index >= 0) {
      nodes.addElement(originalString.substring(0, index));
      originalString = originalString.substring(index + separator.length());
      index = originalString.indexOf(separator);
    }
    nodes.addElement(originalString);

    // Create split string array
    String[] result = new String[nodes.size()];
    // At least one element is always added after the loop, so the returned array is never empty.
    if (nodes.size() > 0) {
      for (int loop = 0; loop < nodes.size(); loop++)
        result[loop] = nodes.elementAt(loop);
      return result;
    }
    return result;
  }

  // format comment date 
  private String formatDate(String s) throws ParseException {
    // Normalises the three timestamp forms found in comments to local time "yyyy-MM-dd HH:mm:ss",
    // the form used for display and date equality.
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault());
    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    sdf3.setTimeZone(TimeZone.getTimeZone("UTC"));

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    Date myDate;
    // A "Z" with fractions is cut to seconds and parsed as UTC; sdf3 stops before the trailing Z,
    // which parse accepts as extra text.
    if (s.contains("Z")) {
      if (s.contains(".")) {
        myDate = sdf3.parse(s.replaceAll("\\.[0-9]*", ""));
      } else {
        // A "Z" without fractions matches sdf1 exactly, with Z as a literal and UTC as the zone.
        myDate = sdf1.parse(s.replaceAll("\\.[0-9]*", ""));
      }

    } else {
      // An offset form loses its fraction and the colon in the offset, so "+01:00" becomes
      // "+0100", which the z pattern can parse.
      myDate = sdf2.parse(s.replaceAll("\\.[0-9]*", "").replaceAll("([+-][0-9]{2}):([0-9]{2})$", "$1$2"));
    }
    return sdf.format(myDate);
  }

  // get note information for note list
  private void getNoteListInfo(InputStream fis, String fileN) throws IOException, ParseException {
    // Adds one list row per topic markup: the earliest comment's text, the latest comment's date,
    // the topic title and reference link, plus the file path.
    String guid;

    ZipInputStream zis = new ZipInputStream(fis);
    ZipEntry ze;
    while ((ze = zis.getNextEntry()) != null) {

      String name = ze.getName();
      if (name.endsWith("markup.bcf")) {
        Serializer serializer = new Persister(new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));

        BufferedReader reader = new BufferedReader(new InputStreamReader(zis));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
          sb.append(line);
        }
        try {
          markup = serializer.read(Markup.class,
              new ByteArrayInputStream(sb.toString().getBytes()));
        } catch (Exception e) {
          e.printStackTrace();
        }

        guid = fileN;
        List<Comment> commentL = sortCommmetItemByDate(markup.getComment());

        // The comments are sorted ascending, so index 0 is the earliest and size - 1 the latest; a
        // topic needs at least one comment here.
        String comment = commentL.get(0).getComment();
        String date = formatDate(commentL.get(commentL.size() - 1).getDate());

        Topic topic = markup.getTopic();
        String title = topic.getTitle();
        String ReferenceLink = topic.getReferenceLink();

        populateList(title, comment, date, ReferenceLink, guid);
      }
    }
  }

  // read information from an inputstream
  private void readNoteStream(InputStream fis) throws IOException {
    // Reads an archive into the detail views: the first snapshot is decoded, the first markup
    // supplies title and comments, and every markup is collected when changeMarkupList is true.
    Bitmap bitmap = null;
    int countSnapshot = 0;
    int countMarkUp = 0;

    ZipInputStream zis = new ZipInputStream(fis);
    ZipEntry ze;
    // Cleared only when collecting, so a merge re-read keeps the earlier topics.
    if (changeMarkupList) {
      markUpList.clear();
    }
    while ((ze = zis.getNextEntry()) != null) {
      String name = ze.getName();
      if (name.endsWith("snapshot.png")) {
        countSnapshot++;
        // Only the first snapshot is decoded; later snapshot entries are skipped by getNextEntry.
        if (countSnapshot == 1) {
          // Bitmap decoding
          int count;
          // The entry is buffered because measuring the bounds consumes a stream, and the bitmap
          // is then decoded from a second stream over the same bytes.
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          byte[] b = new byte[1024];
          int bytesRead = 0;
          while ((count = zis.read(b)) != -1) {
            baos.write(b, 0, count);
            bytesRead += count;
          }

          ByteArrayInputStream bais1 = new ByteArrayInputStream(baos.toByteArray());
          ByteArrayInputStream bais2 = new ByteArrayInputStream(baos.toByteArray());

          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;

          BitmapFactory.decodeStream(bais1, null, options);
          int width = options.outWidth;
          int height = options.outHeight;

          // Both limits must hold for a full-size decode.
          if (bytesRead <= MAX_SIZE && width * height <= DIMESION_SIZE) {
            options.inJustDecodeBounds = false;
            // decode full image
            bitmap = BitmapFactory.decodeStream(bais2, null, options);
          } else {
            // The sample size adds the size and pixel ratios; bytesRead / MAX_SIZE is integer
            // division before ceil, so 400000 bytes and 1200 x 1000 pixels give 2 + ceil(1.48) =
            // 4.
            options.inJustDecodeBounds = false;
            // calc rought re-size  (this is no the resize ratio, but the
            // power of two to sample the image) 

            options.inSampleSize = (int) Math.ceil(bytesRead / MAX_SIZE) + (int) Math.ceil((double) width * height / DIMESION_SIZE);
            // Full colour is requested for the subsampled decode.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // decode with inSampleSize
            bitmap = BitmapFactory.decodeStream(bais2, null, options);
          }
        }
      } else if (name.endsWith("markup.bcf")) {
        Serializer serializer = new Persister(new Format("<?xml version=\"1.0\" encoding= \"utf-8\" ?>"));

        BufferedReader reader = new BufferedReader(new InputStreamReader(zis));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
          sb.append(line);
        }

        try {
          markup = serializer.read(Markup.class,
              new ByteArrayInputStream(sb.toString().getBytes()));
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Counts markups so only the first one feeds the comment view and the title.
        countMarkUp++;
        comments = markup.getComment();
        if (countMarkUp == 1) {
          comments = sortCommmetItemByDate(comments);
          commentsAdapter = new CommentsAdapter(comments, this);
          // The adapter holds the sorted list object itself, which onActivityResult later extends.
          commentsView.setAdapter(commentsAdapter);

        }

        if (changeMarkupList) {
          markUpList.add(markup);
        }
        // titleTextView can be missing in some layouts, hence the null check.
        if (countMarkUp == 1 && titleTextView != null) {
          titleTextView.setText(markup.getTopic().getTitle());
        }
      }
    }
    // Called even when no snapshot was found, so a null clears the previous image.
    setSnapshotImage(bitmap);

  }

  // sort comments item by date
  public List<Comment> sortCommmetItemByDate(List<Comment> comments) {
    // Sorts the list in place by instant, parsing each date the same three ways as formatDate, and
    // returns the same list.
    Collections.sort(comments, new Comparator<Comment>() {
      @Override
      public int compare(Comment c1, Comment c2) {
        Date date1 = null;
        Date date2 = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault());
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf3.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String d1 = c1.getDate();
        if (d1.contains("Z")) {
          if (d1.contains(".")) {
            d1 = d1.replaceAll("\\.[0-9]*", "");
            try {
              date1 = sdf3.parse(d1);
            } catch (ParseException e) {
              e.printStackTrace();
            }
          } else {
            d1 = d1.replaceAll("\\.[0-9]*", "");
            try {
              date1 = sdf1.parse(d1);
            } catch (ParseException e) {
              e.printStackTrace();
            }
          }
        } else {
          try {
            // Removing the colon turns "+05:30" into "+0530" for the z pattern.
            d1 = d1.replaceAll("\\.[0-9]*", "").replaceAll("([+-][0-9]{2}):([0-9]{2})$", "$1$2");
            date1 = sdf2.parse(d1);
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }

        String d2 = c2.getDate();
        if (d2.contains("Z")) {
          if (d2.contains(".")) {
            d2 = d2.replaceAll("\\.[0-9]*", "");
            try {
              date2 = sdf3.parse(d2);
            } catch (ParseException e) {
              e.printStackTrace();
            }
          } else {
            d2 = d2.replaceAll("\\.[0-9]*", "");
            try {
              date2 = sdf1.parse(d2);
            } catch (ParseException e) {
              e.printStackTrace();
            }
          }
        } else {
          d2 = d2.replaceAll("\\.[0-9]*", "").replaceAll("([+-][0-9]{2}):([0-9]{2})$", "$1$2");
          try {
            date2 = sdf2.parse(d2);
          } catch (ParseException e) {
            e.printStackTrace();
          }

        }

        // Collections.sort is stable, so comments with equal instants keep their order.
        return date1.compareTo(date2);

      }
    });
    return comments;
  }

  private File getNotesFile(Markup markup) {
    // The note file is named after the topic guid inside the app-private notes directory.
    return fileInDirectory(getDir(NOTES_DIRECTORY, Context.MODE_PRIVATE), markup.getTopic().getGuid());
  }

  /**
   * Rejects names whose canonical path leaves dir, such as "../x" or "a/../../x", by throwing
   * IllegalArgumentException; a failure to canonicalise is reported the same way.
   */
  private static File fileInDirectory(File dir, String name) {
    File file = new File(dir, name);
    try {
      String dirPath = dir.getCanonicalPath();
      // Adding the separator stops a sibling such as "notes2" from matching the prefix "notes".
      if (!file.getCanonicalPath().startsWith(dirPath + File.separator)) {
        throw new IllegalArgumentException("Invalid note file name: " + name);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Invalid note file name: " + name, e);
    }
    return file;
  }

  /**
   * Rewrites the archive with the current markup into a cache file first, then moves it over the
   * original, so the original is only replaced by a finished archive.
   */
  private void writeNotesFile(String fileName) throws Exception {
    Uri tmpFile = writeToTmpFile(fileName);

    File fromFile = new File(tmpFile.getPath());

    File toFile = new File(fileName);

    moveFile(fromFile, toFile);
  }

  /**
   * Copies every entry of the archive to cache/tmp, writing the markup field in place of each
   * markup.bcf entry; returns null if copying fails.
   */
  private Uri writeToTmpFile(String fileN) throws Exception {
    FileOutputStream fos = null;
    FileInputStream fis = null;
    ZipInputStream zis = null;
    ZipOutputStream zos = null;
    Uri fileUri = null;
    try {
      File fromFile = new File(fileN);
      // The same cache file name is reused on every call.
      File tmpFile = new File(getCacheDir(), "tmp");
      fos = new FileOutputStream(tmpFile);
      fis = new FileInputStream(fromFile);
      zis = new ZipInputStream(fis);
      zos = new ZipOutputStream(new BufferedOutputStream(fos));
      ZipEntry ze;
      byte[] buffer = new byte[8192];
      while ((ze = zis.getNextEntry()) != null) {
        String name = ze.getName();
        // Entries are recreated by name only, so sizes and times are recalculated when the archive
        // is rewritten.
        ZipEntry newEntry = new ZipEntry(name);
        zos.putNextEntry(newEntry);

        if (name.endsWith("markup.bcf")) {

          Serializer serializer = new Persister(new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));

          serializer.write(markup, zos);
        } else {
          int l;
          while ((l = zis.read(buffer)) != -1) {
            zos.write(buffer, 0, l);
          }
        }
        zos.closeEntry();

      }
      fileUri = Uri.fromFile(tmpFile);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (zis != null) {
          zis.close();
        }
        if (zos != null) {
          zos.close();
        }
        if (fis != null) {
          fis.close();
        }
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return fileUri;
  }

  // create single note file
  private void createSingleNoteFile(InputStream fis, int i) throws Exception {
    // Writes topic i of markUpList to its own archive, keeping only entries whose names contain
    // its guid, then moves it into the notes directory or merges it with the stored copy.
    String guid;
    FileOutputStream fos = null;
    ZipInputStream zis = null;
    ZipOutputStream zos = null;
    try {
      zis = new ZipInputStream(fis);
      ZipEntry ze;
      // markup is left on topic i for callers that call getNotesFile(markup) afterwards.
      markup = markUpList.get(i);
      //add file list
      guid = markup.getTopic().getGuid();
      // Registered before copying; false means a file for this guid already exists, which selects
      // the merge path below.
      boolean newF = addToFileList(getNotesFile(markup).getPath());

      // create tmp note file    
      File tmpFile = fileInDirectory(getCacheDir(), guid);
      fos = new FileOutputStream(tmpFile);
      zos = new ZipOutputStream(new BufferedOutputStream(fos));

      byte[] buffer = new byte[8192];
      while ((ze = zis.getNextEntry()) != null) {
        String name = ze.getName();
        // Entries of other topic folders are dropped because their names lack this guid.
        if (name.contains(guid)) {
          ZipEntry newEntry = new ZipEntry(name);
          zos.putNextEntry(newEntry);
          if (name.endsWith("markup.bcf")) {
            Serializer serializer = new Persister(new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
            serializer.write(markup, zos);
          } else {
            int l;
            while ((l = zis.read(buffer)) != -1) {
              zos.write(buffer, 0, l);
            }
          }
          zos.closeEntry();
        }
      }
      // Closed before the move so the zip's central directory is written; the close in finally
      // then runs again on an already closed stream.
      zos.close();
      // Topic 0 is the note shown, so its stored path becomes currentFileName.
      if (i == 0) {
        currentFileName = getNotesFile(markup).getPath();

      }

      if (!newF) {
        //list not add this one, this is a merge
        addMergedFile(tmpFile, getNotesFile(markup), i);

      } else {
        moveFile(tmpFile, getNotesFile(markup));

      }

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (zis != null) {
          zis.close();
        }
        if (zos != null) {
          zos.close();
        }
        if (fis != null) {
          fis.close();
        }
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private File getRootDir() {
    // Exports go to a "notes" folder at the top of external storage; mkdir creates just that one
    // level.
    File root = Environment.getExternalStorageDirectory();
    File dir = new File(root, NOTES_DIRECTORY);
    if (!dir.exists()) {
      dir.mkdir();
    }
    return dir;
  }

  /**
   * Creates an empty file when missing; writeToExportFile then overwrites it.
   */
  private File getExportedFile(String fileName) {
    File dir = getRootDir();
    File notesFile = new File(dir, fileName);
    if (!notesFile.exists()) {
      try {
        notesFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return notesFile;
  }

  //filter contents in it
  private Uri writeToExportFile(String inputFile) throws Exception {
    FileOutputStream fos = null;
    FileInputStream fis = null;
    ZipInputStream zis = null;
    ZipOutputStream zos = null;
    Uri fileUri = null;

    File exportedNotesFile = getExportedFile(inputFile);

    String fList = sharedPref.getString(FILE_LIST_PREF, null);

    if (fList != null) {
      try {
        fis = new FileInputStream(currentFileName);
        fos = new FileOutputStream(exportedNotesFile);
        zis = new ZipInputStream(fis);
        zos = new ZipOutputStream(new BufferedOutputStream(fos));
        ZipEntry ze;
        byte[] buffer = new byte[8192];
        while ((ze = zis.getNextEntry()) != null) {
          String name = ze.getName();
          ZipEntry newEntry = new ZipEntry(name);
          zos.putNextEntry(newEntry);
          if (name.endsWith("markup.bcf")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(zis));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
              sb.append(line);
            }

            Serializer serializer = new Persister(new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));

            try {
              markup = serializer.read(Markup.class,
                  new ByteArrayInputStream(sb.toString().getBytes()));
            } catch (Exception e) {
              e.printStackTrace();
            }
            serializer.write(markup, zos);

            // The serialised markup is also printed to standard output.
            serializer.write(markup, System.out);
          } else {
            int l;
            while ((l = zis.read(buffer)) != -1) {
              zos.write(buffer, 0, l);
            }
          }
          zos.closeEntry();
        }

        fileUri = Uri.fromFile(exportedNotesFile);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          if (zis != null) {
            zis.close();
          }
          if (zos != null) {
            zos.close();
          }
          if (fis != null) {
            fis.close();
          }
          if (fos != null) {
            fos.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return fileUri;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  // share intent
  private void shareNote(String name) throws Exception {

    // The export is written before the send intent is built, so the chooser receives a finished
    // file.
    Uri uri = writeToExportFile(name);

    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

    // The custom type limits the chooser to apps that declare it.
    sendIntent.setType("application/bimsight");
    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.sent_to)));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each action needs at least one stored note; otherwise the item is passed to the superclass.
    String fileL;
    boolean handled;
    switch (item.getItemId()) {
    case R.id.action_add:
      fileL = sharedPref.getString(FILE_LIST_PREF, null);
      if (fileL == null || fileL.length() <= 0) {
        handled = super.onOptionsItemSelected(item);
      } else {
        Intent intent = new Intent(this, AddCommentActivity.class);
        startActivityForResult(intent, COMMENT_ADD_ID);
        handled = true;
      }
      break;
    case R.id.action_share:
      fileL = sharedPref.getString(FILE_LIST_PREF, null);
      if (fileL == null || fileL.length() <= 0) {
        handled = super.onOptionsItemSelected(item);
      } else {
        showChangeNoteNameAlertDialog();
        handled = true;
      }
      break;
    case R.id.action_delete:
      fileL = sharedPref.getString(FILE_LIST_PREF, null);
      if (fileL == null || fileL.length() <= 0) {
        handled = super.onOptionsItemSelected(item);
      } else {
        showDeleteAlertDialog();
        handled = true;
      }
      break;
    default:
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }

  /**
   * Drops currentFileName from the stored file list and from the new, unread and replied sets,
   * resets the position to 0, then shows the first remaining note or an empty layout.
   */
  private void deleteNote() {
    String fileList = sharedPref.getString(FILE_LIST_PREF, null);
    String newFileList = null;
    if (fileList != null && fileList.length() > 0) {
      String[] fileL = splitString(fileList, ",");
      for (int i = 0; i < fileL.length; i++) {
        // Only an exact path match is removed; "a,b,c" with b shown becomes "a,c".
        if (fileL[i].equals(currentFileName)) {
          continue;
        } else {
          if (newFileList != null) {
            newFileList = newFileList + "," + fileL[i];
          } else {
            // If b was the only entry newFileList stays null, and putString with null removes the
            // key.
            newFileList = fileL[i];
          }
        }
      }

      Set<String> newNotes = noteStatus.getNewlyImportedNotes();
      Set<String> repliedNotes = noteStatus.getRepliedNotes();
      Set<String> unreadNotes = noteStatus.getUnreadNotes();

      if (newNotes != null) {
        Iterator<String> it1 = newNotes.iterator();
        while (it1.hasNext()) {
          String s = it1.next();
          if (currentFileName.equals(s)) {
            it1.remove();
          }
        }
        // The pruned sets are staged on the editor and committed together with the file list
        // below.
        String noteString = noteStatus.getPreferenceNoteString(newNotes);
        editor.putString(NoteStatus.NEW_NOTE, noteString);
      }

      if (unreadNotes != null) {
        Iterator<String> it0 = unreadNotes.iterator();
        while (it0.hasNext()) {
          String s = it0.next();
          if (currentFileName.equals(s)) {
            it0.remove();
          }
        }
        String noteString = noteStatus.getPreferenceNoteString(unreadNotes);
        editor.putString(NoteStatus.UNREAD_NOTE, noteString);
      }

      if (repliedNotes != null) {
        Iterator<String> it2 = repliedNotes.iterator();
        while (it2.hasNext()) {
          String s = it2.next();
          if (currentFileName.equals(s)) {
            it2.remove();
          }
        }
        String noteString = noteStatus.getPreferenceNoteString(repliedNotes);
        editor.putString(NoteStatus.REPLIED_NOTE, noteString);
      }

      editor.putString(FILE_LIST_PREF, newFileList);
      // After a delete the first remaining note becomes the current one.
      editor.putString(CURRENT_NOTE_POSITION, "0");
      editor.commit();

      if (newFileList != null && newFileList.length() > 0) {
        String[] newFileL = splitString(newFileList, ",");
        InputStream stream = null;
        try {
          // A missing first file leaves stream null; currentFileName still moves to it and its
          // status is updated.
          stream = new FileInputStream(newFileL[0]);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        }
        try {
          currentFileName = newFileL[0];
          if (stream != null) {
            readNoteStream(stream);
            stream.close();
          }
          noteStatus.updateNewImportedNotes(currentFileName);
          noteStatus.updateUnreadNotes(currentFileName);
        } catch (IOException e) {
          e.printStackTrace();
        }

      } else {
        // No notes remain, so the layout is inflated afresh to clear the old note's views.
        setContentView(R.layout.custom_list_view);

        splashImageView = (ImageView) findViewById(R.id.splashimage);

        titleLayout = (LinearLayout) findViewById(R.id.titlelayout);
        contentLayout = (LinearLayout) findViewById(R.id.contentlayout);

        titleTextView = (TextView) findViewById(R.id.title);

        if (splashImageView.getVisibility() != View.GONE) {
          splashImageView.setVisibility(View.GONE);
          contentLayout.setBackgroundColor(backgroundColor);
          if (titleLayout != null) {
            titleLayout.setBackgroundColor(backgroundColor);
          }
        }
      }
      // The list is rebuilt in landscape, or in portrait only when it is visible.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        list.clear();
        setNoteListAdapter();
      } else {
        if (listV.getVisibility() == View.VISIBLE) {
          list.clear();
          setNoteListAdapter();
        }
      }

    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    case COMMENT_ADD_ID:
      if (resultCode == RESULT_OK) {
        String authorText = data.getStringExtra("com.fendefen.technology.bimsightnote.add.author");
        String commentText = data.getStringExtra("com.fendefen.technology.bimsightnote.add.comment");

        Comment comment = new Comment();
        comment.setAuthor(authorText);
        comment.setComment(commentText);

        // The Z pattern yields "+0100"; the next steps insert a colon to give "+01:00", the offset
        // form the date parsers handle.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        String dateString = sdf.format(new Date());
        // Splits before the last two characters, so "...T10:00:00+0100" becomes
        // "...T10:00:00+01:00".
        String part1 = dateString.substring(0, dateString.length() - 2);
        String part2 = dateString.substring(dateString.length() - 2, dateString.length());
        dateString = part1 + ':' + part2;

        comment.setDate(dateString);

        comment.setStatus(CommentStatus.fromValue("Unknown").toString());

        comment.setVerbalStatus("Comment");

        // The comment refers to its topic by the guid of the shown markup.
        com.fendefen.technology.bimsightnote.generated.comment.Topic topic = new com.fendefen.technology.bimsightnote.generated.comment.Topic();
        topic.setGuid(markup.getTopic().getGuid());
        comment.setTopic(topic);

        // Each new comment gets a random UUID as its own guid.
        comment.setGuid(UUID.randomUUID().toString());

        // Flush updated data to list
        comments.add(comment);
        // comments is the list held by the adapter, so the new row appears immediately.
        commentsAdapter.notifyDataSetChanged();

        // Flush list data to model 
        markup.setComment(comments);

        // Flush repliedNotesList
        noteStatus.saveRepliedNotes(currentFileName);

        // Write bcf 
        try {
          // markup now holds the new comment, and writeNotesFile writes it into currentFileName.
          writeNotesFile(currentFileName);
        } catch (Exception e) {
          e.printStackTrace();
        }

        // The landscape list shows each note's latest date, so it is rebuilt.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
          list.clear();
          setNoteListAdapter();
        }
      }
      break;
    default:
      break;
    }
  }

  // Utility functions

  /**
   * Move the file srcFile to destFile.
   * 
   * @param srcFile
   *          Source file
   * @param destFile
   *          Destination file
   * @return boolean The result of the file move
   */
  private static boolean moveFile(File srcFile, File destFile) {
    // Tries rename first; if that fails it copies and then deletes the source, returning true only
    // when both steps succeed; exceptions are printed and give false.
    boolean retValue = false;
    try {
      retValue = srcFile.renameTo(destFile);
      if (!retValue) {
        if (copyFile(srcFile, destFile)) {
          retValue = srcFile.delete();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return retValue;
  }

  /**
   * Copies the whole file with one transferTo call from offset 0 and closes both channels even if
   * the transfer throws.
   */
  private static boolean copyFile(File src, File dst) throws IOException {
    FileChannel inChannel = new FileInputStream(src).getChannel();
    FileChannel outChannel = new FileOutputStream(dst).getChannel();

    boolean retValue;
    try {
      inChannel.transferTo(0, inChannel.size(), outChannel);
      retValue = true;
    } finally {
      if (inChannel != null) {
        inChannel.close();
      }
      if (outChannel != null) {
        outChannel.close();
      }
    }
    return retValue;
  }

  /**
   * Recycles the previous bitmap before replacing it so its memory is released; a null bitmap
   * clears the view.
   */
  private void setSnapshotImage(Bitmap bitmap) {
    if (snapshotBitmap != null) {
      snapshotBitmap.recycle();
      snapshotBitmap = null;
    }
    snapshotBitmap = bitmap;
    snapshotView.setImageBitmap(snapshotBitmap);
  }
}
