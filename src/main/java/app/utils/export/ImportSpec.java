/*
 * Describes one import source. Its primary and fallback names are fixed at construction. An
 * editable name and alternate name start as copies of them. It also holds a path and a
 * confirmation state that starts TRUE. usePrimaryName and toString read only the fixed names, so
 * setName and setAlternateName never change the string shown.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.nio.file.Path;

import app.utils.TriState;

public class ImportSpec {

	private final String primaryName;
	private final String fallbackName;
	protected final Path path;
	private TriState confirmation = TriState.TRUE;

	private String alternateName;
	private String name;

	public ImportSpec(String name, String alternateName, Path path) {
		this.primaryName = name;
		this.fallbackName = alternateName;
		this.path = path;
		this.name = name;
		this.alternateName = alternateName;
	}

	public TriState getConfirmation() {
		return confirmation;
	}

	public void setConfirmationFromBoolean(Boolean confirmation) {
		this.confirmation = TriState.fromBoolean(confirmation);
	}

	public void setConfirmation(TriState confirmation) {
		this.confirmation = confirmation;
	}

	public boolean usePrimaryName() {
		// Example: primary "sales" with fallback null gives "sales"; any non-empty fallback wins;
		// if both are null or empty, toString returns the fallback as it is, which may be null.
		return !hasFallbackName() && !Strings.isNullOrEmpty(getPrimaryName());
	}

	public boolean hasFallbackName() {
		return !Strings.isNullOrEmpty(getFallbackName());
	}

	public boolean isReadOnly() {
		return false;
	}

	public Path getPath() {
		return path;
	}

	public String getAlternateName() {
		return alternateName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// null is stored as "", unlike setAlternateName, which keeps null.
		this.name = Strings.nullToEmpty(name);
	}

	public void setAlternateName(String alternateName) {
		this.alternateName = alternateName;
	}

	@Override
	public String toString() {
		return usePrimaryName() ? getPrimaryName() : getFallbackName();
	}

	public boolean isCompressed() {
		return false;
	}

	public boolean isEditable() {
		return false;
	}

	public String getPrimaryName() {
		return primaryName;
	}

	public String getFallbackName() {
		return fallbackName;
	}
}
