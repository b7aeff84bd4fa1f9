/*
 * Base view that lets a fixed set of paging, display, editing and lifecycle actions reach the
 * inherited code only while an optional application feature is available. Each gated override
 * calls isFeatureEnabledOnShell and calls the super method only when it returns true. Otherwise
 * the override returns without acting, and showPage returns 0. A null feature turns the gate off,
 * so both checks return true.
 */
package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;
import app.utils.FieldValueHandler;

/**
 * A view that guards execution based on a specific application feature. If the feature
 * required by this control is not available, all operations are blocked.
 */
public abstract class FeatureGatedView extends DocumentViewBase
{
    // optional feature tag used to enable this view
    private final app.utils.AppFeature appFeature;

    /**
     * Constructor without a value handler. Passing null as the feature leaves every action
     * ungated.
     */
    protected FeatureGatedView( Composite parent, int resultsWidget, t3.utils.findquery.ToolContext toolContext, app.utils.AppFeature appFeature )
    {
        super( parent, resultsWidget, toolContext );
        this.appFeature = appFeature;
    }

    /**
     * Same as the other constructor, but also passes a FieldValueHandler to the base view.
     */
    protected FeatureGatedView( Composite parent, int resultsWidget, t3.utils.findquery.ToolContext toolContext, app.utils.FieldValueHandler handler, app.utils.AppFeature appFeature )
    {
        super( parent, resultsWidget, toolContext, handler );
        this.appFeature = appFeature;
    }

    /**
     * Check used by every gated override. It passes the view's shell and the feature to
     * AppInfo.checkFeature. The result is not cached, so each call evaluates the feature again.
     */
    protected boolean isFeatureEnabledOnShell()
    {
        if ( appFeature == null )
            return true;
        else
            return app.utils.AppInfo.checkFeature( getShell(), appFeature );
    }

    /**
     * Asks AppInfo.hasFeature without a shell; returns true when no feature is set.
     */
    protected boolean isFeatureEnabled()
    {
        if ( appFeature == null )
            return true;
        else
            return app.utils.AppInfo.hasFeature( appFeature );
    }

    /**
     * When the feature is unavailable, callers receive 0 rather than the base class's result.
     */
    @Override
    protected int showPage( int start, int end )
    {
        if ( isFeatureEnabledOnShell() )
            return super.showPage( start, end );
        else
            return 0;
    }

    /**
     * A blocked page request is dropped, not queued, so it has to be made again later.
     */
    @Override
    public void requestPage( int start, int end )
    {
        if ( isFeatureEnabledOnShell() )
            super.requestPage( start, end );
    }

    @Override
    public void showEmbeddedFields()
    {
        if ( isFeatureEnabledOnShell() )
            super.showEmbeddedFields();
    }

    @Override
    public void hideEmbeddedFields()
    {
        if ( isFeatureEnabledOnShell() )
            super.hideEmbeddedFields();
    }

    @Override
    public void refresh()
    {
        if ( isFeatureEnabledOnShell() )
            super.refresh();
    }

    @Override
    public void onReset()
    {
        if ( isFeatureEnabledOnShell() )
            super.onReset();
    }

    @Override
    public void onReloadDocument()
    {
        if ( isFeatureEnabledOnShell() )
            super.onReloadDocument();
    }

    @Override
    public void onExpand()
    {
        if ( isFeatureEnabledOnShell() )
            super.onExpand();
    }

    @Override
    public void onFilter()
    {
        if ( isFeatureEnabledOnShell() )
            super.onFilter();
    }

    /**
     * Disposal is gated like the other actions, so the base onDispose runs only while the check
     * passes.
     */
    @Override
    public void onDispose()
    {
        if ( isFeatureEnabledOnShell() )
            super.onDispose();
    }

    @Override
    public void openUpdateDialog( boolean flag )
    {
        if ( isFeatureEnabledOnShell() )
            super.openUpdateDialog( flag );
    }

    @Override
    public void openDeleteDialog( boolean flag )
    {
        if ( isFeatureEnabledOnShell() )
            super.openDeleteDialog( flag );
    }

    @Override
    public void setShowHidden( boolean flag )
    {
        if ( isFeatureEnabledOnShell() )
            super.setShowHidden( flag );
    }

    @Override
    public void onDeselectAll()
    {
        if ( isFeatureEnabledOnShell() )
            super.onDeselectAll();
    }

    @Override
    public void onAddField()
    {
        if ( isFeatureEnabledOnShell() )
            super.onAddField();
    }

    @Override
    public void onAddElement()
    {
        if ( isFeatureEnabledOnShell() )
            super.onAddElement();
    }

    @Override
    public void onRemoveField()
    {
        if ( isFeatureEnabledOnShell() )
            super.onRemoveField();
    }

    @Override
    public void onRemoveDocument()
    {
        if ( isFeatureEnabledOnShell() )
            super.onRemoveDocument();
    }

    @Override
    public void onEditField()
    {
        if ( isFeatureEnabledOnShell() )
            super.onEditField();
    }

    @Override
    public void onAddFieldDialog()
    {
        if ( isFeatureEnabledOnShell() )
            super.onAddFieldDialog();
    }

    @Override
    public void onLoad()
    {
        if ( isFeatureEnabledOnShell() )
            super.onLoad();
    }

    @Override
    public void onRefreshTree()
    {
        if ( isFeatureEnabledOnShell() )
            super.onRefreshTree();
    }

    /**
     * Pasting from the menu goes through the same check before reaching the base implementation.
     */
    @Override
    public void pasteDocumentsFromMenu()
    {
        if ( isFeatureEnabledOnShell() )
            super.pasteDocumentsFromMenu();
    }

    @Override
    public void onRename()
    {
        if ( isFeatureEnabledOnShell() )
            super.onRename();
    }
}
