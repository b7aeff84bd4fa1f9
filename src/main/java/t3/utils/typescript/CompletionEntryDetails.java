/*
 * Immutable holder of one completion entry's details as returned by the language service. The
 * constructor is package-private, so only this package creates instances.
 */
package t3.utils.typescript;

import java.util.Arrays;

public class CompletionEntryDetails {
    private final String name;
    private final String kind;
    private final String kindModifiers;
    private final SymbolDisplayPart[] displayParts;
    private final SymbolDisplayPart[] documentation;

    /**
     * The arrays are stored as given, with no copy and no null check.
     */
    CompletionEntryDetails(String name, String kind, String kindModifiers, SymbolDisplayPart[] displayParts, SymbolDisplayPart[] documentation) {
        this.name = name;
        this.kind = kind;
        this.kindModifiers = kindModifiers;
        this.displayParts = displayParts;
        this.documentation = documentation;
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

    /**
     * Returns the stored array itself, so a caller's changes to it are visible through this
     * object.
     */
    public SymbolDisplayPart[] getDisplayParts() {
        return displayParts;
    }

    public SymbolDisplayPart[] getDocumentation() {
        return documentation;
    }

    @Override
    public String toString() {
        // Arrays.toString writes "null" for a null array instead of throwing.
        return "CompletionEntryDetails{" +
                "name='" + name + '\'' +
                ", kind='" + kind + '\'' +
                ", kindModifiers='" + kindModifiers + '\'' +
                ", displayParts=" + Arrays.toString(displayParts) +
                ", documentation=" + Arrays.toString(documentation) +
                '}';
    }
}
