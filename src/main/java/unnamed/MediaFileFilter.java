package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Given to File.listFiles by Records and DirectoryPicker: accepts files, not folders, whose names
 * end with one of the extensions (".mp4", ".mp3", ...), ignoring case.
 */
public final class MediaFileFilter implements FileFilter {

    private final String[] extensions;

    public MediaFileFilter(String[] extensions) {
        this.extensions = extensions;
    }

    public boolean accept(File file) {
        if (file.isDirectory())
            return false;
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            if (name.endsWith(extension.toLowerCase()))
                return true;
        }
        return false;
    }
}
