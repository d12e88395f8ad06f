/*
 * Pairs a video or audio file with a second audio track, lets both be trimmed and played, and
 * merges them through FfmpegWrapper. onCreate resolves the main path from the intent data or
 * extras and picks mediaType from the extension. It then sets up trimdealer for the main file and,
 * when a track path was passed in, trimdealerminimal for the track. The chooser result under
 * request 153 also loads a track. The menu action stops playback, shows a progress dialog, starts
 * the MergeProgressHandler poll and launches a MergeThread. The handler reads FfmpegWrapper's
 * static progress and finished/failed flags, registers the output in MediaStore and returns the
 * result intent.
 */
package com.dralatro.formatfactort.videoEditor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Video;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.formatfactort.R;
import com.dralatro.formatfactort.metadataRetriever;
import com.dralatro.formatfactort.trimvideo.trimdealer;

import java.io.File;
import java.net.URLDecoder;

import unnamed.ConverterState;
import unnamed.FfmpegWrapper;
import unnamed.MediaUtils;

public class addAudioActivity extends AppCompatActivity{

	/**
	 * Path of the main file: either the intent data with "file:" removed and percent-decoded, or
	 * the FileToAdd extra.
	 */
	String filePath;
	trimdealer videoDealer;
	/**
	 * Null until loadAudioTrack runs; play, stop and the merge thread all read it.
	 */
	public trimdealerminimal minimalDealer;
	FfmpegWrapper mixer;
	SweetAlertDialog pDialog;
	/**
	 * Length in ms of the main file's selected span. MergeThread sets it, and the handler divides
	 * progress by it.
	 */
	long trimDuration=0L;
	metadataRetriever retriever;
	String audioPath;
	String outputPath;
	/**
	 * 1 for video and 2 for audio, chosen from the extension in onCreate. registerMedia uses it to
	 * pick the MediaStore video or audio table.
	 */
	private int mediaType;

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// 153 is the request code the extra button passes when it launches the audio chooser.
		case (153) : {
			if (data!=null) {

				try{

					// Converts the returned content URI to a file path; an empty result leaves the
					// current track unchanged.
					String savePath=MediaUtils.getPathFromUri(this, data.getData());

					if (savePath.length()>0){

						loadAudioTrack(savePath);

					}

				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}else{
				// data is null when the chooser comes back without a selection.
				Toast.makeText(getBaseContext(), getString(R.string.errorFile), Toast.LENGTH_SHORT).show();
			}

		} break;

		}

	}


	/**
	 * Assigned in onCreate. A merge's poll starts on it, and MergeProgressHandler then reposts to
	 * itself every second while the merge runs.
	 */
	static Handler progressHandler;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		try{
		getMenuInflater().inflate(R.menu.menu_add_audio_track, menu);
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean response;

		switch (item.getItemId()) {
			case R.id.menuAddAudioNow:
			{
				try{
				// Both players are stopped before merging. If no track is loaded, the second call
				// throws and is caught after the first has already run.
				this.videoDealer.stopVideo(null);
				this.minimalDealer.stopVideo(null);

				}catch(Exception e){
					e.printStackTrace();
				}

				pDialog = new SweetAlertDialog(addAudioActivity.this, SweetAlertDialog.PROGRESS_TYPE);


				pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
				pDialog.getProgressHelper().setRimColor(Color.GRAY);
				pDialog.getProgressHelper().setInstantProgress(0f);
				pDialog.setTitleText(getString(R.string.addaudio_process));
				pDialog.setCancelText(getString(R.string.cancel));
				pDialog.showCancelButton(true);

				// Cancel tells the mixer to stop and dismisses the dialog.
				pDialog.setCancelClickListener(new CancelMergeListener(this));

				pDialog.setCustomImage(R.drawable.ic_action_add_audio);
				// Back presses cannot close the dialog, so only the cancel button or completion
				// ends it.
				pDialog.setCancelable(false);
				pDialog.show();

				// Starts the poll right away; MergeProgressHandler then reposts itself every
				// second.
				progressHandler.sendEmptyMessage(0);
				new MergeThread(this).start();

				response = true;
			} break;

			default:

				response = super.onOptionsItemSelected(item);
		}

		return response;
	}


	/**
	 * Adds the output file to MediaStore so media apps can list it. Returns 1 after the insert,
	 * and 0 for a missing or empty file (File.length() is 0 for both) or on any exception.
	 */
	final int registerMedia(String path){

		int result=0;
		try{

			File newMediaFile=new File(path);
			if (newMediaFile.length()>0){


				long durationMs=0;


				try{

					metadataRetriever metadata=new metadataRetriever();

					metadata.retrieveMetadata(path);

					// If metadata reading fails, the duration stays 0 and the row is still
					// inserted.
					durationMs=MediaUtils.parseTimeToMillis(metadata.duration);


				}catch(Exception e){
					e.printStackTrace();
				}


				// Capacity 6 matches the six columns put below.
				ContentValues values = new ContentValues(6);


				if (mediaType==1){


					values.put(Video.Media.DISPLAY_NAME, newMediaFile.getName());
					values.put(Video.Media.TITLE, newMediaFile.getName() );
					values.put(Video.Media.DATA, path);
					values.put(Video.Media.SIZE, newMediaFile.length());
					// The MIME subtype is the text after the last dot: "clip.mp4" gives
					// "video/mp4".
					values.put(Video.Media.MIME_TYPE, "video/" +  path.substring(path.lastIndexOf(".")+1, path.length()));
					values.put(Video.Media.DURATION, durationMs);

					getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, values);


				} else {


					values.put(Audio.Media.DISPLAY_NAME, newMediaFile.getName());
					values.put(Audio.Media.TITLE, newMediaFile.getName() );
					values.put(Audio.Media.DATA, path);
					values.put(Audio.Media.SIZE, newMediaFile.length());
					values.put(Audio.Media.MIME_TYPE, "audio/" +  path.substring(path.lastIndexOf(".")+1, path.length()));
					values.put(Audio.Media.DURATION, durationMs);
					getContentResolver().insert(Audio.Media.EXTERNAL_CONTENT_URI, values);


				}


			}else{

				return 0;

			}


			// Reached only when the insert did not throw.
			result=1;
		}catch(Exception e){

			e.printStackTrace();

		}
		return result;

	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_editor);


		try{

			Intent intent;
			intent=getIntent();

			if (intent.getData()!=null){

				filePath=intent.getData().toString();


				if (filePath!=null){

					// For a file URI, the "file:" scheme text is removed and escapes are decoded,
					// so "%20" in the name becomes a space.
					filePath=filePath.replace("file:", "");
					filePath=URLDecoder.decode(filePath, "UTF-8");

				}

			}else{

				Bundle extras = getIntent().getExtras();
				filePath = extras.getString("FileToAdd");
				// Optional track path; when present, it is loaded at the end of onCreate.
				audioPath=extras.getString("FileToAddAudio");

			}


			this.retriever=new metadataRetriever();
			this.retriever.retrieveMetadata(filePath);
			// Defaults to video. The chain below sets 2 for any listed audio extension, compared
			// case-insensitively, so "SONG.MP3" counts as audio.
			this.mediaType=1;


			if (MediaUtils.getExtension(filePath).compareToIgnoreCase("mp3")==0){
				this.mediaType=2;
			}else{
				if (MediaUtils.getExtension(filePath).compareToIgnoreCase("aac")==0){
					this.mediaType=2;
				}else{
					if (MediaUtils.getExtension(filePath).compareToIgnoreCase("wma")==0){
						this.mediaType=2;
					}else{
						if (MediaUtils.getExtension(filePath).compareToIgnoreCase("ogg")==0){
							this.mediaType=2;
						}else{
							if (MediaUtils.getExtension(filePath).compareToIgnoreCase("ac3")==0){
								this.mediaType=2;
							}else{
								if (MediaUtils.getExtension(filePath).compareToIgnoreCase("mp2")==0){
									this.mediaType=2;
								}else{
									if (MediaUtils.getExtension(filePath).compareToIgnoreCase("flac")==0){
										this.mediaType=2;
									}else{
										if (MediaUtils.getExtension(filePath).compareToIgnoreCase("m4a")==0){
											this.mediaType=2;
										}else{
											if (MediaUtils.getExtension(filePath).compareToIgnoreCase("ape")==0){
												this.mediaType=2;
											}else{
												if (MediaUtils.getExtension(filePath).compareToIgnoreCase("wav")==0){
													this.mediaType=2;
												}else{
													if (MediaUtils.getExtension(filePath).compareToIgnoreCase("aiff")==0){
														this.mediaType=2;
													}else{
														if (MediaUtils.getExtension(filePath).compareToIgnoreCase("mpc")==0){
															this.mediaType=2;
														}else{
															if (MediaUtils.getExtension(filePath).compareToIgnoreCase("ape")==0){
																this.mediaType=2;
															}else{
																if (MediaUtils.getExtension(filePath).compareToIgnoreCase("vorbis")==0){
																	this.mediaType=2;
																}else
																	this.mediaType=1;
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}


			mixer=new FfmpegWrapper();
			videoDealer=new trimdealer();
			// The main player gets the path, the duration parsed from its metadata, the root view
			// and mediaType.
			videoDealer.initialize(this,filePath,MediaUtils.parseTimeToMillis(this.retriever.duration),findViewById(android.R.id.content),this.mediaType);

			// Assigned before any merge can start, so the menu's sendEmptyMessage has a handler.
			// Being static, each new instance replaces it.
			progressHandler = new MergeProgressHandler(this);


			ImageButton  extraButton=findViewById(R.id.extraButton);
			extraButton.setVisibility(View.VISIBLE);
			extraButton.setImageResource(R.drawable.add_48);
			extraButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Vibrator vibrator =(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(40);

					try {
						Intent intent = new Intent();
						intent.setType("audio/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(intent, "Select Audio "),
								153);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			ImageButton  extraButtonSpeed=findViewById(R.id.extraButtonSpeed);
			extraButtonSpeed.setVisibility(View.GONE);



			ImageButton buttonPlay=findViewById(R.id.play);
			buttonPlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					try{

						videoDealer.clickplay(v);
						minimalDealer.clickplay(v);

					}catch(Exception e){
						e.printStackTrace();
					}

				}
			});


			ImageButton buttonStop=findViewById(R.id.stop);
			buttonStop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					try{

						videoDealer.stopVideo(v);
						minimalDealer.stopVideo(v);
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			});



			// Loads a track passed in the extras without going through the chooser.
			if (audioPath!=null && audioPath.length()>0){

				loadAudioTrack(audioPath);

			}


			// The screen stays on while this screen is open; onDestroy clears the flag.
			setKeepScreenOn(this, true);

		}catch(Exception e){


		}
	}


	private static void setKeepScreenOn(final Activity activity,
										final boolean isKeepScreenOn) {

		try{

			if (isKeepScreenOn) {
				activity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {

		setKeepScreenOn(this, false);

		super.onDestroy();

	}

	public final void refreshPlayers(){

		// minimalDealer must already exist here, or this call throws.
		minimalDealer.pauseAndRewind();
		videoDealer.pauseAtEnd();

	}



	private void loadAudioTrack(String audioPath) {

		metadataRetriever trackRetriever=new metadataRetriever();
		trackRetriever.retrieveMetadata(audioPath);

		this.audioPath=audioPath;

		// 2 for any listed audio extension and 1 otherwise; the value is passed to
		// trimdealerminimal as its mode.
		int  trackMode=2;

		if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("mp3")==0){
			trackMode=2;
		}else{
			if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("aac")==0){
				trackMode=2;
			}else{
				if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("wma")==0){
					trackMode=2;
				}else{
					if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("ogg")==0){
						trackMode=2;
					}else{
						if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("ac3")==0){
							trackMode=2;
						}else{
							if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("mp2")==0){
								trackMode=2;
							}else{
								if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("flac")==0){
									trackMode=2;
								}else{
									if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("m4a")==0){
										trackMode=2;
									}else{
										if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("ape")==0){
											trackMode=2;
										}else{
											if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("wav")==0){
												trackMode=2;
											}else{
												if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("aiff")==0){
													trackMode=2;
												}else{
													if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("aiff")==0){
														trackMode=2;
													}else{
														if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("aif")==0){
															trackMode=2;
														}else{
															if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("ape")==0){
																trackMode=2;
															}else{
																if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("vorbis")==0){
																	trackMode=2;
																}else{
																	if (MediaUtils.getExtension(audioPath).compareToIgnoreCase("amr")==0){
																		trackMode=2;
																	} else{
																		trackMode=1;
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		minimalDealer=new trimdealerminimal();
		// The track player is given the main file's selected span and its own duration. For
		// example, a main selection of 10000–25000 ms passes 15000.
		minimalDealer.setup(addAudioActivity.this, audioPath, videoDealer.endTime-videoDealer.startTime, MediaUtils.parseTimeToMillis(trackRetriever.duration), findViewById(android.R.id.content), trackMode);

	}

	static final class CancelMergeListener implements SweetAlertDialog.OnSweetClickListener {
		final addAudioActivity activity;

		CancelMergeListener(addAudioActivity activity) {
			this.activity = activity;
		}

		public final void onClick(SweetAlertDialog sweetAlertDialog) {
			// Asks FfmpegWrapper to stop the merge, then closes the dialog.
			activity.mixer.cancel();
			activity.pDialog.dismiss();
		}
	}

	/**
	 * Runs the merge off the UI thread. Completion is picked up by the progress handler through
	 * FfmpegWrapper's static flags, which are set from here only when the merge could not start.
	 */
	static final class MergeThread extends Thread {
		final addAudioActivity activity;

		MergeThread(addAudioActivity activity) {
			this.activity = activity;
		}

		public final void run() {
			try {
				File file = new File(activity.filePath);
				String fileName = file.getName();
				file.getParent();
				String folderOut = ConverterState.outputDir;
				activity.trimDuration = activity.videoDealer.endTime - activity.videoDealer.startTime;
				// The output name is the input's base name with "_audiotrack" added and the same
				// extension. For example, "holiday.mp4" gives base "holiday_audiotrack" and
				// ".mp4", placed in ConverterState.outputDir through uniquePath.
				activity.outputPath = MediaUtils.uniquePath(folderOut, fileName.substring(0, fileName.lastIndexOf(".")) + "_audiotrack", "." + MediaUtils.getExtension(activity.filePath));
				// The main file's own audio is kept only when the checkbox is ticked and its
				// metadata reports an audio line.
				boolean overlayAudio = ((CheckBox) activity.findViewById(R.id.checkBoxAudioInclude)).isChecked();
				if (activity.retriever.audioLine == null || activity.retriever.audioLine.length() == 0) {
					overlayAudio = false;
				}
				// Start and end times come from both dealers in ms, with each player's volume
				// setting.
				activity.mixer.mergeAudioTrim(activity.filePath, activity.audioPath, activity.outputPath, activity.videoDealer.volume, activity.minimalDealer.volume, activity.videoDealer.startTime, activity.videoDealer.endTime, activity.minimalDealer.trimStart, activity.minimalDealer.trimEnd, overlayAudio);
			} catch (Exception e) {
				e.printStackTrace();
				// The merge never ran, so the progress handler is told here that it failed.
				FfmpegWrapper.failed = true;
				FfmpegWrapper.finished = true;
			}
		}
	}

	static final class MergeProgressHandler extends Handler {
		final addAudioActivity activity;

		MergeProgressHandler(addAudioActivity activity) {
			this.activity = activity;
		}

		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The flag is cleared first so the next poll does not handle the same completion
			// again.
			if (FfmpegWrapper.finished) {
				FfmpegWrapper.finished = false;
				try {
					activity.pDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent returnIntent = new Intent();
				// A failed merge returns resultExtraction 0 and an empty path. A successful one
				// registers the file in MediaStore and returns 1 with the output path.
				if (FfmpegWrapper.failed) {
					returnIntent.putExtra("resultExtraction", 0);
					returnIntent.putExtra("fileOut", "");
				} else {
					activity.registerMedia(activity.outputPath);
					returnIntent.putExtra("resultExtraction", 1);
					returnIntent.putExtra("fileOut", activity.outputPath);
				}
				activity.setResult(addAudioActivity.RESULT_OK, returnIntent);
				activity.finish();
				return;
			}
			activity.pDialog.setContentText(activity.outputPath + "\n\n" + activity.getString(R.string.done) + "  " + FfmpegWrapper.currentTime);
			// Progress is a fraction of the span. For example, 6 s done of a 15000 ms span gives
			// 6000 / 15000 = 0.4.
			activity.pDialog.getProgressHelper().setInstantProgress((FfmpegWrapper.progressSeconds * 1000.0f) / ((float) activity.trimDuration));
			// Reschedules itself on this handler, not on the static one, which a recreated activity
			// replaces. The loop stops only through the finished branch, which returns before this
			// line.
			sendEmptyMessageDelayed(0, 1000);
		}
	}
}
