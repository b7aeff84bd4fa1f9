package t3.eldanex.gui.actions;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import eldanex.gui.recent.HistoryItem;
import app.model.ShareableResource;
import app.model.SharedItem;
import app.cache.FolderCache;
import app.utils.NamedItem;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.FileOpenHandler;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.dock.tabs.TabHolder;
import app.utils.state.StatefulObject;
import t3.utils.history.QueryFolderDialogs;

/**
 * The {@code DocumentState} stores the query text and history item loaded
 * into an editor tab and tracks whether that document was modified.
 */
public class DocumentState {
    /**
     * Editor that receives the query name and the shown item.
     */
    private final QueryEditorHost editor;

    /**
     * Null when the document has no tab; every tab access checks for that case.
     */
    private final TabHolder wrapper;

    private HistoryItem item = null;
    private String text = null;

    /**
     * Only set by markDirty when a text or an item is tracked; applyText and setItem clear it.
     */
    private boolean dirty = false;

    public DocumentState(QueryEditorHost host, TabItem2 tab) {
        editor = host;
        if (tab != null) {
            wrapper = new TabHolder(tab);
        } else {
            wrapper = null;
        }
    }

    /**
     * Returns {@code true} if the document was marked dirty while a query text
     * or a history item was set for it.
     */
    public boolean isModified() {
        // A dirty flag with neither text nor item does not count as modified.
        return dirty && (hasItem() || hasText());
    }

    /**
     * Returns {@code true} if the query text has explicitly been set for the
     * associated document.  This value is always populated when {@code applyText(String)}
     * is called.
     */
    public boolean hasText() {
        // This is true even after clearText, because applyText stores "" rather than null.
        return text != null;
    }

    /**
     * Returns {@code true} if a non-empty query text has been set for the
     * associated document.
     */
    public boolean hasNonEmptyText() {
        return !Strings.isNullOrEmpty(text);
    }

    /**
     * Returns {@code true} if a history item has been set for the associated
     * document.
     */
    public boolean hasItem() {
        return item != null;
    }

    /**
     * Returns the history item being tracked if an item has been set for the
     * current document.  If an item has not been set then {@code null} is returned.
     */
    public HistoryItem getItem() {
        return item;
    }

    /**
     * Returns the source tab item that is associated with the current document,
     * or {@code null} if there is none.
     */
    public TabItem2 getSource() {
        return wrapper == null ? null : wrapper.getTabItem();
    }

    /**
     * Indicates that a property of the document has changed and marks the
     * tab title with an asterisk.
     */
    public void markDirty() {
        // With no tab, or a disposed tab, nothing is marked, and the dirty flag stays unchanged.
        TabItem2 tabItem = getSource();
        if (SwtUtils.isWidgetDisposedOrNull(tabItem))
            return;

        boolean tracked = hasItem() || hasText();

        if (tracked) {
            editor.setTeamSharingOnly(true);

            dirty = true;
        }

        StyledString string = tabItem.getStyledText();
        // A FileOpenHandler tab gets the asterisk only when a text or an item is tracked; other
        // editors get it whenever the title is not empty.
        if (!string.isEmpty() && (!(editor instanceof FileOpenHandler) || tracked)) {
            // No asterisk is added while a state is being tracked, and an asterisk is never added
            // twice.
            if (StatefulObject.currentState() == null && !string.getString().endsWith("*")) {
                tabItem.setStyledText(string.append("*"));
            }
        }
    }

    public void clearText() {
        applyText(null);
    }

    /**
     * Sets the query text for the current document, overwriting the previous
     * value, and clears the dirty marker from the tab title.
     */
    public void applyText(String value) {
        // A null value is stored as "", so after this call hasText is always true.
        String normalized = TextUtils2.toStringOrEmpty(value);
        editor.setQueryName(normalized);
        text = normalized;

        // The flag is cleared before the tab is checked, so a disposed tab still leaves the
        // document clean.
        if (dirty) {
            dirty = false;
            TabItem2 tabItem = getSource();
            if (SwtUtils.isWidgetDisposedOrNull(tabItem))
                return;

            String text = tabItem.getText();
            // Assumes a non-empty title; an empty title would throw here.
            if (text.charAt(text.length() - 1) == '*') {
                tabItem.setText(text.substring(0, text.length() - 1));
            }
        }
    }

    public void clearItem() {
        setItem(null);
    }

    public void reset() {
        clearText();
        clearItem();
    }

    /**
     * Sets the current history item for the current document, overwriting
     * the previous value.  An item with a blank name is treated as {@code null}.
     * Warns when the loaded item is read-only for the current account and
     * clears the dirty marker from the tab title.
     */
    public void setItem(HistoryItem historyItem) {
        // A blank name counts as no item, so this clears the item and hasItem becomes false.
        if (historyItem != null && StringUtils.isBlank(historyItem.getName())) {
            historyItem = null;
        }

        editor.showQuery(historyItem);
        item = historyItem;

        TabItem2 tabItem = getSource();
        AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();

        // The read-only warning needs an item, a live tab and a signed-in account.
        if (historyItem != null && SwtUtils.isWidgetAlive(tabItem) && accountDetails != null) {
            ShareableResource shareable = historyItem.getShareableResource();
            SharedItem sharedFolder = FolderCache.INSTANCE.getSharedFolder(shareable.getFolderId());

            if (!QueryFolderDialogs.isNotEditable(shareable) && !QueryFolderDialogs.isLockOwnedBy(shareable, sharedFolder, accountDetails)) {
                NamedItem named = historyItem.getTypeNames();
                StringBuilder builder = new StringBuilder("The loaded ");
                builder.append(named).append(" was set as read-only by ");
                // The locker's name is shortened to fit each platform: 15 characters on Mac, 34 on
                // Linux and 38 elsewhere.
                builder.append(Platform2.isMac() ? StringUtils.abbreviate(shareable.getLockedBy().getEmail(), 15) : Platform2.isLinux() ? StringUtils.abbreviate(shareable.getLockedBy().getEmail(), 34) : StringUtils.abbreviate(shareable.getLockedBy().getEmail(), 38));

                builder.append(". Any changes to it can only be saved as a new ");
                builder.append(named).append(".");

                NoticeManager.instance.showNotice(tabItem.getContent().getShell(), NoticeType.WARNING, builder.toString());
            }
        }

        // The title is cleaned up as in applyText; the flag is cleared even if the tab is gone.
        if (dirty) {
            dirty = false;
            if (SwtUtils.isWidgetDisposedOrNull(tabItem))
                return;

            String text = tabItem.getText();
            if (text.charAt(text.length() - 1) == '*') {
                tabItem.setText(text.substring(0, text.length() - 1));
            }
        }
    }

    /**
     * Stores the item without touching the editor, the warning or the dirty marker.
     */
    public void assignItem(HistoryItem historyItem) {
        item = historyItem;
    }

    /**
     * Marks the pending changes as dealt with (saved, or discarded on close): the document no
     * longer counts as modified and the tab title loses its asterisk; text and item are kept.
     */
    public void markClosed() {
        applyText(text);
    }
}
