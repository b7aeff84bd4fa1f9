/*
 * The base class for connection tree nodes. Each node holds its parent, and subclasses supply
 * loading, name, icon, children and selectability. The helpers here walk the parent chain to find
 * the root or the nearest FolderNode owner, and compare two nodes by icon and by trimmed,
 * case-insensitive name. Visitors are forwarded only to nodes that implement DocsViewController.
 */
package app.connections.tree;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Objects;

import app.repo.LocalRepository;
import t3.utils.gui.icons.GuiIcon;

public abstract class TreeNode
{
	private TreeNode parentNode;

	protected TreeNode(TreeNode parentNode)
	{
		this.parentNode = parentNode;
	}

	public TreeNode getParentNode()
	{
		return parentNode;
	}

	/**
	 * A non-null item wins; otherwise p becomes the parent. For example, resolveParent(null,
	 * folder) sets the parent to folder.
	 */
	protected void resolveParent(TreeNode item, TreeNode p)
	{
		parentNode = item == null ? p : item;
	}

	public abstract void load();

	public abstract String getName();

	public abstract GuiIcon getIcon();

	public abstract boolean hasChildren();

	public abstract Collection getChildNodes();

	public abstract boolean isSelectable();

	public boolean isEnabled()
	{
		return true;
	}

	public boolean isSpecial()
	{
		return false;
	}

	/**
	 * Null names count as empty, and both names are trimmed, so " Foo" and "foo" match when their
	 * icons are equal.
	 */
	boolean matchesDisplay(TreeNode n)
	{
		boolean iconsMatch = Objects.equals(getIcon(), n.getIcon());
		boolean namesMatch = Strings.nullToEmpty(getName()).trim().equalsIgnoreCase(Strings.nullToEmpty(n.getName()).trim());
		return iconsMatch && namesMatch;
	}

	public boolean isTopLevel()
	{
		return getParentNode() == null || getParentNode().isTopLevel();
	}

	/**
	 * True when the nearest FolderNode owner, which may be the node itself, is a LocalRepository.
	 */
	public boolean isRepositoryNode()
	{
		FolderNode owner = findOwner();
		return owner instanceof LocalRepository;
	}

	public TreeNode getRootNode()
	{
		var parent = getParentNode();
		if (parent == null)
		{
			return this;
		}

		return parent.getRootNode();
	}

	/**
	 * Returns the node itself if it is a FolderNode, otherwise the nearest FolderNode ancestor, or
	 * null when none exists.
	 */
	FolderNode findOwner()
	{
		if (this instanceof FolderNode)
		{
			return (FolderNode)this;
		}

		var parent = getParentNode();
		if (parent instanceof FolderNode)
		{
			return (FolderNode)parent;
		}

		return parent == null ? null : parent.findOwner();
	}

	/**
	 * Nodes that do not implement DocsViewController ignore the visitor.
	 */
	public void dispatch(ElementVisitor visitor)
	{
		if (this instanceof DocsViewController)
		{
			var controller = (DocsViewController)this;
			controller.accept(visitor);
		}
	}
}
