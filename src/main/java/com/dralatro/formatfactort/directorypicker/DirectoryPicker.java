/*
 * Lists one folder so the user can choose a directory. Its subfolders come first, then audio files
 * passing the extension filter, each in name order, and each row can show a checkbox. Tapping a
 * folder, or the library label that opens the parent folder, starts a new instance of this
 * activity with request 124. When a child instance returns a chosen path, this one passes it up
 * and finishes, so the stack of screens unwinds to the first caller with the extra "chosenDir".
 * Selection mode, toggled by clickSelect and left by Back, lets the user tick rows and delete
 * them. files, selections and the adapter share indexes, so refreshList rebuilds all three
 * together.
 */
package com.dralatro.formatfactort.directorypicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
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

import com.dralatro.formatfactort.R;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.FileItem;
import unnamed.MediaFileFilter;
import unnamed.MediaUtils;

public class DirectoryPicker extends AppCompatActivity implements AbsListView.OnScrollListener {

    /**
     * The folder on screen: the startDir extra when that names an existing directory, otherwise
     * the external storage root.
     */
    private File currentDir;
    private FileListAdapter adapter;
    private ListView listView;
    /**
     * False hides entries for which File.isHidden is true, such as dot-prefixed names on Android.
     */
    private boolean showHidden = false;
    /**
     * True makes the first pass in refreshList keep only directories; audio files are added by a
     * separate pass.
     */
    private boolean foldersOnly = true;
    /**
     * Read from the "pickDirectory" extra and passed to every child instance; 1 switches the
     * header texts to the pick-directory wording.
     */
    int pickMode = 0;

    /**
     * Handed to listFiles in refreshList's second pass; which names pass is decided by
     * MediaFileFilter.
     */
    private static final MediaFileFilter AUDIO_EXTENSIONS = new MediaFileFilter(new String[]{
            ".mp3", ".aac", ".m4a", ".flac", ".wav", ".ogg", ".vorbis", ".mpc", ".mp2", ".aiff", ".wma", ".ape", ".mp4"
    });

    /**
     * File entries in display order; index i here is the same row as index i in selections and
     * position i in the adapter.
     */
    ArrayList files;
    public void clickCancel(View v) {
        finish();
    }

    public void clickPick(View v) {
        // Ends this instance with the current path; each parent instance receives it in
        // onActivityResult and passes it on.
        returnResult(currentDir.getAbsolutePath());
    }

    /**
     * One FileItem per row holding its checkbox visibility and tick; deletion reads the ticks from
     * here.
     */
    ArrayList selections;

    public void clickUnSelectAll(View v) {
        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // A 10 ms buzz as touch feedback, also used by the other selection buttons.
        vibrator.vibrate(10);

        for (int i = 0; i < files.size(); i++) {
            ((FileItem)selections.get(i)).selected = false;
        }
        // notifyDataSetChanged makes the adapter bind the rows again, and invalidateViews redraws
        // the rows already on screen with the cleared ticks.
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    /**
     * Deletes children before their folder, because File.delete fails on a directory that still
     * has entries.
     */
    final void deleteRecursive(File file) {
        if(file.isDirectory())
            for(File child : file.listFiles())
                deleteRecursive(child);
        file.delete();

        // Tested after the delete. A removed path no longer exists and so reports false, which
        // means only a directory that is still present skips the media scan.
        if (!file.isDirectory())
            MediaUtils.scanFile(this, file);

    }

    /**
     * Asks for confirmation, then deletes every ticked row, recursively for folders. It leaves
     * selection mode, reloads the list and turns the same dialog into a success notice. With
     * nothing ticked it only shows an error dialog.
     */
    public void clickDeletedSelected(View v) {

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(10);

        try {
            // Checked before opening the dialog so an empty selection never reaches the
            // confirmation step.
            boolean anySelected = false;
            for (int i = 0; i < selections.size(); i++) {
                if (((FileItem) selections.get(i)).selected) {
                    anySelected = true;
                    break;
                }
            }

            if (anySelected) {
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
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
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Row i in selections is entry i in files, which holds only
                                // because both lists come from the same refreshList call.
                                for (int i = 0; i < selections.size(); i++) {
                                    if (((FileItem) selections.get(i)).selected) {
                                        try {
                                            if (((File) files.get(i)).isDirectory())
                                                deleteRecursive((File) files.get(i));
                                            else {
                                                ((File) files.get(i)).delete();
                                                // Single files get the same media scan that
                                                // deleteRecursive gives each path inside a folder.
                                                MediaUtils.scanFile(DirectoryPicker.this, (File) files.get(i));
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                                RelativeLayout layoutMenuBar = (RelativeLayout) findViewById(R.id.layoutMenuBar);
                                layoutMenuBar.setVisibility(View.GONE);
                                // refreshList builds fresh FileItems with every flag false, which
                                // hides all checkboxes to match the hidden menu bar.
                                refreshList();

                                // The open dialog is reused: its texts change, the cancel button
                                // is hidden and the type is switched to success.
                                sDialog.setTitleText(getString(R.string.deleted))
                                        .setContentText(getString(R.string.deletedconfirmation))
                                        .setConfirmText(getString(R.string.ok))
                                        .showCancelButton(false)
                                        .setConfirmClickListener(null)
                                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            }
                        })
                        .show();
            } else {
                MediaUtils.showErrorDialog(this, getString(R.string.nothingselected));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles selection mode. Entering shows the checkboxes and leaving hides them; both
     * directions clear all ticks, and the rows are bound again with the new flags.
     */
    public void clickSelect(View v) {

        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(10);

        RelativeLayout layoutMenuBar = (RelativeLayout) findViewById(R.id.layoutMenuBar);

        // The menu bar's visibility doubles as the selection-mode flag.
        if (layoutMenuBar.getVisibility() == View.GONE) {
            layoutMenuBar.setVisibility(View.VISIBLE);
            if (files != null)
                for (int i = 0; i < files.size(); i++) {
                    ((FileItem)selections.get(i)).checkboxVisible = true;
                    ((FileItem)selections.get(i)).selected = false;
                }

        }
        else
        {
            layoutMenuBar.setVisibility(View.GONE);
            if (files != null)
                for (int i = 0; i < files.size(); i++) {
                    ((FileItem)selections.get(i)).checkboxVisible = false;
                    ((FileItem)selections.get(i)).selected = false;
                }
        }
        if (files != null) adapter.notifyDataSetChanged();

    }

    /**
     * In selection mode Back only leaves the mode and clears the ticks; otherwise it closes this
     * screen, which the parent treats as a cancel.
     */
    public void onBackPressed() {
        try {
            RelativeLayout layoutMenuBar = (RelativeLayout) findViewById(R.id.layoutMenuBar);
            if (layoutMenuBar.getVisibility() == View.VISIBLE) {
                layoutMenuBar.setVisibility(View.GONE);
                if (selections != null)
                    for (int i = 0; i < selections.size(); i++) {
                        ((FileItem) selections.get(i)).checkboxVisible = false;
                        ((FileItem) selections.get(i)).selected = false;
                    }
                adapter.notifyDataSetChanged();
            }
            else
                super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clickSelectAll(View v) {

        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(10);

        for (int i = 0; i < files.size(); i++) {
            ((FileItem)selections.get(i)).selected = true;
        }
        adapter.notifyDataSetChanged();
        // Forces the visible rows to redraw so every checkbox shows the new tick at once.
        listView.invalidateViews();

    }

    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the key is absent, so the default mode is kept.
        pickMode = extras != null ? extras.getInt("pickDirectory") : 0;

        currentDir = Environment.getExternalStorageDirectory();

        if(extras != null) {
            String startDir = extras.getString("startDir");
            if(startDir != null) {
                File dir = new File(startDir);
                // A startDir that is missing or not a directory is ignored and the storage root
                // stays.
                if(dir.isDirectory())
                    currentDir = dir;
            }
        }

        setContentView(R.layout.directorypicker_list);
        listView = (ListView)findViewById(R.id.listpicker);
        listView.setTextFilterEnabled(true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((CollapsingToolbarLayout)findViewById(R.id.toolbar_layout)).setTitle(" ");
        ((AppBarLayout.LayoutParams)((CollapsingToolbarLayout)findViewById(R.id.toolbar_layout)).getLayoutParams()).setScrollFlags(0);
        ((TextView)findViewById(R.id.headerSubPath)).setText(currentDir.getAbsolutePath());
        setTitle(" ");

        // An unnamed, unreadable folder such as the file-system root gets only a toast: no list is
        // built and no header listeners are attached.
        if(currentDir.getName().length() == 0 && !currentDir.canRead()) {
            Toast.makeText(getApplicationContext(), "Could not read folder contents.", Toast.LENGTH_LONG).show();
        }
        else {

            refreshList();

            if (pickMode == 1) {
                ((TextView) findViewById(R.id.headerText)).setText(getString(R.string.pick_directory_title));
                ((TextView) findViewById(R.id.headerSubText)).setText(getString(R.string.pick_directory_subtitle));
                ((TextView) findViewById(R.id.headerSubText2)).setText("");
            }
            ((TextView)findViewById(R.id.textViewMyLibrary)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // getParent returns null at the root; the child then finds no startDir
                            // and falls back to the storage root.
                            String parentDir = currentDir.getParent();
                            Intent nextIntent = new Intent(DirectoryPicker.this, DirectoryPicker.class);
                            nextIntent.putExtra("startDir", parentDir);
                            nextIntent.putExtra("pickDirectory", pickMode);
                            // Same request code as folder taps, so a path picked in that screen
                            // comes back through onActivityResult as well.
                            startActivityForResult(nextIntent, 124);
                        } catch (Exception ex) { }
                    }
            });
            ((TextView)findViewById(R.id.textViewCreateDirectory)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        new LovelyTextInputDialog(DirectoryPicker.this, R.style.EditTextTintTheme)
                                .setTopColorRes(R.color.greenDark)
                                .setTitle(getString(R.string.create_directory))
                                .setMessage(getString(R.string.create_directory))
                                .setIcon(R.drawable.dir_create)
                                .setInputFilter(getString(R.string.renamefileerror), new LovelyTextInputDialog.TextFilter() {
                                    @Override
                                    public boolean check(String text) {
                                        // The trailing '*' accepts empty input.
                                        return text.matches("[a-zA-Z0-9 \\-_()àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ]*");
                                    }
                                })
                                .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                                    @Override
                                    public void onTextInputConfirmed(String text) {
                                        String parentDir = currentDir.getPath();
                                        File newDir = new File(parentDir + File.separator + text);
                                        // An empty name gives a path ending in the separator,
                                        // which File reduces to the current folder; that folder
                                        // exists, so the error dialog appears.
                                        if (!newDir.exists()) {
                                            newDir.mkdirs();
                                            refreshList();
                                        } else {
                                            MediaUtils.showErrorDialog(DirectoryPicker.this, getString(R.string.create_directory_errror));
                                        }
                                    }
                                })
                                .show();


                    } catch (Exception ex) {
                        // Any failure while building the dialog is shown to the user as the
                        // exception's text.
                        MediaUtils.showErrorDialog(DirectoryPicker.this, ex.toString());
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the list for currentDir. The first pass keeps visible subfolders and the second
     * keeps visible files passing the audio filter. Both are sorted with fileComparator and joined
     * folders first, then selections and a new adapter are built for the combined list.
     */
    private void refreshList() {
        files = filterFiles(currentDir.listFiles(), foldersOnly, showHidden);
        if(files != null)
            Collections.sort(files, fileComparator);

        // audio files are listed after the folders
        ArrayList audioFiles = filterFiles(currentDir.listFiles(AUDIO_EXTENSIONS), false, showHidden);
        Collections.sort(audioFiles, fileComparator);

        for(int i=0;i<audioFiles.size();i++)
        {
            files.add(audioFiles.get(i));

        }

        // New FileItems on every refresh, one per entry, all unticked and without checkboxes.
        selections = new ArrayList();
        for (int i = 0; i < files.size(); i++) {
            FileItem fileItem = new FileItem();
            fileItem.selected = false;
            fileItem.checkboxVisible = false;
            fileItem.visible = false;
            fileItem.label = ((File)files.get(i)).getPath();
            selections.add(fileItem);
        }

        if(files != null) {
            adapter = new FileListAdapter(this, files);
            listView.setAdapter(adapter);
        }

        // Only folder rows respond to a tap; tapping an audio file does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if(((File)files.get(position)).isDirectory()) {
                    String newDir = ((File)files.get(position)).getAbsolutePath();
                    Intent nextIntent = new Intent(DirectoryPicker.this, DirectoryPicker.class);
                    nextIntent.putExtra("startDir", newDir);
                    nextIntent.putExtra("pickDirectory", pickMode);
                    startActivityForResult(nextIntent, 124);
                }
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child that finished without a result returns RESULT_CANCELED, so this instance stays
        // open on its own folder.
        if(requestCode == 124 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            returnResult((String)extras.get("chosenDir"));
        }
    }

    /**
     * Every accepted choice leaves through here, with the path under the key "chosenDir".
     */
    private void returnResult(String path) {
        Intent result = new Intent();
        result.putExtra("chosenDir", path);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Keeps f when folders-only is off or f is a directory, and when hidden entries are shown or f
     * is not hidden. For example, with foldersOnly true and showHidden false, "Music" is kept
     * while ".cache" and "a.mp3" are dropped. A null array, which listFiles returns for an
     * unreadable folder, throws inside the try and yields an empty list.
     */
    private static ArrayList filterFiles(File[] files, boolean foldersOnly, boolean showHidden) {
        ArrayList filtered = new ArrayList();

            int i = 0;

            try {
                int count = files.length;
                for (i = 0; i < count; i++) {
                    File f = files[i];
                    if (
                          (
                            !foldersOnly || f.isDirectory()
                          )
                && (
                             showHidden || !f.isHidden()
                            )
                       )
                        filtered.add(f);
                }

                // Natural File order compares pathnames; refreshList sorts again with
                // fileComparator afterwards.
                Collections.sort(filtered);
            } catch(Exception ex) { }

            return filtered;

    }

    /**
     * Part of the scroll-listener interface; nothing here reacts to scrolling.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) { }


    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

    /**
     * Puts directories before files, then orders by lower-cased name. For example, the folder
     * "beta" comes before the file "Alpha.mp3", and the folder "Alpha" comes before the folder
     * "beta".
     */
    Comparator fileComparator = new Comparator() {
        public int compare(Object first, Object second) {
            File f1 = (File)first;
            File f2 = (File)second;
            if(f1.isDirectory()) {
            if(!f2.isDirectory())
                return -1;
            } else if(f2.isDirectory())
                return 1;
            return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
        }
    };

    /**
     * Binds each row from entries and the matching FileItem in the outer selections list.
     */
    final class FileListAdapter extends ArrayAdapter {
        private ArrayList entries;
        private int highlightedIndex;

        public FileListAdapter(Context context, ArrayList entries) {
            super(context, R.layout.directorypicker_list_item, entries);
            highlightedIndex = -1;

            try {
                this.entries = entries;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final View getView(final int position, View convertView, ViewGroup group) {

            // A recycled row is reused as it is; a layout is inflated only when there is nothing
            // to recycle.
            if(convertView == null) {
                try {
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.directorypicker_list_item, null);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return convertView;
                }
            }

            try {
                LinearLayout llRow = (LinearLayout)convertView.findViewById(R.id.LLRow);
                // Tints the row whose index equals highlightedIndex; the initial -1 matches no
                // row.
                if(highlightedIndex == position) {
                    llRow.setBackgroundColor(0xa0bdd1dd);
                }
                else {
                    llRow.setBackgroundColor(Color.TRANSPARENT);
                }

                FileItem selection = (FileItem)selections.get(position);
                CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
                // A recycled checkbox is tagged again with its current position, so its click
                // handler updates the right FileItem.
                checkBox.setTag(position);

                if (selection.checkboxVisible)
                    checkBox.setVisibility(View.VISIBLE);
                else
                    checkBox.setVisibility(View.GONE);

                // Set from the model on every bind, because a recycled checkbox would otherwise
                // keep the tick of the row it showed before.
                if (selection.selected)
                    checkBox.setChecked(true);
                else
                    checkBox.setChecked(false);

                checkBox.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        FileItem selection = (FileItem)selections.get(((Integer)v.getTag()).intValue());
                        // Writes the tick back into selections, which clickDeletedSelected later
                        // reads.
                        selection.selected = cb.isChecked();
                    }
                });

                File item = (File)entries.get(position);
                if(item != null) {
                    ImageView imageView = (ImageView) convertView.findViewById(R.id.afc_folder);
                    // Only audio files are listed besides folders, so every non-directory row gets
                    // the audio icon.
                    if(!item.isDirectory())
                        imageView.setImageResource(R.drawable.afc_file_audio);
                    else
                        imageView.setImageResource(R.drawable.afc_folder);

                    TextView textView = (TextView) convertView.findViewById(R.id.afc_file_item_textview_filename);
                    TextView textViewSize = (TextView) convertView.findViewById(R.id.afc_file_item_textview_file_info);
                    // The second line shows the last-modified date, date only.
                    textViewSize.setText(DateUtils.formatDateTime(getBaseContext(), item.lastModified(), DateUtils.FORMAT_SHOW_DATE));
                    textView.setText(item.getName());

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            return convertView;
        }
    }
}
