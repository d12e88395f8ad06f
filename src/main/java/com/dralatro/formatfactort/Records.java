/*
 * Shows the converted audio and video files in ConverterState.outputDir as a sorted list and lets
 * the user inspect or delete them. onCreate reads the directory through listRecords, and
 * RecordAdapter renders that same list. A tap opens mediainfo for the file, and its result
 * recreates the activity so the list is read from disk again. The menu bar's visibility is the
 * selection-mode flag: clickSelect and onBackPressed toggle it together with each entry's
 * checkboxVisible and selected fields. clickRemoveAll branches on that flag, and every deleted
 * file also has its MediaStore rows removed by deleteMediaEntries.
 */
package com.dralatro.formatfactort;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.formatfactort.infomedia.mediainfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import unnamed.ConverterState;
import unnamed.HistoryEntry;
import unnamed.MediaFileFilter;
import unnamed.MediaUtils;

/**
 * Lists converted media files in ConverterState.outputDir and lets the user delete all of them or
 * a checked subset.
 */
public class Records extends AppCompatActivity implements AbsListView.OnScrollListener
{
	private ListView listView;
	Bundle savedState;
	/**
	 * Shared with the adapter, so removing entries here changes the rows shown once
	 * notifyDataSetChanged runs. onCreate replaces it with the result of listRecords, which is
	 * null when outputDir is not a directory.
	 */
	private ArrayList records = new ArrayList();

	/**
	 * Files accepted by this filter, built from audio and video extensions, are the ones listed
	 * and the ones removed by delete-all.
	 */
	private static final MediaFileFilter mediaFileFilter = new MediaFileFilter(new String[] { ".avi", ".flv", ".mp4", ".vob", ".mov", ".ogm", ".ogv", ".mpg", ".mpeg2", ".mpg2", ".wmv", ".asf", ".mkv", ".webm", ".3g2", ".mp3", ".aac", ".m4a", ".flac", ".wav", ".ogg", ".vorbis", ".mpc", ".mp2", ".aiff", ".wma", ".ape", ".ac3" });
    /**
     * Index of the last tapped row, copied into the adapter's own selectedPosition to highlight
     * it.
     */
    int selectedPosition;

    /**
     * Name of the last tapped file, cleared after returning from the info screen and after
     * delete-all.
     */
    String selectedFileName =  "";
    int viewCount=0;
    
	/**
	 * Builds one row per HistoryEntry with a type icon, name, size, modification date and a
	 * checkbox that appears only in selection mode.
	 */
	final class RecordAdapter extends ArrayAdapter
	{
		private ArrayList records;
		/**
		 * -1 means no row is highlighted; the activity sets it on item click.
		 */
		int selectedPosition = -1;

		public RecordAdapter(Context context, int textViewResourceId, ArrayList objects)
		{
			super(context, textViewResourceId, objects);
			try
			{
				records = objects;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Reuses convertView when one is given. If inflation fails, the null view is returned as
		 * is.
		 */
		public final View getView(final int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			viewCount++;
			if (v == null)
			{
				try
				{
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.rowrecords, null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return v;
				}
			}
			try
			{
				LinearLayout layoutBackgroundRow = (LinearLayout) v.findViewById(R.id.LLRow);
				if (selectedPosition == position)
				{
					// ARGB with alpha 0x54, which is 84 of 255 and about a third opaque. Other
					// rows get a transparent background, which also clears the tint on a recycled
					// view.
					layoutBackgroundRow.setBackgroundColor(0x54B8CCCD);
				}
				else
				{
					layoutBackgroundRow.setBackgroundColor(Color.TRANSPARENT);
				}
				// Read through the adapter's own reference, which is the activity's records list.
				final HistoryEntry rec = (HistoryEntry) records.get(position);
				if (rec != null)
				{
					TextView bottomtext = null;
					TextView centerText = null;
					TextView toptext = null;
					ImageView icon = null;
					CheckBox checkBox = null;
					icon = (ImageView) v.findViewById(R.id.icon);
					// Extensions are compared case-insensitively against the listed audio types;
					// any other extension, including an empty one, gets the video icon.
					String extension = MediaUtils.getExtension(rec.name);
					if (extension.compareToIgnoreCase("mp3")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else if (extension.compareToIgnoreCase("aac")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else if (extension.compareToIgnoreCase("wma")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else if (extension.compareToIgnoreCase("ogg")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else if (extension.compareToIgnoreCase("ac3")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else if (extension.compareToIgnoreCase("mp2")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else if (extension.compareToIgnoreCase("flac")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else if (extension.compareToIgnoreCase("m4a")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else if (extension.compareToIgnoreCase("ac3")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else if (extension.compareToIgnoreCase("mpc")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else if (extension.compareToIgnoreCase("ape")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else if (extension.compareToIgnoreCase("wav")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else if (extension.compareToIgnoreCase("aiff")  == 0)
					{
						icon.setImageResource(R.drawable.audio);
					}
					else
					{
						icon.setImageResource(R.drawable.video);
					}
					toptext = (TextView) v.findViewById(R.id.toptext);
					centerText = (TextView) v.findViewById(R.id.centerText);
					bottomtext = (TextView) v.findViewById(R.id.bottomtext);
					checkBox = (CheckBox) v.findViewById(R.id.checkBox);
					// The position tag lets the click listener find its entry even after the view
					// is recycled for another row.
					checkBox.setTag(position);
					if (rec.checkboxVisible)
					{
						checkBox.setVisibility(View.VISIBLE);
					}
					else
					{
						checkBox.setVisibility(View.GONE);
					}
					// The checked state is set in both directions so a recycled view doesn't keep
					// the previous row's tick.
					if (rec.selected)
					{
						checkBox.setChecked(true);
					}
					else
					{
						checkBox.setChecked(false);
					}
					// A click writes straight into the entry's selected flag, which delete and
					// select-all read later. No notify is needed because the box already shows the
					// new state.
					checkBox.setOnClickListener(new View.OnClickListener()
					{
						public final void onClick(View v)
						{
							CheckBox cb = (CheckBox) v;
							((HistoryEntry) records.get((Integer)v.getTag())).selected = cb.isChecked();
						}
					});
					if (toptext != null)
					{
						toptext.setText(rec.name);
					}
					if (bottomtext != null)
					{
						// Month, day and minute are zero-padded, and hours use a 24-hour clock.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
						String date = simpleDateFormat.format(rec.date);
						bottomtext.setText(MediaUtils.toSpanned("<b>" + getString(R.string.record_date) + "</b> " + date));
					}
					if (centerText != null)
					{
						// rec.path holds the size text from MediaUtils.formatSize, which is why it
						// appears under the size label.
						centerText.setText(MediaUtils.toSpanned("<b>" + getString(R.string.record_size) + "</b> " + rec.path));
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return v;
		}
	}

	private RecordAdapter adapter;
	private HistoryEntry selectedRecord;

	private final Handler handler = new Handler();

	/**
	 * In selection mode, back only leaves that mode, hiding the bar and clearing every checkbox
	 * and tick; otherwise the activity closes as usual.
	 */
	@Override
	public void onBackPressed()
	{
	    try
	    {
			RelativeLayout layoutMenuBar = (RelativeLayout)findViewById(R.id.layoutMenuBar);
			if (layoutMenuBar.getVisibility() == View.VISIBLE)
			{
				layoutMenuBar.setVisibility(View.GONE);
		    	if (records != null)
		    	{
		    		for (int i = 0;i < records.size();i++)
		    		{
		    			((HistoryEntry)records.get(i)).checkboxVisible=false;
		    			((HistoryEntry)records.get(i)).selected=false;
		    		}
		    		adapter.notifyDataSetChanged();
		    	}
			}
			else
			{
				super.onBackPressed();
			}
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	}

	/**
	 * Clears every tick but keeps the checkboxes visible, so selection mode continues. A non-null
	 * records means onCreate also set adapter and listView.
	 */
	public void clickUnSelectAll(View view)
	{
	    Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	    vibrator.vibrate(10);
		if (records != null)
		{
			for (int i = 0;i < records.size();i++)
			{
				((HistoryEntry)records.get(i)).selected=false;
			}
			adapter.notifyDataSetChanged();
			listView.invalidateViews();
		}		
	}
	
	/**
	 * Both directions clear every tick, so entering selection mode always starts with nothing
	 * selected.
	 */
	public void clickSelect(View view)
	{
	    try
	    {
		    Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		    vibrator.vibrate(10);
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    RelativeLayout layoutMenuBar = (RelativeLayout)findViewById(R.id.layoutMenuBar);
	    if (layoutMenuBar.getVisibility() == View.GONE)
	    {
	    	layoutMenuBar.setVisibility(View.VISIBLE);
	    	if (records != null)
	    	{
	    		for (int i = 0;i < records.size();i++)
	    		{
	    			((HistoryEntry)records.get(i)).checkboxVisible=true;
	    			((HistoryEntry)records.get(i)).selected=false;
	    		}
	    		adapter.notifyDataSetChanged();
	    	}
	    }
	    else
	    {
	    	layoutMenuBar.setVisibility(View.GONE);
	    	if (records != null)
	    	{
	    		for (int i = 0;i < records.size();i++)
	    		{
	    			((HistoryEntry)records.get(i)).checkboxVisible=false;
	    			((HistoryEntry)records.get(i)).selected=false;
	    		}
	    		adapter.notifyDataSetChanged();
	    	}
	    }
	}
	
	/**
	 * Ticks every entry without changing mode. With the bar hidden, clickRemoveAll ignores ticks
	 * and takes the delete-all path.
	 */
	public void clickSelectAll(View view)
	{
	    Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	    vibrator.vibrate(10);
		if (records != null)
		{
			for (int i = 0;i < records.size();i++)
			{
				((HistoryEntry)records.get(i)).selected=true;
			}
			adapter.notifyDataSetChanged();
			listView.invalidateViews();
		}		
	}
	
	/**
	 * Any failure not caught inside is logged, shown as a toast, and ends the activity.
	 */
	@Override
	public void onCreate(final Bundle savedState)
	{
		super.onCreate(savedState);
		try
		{
			this.savedState = savedState;
			records = listRecords(new File(ConverterState.outputDir));
			setContentView(R.layout.records2);
			
			try {
			    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			    try
			    {
			    	setSupportActionBar(toolbar);
			    }
			    catch (Exception e)
			    {
			    	e.printStackTrace();
			    }
			    CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
			    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
			    // Flags of 0 keep the collapsing toolbar from scrolling or collapsing with the
			    // content.
			    params.setScrollFlags(0);
			    toolbarLayout.setTitle(" ");
			    // nextInt(3) yields 0, 1 or 2, and 0 falls to the last branch, so each of the
			    // three headers has a one-in-three chance.
			    int randomLayout = new Random().nextInt(3);
			    if (randomLayout == 1)
			    {
			    	toolbarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.audiobackground));
			    }
			    else if (randomLayout == 2)
			    {
			    	toolbarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.headerlibrary1));
			    }
			    else
			    {
			    	toolbarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.headerlibrary2));
			    }
			} 
			catch (Exception e) {
			    e.printStackTrace();
			}
			
			

			// When records is null no adapter is set, and the screen shows only the output path.
			if (records != null)
			{
				// Needs HistoryEntry to be Comparable; its ordering decides the row order.
				Collections.sort(records);
				listView = (ListView)findViewById(R.id.mylistRecords);
				// The row layout passed here is not used for display, because getView always
				// inflates rowrecords itself.
				adapter = new RecordAdapter(Records.this, R.layout.row, records);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public final void onItemClick(AdapterView parent, View v, final int position, long id)
					{
						try
						{
							// Highlights the tapped row, then opens mediainfo with outputDir and
							// the name joined by plain concatenation, so outputDir must end with a
							// separator.
							selectedRecord = (HistoryEntry) listView.getAdapter().getItem(position);
				            selectedPosition = position;
				            adapter.selectedPosition=selectedPosition;
				            adapter.notifyDataSetChanged();
				            selectedFileName = selectedRecord.name;
				            Intent intent = new Intent(Records.this, mediainfo.class);
				            Bundle extras = new Bundle();
				            extras.putString("FileToAdd", ConverterState.outputDir + selectedFileName);
				            intent.putExtras(extras);
				            // Request code 5 is matched in onActivityResult.
				            startActivityForResult(intent, 5);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			TextView text = (TextView)findViewById(R.id.textDetailPath);
			text.setText(ConverterState.outputDir);
		} catch (Exception e) {
			Log.e("Records.java", String.valueOf(e.getMessage()));
			Toast.makeText(this, "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) 
        {
        // Any result for request 5, whatever its result code, rebuilds the activity. This re-reads
        // the directory and resets the highlight.
        case 5:
        	selectedFileName = "";
        	recreate();
                break;
        }
    }		
	
	/**
	 * Returns null when dir is not a directory or cannot be listed. Otherwise it returns one entry
	 * per regular file the filter accepts, skipping config.dat and any name containing "tmp" (a
	 * case-sensitive check, so "clip_tmp.mp4" is skipped but "clip_TMP.mp4" is not).
	 */
	private ArrayList listRecords(final File dir)
	{
		ArrayList entries = null;
		if (dir.isDirectory())
		{
			final File[] files = dir.listFiles(mediaFileFilter);
			if (files != null) {
				entries = new ArrayList();
				for (int i = 0; i < files.length; i++) {
					String filename = files[i].getName();
					if (!"config.dat".equals(filename))
					{
						if (!filename.contains("tmp"))
						{
							if (!files[i].isDirectory())
							{
								HistoryEntry entry = new HistoryEntry();
								entry.name = filename;
								entry.date = new Date(files[i].lastModified());
								// The path field stores the formatted size; the adapter shows it
								// under the size label.
								entry.path = MediaUtils.formatSize(files[i].length(),this);
								entries.add(entry);
							}
						}
					}
				}
			}
		}
		return entries;
	}

	@Override
	protected void onDestroy()
	{

		// ArrayAdapter.clear works on the list it was built over, so this also empties records.
		if (adapter != null)
		{
			adapter.clear();
		}
		System.gc();
		super.onDestroy();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * With the bar hidden, confirming deletes every filter-matching file in outputDir, whatever
	 * the list shows. With the bar visible, only ticked entries are deleted, and with none ticked
	 * an error dialog says nothing is selected.
	 */
	public void clickRemoveAll(View view)
	{
		Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(15);
		RelativeLayout layoutMenuBar = (RelativeLayout)findViewById(R.id.layoutMenuBar);
        if (layoutMenuBar.getVisibility() == View.GONE)
        {
        	new SweetAlertDialog(Records.this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText(getString(R.string.recordDeleteAll))
            .setContentText(getString(R.string.areyousurewarning))
            .setConfirmText(getString(R.string.yesdeleteall))
            .setCancelText(getString(R.string.cancel))
            .showCancelButton(true)
            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.cancel();
				}
			}
            )
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					try
					{
						File dir = new File(ConverterState.outputDir);
						// For a missing directory listFiles returns null, so the loop throws and
						// the catch shows the error dialog. Unlike listRecords, names containing
						// "tmp" are not skipped here.
						File[] files = dir.listFiles(mediaFileFilter);
						for (File file : files)
						{
							if (file != null)
							{
							    boolean deleted = file.delete();
							    // A failed delete only logs and keeps its MediaStore rows; a
							    // successful one also removes the matching media rows.
							    if (!deleted) {
							      System.out.println("Failed to delete " + file);
							    }
								else
								{
							    	deleteMediaEntries(Records.this, file);
								}
							}
						}
						selectedFileName = "";
						// The whole list is cleared even if some deletes failed, so any files left
						// behind reappear only after the list is rebuilt.
						records.clear();
						adapter.notifyDataSetChanged();
						listView.invalidateViews();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						MediaUtils.showErrorDialog(Records.this,"error...");
						sDialog.cancel();
						return;
					}
					// Reuses the confirmation dialog as the success notice instead of opening a
					// new one.
					sDialog
					.setTitleText(getString(R.string.deleted))
					.setContentText(getString(R.string.deletedconfirmation))
					.setConfirmText(getString(R.string.ok))
					.showCancelButton(false)
					.setConfirmClickListener(null)
					.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
				}
			})
			.show();
        }
        else
        {
        	// Stops at the first tick found, since one is enough to ask for confirmation.
        	boolean anySelected = false;
        	if (records != null)
        	{
        		for (int i = 0;i < records.size();i++)
        		{
        			if (((HistoryEntry)records.get(i)).selected)
        			{
        				anySelected = true;
        				break;
        			}
        		}
        	}
        	
        	if (anySelected)
        	{
	        	new SweetAlertDialog(Records.this, SweetAlertDialog.WARNING_TYPE)
					.setTitleText(getString(R.string.areyousure))
					.setContentText(getString(R.string.areyousurewarning))
					.setConfirmText(getString(R.string.yesdeleteselected))
					.setCancelText(getString(R.string.cancel))
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
						}
					}
					)
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
			        		for (int i = 0;i < records.size();i++)
			        		{
			        			if (((HistoryEntry)records.get(i)).selected)
			        			{
					        		try
					        		{
					        			// The entry is marked deleted even if the file was already
					        			// gone, so it still leaves the list. A file that stays is kept.
					        			File fileToDelete = new File(ConverterState.outputDir + ((HistoryEntry)records.get(i)).name);
					        			if (fileToDelete.exists())
					        			{
					        				if (!fileToDelete.delete()) continue;
					        			}
					        			((HistoryEntry)records.get(i)).deleted=true;
					        			// Runs for a file that was already missing too, which
					        			// clears its leftover media rows.
					        			deleteMediaEntries(Records.this, fileToDelete);
					        		}
					        		catch (Exception e)
					        		{
					        			e.printStackTrace();
					        		}
			        			}
			        		}
				        	
				        	// Remove deleted entries one at a time, restarting the scan after each removal
				        	boolean cont = true;
				        	while (cont)
				        	{
				        		cont = false;
					        	for (int i = 0;i < records.size();i++)
					        	{
					        		if (((HistoryEntry)records.get(i)).deleted)
					        		{
					        			// Breaking after each removal avoids skipping the element
					        			// that shifts into index i. Each removal costs a full
					        			// rescan, so three deleted entries take four passes, the
					        			// last one finding none.
					        			records.remove(records.get(i));
					        			cont = true;
					        			break;
					        		}
					        	}
				        	}
				        	
							// Deleting ends selection mode. Every remaining entry loses its
							// checkbox and tick, including any whose file could not be deleted.
							RelativeLayout layoutMenuBar = (RelativeLayout)findViewById(R.id.layoutMenuBar);
							layoutMenuBar.setVisibility(View.GONE);
							for (int i = 0;i < records.size();i++)
							{
								((HistoryEntry)records.get(i)).checkboxVisible=false;
								((HistoryEntry)records.get(i)).selected=false;
							}
							adapter.notifyDataSetChanged();
							listView.invalidateViews();
							
							sDialog
							.setTitleText(getString(R.string.deleted))
							.setContentText(getString(R.string.deletedconfirmation))
							.setConfirmText(getString(R.string.ok))
							.showCancelButton(false)
							.setConfirmClickListener(null)
							.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
						}
					})
					.show();
        	}
        	else
        	{
        		MediaUtils.showErrorDialog(this,getString(R.string.nothingselected));
        	}
        }
	}
	
	/**
	 * Deletes rows whose DATA column equals the file's absolute path from both the external audio
	 * and video tables. Each table is tried separately, so a failure on one doesn't skip the
	 * other, and zero matching rows is not an error.
	 */
	private static void deleteMediaEntries(Context context,File fileToDelete)
	{
		try
		{
			ContentResolver cr = context.getContentResolver();
			try
			{
				cr.delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, android.provider.MediaStore.MediaColumns.DATA + "=?", new String[] { fileToDelete.getAbsolutePath() } );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				cr.delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, android.provider.MediaStore.MediaColumns.DATA + "=?", new String[] { fileToDelete.getAbsolutePath() } );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
