/*
 * A top-level folder node for a repository at a file location, which it loads on construction.
 * Registering adds its name and location to LocalRepositoryStore and saves the list at once.
 * Removal first calls removeFromConnections on getMongoNode(), then drops the matching pair and
 * saves.
 */
package app.repo;

import org.apache.commons.lang3.tuple.Pair;

import app.model.ResourceType;
import app.connections.tree.ElementVisitor;
import app.connections.tree.FolderNode;
import app.connections.tree.NodeVisitable;
import t3.utils.gui.icons.GuiIcon;

public class LocalRepository extends FolderNode implements NodeVisitable {
    private String location;

    public LocalRepository(final ResourceType type, final String name, final String location) {
        super(name, type);
        this.location = location;

        // Runs after location is assigned, so load already sees it.
        load();
    }

    @Override
    public boolean isTopLevel() {
        return true;
    }

    @Override
    public GuiIcon getIcon() {
        return GuiIcon.LocalFolder;
    }

    @Override
    public void accept(final ElementVisitor elementVisitor) {
        elementVisitor.visit(this);
    }

    public String getLocation() {
        return location;
    }

    public void addToRepositories() {
        LocalRepositoryStore.INSTANCE.getLocalRepositories().add(Pair.of(getName(), getLocation()));
        LocalRepositoryStore.INSTANCE.saveRepositories();
    }

    public void removeFromRepositories() {
        getMongoNode().removeFromConnections();
        // Pair equality compares both elements, so only an entry with the same name and the same
        // location is removed.
        LocalRepositoryStore.INSTANCE.getLocalRepositories().remove(Pair.of(getName(), getLocation()));
        LocalRepositoryStore.INSTANCE.saveRepositories();
    }
}
