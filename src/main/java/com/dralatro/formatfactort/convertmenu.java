/*
 * Main menu that launches a single or batch file picker, or the media-library video list, and then
 * forwards the chosen files to the next screen. Each click handler first stores fileType (1 video,
 * 2 audio), because onActivityResult reads that field only when the picker returns and copies it
 * into the next bundle. Request code 0 comes from VideoSelector with one "videoPath" extra;
 * request code 1 comes from FileChooserActivity with a list of files. One file opens mediainfo and
 * several open optionconvert in batch mode; either way the menu then finishes.
 */
package com.dralatro.formatfactort;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.formatfactort.infomedia.mediainfo;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConverterState;
import unnamed.MediaUtils;

public class convertmenu extends AppCompatActivity{
    private String lastPath = "";
    /**
     * Rebuilt on each multi-file result and handed to optionconvert as a string list of absolute
     * paths.
     */
    ArrayList<String> batchList = new ArrayList<>();
    /**
     * Set by each click handler before a picker is launched and read back in onActivityResult when
     * the result arrives.
     */
    int fileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
 	   super.onCreate(savedInstanceState);
       setContentView(R.layout.convertmenu3);

        CollapsingToolbarLayout collapsingToolbarLayout = ((CollapsingToolbarLayout)findViewById(R.id.toolbar_layout));


        ((AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams()).setScrollFlags(0); // 0: no collapse mode

        collapsingToolbarLayout.setTitle(" ");

        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        try{
            // If the toolbar cannot be installed as the action bar, the trace is printed and the
            // screen still loads.
            setSupportActionBar(toolbar);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        TextViewCompat.setTextAppearance((TextView) findViewById(R.id.textFileName), R.style.textShadow);
        TextViewCompat.setTextAppearance((TextView) findViewById(R.id.textdesc), R.style.textShadow);

        try{
            // The vibrator is fetched once into the static ConverterState field and reused by
            // every click handler, each of which wraps vibrate in try so a failure only prints a
            // stack trace.
            if (ConverterState.vibrator == null)
                ConverterState.vibrator  = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    public void clickQuit(View v)
  {
	  finish();
  }
  
  
  public void clickAudioLibrary(View v)
  {
       try {
           ConverterState.vibrator.vibrate(40);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fileType = 2;
    
  }

	public void clickVideoLibrary(View v)
  {
        try {
            ConverterState.vibrator.vibrate(40);
        } catch (Exception e) {
           e.printStackTrace();
        }


        try
        {
            fileType = 1;
            // Request code 0 routes the result to the VideoSelector branch of onActivityResult,
            // which expects a "videoPath" extra.
            startActivityForResult(new Intent(getBaseContext(), VideoSelector.class), 0 );
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
  }
  public void clickAudio(View v)
 {
      try
      {
          ConverterState.vibrator.vibrate(40);
      } catch (Exception e) {
          e.printStackTrace();
      }

      try
      {
          fileType = 2;

          Intent intentChooseFile = new Intent(this, FileChooserActivity.class);

          // The single-file handlers pass false for g_2 and the batch handlers pass true;
          // onActivityResult still decides single or batch by how many files come back, not by
          // which handler ran.
          intentChooseFile.putExtra(FileChooserActivity.g_2, false);
          intentChooseFile.putExtra(FileChooserActivity.j, false);

          // (?i) ignores case and $ anchors at the end, so "Song.Mp3" matches through .*, \\. and
          // mp3, while "song.mp3.txt" does not.
          intentChooseFile.putExtra(FileChooserActivity.h_2,
                  "(?si).*\\.(mp3|MP3|aac|AAC|wav|WAV|flac|FLAC|ogg|OGG|vorbis|VORBIS|mpc|MPC|mp2|MP2|aiff|AIFF|wma|WMA|ape|APE|m4a|M4A|ac3|AC3|amr|AMR)$");
          startActivityForResult(intentChooseFile, 1);
      }
      catch (Exception ex)
      {
          ex.printStackTrace();
      }
  }

public void clickVideo(View v)
{
    try
    {
        ConverterState.vibrator.vibrate(40);

    } catch (Exception e) {
        e.printStackTrace();
    }

    try
    {
        fileType = 1;
        Intent intentChooseFile = new Intent(this, FileChooserActivity.class);

        intentChooseFile.putExtra(FileChooserActivity.g_2, false);
        intentChooseFile.putExtra(FileChooserActivity.j, false);

        // Same pattern shape as clickAudio with video extensions; this list includes rmvb, which
        // clickVideoBatch's pattern does not.
        intentChooseFile.putExtra(FileChooserActivity.h_2,
                "(?si).*\\.(avi|AVI|flv|FLV|mp4|MP4|vob|VOB|mov|MOV|ogm|OGM|mpg|MPG|mpg2|MPG2|wmv|WMV|asf|ASF|mkv|MKV|WEBM|webm|OGV|ogv|3G2|3g2|mts|MTS|M2TS|m2ts|3gp|3GP|3gpp|3GPP|rmvb|RMVB)$");
        startActivityForResult(intentChooseFile, 1);
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
}

    public void clickAudioBatch(View v)
    {
        try
        {
            fileType = 2;
            Intent intentChooseFile = new Intent(this, FileChooserActivity.class);

            intentChooseFile.putExtra(FileChooserActivity.g_2, true);
            intentChooseFile.putExtra(FileChooserActivity.j, false);


            // Unlike clickAudio's pattern, this one has no ac3 entry.
            intentChooseFile.putExtra(FileChooserActivity.h_2,
                    "(?si).*\\.(mp3|MP3|aac|AAC|wav|WAV|flac|FLAC|ogg|OGG|vorbis|VORBIS|mpc|MPC|mp2|MP2|aiff|AIFF|wma|WMA|ape|APE|m4a|M4A|amr|AMR)$");
            startActivityForResult(intentChooseFile, 1);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void clickVideoBatch(View v)
    {
        try
        {
            fileType = 1;
            Intent intentChooseFile = new Intent(this, FileChooserActivity.class);

            intentChooseFile.putExtra(FileChooserActivity.g_2, true);
            intentChooseFile.putExtra(FileChooserActivity.j, false);


            intentChooseFile.putExtra(FileChooserActivity.h_2,
                    "(?si).*\\.(avi|AVI|flv|FLV|mp4|MP4|vob|VOB|mov|MOV|ogm|OGM|mpg|MPG|mpg2|MPG2|wmv|WMV|asf|ASF|mkv|MKV|WEBM|webm|OGV|ogv|3G2|3g2|mts|MTS|M2TS|m2ts|3gp|3GP|3gpp|3GPP)$");
            startActivityForResult(intentChooseFile, 1);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

  private void showError(String message) {
      // Warning-style dialog over this activity, used when a picked path does not exist on disk.
      new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
              .setTitleText("Oops...")
              .setContentText(message)
              .show();
  }

  @Override 
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Both pickers report back here: request code 0 is VideoSelector and 1 is
      // FileChooserActivity.
      switch (requestCode)
      {
          case 0:

              // A path of zero length is skipped with no message, and any exception while reading
              // the extras is printed and nothing opens.
              if (data != null)
              {
                  try {
                      String filePath = data.getExtras().getString("videoPath");
                      if(filePath.length() > 0) {
                          // Check File exists
                          File file = new File(filePath);
                          // A path that does not exist gets a warning dialog and the menu stays
                          // open; otherwise mediainfo receives the path and fileType, and finish
                          // takes the menu off the back stack.
                          if (file.exists()) {

                              Intent intent = new Intent(this, mediainfo.class);

                              Bundle bundle = new Bundle();
                              bundle.putString("FileToAdd", filePath);
                              bundle.putInt("FileType", fileType);  // 1 for Video, 2 for Audio
                              intent.putExtras(bundle);

                              startActivity(intent);
                              finish();
                          } else {
                              showError(getString(R.string.errorFile));
                          }
                      }
                  }
                  catch (Exception ex)
                  {
                      ex.printStackTrace();
                  }

              }

              break;
          case 1:
              // Only RESULT_OK is handled, so a cancelled picker leaves the menu unchanged; the
              // file list is read from extra n.
              if (resultCode == RESULT_OK)
              {
                      data.getSerializableExtra(FileChooserActivity.e);
                      data.getBooleanExtra(FileChooserActivity.l, false);
                      List<File> files = (List<File>) data.getSerializableExtra(FileChooserActivity.n);
                      // More than one file goes to batch mode, e.g. three picked files give a
                      // three-entry batchList; exactly one file goes to the single-file branch
                      // below.
                      if (files.size() > 1) {

                          // Cleared first so paths from an earlier result do not stay in the list.
                          batchList.clear();
                          for (File aFile : files) {
                              batchList.add(aFile.getAbsolutePath());
                          }

                          // start the batch conversion
                          if (batchList.size() > 0) {
                              Intent intent = new Intent(this, optionconvert.class);
                              Bundle bundle = new Bundle();
                              bundle.putString("batchPath", "");
                              bundle.putStringArrayList("batchList", batchList);
                              bundle.putInt("FileType", fileType);  // 1 for Video, 2 for Audio


                              // optionconvert receives batchmode 1 with the batchList and
                              // batchPath keys, and FileType still tells it video or audio.
                              bundle.putInt("batchmode", 1); // activate batchmode
                              intent.putExtras(bundle);
                              startActivity(intent);
                              finish();
                          } else {
                              MediaUtils.showErrorDialog(this, getString(R.string.errorNoFileFound));
                          }
                      } else {
                          String filePath = "";
                          // Only the first file is used; with no files the loop never assigns
                          // filePath, so the length check below stops here.
                          for (File aFile : files) {
                              filePath = aFile.getAbsolutePath();
                              break;
                          }


                          if (filePath.length() > 0) {
                              // Check File exists
                              File file = new File(filePath);
                              if (file.exists()) {

                                  Intent intent = new Intent(this, mediainfo.class);

                                  Bundle bundle = new Bundle();
                                  bundle.putString("FileToAdd", filePath);
                                  bundle.putInt("FileType", fileType);  // 1 for Video, 2 for Audio
                                  intent.putExtras(bundle);

                                  startActivity(intent);
                                  finish();
                              } else {
                                  showError(getString(R.string.errorFile));
                              }
                          }
                      }

              }
          break;
      }

    }

}
