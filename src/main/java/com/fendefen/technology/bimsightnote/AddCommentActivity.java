/*
 * Collects an author name and comment text and hands them back to the launching activity as a
 * result. onCreate prefills the author from this activity's private preferences. The add action
 * runs checkInput, which shows an alert for the first empty field. On success it stores the author
 * for next time and finishes with RESULT_OK and both strings as extras. The up button finishes
 * with RESULT_CANCELED.
 */
package com.fendefen.technology.bimsightnote;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public class AddCommentActivity extends Activity {

	EditText authorEdit;
	EditText commentEdit;
	private AlertDialog alertDialog;
	SharedPreferences.Editor sharedPreEditor;
	SharedPreferences sharedPrefer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);

		setupActionBar();

		authorEdit = (EditText) findViewById(R.id.AuthorEdit);
		commentEdit = (EditText) findViewById(R.id.CommentEdit);

		// getPreferences is private to this activity, so the remembered author is only seen here.
		// The editor is kept for the save in onOptionsItemSelected.
		sharedPrefer = getPreferences(Context.MODE_PRIVATE);
		sharedPreEditor = sharedPrefer.edit();
		String str = sharedPrefer.getString("author", null);

		if(str != null){
			authorEdit.setText(str);
		}
	}

	/** 
	 * Set up the {@link android.app.ActionBar}, if the API is available. 
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present. 
		getMenuInflater().inflate(R.menu.add_comment, menu);
		return true;
	}


	/**
	 * Shows a dialog that cannot be cancelled by back or outside taps; its only button dismisses
	 * it, and the activity stays open so the user can fix the field.
	 */
	protected void showAlertDialog(String dialogMessage){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddCommentActivity.this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.delete_note_alert_title));
		alertDialogBuilder
		.setMessage(dialogMessage)
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.confirm_button_string),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
			}
		});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}


	/**
	 * Author is checked before comment, so with both empty only the author alert appears. Returns
	 * true only when both fields hold at least one character.
	 */
	public boolean checkInput(){
		boolean ok = false;
		if(authorEdit.getText().toString() != null && (authorEdit.getText().toString().length() != 0)){
			if((commentEdit.getText().toString() != null) && (commentEdit.getText().toString().length() !=0)){
				ok = true;
			}else{
				String alertString = getResources().getString(R.string.comment_alert_string);
				showAlertDialog(alertString);			
			}
		}else{
			String alertString = getResources().getString(R.string.author_alert_string);
			showAlertDialog(alertString);
		}
		return ok;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
		case android.R.id.home:
			// The caller gets no extras.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		case R.id.add_comment_add:
			if(checkInput()){
				// The author is saved only after validation passes, so a rejected attempt does not
				// overwrite the remembered name.
				sharedPreEditor.putString("author", authorEdit.getText().toString());
				sharedPreEditor.commit();
				// The extras are added to the intent this activity was started with, which is then
				// returned as the result data.
				Intent intent = getIntent();
				intent.putExtra("com.fendefen.technology.bimsightnote.add.author", authorEdit.getText().toString());
				intent.putExtra("com.fendefen.technology.bimsightnote.add.comment", commentEdit.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
				return true;
			}else{
				// Returning true consumes the click even when validation fails, leaving the dialog
				// from checkInput on screen.
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

}
