/*
 * Shows a GIF from the file path passed in the "FileToAdd" extra and offers three buttons. Save
 * registers the file in the MediaStore image table and closes the screen. Share sends the file
 * through a chooser as an image/gif stream. Delete removes the file and closes the screen.
 * filePath is read once in onCreate, and all three click handlers use it.
 */
package com.dralatro.formatfactort.gif;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dralatro.formatfactort.R;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class gifViewer extends AppCompatActivity{

	private String filePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An exception anywhere in setup is only logged, so the views and buttons that come after
		// the failing step are left unset.
		try{
			setContentView(R.layout.gif_viewer);
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			filePath = extras.getString("FileToAdd");

			GifImageView gifImageView = (GifImageView) findViewById(R.id.gifImageView);

			GifDrawable gifDrawable = null;
			// If the path cannot be decoded as a GIF, the drawable stays null and the image view
			// is given null, so it shows nothing.
			try {
				gifDrawable = new GifDrawable(filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}

			gifImageView.setImageDrawable(gifDrawable);

			ImageButton buttonAdd = (ImageButton) findViewById(R.id.save);
			buttonAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both outcomes end the activity right after the toast, so the user returns to
					// the previous screen either way.
					if( insertIntoMediaStore(filePath) == 1 ){
						Toast.makeText(getBaseContext(), getString(R.string.gif_added) , Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getBaseContext(), getString(R.string.error_gif_added) , Toast.LENGTH_SHORT).show();
					}
					finish();
				}
			});

			ImageButton buttonShare = (ImageButton) findViewById(R.id.share);
			buttonShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						// A 20 ms buzz as tap feedback before the chooser opens.
						vibrator.vibrate(20);

						StringBuffer text = new StringBuffer(getString(R.string.hi));
						text.append(getString(R.string.sharetext));
						text.append(getString(R.string.sharetext2));

						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");

						// This second setType replaces text/plain, so the chooser lists targets
						// for image/gif.
						shareIntent.setType("image/gif");

						File f = new File(filePath);
						Uri uri = Uri.fromFile(f);

						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(Intent.createChooser(shareIntent, getString(R.string.sendmail)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ImageButton buttonDelete = (ImageButton) findViewById(R.id.delete);
			buttonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						File f = new File(filePath);
						// The boolean result of delete is ignored, so a file that could not be
						// removed still closes the screen with no message.
						f.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}

					finish();
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the file to the external images MediaStore as image/gif. Returns 1 when the insert call
	 * returns the new row, and 0 when the file is empty or missing or the insert fails or throws.
	 */
	private int insertIntoMediaStore(String filePath) {
		int res = 0;

		try {
			File f = new File(filePath);
			long size = f.length();

			if(size > 0){

				ContentValues values = new ContentValues(5);
				values.put("_display_name", f.getName());
				values.put("title", f.getName());
				// The row refers to the file where it already lies through the _data path column.
				values.put("_data", filePath);
				values.put("_size", f.length());
				values.put("mime_type", "image/gif");
				if (getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) != null)
					res = 1;
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		return res;
	}
}
