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
 * Renders one conversion task per row from the shared list: type icon, title, target format,
 * progress bar and a status line.
 */
public final class ConverterListAdapter
    extends ArrayAdapter
{

    public ConverterListAdapter(Context context, ArrayList arraylist)
    {
        super(context, R.layout.row, arraylist);
        selectedPosition = -1;
        viewCount = 0;
        items = null;
        try
        {
            items = arraylist;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Reuses the recycled row when one is given; values set here overwrite those left by the task
     * the row showed before.
     */
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View v = view;
        viewCount = 1 + viewCount;
        // Any exception is printed and the row is returned as far as it was filled, so one bad
        // entry does not stop the list drawing.
        try
        {
            if(v == null)
            {
                LayoutInflater layoutinflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
                int layoutId = R.layout.row;
                v = layoutinflater.inflate(layoutId, null);
            }
            LinearLayout linearlayout = (LinearLayout)v.findViewById(R.id.LLRow);
            // Only the row at selectedPosition gets the highlight; -1 highlights none, and other
            // rows are reset because rows are reused.
            if(selectedPosition == i)
                linearlayout.setBackgroundColor(1421397197);
            else
                linearlayout.setBackgroundColor(0);

            ConversionEntry conversionentry = (ConversionEntry)items.get(i);

            if(conversionentry != null)
            {
                RoundedImageView roundedimageview = (RoundedImageView)v.findViewById(cn.pedant.SweetAlert.R.id.icon);
                // mediaType 1 shows the task's thumbnail from tmpDir/<taskId>.jpg once
                // thumbnailReady is set, otherwise the generic video icon; any other type gets the
                // audio icon.
                if(conversionentry.settings.mediaType == 1)
                {
                    if(conversionentry.thumbnailReady)
                        roundedimageview.setImageBitmap(BitmapFactory.decodeFile((new StringBuilder()).append(ConverterState.tmpDir).append(conversionentry.taskId).append(".jpg").toString()));
                    else
                        roundedimageview.setImageResource(R.drawable.video);
                } else
                {
                    roundedimageview.setImageResource(R.drawable.audio);
                }

                TextView titleView = (TextView)v.findViewById(R.id.toptext);
                TextView statusView = (TextView)v.findViewById(R.id.centerText);
                TextView detailView = (TextView)v.findViewById(R.id.centerText2);
                NumberProgressBar numberprogressbar = (NumberProgressBar)v.findViewById(R.id.progressConvert);
                // Progress is set before the text, so the bar is updated even if building the
                // status throws.
                numberprogressbar.setProgress(conversionentry.progress);

                // Text views are skipped when missing from the layout, but the progress bar and
                // LLRow are used without a null check.
                if(titleView != null)
                    titleView.setText(conversionentry.getFileName());

                String s;
                // Builds an HTML label like "<convert_to> <b>MP4</b> (compression)". Without
                // compression the options are joined: video "720p" and audio "128k" give
                // "(720p/128k)", video only gives "(720p/)", neither gives "()".
                if(conversionentry.settings.compress)
                {
                    int labelRes = R.string.convert_to;
                    s = (new StringBuilder()).append(getContext().getString(labelRes)).append(" <b>").append(conversionentry.settings.format).append("</b> (").toString();
                    s = (new StringBuilder()).append(s).append("compression)").toString();
                } else
                {
                    int labelRes = R.string.convert_to;
                    s = (new StringBuilder()).append(getContext().getString(labelRes)).append(" <b>").append(conversionentry.settings.format).append("</b> (").toString();
                    if(conversionentry.settings.videoOption != null)
                        s = (new StringBuilder()).append(s).append(conversionentry.settings.videoOption).append("/").toString();
                    if(conversionentry.settings.audioOption != null)
                        s = (new StringBuilder()).append(s).append(conversionentry.settings.audioOption).toString();
                    s = (new StringBuilder()).append(s).append(")").toString();
                }
                String detailHtml = s;
                if(detailView != null)
                    detailView.setText(MediaUtils.toSpanned(detailHtml));
                // done is checked before running; a done entry gets a green bar on success and a
                // red one on failure.
                if(conversionentry.done)
                {
                    if(!conversionentry.failed)
                    {
                        if(statusView != null)
                        {
                            int messageRes = R.string.convert_success;
                            String html = (new StringBuilder()).append("<font color=\"#99cc00\">").append(getContext().getString(messageRes)).append("</font>").toString();
                            statusView.setText(MediaUtils.toSpanned(html));
                        }
                        numberprogressbar.setReachedBarColor(Color.parseColor("#ff99cc00"));
                    } else
                    {
                        numberprogressbar.setReachedBarColor(Color.parseColor("#ffff4444"));
                        // A cancelled task shows the cancelled message whatever errorText holds;
                        // otherwise errorText, or the generic error text when errorText is empty.
                        if(!conversionentry.cancelled)
                        {
                            if(conversionentry.errorText.length() > 0)
                            {
                                if(statusView != null)
                                {
                                    StringBuilder htmlBuilder = (new StringBuilder()).append("<font color=\"#FF4444\">");
                                    String errorText = conversionentry.errorText;
                                    String html = htmlBuilder.append(errorText).append("</font>").toString();
                                    statusView.setText(MediaUtils.toSpanned(html));
                                }
                            } else
                            if(statusView != null)
                            {
                                StringBuilder htmlBuilder = (new StringBuilder()).append("<font color=\"#FF4444\">");
                                int messageRes = R.string.convert_error;
                                String message = getContext().getString(messageRes);
                                String html = htmlBuilder.append(message).append("</font>").toString();
                                statusView.setText(MediaUtils.toSpanned(html));
                            }
                        } else
                        if(statusView != null)
                        {
                            StringBuilder htmlBuilder = (new StringBuilder()).append("<font color=\"#FF4444\">");
                            int messageRes = R.string.convert_cancelled;
                            String message = getContext().getString(messageRes);
                            String html = htmlBuilder.append(message).append("</font>").toString();
                            statusView.setText(MediaUtils.toSpanned(html));
                        }
                    }
                } else
                if(conversionentry.running)
                {
                    numberprogressbar.setReachedBarColor(Color.parseColor("#23ACFF"));
                    if(conversionentry.fpsText != null)
                    {
                        if(conversionentry.fpsText.length() > 0)
                        {
                            if(statusView != null)
                            {
                                String speedLabel = (new StringBuilder()).append(getContext().getString(R.string.convert_speed)).append(" ").toString();
                                String speed = conversionentry.speedText;
                                String status = (new StringBuilder()).append(speedLabel).append(speed).append("x, ").toString();
                                status = (new StringBuilder()).append(status).append(conversionentry.fpsText).append("Fps (").toString();
                                status = (new StringBuilder()).append(status).append(conversionentry.currentTimeText).append(" / ").toString();
                                status = (new StringBuilder()).append(status).append(conversionentry.durationText).append(")").toString();
                                statusView.setText(status);
                            }
                        } else
                        if(statusView != null)
                        {
                            StringBuilder speedBuilder = (new StringBuilder()).append(getContext().getString(R.string.convert_speed)).append(" ");
                            String speed = conversionentry.speedText;
                            String status = speedBuilder.append(speed).append("x (").toString();
                            status = (new StringBuilder()).append(status).append(conversionentry.currentTimeText).append(" / ").toString();
                            status = (new StringBuilder()).append(status).append(conversionentry.durationText).append(")").toString();
                            statusView.setText(status);
                        }
                    } else
                    if(statusView != null)
                    {
                        String speedLabel = (new StringBuilder()).append(getContext().getString(R.string.convert_speed)).append(" ").toString();
                        String speed = conversionentry.speedText;
                        String withSpeed = (new StringBuilder()).append(speedLabel).append(speed).append("x (").toString();
                        String currentTime = conversionentry.currentTimeText;
                        String withTime = (new StringBuilder()).append(withSpeed).append(currentTime).append(" / ").toString();
                        String duration = conversionentry.durationText;
                        String status = (new StringBuilder()).append(withTime).append(duration).append(")").toString();
                        statusView.setText(status);
                    }
                } else
                if(statusView != null)
                {
                    StringBuilder durationBuilder = (new StringBuilder()).append(getContext().getString(R.string.convert_file_duration)).append(" ");
                    String duration = conversionentry.metadata.duration;
                    String status = (new StringBuilder()).append(durationBuilder).append(duration).toString();
                    statusView.setText(status);
                }
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return v;
    }

    public int selectedPosition;
    int viewCount;
    private ArrayList items;
}
