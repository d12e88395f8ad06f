package group.pals.android.lib.ui.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Stand-in for android-filechooser's FileChooserActivity (group.pals, not served by Maven
 * Central), with only what convertmenu calls. Browses folders from external storage, lists the
 * files whose names match the regex under h_2, picks one, or several when g_2 is true, and replies
 * RESULT_OK with an ArrayList of File under n, the folder under e and false under l.
 */
public class FileChooserActivity extends Activity {
    /** Request: true lets the user pick several files. */
    public static final String g_2 = "multiSelection";
    /** Request: true asks for a save dialog; this stand-in only opens files. */
    public static final String j = "saveDialog";
    /** Request: regex the file names must match; folders are always listed. */
    public static final String h_2 = "regexFilenameFilter";
    /** Reply: the folder the files were picked in, a File. */
    public static final String e = "rootpath";
    /** Reply: whether it was a save dialog, always false here. */
    public static final String l = "saveDialogResult";
    /** Reply: the picked files, an ArrayList of File. */
    public static final String n = "results";

    private final File root = Environment.getExternalStorageDirectory();
    private final ArrayList<File> entries = new ArrayList<>();
    private File currentDir;
    private boolean multi;
    private Pattern pattern;
    private TextView pathView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multi = getIntent().getBooleanExtra(g_2, false);
        String regex = getIntent().getStringExtra(h_2);
        pattern = regex == null ? null : Pattern.compile(regex);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        layout.addView(pathView);
        listView = new ListView(this);
        listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (multi) {
            Button ok = new Button(this);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ArrayList<File> picked = new ArrayList<>();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < entries.size(); i++)
                        if (checked.get(i) && entries.get(i).isFile())
                            picked.add(entries.get(i));
                    reply(picked);
                }
            });
            layout.addView(ok);
        }
        setContentView(layout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = entries.get(position);
                if (f.isDirectory())
                    show(f);
                else if (!multi)
                    reply(new ArrayList<>(Arrays.asList(f)));
            }
        });
        show(root);
    }

    /** Lists dir: its parent first (below the storage root), then folders, then matching files. */
    private void show(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        ArrayList<String> labels = new ArrayList<>();
        if (!dir.equals(root) && dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            labels.add("..");
        }
        File[] children = dir.listFiles();
        if (children == null)
            children = new File[0];
        Arrays.sort(children);
        for (File f : children)
            if (f.isDirectory() && !f.isHidden()) {
                entries.add(f);
                labels.add(f.getName() + "/");
            }
        for (File f : children)
            if (f.isFile() && !f.isHidden() && (pattern == null || pattern.matcher(f.getName()).matches())) {
                entries.add(f);
                labels.add(f.getName());
            }
        listView.clearChoices();
        listView.setAdapter(new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, labels));
    }

    private void reply(ArrayList<File> files) {
        Intent data = new Intent();
        data.putExtra(n, files);
        data.putExtra(e, currentDir);
        data.putExtra(l, false);
        setResult(RESULT_OK, data);
        finish();
    }
}
