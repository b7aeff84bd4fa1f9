/*
 * Immutable holder for one completion suggestion's name, kind and modifiers; any of them is null
 * when the script gave no string.
 */
package t3.utils.typescript;

public class CompletionEntry {

	private final String name;
	private final String kind;
	private final String kindModifiers;

	/**
	 * Package-private, so only code in this package builds entries.
	 */
	CompletionEntry(String name, String kind, String kindModifiers) {
		this.name = name;
		this.kind = kind;
		this.kindModifiers = kindModifiers;
	}

	public String getName() {
		return name;
	}

	public String getKind() {
		return kind;
	}

	public String getKindModifiers() {
		return kindModifiers;
	}

	@Override
	public String toString() {
		return "CompletionEntry{" +
				"name='" + name + '\'' +
				", kind='" + kind + '\'' +
				", kindModifiers='" + kindModifiers + '\'' +
				'}';
	}

}
