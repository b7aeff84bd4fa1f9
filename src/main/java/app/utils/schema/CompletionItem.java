/*
 * Holds one completion proposal: its name, kind, insert text, documentation, plain and styled
 * labels, priority and cursor offset, plus a tag set and a resolved flag that
 * QueryCompletionFilter reads.
 */
package app.utils.schema;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.StyledString;

public class CompletionItem {
    private String name;
    private String type;
    private String insertText;
    private String documentation;
    private String label;
    private StyledString styledLabel;
    private int priority;
    private int cursorOffset;
    /**
     * Starts as an empty mutable set, so getTags returns null only if withTags was given null.
     */
    private Set tags = new HashSet();
    private boolean resolved = false;
    
    public CompletionItem( String name, String type, String insertText, String documentation, String label, int priority, int cursorOffset ) {
        // Delegates with a null styled label.
        this( name, type, insertText, documentation, label, null, priority, cursorOffset);
    }
    
    public CompletionItem( String name, String type, String insertText, String documentation, String label, StyledString styledLabel, int priority, int cursorOffset ) {
        this.name = name;
        this.type = type;
        this.insertText = insertText;
        this.documentation = documentation;
        this.label = label;
        this.styledLabel = styledLabel;
        this.priority = priority;
        this.cursorOffset = cursorOffset;
    }
    
    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getInsertText() {
        return this.insertText;
    }

    public String getDocumentation() {
        return this.documentation;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public StyledString getStyledLabel() {
        return this.styledLabel;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getCursorOffset() {
        return this.cursorOffset;
    }
    
    /**
     * Stores the caller's set itself, so later changes to that set show up here; returns this so
     * calls can be chained.
     */
    public CompletionItem withTags( Set tags ) {
        this.tags = tags;
        return this;
    }
    
    public Set getTags() {
        return this.tags;
    }
    
    public void setResolved( boolean value ) {
        this.resolved = value;
    }

    public boolean isResolved() {
        return this.resolved;
    }
}
