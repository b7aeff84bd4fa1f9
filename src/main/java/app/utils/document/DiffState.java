/*
 * Lists the comparison states a document field can have and attaches a highlight colour to each
 * state that is not identical. initColours must run on a thread with a current SWT display before
 * getSyncColour returns anything but null. dispose later releases the three shared colours.
 * getOtherSideType and the constant sets group the side-specific states.
 */
package app.utils.document;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

public enum DiffState {
	  IDENTICAL, SOURCE_ONLY, SOURCE_ONLY_SOURCE_SIDE, SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY, TARGET_ONLY_SOURCE_SIDE, TARGET_ONLY_TARGET_SIDE, 
	  DIFFERING, DIFFERING_SOURCE_SIDE, DIFFERING_TARGET_SIDE;

	/**
	 * Set only by initColours; IDENTICAL is never given a colour, so for it this stays null.
	 */
	private Color syncColour;
	
	public Color getSyncColour() {
		return syncColour;
	}

	public static Color differingColour = null, sourceOnlyColour = null, targetOnlyColour = null;
	/**
	 * ONE_SIDE_OTHER_SIDE_ONLY holds the states whose origin side and shown side differ, such as
	 * SOURCE_ONLY_TARGET_SIDE.
	 */
	public static final Set ONE_SIDE_ONLY = EnumSet.of( SOURCE_ONLY_SOURCE_SIDE, SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY_SOURCE_SIDE, TARGET_ONLY_TARGET_SIDE ),
	                        ONE_SIDE_OTHER_SIDE_ONLY = EnumSet.of( SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY_SOURCE_SIDE ),
	                        IDENTICAL_OR_DIFFERING = EnumSet.of( IDENTICAL, DIFFERING, DIFFERING_SOURCE_SIDE, DIFFERING_TARGET_SIDE );

	/**
	 * The constants hold these same colour objects, so colours returned by getSyncColour are
	 * disposed as well.
	 */
	public static void dispose() {
		if (differingColour != null)
			differingColour.dispose();
		if (sourceOnlyColour != null)
			sourceOnlyColour.dispose();
		if (targetOnlyColour != null)
			targetOnlyColour.dispose();
	}

	public void setSyncColour(final Color syncColour) {
		this.syncColour = syncColour;
	}

		public static void initColours() {
		
	
		// Display.getCurrent gives null when the calling thread has no display, so this has to run
		// on the SWT UI thread.
		final Display display = Display.getCurrent();
		
		// Each colour comes from a theme key, with a system colour as the second argument; three
		// states share each colour.
		differingColour = Theme.resolveColorFrom("dcs-differing-pair-background", display.getSystemColor(SWT.COLOR_YELLOW));
		sourceOnlyColour = Theme.resolveColorFrom("dcs-no-target-match-background", display.getSystemColor(SWT.COLOR_GREEN));
		targetOnlyColour = Theme.resolveColorFrom("dcs-no-source-match-background", display.getSystemColor(SWT.COLOR_RED));

		SOURCE_ONLY.setSyncColour(sourceOnlyColour);
		SOURCE_ONLY_SOURCE_SIDE.setSyncColour(sourceOnlyColour);
		SOURCE_ONLY_TARGET_SIDE.setSyncColour(sourceOnlyColour);
		
		TARGET_ONLY.setSyncColour(targetOnlyColour);
		TARGET_ONLY_SOURCE_SIDE.setSyncColour(targetOnlyColour);
		TARGET_ONLY_TARGET_SIDE.setSyncColour(targetOnlyColour);
		
		DIFFERING.setSyncColour(differingColour);
		DIFFERING_SOURCE_SIDE.setSyncColour(differingColour);
		DIFFERING_TARGET_SIDE.setSyncColour(differingColour);
	}
	
	/**
	 * Swaps the SOURCE_SIDE and TARGET_SIDE suffix, so DIFFERING_SOURCE_SIDE gives
	 * DIFFERING_TARGET_SIDE; states with no side, such as IDENTICAL or SOURCE_ONLY, return
	 * themselves.
	 */
	public DiffState getOtherSideType() {
		switch ( this ) {
    		case SOURCE_ONLY_SOURCE_SIDE: return DiffState.SOURCE_ONLY_TARGET_SIDE;
    		case SOURCE_ONLY_TARGET_SIDE: return DiffState.SOURCE_ONLY_SOURCE_SIDE;
    		case TARGET_ONLY_SOURCE_SIDE: return DiffState.TARGET_ONLY_TARGET_SIDE;
    		case TARGET_ONLY_TARGET_SIDE: return DiffState.TARGET_ONLY_SOURCE_SIDE;
    		case DIFFERING_SOURCE_SIDE: return DiffState.DIFFERING_TARGET_SIDE;
    		case DIFFERING_TARGET_SIDE: return DiffState.DIFFERING_SOURCE_SIDE;
    		default: return this;
		}
	}
}
