/*
 * Starts the app in the Robolectric host as a device does and prints what its screen shows. The
 * launcher intent, or the activity a VIEW of the given file leads to, is resolved in the app's
 * package, started, and let past its splash. It then prints the title, the comments and, after
 * pressing the list button where the layout has one, the note list, one line per row.
 */
package com.fendefen.technology.bimsightnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host as a device does and prints what the screen shows. Not part of the
 * test run: README names the command. With -Dbcfzip=FILE the file is first handed to the app as
 * a VIEW intent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    String pkg = RuntimeEnvironment.getApplication().getPackageName();
    // Setting the package keeps resolution within the app itself.
    Intent intent = new Intent(Notes.LAUNCHER).setPackage(pkg);
    String bcfzip = System.getProperty("bcfzip");
    // An empty property counts as unset.
    if (bcfzip != null && bcfzip.length() > 0) {
      Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(bcfzip))).setPackage(pkg);
      Activity importer = start(view);
      // The import screen decides what comes next, so the intent it started replaces the launcher
      // intent.
      intent = shadowOf(importer).getNextStartedActivity();
    }
    Activity a = start(intent);
    print("Title", a.findViewById(R.id.title));
    print("Comments", a.findViewById(R.id.commentsView));
    View button = a.findViewById(R.id.listButton);
    // Only the portrait layout has the button; in landscape the list is already filled.
    if (button != null) {
      button.performClick();
    }
    print("List", a.findViewById(android.R.id.list));
  }

  /** Resolves the intent to the app's activity, starts it and lets its splash pass. */
  private static Activity start(Intent intent) throws Exception {
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
    // The activity class is taken from whatever the intent resolves to, so a change in the
    // manifest is followed here.
    Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    System.out.println("Starting " + cls.getSimpleName());
    Activity a = Robolectric.buildActivity(cls, intent).setup().get();
    // passSplash returns at once when the layout has no splash view.
    Notes.passSplash(a);
    return a;
  }

  private static void print(String label, View view) {
    System.out.println(label + ":");
    if (view instanceof TextView) {
      System.out.println("  " + ((TextView) view).getText());
    } else if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
      ListAdapter adapter = ((ListView) view).getAdapter();
      for (int i = 0; i < adapter.getCount(); i++) {
        View row = adapter.getView(i, null, (ListView) view);
        StringBuilder line = new StringBuilder();
        // Covers the text views of both comment rows and note rows; a row lacks some of them,
        // hence the null check, and hidden or empty ones are skipped, with the rest joined by " |
        // ".
        for (int id : new int[] { R.id.author, R.id.date, R.id.comment, R.id.title_list, R.id.first_comment_list, R.id.last_date_list }) {
          TextView t = (TextView) row.findViewById(id);
          if (t != null && t.getVisibility() == View.VISIBLE && t.getText().length() > 0) {
            line.append(line.length() > 0 ? " | " : "").append(t.getText());
          }
        }
        System.out.println("  " + line);
      }
    }
  }
}
