/*
 * Named sets of copy modes offered together, each with a default mode. The one-argument
 * constructor uses the first listed mode, so DEFAULT starts on APPEND, while COPY_INTO_SELF picks
 * CREATE_NEW_TARGET explicitly.
 */
package app.utils.export;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;

public enum CopyModePreset {
	DEFAULT(
			Lists.newArrayList(CopyMode.APPEND, CopyMode.REPLACE_TARGET, CopyMode.CREATE_NEW_TARGET)
	),
	REPLACE_ONLY(
			Lists.newArrayList(CopyMode.REPLACE_TARGET)
	),
	COPY_INTO_SELF(
			Lists.newArrayList(CopyMode.APPEND, CopyMode.CREATE_NEW_TARGET), CopyMode.CREATE_NEW_TARGET
	),
	DUPLICATE(
			Lists.newArrayList(CopyMode.CREATE_NEW_TARGET)
	);

	final List offeredCopyModes;
	final CopyMode defaultCopyMode;

	CopyModePreset( List offeredCopyModes ) {
		this( offeredCopyModes, ( CopyMode ) offeredCopyModes.get( 0 ) );
	}

	CopyModePreset( List offeredCopyModes, CopyMode defaultCopyMode ) {
		// A default outside the offered list throws IllegalArgumentException, which makes
		// initialization of this enum fail.
		Validate.isTrue( offeredCopyModes.contains( defaultCopyMode ) );
		this.offeredCopyModes = Collections.unmodifiableList( Lists.newArrayList( offeredCopyModes ) );
		this.defaultCopyMode = defaultCopyMode;
	}

}
