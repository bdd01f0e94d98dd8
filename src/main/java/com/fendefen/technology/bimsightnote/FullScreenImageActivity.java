/*
 * Shows one snapshot full screen by decoding the PNG bytes from its starting intent into the
 * layout's single image view.
 */
package com.fendefen.technology.bimsightnote;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the snapshot passed as PNG bytes in the extra "byteArray".
 */
public class FullScreenImageActivity extends Activity {

	/**
	 * setContentView must run before findViewById, or the image view is not yet there to find.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_image);

		byte[] byteArray = getIntent().getByteArrayExtra("byteArray");
		ImageView imageView = (ImageView) findViewById(R.id.full_image);
		imageView.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
	}
}
