/*
 * Naming contract for export sources and targets. Every text accessor defaults to null, and
 * isEditable defaults to false, so implementations override only what they provide. The format
 * methods pass the primary and secondary names to static helpers on Connection3 and Connection2
 * together with the owning connection. The styled labels pair each name with its matching
 * description through TextUtils2.styledLabel.
 */
package app.utils.export;

import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils2;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;

/**
 * An export source or target that provides methods for formatting its names and descriptions.
 */
public interface NamedExportItem {

	default String getTitle() {
		return null;
	};

	/**
	 * Built from getTitle, so an implementation that only overrides getTitle still gets a styled
	 * title.
	 */
	default StyledString getStyledTitle() {
		return new StyledString( getTitle() );
	}

	default String getSubtitle() {
		return null;
	};

	default String getPrimaryName() {
		return null;
	};

	default String getSecondaryName() {
		return null;
	};

	default String getPrimaryDescription() {
		return null;
	};

	default String getSecondaryDescription() {
		return null;
	};

	default String formatPrimary( Connection3 owner ) {
		return Connection3.getDatabaseLabel( owner, getPrimaryName() );
	}

	/**
	 * The secondary label also uses the primary name, so both names must be set for a meaningful
	 * result.
	 */
	default String formatSecondary( Connection3 owner ) {
		return Connection3.getFieldLabel( owner, getPrimaryName(), getSecondaryName() );
	}

	default String formatPrimaryElement( Connection2 owner ) {
		return Connection2.resolveCanonicalPath( owner, getPrimaryName() );
	}

	default String formatSecondaryElement( Connection2 owner ) {
		return Connection2.lookupCanonicalInGroups( owner, getPrimaryName(), getSecondaryName() );
	}

	default String getTooltip() {
		return null;
	}

	default boolean isEditable() {
		return false;
	}

	default StyledString getPrimaryStyledLabel() {
		return TextUtils2.styledLabel( getPrimaryName(), getPrimaryDescription() );
	}

	default StyledString getSecondaryStyledLabel() {
		return TextUtils2.styledLabel( getSecondaryName(), getSecondaryDescription() );
	}
}
