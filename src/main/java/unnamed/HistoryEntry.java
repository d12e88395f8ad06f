/*
 * Serializable record of a converted file, holding its path, name, date and flags for list
 * display.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

public final class HistoryEntry
    implements Serializable, Comparable
{

    public HistoryEntry()
    {
        selected = false;
        checkboxVisible = false;
        deleted = false;
    }
	
	public String path;
	public String name;
	public Date date;
	private static final long serialVersionUID = 1L;
	public boolean selected;
	public boolean checkboxVisible;
	public boolean deleted;

    /**
     * Compares the other entry's date with this one's, so a sort puts the newest entries first.
     */
    public final int compareTo(Object obj)
    {
        HistoryEntry other = (HistoryEntry)obj;
        return other.date.compareTo(date);
    }
}
