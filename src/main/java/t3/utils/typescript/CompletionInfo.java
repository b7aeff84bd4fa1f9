/*
 * Result of a completion request: three flags describing the completion context plus the list of
 * candidate entries, all fixed at construction.
 */
package t3.utils.typescript;

import java.util.List;

public class CompletionInfo {
    private final boolean globalCompletion;
    private final boolean memberCompletion;
    private final boolean newIdentifierLocation;
    private final List entries;

    public CompletionInfo(boolean globalCompletion, boolean memberCompletion, boolean newIdentifierLocation, List entries) {
        this.globalCompletion = globalCompletion;
        this.memberCompletion = memberCompletion;
        this.newIdentifierLocation = newIdentifierLocation;
        // The list is kept as given, so later changes to it by the caller show through getEntries.
        this.entries = entries;
    }

    public boolean isGlobalCompletion() {
        return globalCompletion;
    }

    public boolean isMemberCompletion() {
        return memberCompletion;
    }

    public boolean isNewIdentifierLocation() {
        return newIdentifierLocation;
    }

    /**
     * Returns the stored list itself, typed as CompletionEntry elements without any check.
     */
    public List<CompletionEntry> getEntries() {
        return entries;
    }

    @Override
    public String toString() {
        // The entries part relies on the list's own toString.
        return "CompletionInfo{" +
                "globalCompletion=" + globalCompletion +
                ", memberCompletion=" + memberCompletion +
                ", newIdentifierLocation=" + newIdentifierLocation +
                ", entries=" + entries +
                '}';
    }
}
