package app.utils.docsview;

import com.google.common.base.Preconditions;

import app.utils.document.DocumentField;
import app.utils.settings.AppProperties;

/**
 * A wrapper for a document that can be paged through in chunks.
 */
public class DocumentPager
{
    private final DocumentField document;
    // number of child elements rendered at a time
    private int pageSize;
    private DocumentField nextDocument;

    /**
     * A null document is rejected immediately. A tree-view setting of -1 means one page holds
     * every child.
     */
    public DocumentPager( DocumentField document )
    {
        Preconditions.checkNotNull( document );
        this.document = document;
        if ( AppProperties.getInstance().getNumChildrenTreeView() == -1 )
        {
            this.pageSize = document.getChildCount();
        }
        else
        {
            this.pageSize = AppProperties.getInstance().getNumChildrenTreeView();
        }
        // With -1 and no children, or with a zero or negative setting, the page size falls back to
        // 100.
        if ( pageSize <= 0 )
            pageSize = 100;
    }

    /**
     * When the setting is -1, adding it would shrink the page, so the page always grows by at
     * least one.
     */
    public void increasePageSize()
    {
        pageSize = Math.max( pageSize + 1, pageSize + AppProperties.getInstance().getNumChildrenTreeView() );
    }

    public int getRemainingCount()
    {
        return Math.max( 0, document.getChildCount() - getEffectivePageSize() );
    }

    public DocumentField getDocument()
    {
        return document;
    }

    /**
     * The whole document is shown when it has fewer than 1.3 times the page size in children. For
     * example, with a page size of 100 and 120 children, all 120 are shown.
     */
    public int getEffectivePageSize()
    {
        // show all children when fewer than 30% more than the page size would remain
        if ( pageSize * 1.3 > document.getChildCount() )
            return document.getChildCount();

        return pageSize;
    }

    public DocumentField getNextDocument()
    {
        return nextDocument;
    }

    public void setNextDocument( DocumentField nextDocument )
    {
        this.nextDocument = nextDocument;
    }
}
