/*
 * Receives a VIEW intent for a file, copies the content it points to into the app cache directory,
 * and starts NoteListActivity with the local file Uri as an extra. copyFileToCacheDir does the
 * copy and returns null when opening or reading fails. Intents with any other action leave this
 * activity open without doing anything.
 */
package com.fendefen.technology.bimsightnote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImportActivity extends Activity {

	static final String TMP_FILENAME = "tmp.bcfzip";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();

		if (Intent.ACTION_VIEW.equals(action)) {
			Uri fileUri = intent.getData();
			Uri localFileUri = copyFileToCacheDir(fileUri);

			Intent singleTopIntent = new Intent(this, NoteListActivity.class);
			singleTopIntent.putExtra("com.fendefen.technology.bimsightnote.import.uri", localFileUri);
			// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing NoteListActivity in the
			// task instead of stacking another one on top.
			singleTopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(singleTopIntent);
			finish();
                
		}
	}
	
	public Uri copyFileToCacheDir(Uri inputUr){
		Uri localUri = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		
		try{
			inputStream = getContentResolver().openInputStream(inputUr);
			// The fixed name means each import overwrites the previous cached copy.
			File localFile = new File(this.getCacheDir(), TMP_FILENAME);
			outputStream = new FileOutputStream(localFile);
			
			byte[] buf = new byte[8192];
			int len;
			while((len=inputStream.read(buf)) != -1){
				outputStream.write(buf,0,len);
			}
			localUri = Uri.fromFile(localFile);
		}catch(FileNotFoundException ex){
			ex.printStackTrace();
		}catch(IOException ex){
			ex.printStackTrace();
		}finally{
			// Both streams are closed in finally whether or not the copy succeeded. The null
			// checks cover a failure before a stream was opened.
			try{
				if(outputStream != null){
					outputStream.close();
				}
				if(inputStream != null){
					inputStream.close();
				}
			}catch(IOException ex){
				ex.printStackTrace();
			}
		}
		return localUri;
	}

}
