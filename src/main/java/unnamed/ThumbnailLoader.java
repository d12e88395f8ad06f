/*
 * Loads video thumbnails one at a time through a singleton. Requests wait in a queue, and
 * processQueue serves a request from the bitmap cache when its id is there. Otherwise it starts a
 * worker thread that reads the MediaStore micro thumbnail, scales it and posts a runnable to a
 * handler. The runnable caches the bitmap, sets it on the request's view, clears busy and calls
 * processQueue again, so requests drain one after another. The handler binds to the looper of the
 * thread that calls processQueue, and the static activity must be set before any worker runs.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dralatro.formatfactort.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public final class ThumbnailLoader
{
    final class ThumbnailThread extends Thread
    {

        public final void run()
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size above 1 makes the decoder return a subsampled, smaller image.
            options.inSampleSize = 3;
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // videoId is parsed as the MediaStore row id, so it must be a decimal number.
            long id = Long.parseLong(request.videoId);
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
            if(bitmap != null)
            {
                // 80 density-independent pixels in real pixels: density 2.0 gives 160 by 160.
                int width = (int)(80F * displaymetrics.density);
                int height = (int)(80F * displaymetrics.density);
                request.thumbnail = Bitmap.createScaledBitmap(bitmap, width, height, true);
            } else
            {
                // When MediaStore has no thumbnail, a bundled placeholder is scaled to the same
                // size instead.
                Bitmap fallback = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_no_video);
                if(fallback != null)
                {
                    int width = (int)(80F * displaymetrics.density);
                    int height = (int)(80F * displaymetrics.density);
                    request.thumbnail = Bitmap.createScaledBitmap(fallback, width, height, true);
                }
            }
            // The result goes to the handler's thread, where the cache and the view are updated.
            handler.post(uiUpdater);
        }

        public ThumbnailRequest request;
        /**
         * Created with the thread object, so it binds to the looper of the thread that built it,
         * usually the one calling processQueue.
         */
        final Handler handler = new Handler();
        final Runnable uiUpdater = new Runnable() {

            public final void run()
            {
                // Reads the loader's current thread field, the worker that just posted this
                // runnable.
                if(thread != null)
                {
                    ThumbnailRequest thumbnailrequest = thread.request;
                    if(thumbnailrequest.thumbnail != null)
                    {
                        // A request with cacheable false is shown but not stored, so the same id
                        // is fetched again next time.
                        if(thumbnailrequest.cacheable)
                        {
                            bitmapCache.put(thumbnailrequest.videoId, thumbnailrequest.thumbnail);
                        }
                        if(thumbnailrequest.view != null)
                            thumbnailrequest.view.setImageBitmap(thumbnailrequest.thumbnail);
                    } else
                    if(defaultBitmap != null && thumbnailrequest.view != null)
                        thumbnailrequest.view.setImageBitmap(defaultBitmap);
                }
                // Clearing thread and busy lets processQueue start the next pending request.
                thread = null;
                busy = false;
                processQueue();
            }

        };

        public ThumbnailThread(ThumbnailRequest thumbnailrequest)
        {
            request = thumbnailrequest;
        }
    }

    public final class ThumbnailRequest
    {
    	 public ImageView view;
    	 public String videoId;
    	 public Bitmap thumbnail;
    	 public boolean cacheable;

        public ThumbnailRequest(ImageView imageview, String id)
        {
            view = imageview;
            videoId = id;
            thumbnail = null;
            // Requests are cached unless the caller clears this flag.
            cacheable = true;
        }
    }


    private ThumbnailLoader()
    {
        thread = null;
        defaultBitmap = null;
        bitmapCache = new HashMap();
        pending = new LinkedList();
        busy = false;
    }

    /**
     * Created on the first call and reused on every later call.
     */
    public static ThumbnailLoader getInstance()
    {
        if(instance == null)
            instance = new ThumbnailLoader();
        return instance;
    }

    public final void processQueue()
    {
        do
        {
            Iterator iterator = pending.iterator();
            // Returns while a worker is running or the queue is empty, so at most one worker
            // exists at a time.
            if(busy || !iterator.hasNext())
                return;
            busy = true;
            ThumbnailRequest thumbnailrequest = (ThumbnailRequest)iterator.next();
            iterator.remove();
            // On a cache hit the view is set directly, busy is cleared and the loop takes the next
            // request; three queued requests whose ids are all cached are served in one call.
            if(bitmapCache.get(thumbnailrequest.videoId) == null)
            {
                thread = new ThumbnailThread(thumbnailrequest);
                // Returns right away; the worker's posted runnable resumes the queue.
                thread.start();
                return;
            }
            if(thumbnailrequest.view != null)
                thumbnailrequest.view.setImageBitmap((Bitmap)bitmapCache.get(thumbnailrequest.videoId));
            busy = false;
        } while(true);
    }

    Bitmap defaultBitmap;
    /**
     * Keyed by videoId; holds the scaled bitmap of each cacheable request that finished.
     */
    public HashMap bitmapCache;
    public Queue pending;
    boolean busy;
    /**
     * Supplies display metrics, the content resolver and resources to each worker.
     */
    public static Activity activity;
    private static ThumbnailLoader instance;
    ThumbnailThread thread;
}
