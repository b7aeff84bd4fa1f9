/*
 * Tree node for one database on a connection. On construction it registers itself with the
 * connection node and creates seven category nodes, each owned by this node. startLoading marks
 * every category as loading, loadContents starts loading them, and clear empties all seven. Alias,
 * note, hidden flag and color are not held here; they are read and written through the
 * connection's metadata and color store, keyed by the database name. The tooltip text comes from a
 * cached statistics document that is fetched asynchronously.
 */
package t3.utils.treeview;

import static app.utils.TextUtils2.appendLine;
import static app.utils.TextUtils2.styledKeyField;

import com.google.common.util.concurrent.ListenableFuture;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import app.utils.document.CachedDocument;
import app.utils.document.DocumentField2;

import t3.utils.explorer.node.CollectionsNode;
import t3.utils.explorer.node.ViewsNode;
import t3.utils.explorer.node.SystemNode;
import t3.utils.explorer.node.GridFsBucketsNode;
import t3.utils.explorer.node.RolesNode;
import t3.utils.explorer.node.UsersNode;
import t3.utils.explorer.node.FunctionsNode;
public class DatabaseNode extends TreeNode {
    private final String name;
    /**
     * Connection id, a slash and the database name: id "c1" and database "sales" give "c1/sales".
     */
    private final String path;
    private final ConnectionNode connectionNode;
    /**
     * Each category field's name differs from its node type. For example, functions holds a
     * ViewsNode, views a SystemNode, procedures a GridFsBucketsNode, pipelines a UsersNode and
     * sessions a FunctionsNode. The getXStore methods follow the field names, so go by the types
     * when changing one.
     */
    private final CollectionsNode collections;
    private final ViewsNode functions;
    private final SystemNode views;
    private final GridFsBucketsNode procedures;

    private final RolesNode roles;
    private final UsersNode pipelines;
    private final FunctionsNode sessions;


    public DatabaseNode(String name, ConnectionNode connectionNode)
    {
        super();
        this.name = name;
        this.connectionNode = connectionNode;
        this.path = connectionNode.getConnection().getId() + "/" + name;
        // This node is added to the connection node before the category fields are assigned, so
        // the connection node already holds it while construction continues.
        this.connectionNode.addChild(this);
        this.collections = new CollectionsNode(this);
        this.functions = new ViewsNode(this);
        this.procedures = new GridFsBucketsNode(this);
        this.views = new SystemNode(this);
        this.roles = new RolesNode(this);
        this.pipelines = new UsersNode(this);
        this.sessions = new FunctionsNode(this);
    }

    /**
     * Only switches each category to its loading display; loadContents performs the loading.
     */
    public void startLoading()
    {
        this.collections.showLoading();
        this.functions.showLoading();
        this.views.showLoading();
        this.procedures.showLoading();
        this.roles.showLoading();
        this.pipelines.showLoading();
        this.sessions.showLoading();
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * The alias, note and hidden accessors dereference getConnection() directly, so they need a
     * connection node to be present.
     */
    @Override
    public String getAlias() {
        return getConnection().metadata().getAlias(getName());
    }

    @Override
    public void setAlias(String alias) {
        getConnection().metadata().setAlias(alias, getName());
    }

    @Override
    public String getNote() {
        return getConnection().metadata().getAnnotation(getName());
    }

    @Override
    public void setNote(String note) {
        getConnection().metadata().setAnnotation(note, getName());
    }

    @Override
    public Boolean getHidden() {
        return getConnection().metadata().isHidden(getName());
    }

    @Override
    public void setHidden(Boolean hidden) {
        getConnection().metadata().setHidden(hidden, getName());
    }

    public void dropDatabase(){
        // Delegates to the connection's metadata by name; this node's category children are not
        // cleared here.
        getConnection().metadata().dropDatabase(this.name);
    }


    public String getPath() {
        return this.path;
    }


    /**
     * Returns a fresh ArrayList of the loaded collection nodes, or an empty fresh list before
     * loading, so callers may modify the result.
     */
    public List getCollections() {
        List list = new ArrayList();
        if (hasLoadedCollections()) {
            list.addAll(this.collections.getChildren());
        }
        return list;
    }

    /**
     * Unlike getCollections, this returns the category's getChildren result directly when loaded,
     * and the immutable Collections.emptyList() otherwise.
     */
    public List getViews() {
        if (hasLoadedViews()) {
            return this.views.getChildren();
        }
        return Collections.emptyList();
    }

    public List getFunctions() {
        if (hasLoadedFunctions()) {
            return this.functions.getChildren();
        }
        return Collections.emptyList();
    }

    public ConnectionNode getConnectionNode() {
        return this.connectionNode;
    }

    /**
     * Checks the collections category first, then the views category, matching by name.
     */
    public boolean hasCollectionOrView(String colName) {
        return this.collections.hasChildNamed(colName) || this.views.hasChildNamed(colName);
    }

    public boolean hasFunction(String functionName) {
        return this.functions.hasChildNamed(functionName);
    }

    /**
     * Falls back to the views category when no collection matches, casting that lookup's result to
     * CollectionNode3.
     */
    public CollectionNode3 findCollection(String colName) {
        CollectionNode3 collectionNode = this.collections.findChild(colName);
        if (collectionNode != null) {
            return collectionNode;
        }
        return (CollectionNode3) this.views.findChild(colName);
    }

    public ViewNode findFunction(String name) {
        return this.functions.findChild(name);
    }

    public BucketNode findProcedure(String functionName) {
        return this.procedures.findChild(functionName);
    }

    @Override
    public String toString() {
        return this.name;
    }


    public boolean hasLoadedCollections() {
        return this.collections.isLoaded();
    }

    public boolean hasLoadedViews() {
        return this.views.isLoaded();
    }

    public boolean hasLoadedProcedures() {
        return this.procedures.isLoaded();
    }

    public boolean hasLoadedFunctions() {
        return this.functions.isLoaded();
    }

    public void clear() {
        this.collections.clear();
        this.functions.clear();
        this.views.clear();
        this.procedures.clear();
        this.roles.clear();
        this.pipelines.clear();
        this.sessions.clear();
    }

    @Override
    public Connection3 getConnection() {
        if (this.connectionNode == null) {
            return null;
        }
        return this.connectionNode.getConnection();
    }

    @Override
    public ConnectionNode findConnectionNode() {
        if (this.connectionNode == null) {
            return null;
        }
        return this.connectionNode.findConnectionNode();
    }

    /**
     * Returns an empty string rather than null when there is no connection node.
     */
    public String getServerName() {
        if (this.connectionNode == null) {
            return "";
        }
        return this.connectionNode.getName();
    }

    public void loadContents(Consumer consumer)
    {
        this.collections.loadChildren();
        this.functions.loadChildren();
        this.procedures.loadChildren();
        this.views.loadChildren();
        this.roles.loadAsync(consumer);

        this.pipelines.loadAsync(consumer);
        this.sessions.loadAsync(consumer);
    }
    /**
     * Linear, case-sensitive scan by exact name. Returns null for a null name, or when views have
     * not loaded; it does not trigger a load.
     */
    public CollectionNode findView(String viewName) {
        if (null == viewName) return null;
        if (views.isLoaded())
        {
            for (CollectionNode view : views.getChildren()) {
                if (view.getName().equals(viewName)) return view;
            }
        }
        return null;
    }
    /**
     * Same scan over collections. It returns null before collections load, even if the name exists
     * on the server.
     */
    public CollectionNode3 findCollectionNode(String collectionName) {
        if (null == collectionName) return null;
        if (collections.isLoaded())
        {
            for (CollectionNode3 c : collections.getChildren()) {
                if (c.getName().equals(collectionName)) return c;
            }
        }
        return null;
    }
    public boolean isExternal()
    {
        return isExternalName(name);
    }

    /**
     * Compares after toLowerCase in the default locale, so "$EXTERNAL" and "$External" both match.
     * A null name gives false.
     */
    public static boolean isExternalName(String s)
    {
        if (s==null) return false;
        return s.toLowerCase().equals("$external");
    }

    /**
     * The cast is unchecked, so every element must be a DatabaseNode or the loop throws
     * ClassCastException. An empty list gives false.
     */
    public static boolean containsExternal(List list)
    {
        for (DatabaseNode databaseNode : (List<DatabaseNode>)list) {
            if (databaseNode.isExternal()) {
                return true;
            }
        }

        return false;
    }
    /**
     * The color is keyed by the database name alone in the connection's color store.
     */
    @Override
    public void setColor(Color color) {
        getConnection().colorStore().setColor(color, getName());
    }

    @Override
    public Color getColor() {
        return getConnection().colorStore().getColor(getName());
    }

    /**
     * With force, this database's cached stats entry is invalidated first, so documentFuture
     * fetches afresh. The listener runs on whichever thread completes the future (Runnable::run).
     * On cancel or failure it sends the name lines with a status note. On success it sends the
     * full stats text instead. If the future yields null, the consumer is not called.
     */
    @Override
    public void fetchToolTipText(Consumer consumer, boolean force)
    {
        if (consumer == null) return;
        Connection3 panel = getConnection();
        if (panel == null) return;

        if (force) {
            var cache = panel.getCache();
            cache.invalidate(this.getName());
        }
        ListenableFuture<DocumentField2> stats = panel
            .getCache().documentFuture(this.getName());
        stats.addListener(
            () -> {
                StyledString sb = new StyledString();
                appendLine(sb, styledKeyField("Database:", getName()));
                appendLine(sb, getStyledName());
                DocumentField2 res = null;
                if (stats.isCancelled()) {
                    sb.append("\nCancelled");
                    consumer.accept(sb);
                    return;
                }
                try {
                    // The listener fires only once the future is done, so this get returns at once
                    // rather than waiting the 100 ms.
                    res = stats.get(100, TimeUnit.MILLISECONDS);
                } catch (ExecutionException e) {
                    sb.append("\nUnable to retrieve collection stats.");
                    consumer.accept(sb);
                } catch (InterruptedException e) {
                    sb.append("\nInterrupted");
                    consumer.accept(sb);
                } catch (TimeoutException e) {
                    sb.append("\nTimed out");
                    consumer.accept(sb);

                }
                if (res!= null) {
                    // buildStatsText adds its own database and label lines, so the partial text
                    // built above is discarded on this path.
                    consumer.accept(buildStatsText(res, getStyledName()));
                }
                
            }, Runnable::run);
    }

    @Override
    public boolean isContainer() {
        return true;
    }


    /**
     * Adds a line for each statistic only when its field has the expected type. Counts are
     * formatted with US grouping (12345 gives "12,345"), and sizes go through
     * formatBytesWithCount. Any Throwable ends the build and keeps the lines added so far. A null
     * document gives empty text.
     */
    private static StyledString buildStatsText(DocumentField2 stats, StyledString label)
    {
        if(stats == null){
            return new StyledString("");
        }

        StyledString sb = new StyledString();
        try
        {
            {
                // The Database line comes from the document's db field, so it is skipped when that
                // field is missing or not a String.
                Object val = stats.getChildValue("db");
                if (val instanceof String)
                {
                    appendLine(sb, styledKeyField("Database:", val.toString()));
                }

            }

            appendLine(sb, label);

            {
                Object val = stats.getChildValue("collections");
                if (val instanceof Number)
                {
                    appendLine(sb, styledKeyField("Collections:", NumberFormat.getNumberInstance(Locale.US).format(val)));
                }
            }
            {
                Object val = stats.getChildValue("objects");
                if (val instanceof Number)
                {
                    appendLine(sb, styledKeyField("Objects:", NumberFormat.getNumberInstance(Locale.US).format(val)));
                }
            }
            {
                Object val = stats.getChildValue("dataSize");
                if (val instanceof Number)
                {
                    appendLine(sb, styledKeyField("Data Size:", TextUtils2.formatBytesWithCount((Number) val)));
                }
            }
            {
                Object val = stats.getChildValue("storageSize");
                if (val instanceof Number)
                {
                    appendLine(sb, styledKeyField("Storage Size:", TextUtils2.formatBytesWithCount((Number) val)));
                }
            }
            {
                Object val = stats.getChildValue("indexes");
                if (val instanceof Number)
                {
                    appendLine(sb, styledKeyField("Indexes:", NumberFormat.getNumberInstance(Locale.US).format(val)));
                }
            }
            {
                Object val = stats.getChildValue("indexSize");
                if (val instanceof Number)
                {
                    appendLine(sb, styledKeyField("Index Size:", TextUtils2.formatBytesWithCount((Number) val)));
                }
            }

            // Only a CachedDocument carries a creation time; it is formatted in the JVM's default
            // time zone.
            if(stats instanceof CachedDocument){
                CachedDocument cs = (CachedDocument) stats;

                appendLine(sb, styledKeyField("Stats Fetched:", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(
                    cs.getCreatedAt())));
            }
        }
        catch(Throwable t){
        }

        return sb;

    }

    public CollectionsNode getCollectionStore() {
        return collections;
    }

    public ViewsNode getFunctionStore() {
        return functions;
    }

    public SystemNode getViewStore() {
        return views;
    }

    public GridFsBucketsNode getProcedureStore() {
        return procedures;
    }

    public RolesNode getRoleStore() {
        return roles;
    }

    public UsersNode getPipelineStore() {
        return pipelines;
    }

    public FunctionsNode getSessionStore() {
        return sessions;
    }

    /**
     * True when the three lists from getCollections, getFunctions and getViews are all empty.
     * Categories not yet loaded count as empty, and the other four categories are not checked.
     */
    public boolean isEmpty() {
        return this.getCollections().isEmpty() && this.getFunctions().isEmpty() && this.getViews().isEmpty();
    }

    /**
     * Equality uses the name and the owning connection node, matching hashCode; the path and the
     * category nodes are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DatabaseNode)) return false;
        DatabaseNode that = (DatabaseNode) o;
        return Objects.equals(name, that.name) &&
            Objects.equals(connectionNode, that.connectionNode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, connectionNode);
    }

    @Override
    public TreeNode getParent() {
        return this.getConnectionNode();
    }

    public String getDatabaseName() {
        return getName();
    }
}
