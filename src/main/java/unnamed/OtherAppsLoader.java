package unnamed;

import android.content.Context;

import com.dralatro.formatfactort.R;

import java.util.ArrayList;
import java.util.List;

public final class OtherAppsLoader {
    public static List loadOtherApps(Context context) {
        List list = new ArrayList();
        String entries[] = context.getResources().getStringArray(R.array.otherapps);
        int j = entries.length;
        // Each string-array entry is split on '%' and needs at least four fields; extra fields are
        // ignored.
        for(int i = 0; i < j;) {
            String s = entries[i];
            String fields[] = s.split("%");
            list.add(new OtherApp(fields[0], fields[1], fields[2], fields[3]));
            i++;
        }
        return list;
    }

}
