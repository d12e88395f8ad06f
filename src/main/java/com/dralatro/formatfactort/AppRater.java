/*
 * Prompts for a store rating each time showRateDialogIfNeeded runs, until the user picks rate now
 * or no thanks. Its state lives in the private "apprater" preferences, and the editor used to
 * count launches is passed on to the dialog buttons, which later write dontshowagain through it.
 * The buttons finish the hosting activity, so the context must be a mainList.
 */
package com.dralatro.formatfactort;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

public class AppRater
{
	/**
	 * Returns true whenever the dialog is shown. Only the dontshowagain flag suppresses it; there
	 * is no count or time threshold.
	 */
	public static boolean showRateDialogIfNeeded(Context context)
	{
		boolean showed = false;
		final SharedPreferences prefs = context.getSharedPreferences("apprater",Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
		{
			showed = false;
		}
		else
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("launch_count", prefs.getLong("launch_count", 0) + 1);
			long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
			if (dateFirstLaunch == 0)
			{
				editor.putLong("date_firstlaunch", System.currentTimeMillis());
			}
			showed = true;
			showRateDialog(context, editor);
			// Commits the counter now, while the dialog is still open; a later button press
			// commits again through the same editor.
			editor.commit();
		}
		return showed;
	}

	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor)
	{
		// The dialog is not cancelable, so back or an outside tap cannot close it and one of the
		// three buttons must.
		new LovelyStandardDialog(context, R.style.EditTextTintTheme).setTopColorRes(R.color.greenDark)
			.setTitle(context.getString(R.string.APPRATER_textRate) + " Format factory" + context.getString(R.string.APPRATER_textRateb))
			.setMessage(context.getString(R.string.APPRATER_textRatec))
			.setIcon(R.drawable.ratemeheader)
			.setPositiveButton(context.getString(R.string.APPRATER_ratenow), new View.OnClickListener()
	    {
	      @Override
              public final void onClick(View v)
	      {
	        try
	        {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dralatro.formatfactort")));
	          if (editor != null)
	          {
			editor.putBoolean("dontshowagain", true);
		    editor.commit();
			((mainList)context).finish();
	          }
	        } catch (Exception e) {
    		  e.printStackTrace();
	        }
	      }
	    })
		    .setButtonsColorRes(R.color.picturebackground)
			.setCancelable(false)
	    .setNegativeButton(context.getString(R.string.APPRATER_remindLater), new View.OnClickListener()
	    {
	      @Override
              public final void onClick(View v)
	      {
		  ((mainList)context).finish();
	      }
	    })
	    .setNeutralButton(context.getString(R.string.APPRATER_noThanks), new View.OnClickListener()
	    {
	      @Override
              public final void onClick(View v)
	      {
	        if (editor != null)
	        {
	          editor.putBoolean("dontshowagain", true);
	          editor.commit();
				((mainList)context).finish();
	        }
	      }
	    }).show();
	}
}
