package app.utils.export.jsonimport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import app.utils.TriState;
import app.utils.export.ImportSpec;

/**
 * A node in the database / collection hierarchy of an import.
 * A node without a parent stands for a database, a node with a
 * parent for a collection in that database. A node may collect
 * several source files.
 */
class ImportNode
{
    /**
     * Kept fixed for equality and hashing, so renaming a node keeps its identity.
     */
    private final String originalName;
    private String name;
    /**
     * Null for a database node; a collection node points at its database.
     */
    private final ImportNode parent;

    private TriState metadata;
    private final List<Path> sources = new ArrayList<>();

    /**
     * @param name The original name of the node
     * @param parent The parent node
     */
    protected ImportNode(
        String name,
        TriState metadata,
        ImportNode parent)
    {
        this.originalName = name;
        this.name = name;
        this.metadata = metadata;
        this.parent = parent;
    }

    protected ImportNode(
        String name,
        TriState metadata)
    {
        this(name, metadata, null);
    }

    public ImportNode getParent()
    {
        return parent;
    }

    public ImportSpec buildSpec()
    {
        // Uses only the first source; a database node gets a null collection.
        final Path src = getSource();
        if (parent == null) {
            return new ImportSpec(
                getName(), null, src);
        }
        else {
            return new ImportSpec(
                parent.getName(), getName(), src);
        }
    }

    public String getOriginalName()
    {
        return originalName;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean hasOriginalName()
    {
        // Throws NullPointerException if the current name is null.
        return getName().equals(getOriginalName());
    }

    public boolean isAllChildrenUnchanged()
    {
        return getChildren().stream()
            .allMatch(ImportNode::hasOriginalName);
    }

    public void setMetadata(TriState dmode)
    {
        this.metadata = dmode;
    }

    public TriState getMetadata()
    {
        return metadata;
    }

    public void addSource(Path src)
    {
        // Null sources are dropped silently, so the list never holds null.
        if (src == null) return;
        sources.add(src);
    }

    public List<Path> getSources()
    {
        // Returns a copy; changes to it never reach the node.
        return new ArrayList<>(sources);
    }

    @Deprecated
    public Path getSource()
    {
        // With several sources, only the first is used and an error is logged; with none, null is
        // returned.
        if (sources.size() > 1) {
            Logger.error("Multiple sources found, only the FIRST will be used");
        }
        return sources.stream()
            .findFirst()
            .orElse(null);
    }

    public List<ImportNode> getChildren()
    {
        // A plain node has no children; subclasses with children must override this.
        return Collections.emptyList();
    }

    public boolean hasChildren()
    {
        return !getChildren().isEmpty();
    }

    @Override
    public String toString()
    {
        return this.getName();
    }

    @Override
    public int hashCode()
    {
        // Hashes the original name, as equals compares it, so a renamed node in a hash set is
        // still found.
        return Objects.hash(getOriginalName(), getClass());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        // Exact class match, so a subclass instance never equals a base instance.
        if (!this.getClass().equals(obj.getClass())) return false;

        final ImportNode other2 = (ImportNode) obj;
        return Objects.equals(getOriginalName(), other2.getOriginalName())
            && Objects.equals(getParent(), other2.getParent());
    }
}
