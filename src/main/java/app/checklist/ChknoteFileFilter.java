/*
 * File name filter whose mode picks the test: modes 0 to 3 accept names ending in .chknote, and
 * any other mode accepts names that contain it but do not end with it.
 */
package app.checklist;

import java.io.File;
import java.io.FilenameFilter;

public final class ChknoteFileFilter
implements FilenameFilter {
	public final int mode;

	public ChknoteFileFilter(int mode) {
		this.mode = mode;
	}

	@Override
	public final boolean accept(File dir, String name) {
		boolean matches = false;
		switch (this.mode) {
			default: 
				// Names that contain .chknote but do not end with it.
				if ((name.indexOf(".chknote") > -1) && (!(name.endsWith(".chknote")))) {
					matches = true;
				}
				return matches;
			case 0: 
				return name.endsWith(".chknote");
			case 1: 
				return name.endsWith(".chknote");
			case 2: 
				return name.endsWith(".chknote");
			// Case 3 leaves the switch and reaches the same suffix test below.
			case 3: 
		}
		return name.endsWith(".chknote");
	}

}
