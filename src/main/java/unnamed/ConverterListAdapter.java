/*
 * Fills one list row per conversion task, showing an icon for the media type, the task's file
 * name, a line naming the target format, a progress bar and a status line. The status text and
 * colours depend on whether the task is done, failed, cancelled, running or still waiting. Rows
 * are read by position from the list given to the constructor, which the adapter keeps a reference
 * to. Code outside this class sets selectedPosition; the row at that position gets a highlight
 * background and every other row becomes transparent.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dralatro.formatfactort.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * Raw ArrayAdapter: getView casts each element to ConversionEntry, so the list must hold only such
 * entries.
 */
public final class ConverterListAdapter
    extends ArrayAdapter
{

    public ConverterListAdapter(Context context, ArrayList tasks)
    {
        // getView inflates this same row layout itself, so the base class's own view creation is
        // not relied on.
        super(context, R.layout.row, tasks);
        // -1 matches no position, so at first no row is highlighted.
        selectedPosition = -1;
        viewCount = 0;
        items = null;
        try
        {
            // The list is stored by reference, so later changes to it are what getView reads.
            items = tasks;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // Counts every getView call, including calls that reuse an existing view.
        viewCount = 1 + viewCount;
        try
        {
            if(v == null)
            {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the row's root layout parameters are not
                // resolved against the list.
                v = inflater.inflate(R.layout.row, null);
            }
            LinearLayout rowLayout = (LinearLayout)v.findViewById(R.id.LLRow);
            // Recycled views may carry an old highlight, so the background is set in both
            // branches.
            if(selectedPosition == position)
                rowLayout.setBackgroundColor(1421397197);
            else
                rowLayout.setBackgroundColor(Color.TRANSPARENT);

            // Any element that is not a ConversionEntry throws here, and the catch below returns
            // the view unfilled for this position.
            ConversionEntry entry = (ConversionEntry)items.get(position);

            if(entry != null)
            {
                RoundedImageView iconView = (RoundedImageView)v.findViewById(cn.pedant.SweetAlert.R.id.icon);
                // Media type 1 takes the video branch; any other value shows the audio icon.
                if(entry.settings.mediaType == 1)
                {
                    // With thumbnailReady set, the image is read from tmpDir followed by the task
                    // id and .jpg, so task 7 reads 7.jpg in that directory.
                    if(entry.thumbnailReady)
                        iconView.setImageBitmap(BitmapFactory.decodeFile(ConverterState.tmpDir + entry.taskId + ".jpg"));
                    else
                        iconView.setImageResource(R.drawable.video);
                } else
                {
                    iconView.setImageResource(R.drawable.audio);
                }

                TextView titleView = (TextView)v.findViewById(R.id.toptext);
                TextView statusView = (TextView)v.findViewById(R.id.centerText);
                TextView detailView = (TextView)v.findViewById(R.id.centerText2);
                NumberProgressBar progressBar = (NumberProgressBar)v.findViewById(R.id.progressConvert);
                progressBar.setProgress(entry.progress);

                if(titleView != null)
                    titleView.setText(entry.getFileName());

                String detailHtml;
                // Compressed tasks show only compression in the parentheses; otherwise the video
                // and audio options are listed, so format mp4 with options 720p and 128k gives mp4
                // (720p/128k) after the convert_to text.
                if(entry.settings.compress)
                {
                    detailHtml = getContext().getString(R.string.convert_to) + " <b>" + entry.settings.format + "</b> (";
                    detailHtml = detailHtml + "compression)";
                } else
                {
                    detailHtml = getContext().getString(R.string.convert_to) + " <b>" + entry.settings.format + "</b> (";
                    if(entry.settings.videoOption != null)
                        detailHtml = detailHtml + entry.settings.videoOption + "/";
                    if(entry.settings.audioOption != null)
                        detailHtml = detailHtml + entry.settings.audioOption;
                    detailHtml = detailHtml + ")";
                }
                // The text carries HTML bold tags, so it goes through MediaUtils.toSpanned instead
                // of being set as a plain string.
                if(detailView != null)
                    detailView.setText(MediaUtils.toSpanned(detailHtml));
                // Done is checked before running, and failed before cancelled, so a cancelled task
                // shows the cancelled text only when failed is also set; done without failed
                // always shows success.
                if(entry.done)
                {
                    if(!entry.failed)
                    {
                        if(statusView != null)
                        {
                            String html = "<font color=\"#99cc00\">" + getContext().getString(R.string.convert_success) + "</font>";
                            statusView.setText(MediaUtils.toSpanned(html));
                        }
                        progressBar.setReachedBarColor(Color.parseColor("#ff99cc00"));
                    } else
                    {
                        // The bar turns red for both errors and cancellations.
                        progressBar.setReachedBarColor(Color.parseColor("#ffff4444"));
                        if(!entry.cancelled)
                        {
                            // A non-empty errorText is shown as is; an empty one falls back to the
                            // generic convert_error string.
                            if(entry.errorText.length() > 0)
                            {
                                if(statusView != null)
                                {
                                    String html = "<font color=\"#FF4444\">" + entry.errorText + "</font>";
                                    statusView.setText(MediaUtils.toSpanned(html));
                                }
                            } else
                            if(statusView != null)
                            {
                                String html = "<font color=\"#FF4444\">" + getContext().getString(R.string.convert_error) + "</font>";
                                statusView.setText(MediaUtils.toSpanned(html));
                            }
                        } else
                        if(statusView != null)
                        {
                            String html = "<font color=\"#FF4444\">" + getContext().getString(R.string.convert_cancelled) + "</font>";
                            statusView.setText(MediaUtils.toSpanned(html));
                        }
                    }
                } else
                if(entry.running)
                {
                    progressBar.setReachedBarColor(Color.parseColor("#23ACFF"));
                    // Null and empty fps both produce the line without the Fps part; speed 1.5,
                    // fps 30, time 00:00:10 and duration 00:01:00 give the speed label, then 1.5x,
                    // 30Fps (00:00:10 / 00:01:00).
                    if(entry.fpsText != null)
                    {
                        if(entry.fpsText.length() > 0)
                        {
                            if(statusView != null)
                            {
                                String status = getContext().getString(R.string.convert_speed) + " " + entry.speedText + "x, ";
                                status = status + entry.fpsText + "Fps (";
                                status = status + entry.currentTimeText + " / ";
                                status = status + entry.durationText + ")";
                                statusView.setText(status);
                            }
                        } else
                        if(statusView != null)
                        {
                            String status = getContext().getString(R.string.convert_speed) + " " + entry.speedText + "x (";
                            status = status + entry.currentTimeText + " / ";
                            status = status + entry.durationText + ")";
                            statusView.setText(status);
                        }
                    } else
                    if(statusView != null)
                    {
                        String status = getContext().getString(R.string.convert_speed) + " " + entry.speedText + "x (";
                        status = status + entry.currentTimeText + " / ";
                        status = status + entry.durationText + ")";
                        statusView.setText(status);
                    }
                } else
                if(statusView != null)
                {
                    // Neither done nor running: shows the source duration from the metadata, and
                    // the bar colour is left as the view last had it.
                    String status = getContext().getString(R.string.convert_file_duration) + " " + entry.metadata.duration;
                    statusView.setText(status);
                }
            }

        }
        catch(Exception exception)
        {
            // Any exception stops filling, and the partly filled view is still returned.
            exception.printStackTrace();
        }
        return v;
    }

    /**
     * Set from outside and compared with each position in getView.
     */
    public int selectedPosition;
    int viewCount;
    private ArrayList items;
}
