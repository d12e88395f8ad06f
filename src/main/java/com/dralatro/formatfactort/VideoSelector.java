/*
 * Lets the user pick a video from the external media store and returns its file path to the
 * calling activity. onCreate resets the shared ThumbnailLoader state and checks that external
 * storage is mounted. It then queries video rows newest-modified first and binds them to list rows
 * through a SimpleCursorAdapter, whose ViewBinder formats duration, size and date and queues
 * thumbnail loads. A row click, the back key, or a query that throws finishes the activity with
 * RESULT_OK and a "videoPath" extra, which convertmenu reads for request code 0. The back key and
 * failed queries send emptyPath instead of a row's path.
 */
package com.dralatro.formatfactort;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.MediaUtils;
import unnamed.ThumbnailLoader;

public class VideoSelector extends ListActivity {
    private static String emptyPath = "";
    private static final String[] internalAudioColumns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
			"mini_thumb_magic", MediaStore.Audio.AudioColumns.SIZE,
			MediaStore.Audio.AudioColumns.DATE_MODIFIED,
			"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"" };
	private static final String[] externalAudioColumns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
			"mini_thumb_magic", MediaStore.Audio.AudioColumns.SIZE,
			MediaStore.Audio.AudioColumns.DATE_MODIFIED,
			"\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"" };
    /**
     * Created in onCreate only when storage is mounted; the click listener reads its current
     * cursor, so it must be assigned before any row can be clicked.
     */
    private SimpleCursorAdapter curAdapter;
    private boolean includeAll;

    @Override
    public void onBackPressed() {
        // no selection: return an empty path
        Intent resultData = new Intent();
        // Finishing with RESULT_OK still delivers this intent, so the caller's request-0 branch
        // runs and reads emptyPath in place of a file path.
        resultData.putExtra("videoPath", emptyPath);
        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

	/**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialisations
        includeAll = false;

		try {
			/*
			* ThumbnailLoader preparation
			*/
			ThumbnailLoader.getInstance();
			// The loader is reached through its singleton and static fields. Pointing activity at
			// this instance and replacing pending and bitmapCache with fresh collections keeps
			// requests and bitmaps from an earlier list from being reused. Any exception here is
			// swallowed and list setup continues.
			ThumbnailLoader.activity = this;
			ThumbnailLoader.getInstance().pending = new LinkedList<>();
			ThumbnailLoader.getInstance().bitmapCache = new HashMap<>();
		} catch (Exception e) {
			// ok
        }

		// external mounted?
        String storageState = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED state builds the list; read-only, shared and every other state
        // just shows a toast and leaves the activity without its layout or adapter.
        if ( storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ) {
            Toast.makeText(this, "SD Card is readOnly", Toast.LENGTH_LONG).show();
        } else if ( storageState.equals(Environment.MEDIA_SHARED) ) {
            Toast.makeText(this, "SD Card is shared", Toast.LENGTH_LONG).show();
        } else if ( !storageState.equals(Environment.MEDIA_MOUNTED) ) {
            Toast.makeText(this, "No SD Card mounted", Toast.LENGTH_LONG).show();
        } else {

	        // Media select
	        setContentView(R.layout.media_select);
	        
	        // LISET VIEW
	        try {
	

	            // query mediastorage
	            List<String> mimeTypeList = new ArrayList<>();
	            if (includeAll) {
	                mimeTypeList.add("%");
	            } else {
					mimeTypeList.add("%");
				}
	            
	            final String[] columns = {
						MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DURATION,
						MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC,
						MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DATE_MODIFIED, };
	            
				// With no selection all external video rows come back, ordered by DATE_MODIFIED
				// descending so the most recently changed files come first; managedQuery ties the
				// cursor to this activity's lifecycle.
				Cursor videoCursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, 
	            		null,			// no where clause 
	            		null, 			// select args 
						Video.VideoColumns.DATE_MODIFIED + " DESC"  // sort order
	            );
	            	                  
	            final String[] dataFieldNames = {
						MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA,
						MediaStore.Video.Media._ID, MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC,
						MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DATE_MODIFIED,
	            };
	            // The adapter pairs names and ids by position, so row_icon receives _ID and
	            // row_date the mini-thumbnail column; the ViewBinder ignores the bound column for
	            // those views and for row_information, reading _ID, DATE_MODIFIED and SIZE by name
	            // instead.
	            final int[] viewTargetIds = { R.id.row_title, R.id.row_duration, R.id.row_information, R.id.row_icon, R.id.row_date };
	            curAdapter = new SimpleCursorAdapter(this, 
	                R.layout.media_select_row,	// row layout in which to place the fetched data 
	                videoCursor,				// cursor
	                dataFieldNames,				// data field names
	                viewTargetIds				// target view NOTE: must align with datafieldnames
	            );
	            setListAdapter(curAdapter);
	            
	            // simple click listener on list item
	            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            	
	            	   @Override
					   public void onItemClick(AdapterView parent, View view, int position, long id) {
		           
	            	   	   // return the selected video path to the caller
		                   try {
		                   
		                       // The adapter maps list row n to cursor position n, so moving to
		                       // position selects the clicked video; its DATA column holds the
		                       // file path sent back.
		                       Cursor cursor = curAdapter.getCursor();
		                       cursor.moveToPosition(position);
		                       
		                       String vidPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
			                   
			                   Intent resultData = new Intent();  
			                   resultData.putExtra("videoPath", vidPath);                 
						       setResult(RESULT_OK, resultData);
			                	
			                   finish();
		                   
		                   } catch (Exception e) {
		                   	Log.e("VideoSelector", "Couldn't start editor");
		                   }
	                
	            			}
	                          
	            	});
	      
				} catch (SecurityException ex) {
					// Either exception ends the activity as if back were pressed, and return skips
					// the binder setup below, which would otherwise dereference curAdapter.
					Log.e("videoselection", ex.toString());
					onBackPressed();
					return;
				} catch (IllegalArgumentException ex) {
					Log.e("videoselection", ex.toString());
					onBackPressed();
					return;
				}

	        curAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

				// Returning true tells the adapter this method has bound the view itself; the
				// final false leaves row_title to the adapter's default text binding.
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) { 
					if (view.getId() == R.id.row_icon) {
						
						// The video _ID is the key for both the bitmap cache and the pending
						// requests.
						String thumbId = Long.toString(cursor.getLong(cursor.getColumnIndex(Video.Media._ID)));
						
						// Get Thumbnails (Batched process)
						ThumbnailLoader loader = ThumbnailLoader.getInstance();
						// A cached bitmap is shown at once; otherwise the view is cleared first,
						// so a recycled row does not show another video's thumbnail while the new
						// one waits.
						ImageView imageView = (ImageView) view;
						
						// view in final state
						if(loader.bitmapCache.get(thumbId) != null)
						{
							// Update view with thumbnail
							if (imageView != null) {
								imageView.setImageBitmap((Bitmap) loader.bitmapCache.get(thumbId));
							}
						} else {
													
							imageView.setImageBitmap(null);
							// Remove existing conflicts
    						Iterator<ThumbnailLoader.ThumbnailRequest> it = loader.pending.iterator();
    						
    						// List rows reuse their ImageView, so an earlier pending request aimed
    						// at this same view would target the wrong video; the first such
    						// request is removed before the new one is queued.
    						if (imageView != null) {
    							while(it.hasNext()) {
    								    							
	    							// Loop into elements
	    							ThumbnailLoader.ThumbnailRequest request = it.next();
	    							
	    							// Thumbnail view target changed for same video?
									// -> Just remove, another thumbnail will process same view
	    							if(request.view.equals(imageView))
	    		 		            {
	    		 		            	it.remove();
	    		 		            	break;
	    		 		            }
	    						}
    						} else if (thumbId != null) {
    							while(it.hasNext()) {
    								    							
	    							// Loop into elements
	    							ThumbnailLoader.ThumbnailRequest request = it.next();
	    							
	    							// thumbnail view changed so need to cancel current process and just lets the new one with new view
									// -> Just remove, another task will take care of thumbnail dropdown list
	    							if(request.videoId.equals(thumbId))
	    		 		            {
	    		 		            	it.remove();
	    		 		            	break;
	    		 		            }
	    						}
							}
    						
    						// Add new one
    						loader.pending.add(loader.new ThumbnailRequest(imageView, thumbId));
    						// Each bind without a cached bitmap queues a request pairing this view
    						// with the _ID key and then calls processQueue.
    						loader.processQueue();
						}
						return true;
						
					} else if (view.getId() == R.id.row_duration) {
						// DURATION is in milliseconds, which formatDurationMillis turns into
						// display text.
						int dur = cursor.getInt(cursor.getColumnIndex(Video.VideoColumns.DURATION));

						((TextView) view).setText( MediaUtils.formatDurationMillis(dur));

						return true;
					} else if (view.getId() == R.id.row_date) {

						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
						// DATE_MODIFIED is in seconds; multiplying by 1000L gives the milliseconds
						// Date expects and, as a long multiply, cannot overflow int, e.g.
						// 1500000000 becomes 1500000000000.
						long modifiedMillis = cursor.getInt(cursor.getColumnIndex(Video.VideoColumns.DATE_MODIFIED)) * 1000L;
						String formattedDate = sdf.format(new Date(modifiedMillis));

						((TextView) view).setText(formattedDate);

						return true;
					} else if (view.getId() == R.id.row_information) {
						// SIZE is a byte count; if formatSize throws, the trace is printed and the
						// view keeps whatever text it already had.
						long size = cursor.getLong(cursor.getColumnIndex(Video.VideoColumns.SIZE));
						try {
							((TextView) view).setText( MediaUtils.formatSize(size, VideoSelector.this));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					} else {
						return false;
					}
				}
			});

	        // register for context menu since this is a list 
	        registerForContextMenu(getListView());	        
        }
    }

	  
}
