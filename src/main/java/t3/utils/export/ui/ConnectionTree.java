package t3.utils.export.ui;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;

import app.veltavio.SqlFormat;
import t3.veltavio.jdbc.VeltaVioEditor;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Tree of database metadata for one connection
 */
public class ConnectionTree {
    /**
     * Suppliers fetch icons from the registry only when they are called.
     */
    static final Supplier<Image> databaseIcon = () -> IconRegistry2.getIcon(GuiIcon.Database);

    static final Supplier<Image> layeredIcon = () -> IconRegistry2.getIcon(GuiIcon.Layered);

    static final Supplier<Image> folderIcon = () -> IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeFolder);

    static final Supplier<Image> tableIcon = () -> IconRegistry2.getIcon(GuiIcon.Table);

    private final VeltaVioEditor connection;

    final MetadataCache metadata;

    /**
     * Raw list, stored as given.
     */
    List selection;
    /**
     * Starts as ALL until setTypeFilter is called.
     */
    TableTypeFilter typeFilter = TableTypeFilter.ALL;

    public ConnectionTree(VeltaVioEditor connection) {
        this.connection = connection;
        // Creating the cache loads nothing. Loading starts on the first list call, and the load
        // future stays open until then.
        this.metadata = new MetadataCache(connection);
    }

    public void setSelection(List selection) {
        this.selection = selection;
    }

    public void setTypeFilter(TableTypeFilter typeFilter) {
        this.typeFilter = typeFilter;
    }

    /**
     * Figures out when was the metadata for the current connection fully loaded.<p>
     * Keep in mind that this method will return a {@link CompletableFuture} which will complete with {@code true}
     * when the metadata has been <i>fully</i> loaded, but still has a possibility to complete with {@code false},
     * in which case metadata will be lazy loaded on demand.<p/>
     *
     * @return A future which will complete with {@code true}, if the metadata has been preloaded ahead of time, or {@code false} if it wasn't.
     */
    public CompletableFuture getLoadFuture() {
        return metadata.getLoadFuture();
    }

    /**
     * The root type depends on the format: MySQL has its own root, Postgres, Oracle and DB2 start
     * with schemas, and MSSQL and Sybase start with catalogs.
     */
    public DbTreeItem createRootNode() {
        SqlFormat format = connection.getConnectionInfo().getSqlFormat();

        if (format.isMySQL()) {
            return new MySqlRootNode(this);
        }

        if (format.isPostgres()) {
            return new SchemasFolderNode(this);
        }

        // MetadataCache never preloads for Oracle, so the children of these schemas are always
        // fetched per node.
        if (format.isOracle()) {
            return new SchemasFolderNode(this);
        }

        if (format.isMSSQL()) {
            return new CatalogsFolderNode(this);
        }

        if (format.isDB2()) {
            return new SchemasFolderNode(this);
        }

        if (format.isSybase()) {
            return new CatalogsFolderNode(this);
        }

        // Any other format has no tree, so the caller gets an exception.
        throw new UnsupportedOperationException();
    }
}
