package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

public final class OtherAppsLoader$1
    implements LovelyChoiceDialog.OnItemSelectedListener
{

    public final void onItemSelected(int i, Object obj)
    {
        OtherApp otherapp = (OtherApp)obj;
        // Picking the entry whose package is "com.nothing" opts out: it stores stopcrosspromotion
        // in the AppCrossPromotion preferences instead of opening a store page.
        if(otherapp.packageName.compareTo("com.nothing") == 0) {
            SharedPreferences.Editor editor = context.getSharedPreferences("AppCrossPromotion", 0).edit();
            if(editor != null)
            {
                editor.putBoolean("stopcrosspromotion", true);
                editor.commit();
            }
        } else {
            // Starting the market URI throws when no app handles it; the error is only printed.
            try
            {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("market://details?id=").append(otherapp.packageName).toString()));
                context.startActivity(intent);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    final Context context;

    public OtherAppsLoader$1(Context context1)
    {
        super();
        context = context1;
    }
}
