/*
 * A container node for a history resource. After its content loads, it fills in a missing parent
 * id and replaces a missing result with an empty SavedQuery. Its icon names are chosen from the
 * resource's specific type, and it accepts visitors through TreeNode.dispatch.
 */
package app.connections.tree;

import java.util.concurrent.CompletableFuture;

import app.sharing.invites.ShareItem;
import app.utils.NamedItem;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import eldanex.gui.recent.FolderItem;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import t3.utils.findquery.SavedQuery;

public class RepositoryNode extends ContainerNode implements DocsViewController
{
	public RepositoryNode(ShareItem sharedItem, TreeNode parent)
	{
		super(sharedItem, null, parent);
	}

	public RepositoryNode(String name, TreeNode parent)
	{
		super(null, name, parent);
	}

	public CompletableFuture<HistoryItem> loadDetails()
	{
		return loadContentAsync();
	}

	@Override
	public CompletableFuture loadContentAsync()
	{
		// A loaded resource without a parent id gets one. A top-level node receives the local root
		// id. Any other node receives the root id of the registry entry for its root node's shared
		// item, with the root cast to SharedFolderNode.
		return super.loadContentAsync().thenApply(c ->
		{
			HistoryItem resource = (HistoryItem)c;
			if (resource != null && resource.getParentId() == null)
			{
				if (isTopLevel())
				{
					resource.setParentId(ResourceRegistry.getLocalRootId());
				}
				else
				{
					resource.setParentId(ResourceRegistry.findOrCreateFor(
						((SharedFolderNode)getRootNode()).getSharedItem()).getRootId());
				}
			}
			// Callers always receive a value: a missing resource becomes a new SavedQuery built
			// from "{}".
			return resource == null ? new SavedQuery("{}") : resource;
		});
	}

	/**
	 * The script type is checked before the folder type. A missing resource, or any other type,
	 * uses the HistoryItem names.
	 */
	public NamedItem resolveIcon()
	{
		if (getResource() == null)
		{
			return HistoryItem.queryTypeNames();
		}

		else if (ScriptHistoryEntry.scriptType().equals(getResource().getMetadata().getSpecificType()))
		{
			return ScriptHistoryEntry.queryTypeNames();
		}

		else if (FolderItem.folderType().equals(getResource().getMetadata().getSpecificType()))
		{
			return FolderItem.queryTypeNames();
		}

		return HistoryItem.queryTypeNames();
	}

	@Override
	public void accept(ElementVisitor visitor)
	{
		visitor.visit(this);
	}
}
