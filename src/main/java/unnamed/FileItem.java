/*
 * Serializable row state: a label plus selected, checkbox and visibility flags.
 */
package unnamed;

import java.io.Serializable;

public final class FileItem implements Serializable {

	public boolean selected = false,
			checkboxVisible = false,
			visible = false;
	public String label;
}
