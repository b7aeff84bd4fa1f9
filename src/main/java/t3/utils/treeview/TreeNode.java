package t3.utils.treeview;

import com.google.common.base.Strings;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import t3.utils.widgets.StyledTextUtils;

public abstract class TreeNode {

    private Color color = null;
	private String alias = null;
	private String note = null;
	/**
	 * A Boolean so that null can mean "not set", apart from true or false.
	 */
	private Boolean hidden = null;

	/**
	 * Whether the node is listed among the starred items; null when it never was.
	 */
	private Boolean starred = null;

	public abstract TreeNode getParent();

	public TreeNode getParentNode() {
		return getParent();
	}

	public Boolean getStarred() {
		return starred;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	/**
	 * Removes the given node from this node's children; a node without children has none to
	 * remove.
	 */
	public void removeChild(Object child) {
	}

    /**
     * Delegates up the parent chain, so an ancestor must override this; a node with a null parent
     * would fail here.
     */
    public Connection3 getConnection() {
        return this.getParentNode().getConnection();
    }

    public ConnectionNode findConnectionNode() {
        return this.getParentNode().findConnectionNode();
    }

    public Color getColor() {

        // A node without its own color takes the nearest ancestor's; null only when no ancestor
        // has one.
        if ((this.color == null) && (this.getParentNode() != null)) {
            return this.getParentNode().getColor();
        }
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void clearAlias() {
        this.setAlias(null);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void clearNote() {
        this.setNote(null);
    }

	/**
	 * Color is not cleared here.
	 */
	public void resetDisplay() {
		clearNote();
		clearAlias();
		clearHidden();
	}

    public Boolean getHidden() {
    	return hidden;
    }
    
    public void setHidden(Boolean hidden) {
    	this.hidden = hidden;
    }
    
    public void clearHidden() {
    	this.setHidden(null);
    }
    
	public abstract String getName();

    public String getDisplayName() {	
		return Strings.isNullOrEmpty(this.getAlias()) ? getName() : this.getAlias() + getName();
	}

	public StyledString getStyledName() {
		return TextUtils2.styledLabel(getName(), getAlias());
	}

	/**
	 * Whether the node groups other nodes (connections, databases, folders).
	 */
	public boolean isContainer() {
		return false;
	}

	/**
	 * Hands the tooltip text of the node to the consumer; plain nodes show their name. force asks
	 * for fresh data where a node caches it.
	 */
	public void fetchToolTipText(Consumer consumer, boolean force) {
		consumer.accept(getStyledName());
	}

	public boolean hasDetails() {
        return false;
    }
	
    /**
     * By default a node loads nothing and never invokes the callback.
     */
    public void loadChildren(Consumer callback, boolean includeSystem) {};
    	
    @Override
    public String toString() {
        return getName();
    }
    
	protected static StyledString formatNote(String note) {
		// Wrapped at 100 characters.
		return StyledTextUtils.wrapStyled(TextUtils2.styledKeyField("Note:", note), 100, true);	
	}

	protected StyledString buildAliasAndNote() {
		String alias = getAlias();
		String note = getNote();

		StyledString result = new StyledString();
		// Only null skips a line; an empty alias or note still adds its labelled line. With
		// neither set the result is empty.
		if (alias != null) {
			TextUtils2.appendLine(result, TextUtils2.styledKeyField("Alias:", alias));
		}	
		
		if (note != null) {
			TextUtils2.appendLine(result, formatNote(note));
		}	
		return result;
	}
}
