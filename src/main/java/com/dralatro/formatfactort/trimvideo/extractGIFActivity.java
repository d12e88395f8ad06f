/*
 * Lets the user choose a time span of a media file in a trimming view and encode that span to a
 * GIF. onCreate finds the input path, reads its metadata, and sets up the trimmer, the encoder and
 * a polling handler. Both the trim button and the menu item lead through confirmTrim to the
 * options dialog. That dialog's OK button starts a worker thread that calls convertToGif, while
 * the handler reads FfmpegWrapper's static progress fields. When FfmpegWrapper.finished is set,
 * the handler returns resultExtraction and fileOut to the caller and closes the activity.
 */
package com.dralatro.formatfactort.trimvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.metadataRetriever;
import com.dralatro.formatfactort.resize.resizerDialog;

import java.io.File;
import java.net.URLDecoder;

import unnamed.ConverterState;
import unnamed.FfmpegWrapper;
import unnamed.MediaUtils;

public class extractGIFActivity extends AppCompatActivity {

	
	/**
	 * Supplies startTime and endTime, which this class treats as milliseconds: the span is
	 * compared with 10000 and divided into progressSeconds * 1000.
	 */
	trimdealer trimDealer;
	private metadataRetriever metadata;
	
	FfmpegWrapper gifEncoder;
	
	/**
	 * Set to endTime minus startTime on the worker thread just before encoding; the polling
	 * handler uses it as the denominator of the first-stage progress.
	 */
	long trimDuration = 0;
		
	
	
	
	String inputPath;
	/**
	 * Set on the worker thread by MediaUtils.uniquePath and returned to the caller as the fileOut
	 * extra on success.
	 */
	String outputPath;
	/**
	 * 2 for the audio extensions listed in onCreate, 1 for anything else; passed to
	 * trimDealer.initialize.
	 */
	private int mediaType;
	
	/**
	 * The default shared preferences; the spinner listeners write here, which is the same store
	 * dialogPrefs reads when the dialog opens.
	 */
	private SharedPreferences settingsPrefs;
	
	
	/**
	 * Shared by the OK button, which sends the first message, and by the handler itself, which
	 * re-posts every second until encoding ends.
	 */
	static Handler progressHandler;
	/**
	 * Created anew on each OK press; the cancel button, the polling handler and the finish step
	 * all act on the current instance.
	 */
	static SweetAlertDialog progressDialog;
	
	
	/**
	 * A span of zero or less only shows a warning. A span of 10000 ms or more needs a confirmation
	 * before the options open; for example, start 2000 and end 14500 give 12500, which triggers
	 * it. Any shorter positive span opens the options directly.
	 */
	private void confirmTrim() {
		if ((trimDealer.endTime - trimDealer.startTime) <= 0) {
			new SweetAlertDialog(extractGIFActivity.this, SweetAlertDialog.WARNING_TYPE)
					.setTitleText(getString(R.string.gif_duration_error))
					.setContentText(getString(R.string.msgduration2))
					.showCancelButton(false)
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
						}
					}).show();
		}
		else {
			if ((trimDealer.endTime - trimDealer.startTime) >= 10000) {
				
				new SweetAlertDialog(extractGIFActivity.this, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(getString(R.string.warning))
						.setContentText(getString(R.string.msgduration))
						.setCancelText(getString(R.string.cancel))
						.showCancelButton(true)
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.cancel();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
							showOptionsDialog();
						}
					})
						.show();
			}
			else
				showOptionsDialog();
		}
	}
	
	
	AlertDialog optionsDialog;
	
	Spinner frameRateSpinner;
	Spinner sizeSpinner;
	Spinner loopSpinner;
	Spinner qualitySpinner;

	
	
	SharedPreferences dialogPrefs;
	
	/**
	 * These spinner positions are overwritten from preferences when the dialog opens, with
	 * defaults 4, 2, 0 and 8. They reach convertToGif as raw indexes, not as values.
	 */
	int frameRateIndex = 2;
	int sizeIndex = 2;
	/**
	 * A "WxH" string; the OK button reloads it from textVideoSize, so the text view, not the
	 * spinner, decides the encoded size.
	 */
	String videoSize = "";
	int loopIndex = 0;
	int qualityIndex = 8;
	
	/**
	 * Copied from metadata in onCreate; orientation is only ever tested for being non-empty.
	 */
	String rotation = "";
	String orientation = "";
	
	/**
	 * With "same as original", a size containing "x" passes through unchanged; otherwise 320x568
	 * is returned when orientation is set, else 568x320. Any other preset fixes the short side and
	 * scales the long side by the aspect ratio, rounding it up to even. Example: 1920x1080 at
	 * "480P" gives 1920/1080*480 = 853.3, truncated to 853 and bumped to 854, so "854x480". Any
	 * parse failure returns 568x320.
	 */
	private String computeScaledSize(String originalSize, String newResolution) {
		String newSize = "";
		try {
			long w = 568;
			long h = 320;
			
			if (newResolution.compareToIgnoreCase(getString(R.string.sameasoriginal)) == 0) {
				if (originalSize.contains("x"))
					newSize = originalSize;
				else {
					if (orientation.length() > 0)
						newSize = "320x568";
					else
						newSize = "568x320";
				}
			}
			else {
				
				
				// These defaults only survive when originalSize has no "x"; otherwise the parsed
				// dimensions replace them.
				if (orientation.length() > 0) {
					w = 320;
					h = 568;
				}

				if (originalSize.contains("x")) {
					String[] parts = originalSize.split("x");
					w = Long.valueOf(parts[0]).longValue();
					h = Long.valueOf(parts[1]).longValue();

					// A 90 or -90 rotation swaps the stored dimensions, so "1920x1080" becomes
					// w=1080, h=1920 and "480P" yields "480x854". A non-empty orientation with no
					// rotation swaps them too.
					if ((rotation.compareTo("90") == 0) || (rotation.compareTo("-90") == 0)) {
						w = Long.valueOf(parts[1]).longValue();
						h = Long.valueOf(parts[0]).longValue();
					}
					else {
						if ((orientation.length() > 0) && (rotation.length() <= 0)) {
							w = Long.valueOf(parts[1]).longValue();
							h = Long.valueOf(parts[0]).longValue();
						}
					}
				}
				
				// The preset label must be digits once "P" is removed; anything else makes
				// Integer.valueOf throw and lands in the fallback.
				String shortSide = newResolution.replace("P", "");
				if (h > w) {
					int height = (int) ((h / (double) w) * Integer.valueOf(shortSide).intValue());
					if ((height % 2) != 0)
						height++;
					newSize = shortSide + "x" + String.valueOf(height); 
				}
				else {
					int width = (int) ((w / (double) h) * Integer.valueOf(shortSide).intValue());
					if ((width % 2) != 0)
						width++;
					newSize = String.valueOf(width) + "x" +  shortSide; 
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			newSize = "568x320";
		}
		return newSize;
	}
	
	/**
	 * Builds and shows the dialog, then restores the four spinner positions and attaches
	 * listeners. Each listener saves all four indexes on every change, so the stored set always
	 * matches the current fields. Custom size, OK and Cancel get their handlers last; OK is what
	 * starts encoding.
	 */
	private void showOptionsDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView = inflater.inflate(R.layout.confirm_outputgif_dialog, null);
			builder.setView(dialogView);
			optionsDialog = builder.create();

			optionsDialog.show();
			
			frameRateSpinner = (Spinner) dialogView.findViewById(R.id.spinnerFrameRate);
			sizeSpinner = (Spinner) dialogView.findViewById(R.id.spinnerVideoSizePreset);
			loopSpinner = (Spinner) dialogView.findViewById(R.id.spinnerLoop);
			qualitySpinner = (Spinner) dialogView.findViewById(R.id.spinnerQuality);
			
			
			try {		
				dialogPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				frameRateIndex = dialogPrefs.getInt("spinnerFrameRate", 4);
				sizeIndex = dialogPrefs.getInt("spinnerSize", 2);
				loopIndex = dialogPrefs.getInt("spinnerLoop", 0);
				qualityIndex = dialogPrefs.getInt("spinnerQuality", 8);
				// Frame rate, loop and quality get their saved positions before their listeners
				// exist; size is handled differently below.
				frameRateSpinner.setSelection(frameRateIndex);
				loopSpinner.setSelection(loopIndex);
				qualitySpinner.setSelection(qualityIndex);
				qualitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						qualityIndex = qualitySpinner.getSelectedItemPosition();
						try {
							SharedPreferences.Editor editor = settingsPrefs.edit();
							editor.putInt("spinnerFrameRate", frameRateIndex);
							editor.putInt("spinnerSize", sizeIndex);
							editor.putInt("spinnerLoop", loopIndex);
							editor.putInt("spinnerQuality", qualityIndex);
							editor.commit();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						
					}
				});
				
				
				frameRateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						frameRateIndex = frameRateSpinner.getSelectedItemPosition();
						try {
							SharedPreferences.Editor editor = settingsPrefs.edit();
							editor.putInt("spinnerFrameRate", frameRateIndex);
							editor.putInt("spinnerSize", sizeIndex);
							editor.putInt("spinnerLoop", loopIndex);
							editor.putInt("spinnerQuality", qualityIndex);
							editor.commit();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						
					}
				});
				
				// Attached before sizeSpinner.setSelection so that applying the restored size can
				// fill textVideoSize.
				sizeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						sizeIndex = sizeSpinner.getSelectedItemPosition();
						try {
							SharedPreferences.Editor editor = settingsPrefs.edit();
							editor.putInt("spinnerFrameRate", frameRateIndex);
							editor.putInt("spinnerSize", sizeIndex);
							editor.putInt("spinnerLoop", loopIndex);
							editor.putInt("spinnerQuality", qualityIndex);
							editor.commit();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
						
						// "Same as original" shows the metadata resolution raw, falling back to
						// 568x320 without metadata. Any entry except "Custom" is scaled from the
						// metadata resolution, or from 1280x720 when that is missing or empty.
						// "Custom" leaves the text unchanged.
						String selectedSize = sizeSpinner.getSelectedItem().toString();
						if (selectedSize.compareToIgnoreCase(getString(R.string.sameasoriginal)) == 0) {
							if (metadata != null) {
								TextView textVideoSize = (TextView) dialogView.findViewById(R.id.textVideoSize);
								textVideoSize.setText(metadata.getResolution());
								videoSize = metadata.getResolution();
							}
							else {
								TextView textVideoSize = (TextView) dialogView.findViewById(R.id.textVideoSize);
								textVideoSize.setText("568x320");
								videoSize = "568x320";
							}
						}
						else {
							String selResolution = sizeSpinner.getSelectedItem().toString();
							if (selResolution.compareToIgnoreCase("Custom") != 0) {
								String scaledSize = "";
								if (metadata != null) { 
									String resolution = metadata.getResolution();
									if (resolution.length() > 0)
										scaledSize = computeScaledSize(resolution, selResolution);
									else
										scaledSize = computeScaledSize("1280x720", selResolution);
								}
								else {
									scaledSize = computeScaledSize("1280x720", selResolution);
								}
								TextView textVideoSize = (TextView) dialogView.findViewById(R.id.textVideoSize);
								textVideoSize.setText(scaledSize);
								videoSize = scaledSize;
							}
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						
					}
				});
				
				// Saved size indexes above 12 fall back to position 2 before being applied.
				if (sizeIndex > 12)
					sizeIndex = 2;
				
				sizeSpinner.setSelection(sizeIndex);

				
				loopSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						loopIndex = loopSpinner.getSelectedItemPosition();
						try {
							SharedPreferences.Editor editor = settingsPrefs.edit();
							editor.putInt("spinnerFrameRate", frameRateIndex);
							editor.putInt("spinnerSize", sizeIndex);
							editor.putInt("spinnerLoop", loopIndex);
							editor.putInt("spinnerQuality", qualityIndex);
							editor.commit();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						
					}
				});

			}
			catch (Exception e) {
				showError(getString(R.string.internalerror));
				e.printStackTrace();
			}
			
			
			// resizerDialog is given dialogView and the current size text; OK rereads
			// textVideoSize when pressed, so whatever ends up in that view is the size encoded.
			TextView textCustomSize = (TextView) dialogView.findViewById(R.id.textCustomSize);
			textCustomSize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {						
					try {
						TextView textVideoSize = (TextView) dialogView.findViewById(R.id.textVideoSize);
						String currentRes = textVideoSize.getText().toString();

						resizerDialog resizeDialog = new resizerDialog();
						resizeDialog.showDialog(extractGIFActivity.this, dialogView, currentRes);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});	
			
			Button btn = (Button) dialogView.findViewById(R.id.dialogButtonOK);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The dialog closes before the input path is checked, so an empty path shows
					// an error with the options already gone.
					optionsDialog.dismiss();
					if ((inputPath != null) && (!inputPath.equals("")))
					{
						TextView textVideoSize = (TextView) dialogView.findViewById(R.id.textVideoSize);
						videoSize = textVideoSize.getText().toString();
						
						final extractGIFActivity activity = extractGIFActivity.this;
						
						// Playback is stopped before encoding begins.
						activity.trimDealer.stopVideo(null);
						
						progressDialog = new SweetAlertDialog(extractGIFActivity.this, SweetAlertDialog.PROGRESS_TYPE);
						progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
						progressDialog.getProgressHelper().setRimColor(Color.GRAY);
						progressDialog.getProgressHelper().setInstantProgress(0f);
						progressDialog.setTitleText(getString(R.string.gif_extraction));
						progressDialog.setCancelText(getString(R.string.cancel));
						progressDialog.showCancelButton(true);
						// Cancel asks the encoder to stop and closes the progress dialog;
						// finishing the activity is still left to the polling handler.
						progressDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											activity.gifEncoder.cancel();
											progressDialog.dismiss();
										}
									});
						progressDialog.setCustomImage(R.drawable.ic_action_gif);
						progressDialog.setCancelable(false);
						progressDialog.show();
						
						
						// Starts the poll immediately; from then on the handler keeps itself alive
						// with delayed messages.
						progressHandler.sendEmptyMessage(0);
						
						new Thread() {
							@Override
						    public void run() {
								try {
									// The output is named after the input's base name, the text
									// before its last dot, with ".gif" in
									// ConverterState.outputDir. A name without a dot makes
									// substring throw, which goes to the catch below.
									File f = new File(activity.inputPath);
									String originalName = f.getName();
									String outDir = ConverterState.outputDir;
									
									activity.trimDuration = activity.trimDealer.endTime - activity.trimDealer.startTime;
									String baseName = originalName.substring(0, originalName.lastIndexOf("."));
									
									
									activity.outputPath = MediaUtils.uniquePath(outDir, baseName, ".gif");
									
									// Receives the start time, the span length, both paths, the
									// raw frame-rate, loop and quality indexes, and the "WxH" size
									// string.
									activity.gifEncoder.convertToGif(activity, activity.trimDealer.startTime, activity.trimDuration, activity.inputPath, activity.outputPath, activity.frameRateIndex, activity.videoSize, activity.loopIndex, activity.qualityIndex);
								}
								catch (Exception e) {
									e.printStackTrace();
									// The encoder never ran, so the poll is told here that it failed.
									FfmpegWrapper.failed = true;
									FfmpegWrapper.finished = true;
								}
							}
						}.start();
					}
					else 
						showError(getString(R.string.errormustselect));
				}
			});
			
			btn = (Button) dialogView.findViewById(R.id.dialogButtonCancel);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionsDialog.dismiss();
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_extractgif_activity, menu);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true even if inflation throws, so the menu is still reported as shown.
		return true;
	}

	/**
	 * menuTrimNow runs the same check as the extra button and consumes the event; every other item
	 * goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		if (id == R.id.menuTrimNow)
			confirmTrim();
		else
			return super.onOptionsItemSelected(item);
		return true;
	}
	
	boolean finished = false;
	
	
	/**
	 * A warning dialog with a fixed title and the given message, with no listeners attached.
	 */
	private void showError(String msg) {
    	new SweetAlertDialog(extractGIFActivity.this, SweetAlertDialog.WARNING_TYPE)
    	.setTitleText("Oops...")
    	.setContentText(msg)
    	.show();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.trim_video_activity_dedi);
		
		try {
			settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
	    	// A data URI has "file:" removed and is URL-decoded as UTF-8, so "file:/x/a%20b.mp4"
	    	// becomes "/x/a b.mp4". Without a URI, the path comes from the "FileToAdd" extra.
	    	Intent intentGet = getIntent();
		    if ( intentGet.getData() != null ) {
		        String dataString=intentGet.getData().toString();
		        if (dataString!=null) {
		        	inputPath = dataString;
		        	inputPath = inputPath.replace("file:", "");
		        	inputPath = URLDecoder.decode(inputPath, "UTF-8" );
		        }
		    }
		    else
		    	inputPath = getIntent().getExtras().getString("FileToAdd");
	
		    metadata = new metadataRetriever();
			metadata.retrieveMetadata(inputPath);
			
			
			rotation = metadata.rotation;
			orientation = metadata.displayRotation;
			
			
			
			mediaType = 1;
			
			// Extensions are compared ignoring case, so "MP3" and "mp3" both mark the file as
			// audio.
			String ext = MediaUtils.getExtension(inputPath);
			if (ext.compareToIgnoreCase("mp3") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("aac") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("wma") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("ogg") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("ac3") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("mp2") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("flac") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("m4a") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("ape") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("wav") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("aiff") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("mpc") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("ape") == 0) {
				mediaType = 2;
			}
			else if (ext.compareToIgnoreCase("vorbis") == 0) {
				mediaType = 2;
			}
			else
				mediaType = 1;
	
			gifEncoder = new FfmpegWrapper();
			
			trimDealer = new trimdealer();
			// The trimmer is given the metadata duration in milliseconds and the activity's
			// content root view.
			trimDealer.initialize(this, inputPath, MediaUtils.parseTimeToMillis(metadata.duration), findViewById(android.R.id.content), mediaType);
	
			// Polls the encoder about once a second until FfmpegWrapper.finished is set, re-posting
			// to this handler rather than to the static one a recreated activity replaces. The first
			// stage fills the bar from 0 to 50% and the frame-processing stage fills it from 50%
			// to 100%.
			progressHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					// The flag is cleared first so that later polls do not handle the same
					// completion twice. The result code is always RESULT_OK; success or failure is
					// carried only in the extras.
					if (FfmpegWrapper.finished) {
						FfmpegWrapper.finished = false;
						
						try {
							progressDialog.dismiss();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						Intent returnIntent = new Intent();
			
						if (!FfmpegWrapper.failed) {
							returnIntent.putExtra("resultExtraction", 2);  // ok
							returnIntent.putExtra("fileOut", outputPath);
						}
						else {
							returnIntent.putExtra("resultExtraction", 0);  // ERROR
							returnIntent.putExtra("fileOut", "");
						}
			
						setResult(Activity.RESULT_OK, returnIntent);
			
						finish();
					}
					else {
						if (!gifEncoder.running) {
							// generating frames...
							if (progressDialog != null) {
								String text = getString(R.string.gif_gen_frames) + "\n" + getString(R.string.gif_frame) + ": " + FfmpegWrapper.frameText;
								progressDialog.setContentText(text);
			
								// Example: 3 progress seconds into a 6000 ms span gives 0.5, drawn
								// as 0.25 on the bar.
								float progress = FfmpegWrapper.progressSeconds * 1000f / trimDuration;
								progressDialog.getProgressHelper().setInstantProgress(progress / 2f);  // 0 to 50% (50% -> 100% of second operation)
							}
							sendEmptyMessageDelayed(0, 1000);
						}
						else {
							// processing...
			
							if (progressDialog != null) {
								String text = gifEncoder.outputPath + "\n" + getString(R.string.gif_processing) + " " + FfmpegWrapper.currentFrame + "/" + FfmpegWrapper.totalFrames;
								progressDialog.setContentText(text);
			
								// Example: frame 30 of 60 gives 0.5, which maps to 0.75 on the
								// bar.
								float progress = (FfmpegWrapper.currentFrame / (float)FfmpegWrapper.totalFrames);
								progress = progress / 2f + 0.5f;  // 50% -> 100% (second operation)
			
								progressDialog.getProgressHelper().setInstantProgress(progress);
							}
			
							sendEmptyMessageDelayed(0, 1000);
						}
					}
				}
			};
			
			
	
			// The shared trim layout's extra button is reused to start GIF extraction: it vibrates
			// for 40 ms and then runs confirmTrim.
			final ImageButton button = (ImageButton) findViewById(R.id.extraButton);
			button.setVisibility(View.VISIBLE);
			button.setImageResource(R.drawable.exportframemenu);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(40);
					confirmTrim();
				}
			});
			
			// The speed control in the shared layout is hidden on this screen.
			final ImageButton speedButton = (ImageButton) findViewById(R.id.extraButtonSpeed);
			speedButton.setVisibility(View.GONE);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The player is released after the superclass teardown; any exception is only printed.
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			if (trimDealer != null)
				trimDealer.releasePlayer();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
