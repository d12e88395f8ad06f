/*
 * Builds a list of other apps from a string-array resource and reacts when one is picked in a
 * choice dialog. Picking an app opens its store page. The package name com.nothing instead stores
 * a flag in shared preferences that stops cross-promotion.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dralatro.formatfactort.R;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import java.util.ArrayList;
import java.util.List;

public final class OtherAppsLoader {
    public static List loadOtherApps(Context context) {
        List list = new ArrayList();
        String entries[] = context.getResources().getStringArray(R.array.otherapps);
        for(int i = 0; i < entries.length; i++) {
            // Each entry must hold four %-separated fields, passed to OtherApp in order; an entry
            // such as a%b%c throws ArrayIndexOutOfBoundsException.
            String fields[] = entries[i].split("%");
            list.add(new OtherApp(fields[0], fields[1], fields[2], fields[3]));
        }
        return list;
    }

    public static final class OtherAppSelectedListener
        implements LovelyChoiceDialog.OnItemSelectedListener
    {

        public final void onItemSelected(int position, Object item)
        {
            OtherApp otherApp = (OtherApp)item;
            // compareTo returning 0 means an exact string match.
            if(otherApp.packageName.compareTo("com.nothing") == 0) {
                SharedPreferences.Editor editor = context.getSharedPreferences("AppCrossPromotion", Context.MODE_PRIVATE).edit();
                if(editor != null)
                {
                    editor.putBoolean("stopcrosspromotion", true);
                    // commit writes the preference synchronously before returning.
                    editor.commit();
                }
            } else {
                try
                {
                    // Opens the store page through a market URI; if no app handles it,
                    // startActivity throws and the exception is printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + otherApp.packageName));
                    context.startActivity(intent);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }

        final Context context;

        public OtherAppSelectedListener(Context context)
        {
            this.context = context;
        }
    }
}
