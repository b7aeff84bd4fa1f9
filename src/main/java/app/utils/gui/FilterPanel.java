/*
 * Provides a find and replace bar for a host view reached through ViewActions. Its widgets are
 * built lazily on the first setOpen: a find row with the search field, an optional count label,
 * previous and next items, a match-case box and a close item, and, when not compact, a replace row
 * that stays excluded from the layout until opened with replace. Edits, buttons and shortcuts lead
 * to performSearch, which asks host.search for a match count on a new search or steps currentMatch
 * within that count, then recolors the field and writes the status. The needsSearch flag, shared
 * by resetSearch, performSearch and the replace methods, decides whether the next call searches
 * again or just moves between matches.
 */
package app.utils.gui;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class FilterPanel extends Composite {

    /**
     * The find composite spans 2 of these columns when a button composite takes the third, and all
     * 3 when there are no buttons.
     */
    protected static final int LAYOUT_COLUMNS = 3;

    ViewActions host;

    private Label countLabel;
    protected ToolBar findToolBar;
    private GridData layoutData;
    Text findText;
    /**
     * True means the next performSearch runs a fresh host.search; false means it steps between the
     * matches already counted.
     */
    private boolean needsSearch = true;
    private ShortcutTable shortcutTable;
    private Composite findRow;
    Text replaceText;
    private Composite replaceRow;
    private Button replaceButton;
    private Button replaceAllButton;
    Button matchCaseButton;

    /**
     * Zero-based index into the current matches; the status shows it plus one.
     */
    private int currentMatch = 0;
    private int matchCount = 0;
    private final boolean showCount;
    private final boolean withMatchCase;
    private final boolean allowReplace;
    private final boolean compact;
    /**
     * Saved before any search recolors the field, so applyColors can fall back to them when the
     * theme has no color.
     */
    private Color defaultTextBackground;
    private Color defaultTextForeground;

    protected Composite findComposite;

    protected Composite buttonComposite;

    protected ToolBar nextToolBar;

    protected Label spacerLabel;

    protected ToolBar closeToolBar;

    /**
     * Remembered so that widgets created later by createFindRow receive the same background.
     */
    private Color background;

    public FilterPanel(Composite parent, int style, ViewActions host) {
        // Defaults: count label, match case and replace enabled, not compact.
        this(parent, style, host, true,
                true, true, false);
    }

    public FilterPanel(Composite parent, int style, ViewActions host, boolean showCount, boolean withMatchCase, boolean allowReplace, boolean compact) {
        super(parent, style);
        this.host = host;
        this.showCount = showCount;
        this.withMatchCase = withMatchCase;
        this.allowReplace = allowReplace;
        this.compact = compact;
        // A height hint of 0 together with setVisible(false) keeps the bar from taking space until
        // setOpen opens it.
        layoutData = LayoutDataBuilder.create().grab(true, false)
                .alignment(SWT.FILL, SWT.CENTER).size(SWT.DEFAULT, 0).build();
        setLayoutData(layoutData);
        setMargins(0, 0, 0, 0);
        setVisible(false);
        // Built before any text field exists; the bindings' conditions read the fields only when a
        // key is dispatched.
        shortcutTable = createShortcutTable();
    }

    public void setMargins (int top, int right, int bottom, int left) {
        this.setLayout(GridLayoutBuilder.create().columns(LAYOUT_COLUMNS).marginSize(0, 0)
                .margins(top, right, bottom, left).build());
    }

    @Override
    public void setForeground (Color foreground) {
        super.setForeground(foreground);
        SwtUtils.setForegroundIfAlive(findComposite, foreground);
        SwtUtils.setForegroundIfAlive(countLabel, foreground);
        SwtUtils.setForegroundIfAlive(buttonComposite, foreground);
        SwtUtils.setForegroundIfAlive(findToolBar, foreground);
        SwtUtils.setForegroundIfAlive(nextToolBar, foreground);
        SwtUtils.setForegroundIfAlive(spacerLabel, foreground);
        SwtUtils.setForegroundIfAlive(closeToolBar, foreground);
    }

    @Override
    public void setBackground (Color background) {
        // Stored before it is applied, so a later createFindRow can apply it to the widgets it
        // creates.
        this.background = background;
        super.setBackground(background);
        SwtUtils.setBackgroundIfAlive(findComposite, background);
        SwtUtils.setBackgroundIfAlive(countLabel, background);
        SwtUtils.setBackgroundIfAlive(buttonComposite, background);
        SwtUtils.setBackgroundIfAlive(findToolBar, background);
        SwtUtils.setBackgroundIfAlive(nextToolBar, background);
        SwtUtils.setBackgroundIfAlive(spacerLabel, background);
        SwtUtils.setBackgroundIfAlive(closeToolBar, background);
    }

    private void createFindRow() {
            // Counts the button composite's columns. With match case there are 5 (find tool bar,
            // next tool bar, check box, spacer, close), and without it only the close item.
            // Compact drops the close item, so compact without match case gives 0, and then no
            // button composite is made.
            int buttonCount = withMatchCase ? 5 : 1;
            if (compact) {
                buttonCount--;
            }

            findComposite = new Composite(this, SWT.NONE);
            // A second column holds the count label when it is shown.
            findComposite.setLayout(FormLayouts.createGridLayout(showCount ? 2 : 1));
            findComposite.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.CENTER).span(buttonCount != 0 ? 2 : 3, 1).
                    grab(true, false).build());

            findText = new Text(findComposite, SWT.SEARCH | SWT.ICON_SEARCH);
            findText.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

            // A key press the shortcut table dispatches is consumed; one already cancelled by an
            // earlier listener is left alone.
            findText.addKeyListener(KeyListener.keyPressedAdapter(
                    (e) -> {
                        if (e.doit) {
                            e.doit = !handlesKeyPress(e.keyCode, e.stateMask);
                        }
                    }));

            // A traverse key with a shortcut binding is cancelled, so it reaches the key listener
            // as a key press instead of moving the focus.
            findText.addTraverseListener((e) -> {
                if (e.doit) {
                    e.doit = !handlesTraverse(e.keyCode, e.stateMask);
                }
            });

            // Typing in the field starts a search through DelayedSearchListener.
            findText.addModifyListener(new DelayedSearchListener(this));
            findText.addTraverseListener((e) -> {
                // Escape closes the bar only when not compact. Return is always kept from
                // traversing, so it stays with the field.
                if (e.detail == SWT.TRAVERSE_ESCAPE && !compact) {
                    closeBar();
                    resetSearch();
                    e.doit = false;
                } else if (e.detail == SWT.TRAVERSE_RETURN) {
                    e.doit = false;
                }
            });


            // Captured right after creation, before a no-match search changes the field's
            // background.
            defaultTextBackground = findText.getBackground();
            defaultTextForeground = findText.getForeground();

            if (showCount) {
                countLabel = new Label(findComposite, SWT.NONE);
            }

            // With no buttons there is no button composite, and the find composite spans all three
            // columns.
            if (buttonCount != 0) {

                buttonComposite = new Composite(this, SWT.NONE);
                buttonComposite.setLayout(FormLayouts.createGridLayout(buttonCount));
                buttonComposite.setLayoutData(LayoutDataBuilder.create()
                        .alignment(SWT.FILL, SWT.FILL)
                        .grab(false, false)
                        .build());

                if (withMatchCase) {
                    findToolBar= (ToolBar) WidgetFactory2.toolBarFactory.createWidget(buttonComposite);
                    findToolBar.setLayoutData(LayoutDataBuilder.create()
                            .alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
                    var findPrevious = new ToolItem(findToolBar, SWT.PUSH);
                    findPrevious.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
                    ShortcutBinder.setToolTipShortcutDefault(findPrevious, "Find previous", ShortcutAction2.FIND_REPLACE_FIND_PREVIOUS);
                    findPrevious.addSelectionListener(new ToolbarSelectionAdapter(this));

                    nextToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(buttonComposite);
                    nextToolBar.setLayoutData(LayoutDataBuilder.create()
                            .alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());

                    var findNext = new ToolItem(findToolBar, SWT.PUSH);
                    findNext.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
                    ShortcutBinder.setToolTipShortcutDefault(findNext, "Find next", ShortcutAction2.FIND_REPLACE_FIND_NEXT);
                    findNext.addSelectionListener(new RefreshSelectionAdapter(this));

                    matchCaseButton = new Button(buttonComposite, SWT.CHECK);
                    matchCaseButton.setText("Match &Case");
                    matchCaseButton.setSelection(false);
                    matchCaseButton.addSelectionListener(new SearchSelectionAdapter(this));

                    spacerLabel = new Label(buttonComposite, SWT.NONE);
                    spacerLabel.setLayoutData(LayoutDataBuilder.create()
                            .alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
                }

                if (!compact) {
                    closeToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(buttonComposite);
                    closeToolBar.setLayoutData(LayoutDataBuilder.create()
                            .alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
                    var closeButton = new ToolItem(closeToolBar, SWT.PUSH);
                    closeButton.setImage(IconRegistry2.getIcon(GuiIcon.ClosePanel));
                    closeButton.addSelectionListener(new ActionSelectionAdapter(this));
                }
            }

            // Widgets are created after setBackground may already have run, so the remembered
            // color is applied to them here.
            if (background != null) {
                setBackground(background);
            }
            // The parent lays out again because the bar gained its children.
            getParent().layout(true, true);
    }

    private void createReplaceRow() {
        // Holds the replace field and sits under the find composite; it starts excluded, and
        // updateLayoutExclusion shows or hides it together with replaceRow.
        findRow = new Composite(this, SWT.NONE);
        findRow.setLayout(FormLayouts.createGridLayout(2));
        findRow.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).exclude(true).build());
        replaceText = new Text(findRow, SWT.SEARCH);
        replaceText.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        replaceText.addKeyListener(KeyListener.keyPressedAdapter(
                (e) -> {
                    if (e.doit) {
                        e.doit = !handlesKeyPress(e.keyCode, e.stateMask);
                    }
                }));

        replaceText.addTraverseListener((e) -> {
            // Tab and Shift+Tab are redirected by hand: forward to the find tool bar when there is
            // one, backward to the find field.
            if (e.detail == SWT.TRAVERSE_ESCAPE) {
                closeBar();
                resetSearch();
                e.doit = false;
            } else if (e.detail == SWT.TRAVERSE_RETURN) {
                e.doit = false;
            } else if (e.detail == SWT.TRAVERSE_TAB_NEXT && findToolBar != null) {
                e.doit = false;
                findToolBar.setFocus();
            } else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                e.doit = false;
                findText.setFocus();
            } else {
                 if (handlesTraverse(e.keyCode, e.stateMask)) {
                     e.doit = false;
                 }
            }
        });

        if (showCount) {
            // An empty label fills the count-label column, so the replace field lines up with the
            // search field above it.
            new Label(findRow, SWT.NONE);
        }

        replaceRow = new Composite(this, SWT.NONE);
        replaceRow.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).build());
        // Also starts excluded; updateLayoutExclusion switches both rows.
        replaceRow.setLayoutData(LayoutDataBuilder.createDefault().grab(false, false).alignment(SWT.FILL, SWT.CENTER).exclude(true).build());
        replaceButton = new Button(replaceRow, SWT.PUSH);
        replaceButton.setText("Replace");
        replaceButton.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        replaceButton.addSelectionListener(new ReloadSelectionAdapter(this));
        replaceAllButton = new Button(replaceRow, SWT.PUSH);
        replaceAllButton.setText("Replace all");
        replaceAllButton.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        replaceAllButton.addSelectionListener(new SearchOnSelect(this));
    }

    protected void closeBar() {
        toggle(false, false);
    }

    public void focusAndSelect () {
        if (this.isVisible()) {
            findText.setFocus();
            findText.selectAll();
        }
    }

    public void setOpen (boolean open, boolean showReplace, boolean withInitialSearchText) {
        // Redraw is switched off while widgets are created and laid out, and the finally block
        // turns it back on even if a step throws.
        this.getParent().setRedraw(false);
        // Widgets are built on the first open, or again after they were disposed; the replace row
        // exists only when not compact.
        if (SwtUtils.isWidgetDisposedOrNull(findComposite)) {
            createFindRow();
            if (!compact) {
                createReplaceRow();
            }
        }
        try {
            if (open) {
                // SWT.DEFAULT lets the layout compute the bar's height, while 0 below collapses
                // it.
                layoutData.heightHint = SWT.DEFAULT; // recompute
                // The field is prefilled from the host's filter only when asked and when that
                // filter is not empty.
                if (withInitialSearchText && !host.getFilter().isEmpty()) {
                    findText.setText(host.getFilter());
                }
                setVisible(true);

                updateLayoutExclusion(showReplace);

                host.setFocusable(true);

                // Resetting first makes the search below run host.search afresh instead of
                // stepping. Direction 0 matches neither SWT.UP nor SWT.DOWN.
                resetSearch();
                search(getFindText(), 0);
            } else {
                // Closing collapses the height, hides the bar, makes the host unfocusable, lays
                // out, turns off editing in compact mode and calls host.onReset.
                layoutData.heightHint = 0;
                setVisible(false);

                host.setFocusable(false);
                getParent().layout(true, true);

                if (compact) {
                    host.setEditable(false);
                }

                host.onReset();
            }
        } finally {
            getParent().setRedraw(true);
        }
    }

    public void toggle(boolean open, boolean withReplace) {
        setOpen(open, withReplace, true);
    }

    private void updateLayoutExclusion (boolean withReplace) {
        if (!compact) {
            // The replace row shows only when replace is allowed, the host's canUndo is true and
            // replace was asked for; otherwise both rows are excluded.
            boolean toggleReplace = allowReplace && host.canUndo() && withReplace;
            GridData replaceLayoutData = (GridData) replaceRow.getLayoutData();
            GridData findLayoutData = (GridData) findRow.getLayoutData();
            if (toggleReplace) {
                replaceLayoutData.exclude = false;
                findLayoutData.exclude = false;
            } else {
                replaceLayoutData.exclude = true;
                findLayoutData.exclude = true;
            }
        }
    }

    public void searchNow () {
        // Does nothing before the widgets exist. force makes performSearch call host.search
        // however needsSearch stands.
        if (SwtUtils.isWidgetDisposedOrNull(findText)) {
            return;
        }
        performSearch(findText.getText(), 0, true);
    }

    /** Makes the next search start over instead of moving between the current matches. */
    protected void resetSearch() {
        needsSearch = true;
    }

    protected void search (String searchString, int direction) {
        performSearch(searchString, direction, false);
    }

        /** Searches for the text and/or selects the next/previous match
        *
        * @param searchString the string to search for
        * @param direction SWT.UP for the previous match, SWT.DOWN for the next one
        * @param force search again instead of moving between the matches
        */
    protected void performSearch (String searchString, int direction, boolean force) {

        Composite container = this.getParent();

        // An empty search string does not search at all. It clears the status, restores the colors
        // and, on a later UI turn, turns off editing when the host's canSelectAll is false.
        if (searchString.isEmpty()) {
            updateStatus(MatchState.EMPTY);
            applyColors();
            SwtUtils.asyncExecOnDisplay(() -> {
                if (!host.canSelectAll()) {
                    host.setEditable(false);
                }
            });

            return;
        }

        host.setEditable(true);

        /* Without matches so far, search again */
        if (matchCount == 0) {
            needsSearch = true;
        }

        /* Perform the search */
        try {
            container.setRedraw(false);

            // The loop repeats while needsSearch is set again inside it, which happens only when a
            // non-forced step lands on a match the host no longer has.
            do {
                if (needsSearch || force) {
                    currentMatch = 0; // always search from the beginning
                    // A new search always starts at match 0. needsSearch goes to the host as the
                    // third argument, so a forced search without a reset passes false.
                    matchCount = host.search(searchString, isMatchCase(), needsSearch);
                    needsSearch = false;
                } else { // same search so go to next/prev match
                    if (matchCount > 0) {
                        switch (direction) {
                            // floorMod wraps both ways: with 5 matches, UP from 0 gives 4 and DOWN
                            // from 4 gives 0. Any other direction leaves currentMatch unchanged.
                            case SWT.UP -> currentMatch = Math.floorMod(currentMatch - 1, matchCount);
                            case SWT.DOWN -> currentMatch = Math.floorMod(currentMatch + 1, matchCount);
                        }
                    }
                }

                if (matchCount == 0) {
                    // The no-match background is set only when not compact. The return below skips
                    // the final layout, but the finally block still restores redraw.
                    if (!compact) {
                        findText.setBackground(ColorUtil.searchNoMatchBackground());
                    }

                    updateStatus(MatchState.NO_MATCH);
                    host.clear();
                    return;
                } else {

                    applyColors();
                    updateStatus(MatchState.MATCH);

                    // A forced search skips this check, so it always ends the loop after one pass.
                    if (!force && !host.hasItem(currentMatch)) {
                        // the match is no longer available, search again
                        this.needsSearch = true;
                    }
                }
            } while (needsSearch);
        } finally {
            container.setRedraw(true);
        }
        // Runs only after matches were found, once redraw is back on.
        container.layout(true, true);
    }

    public void setSearchText (String searchText) {
        if (!SwtUtils.isWidgetDisposedOrNull(findText)) {
            findText.setText(searchText);
        }
    }

    private void updateStatus (MatchState status) {
        // Without a count label nothing is written and no layout is done.
        if (showCount) {
            switch (status) {
                case EMPTY-> {
                    if (compact) {
                        // Compact mode reports the host's default index as the total, for example
                        // "Showing 3 of 10" when 3 items match out of 10.
                        countLabel.setText("Showing" +" "+
                                host.getDefaultIndex() +" "+"of"+ " "+
                                host.getDefaultIndex());
                    } else {
                        countLabel.setText("");
                    }
                }

                case NO_MATCH -> {
                    if (compact) {
                        countLabel.setText("Showing" +" "+
                                0+" "+"of"+ " "+
                                host.getDefaultIndex());
                    } else {
                        countLabel.setText("No matches");
                    }
                }

                case MATCH -> {
                    if (compact) {
                        countLabel.setText("Showing" +" "+
                                matchCount+" "+"of"+ " "+
                                host.getDefaultIndex());
                    } else {
                        // For example, currentMatch 2 with 7 matches shows "Match 3 of 7".
                        countLabel.setText("Match " +(currentMatch + 1) + " of " + matchCount);
                    }
                }
            }
            getParent().layout(true, true);
        }
    }

    /** Applies the theme's background and foreground colors to the find field */
    private void applyColors() {
        // Each theme key falls back to the field's original color when the theme does not resolve
        // it.
        findText.setBackground(Theme.resolveColorFrom("secondary-background", defaultTextBackground));
        findText.setForeground(Theme.resolveColorFrom("text", defaultTextForeground));
    }

    public String getFindText() {
        if (SwtUtils.isWidgetDisposedOrNull(findText)) {
            return "";
        }
        return findText.getText();
    }

    public boolean isMatchCase () {
        // Before the widgets exist, or without the check box, matching ignores case.
        if (SwtUtils.isWidgetDisposedOrNull(matchCaseButton)) {
            return false;
        }
        return withMatchCase && matchCaseButton.getSelection();
    }

    public boolean isActive () {
        // A compact bar counts as active even when hidden.
        return compact || isVisible();
    }

    /** Does the search bar have text? */
    public boolean hasFindText() {
        if (SwtUtils.isWidgetDisposedOrNull(findText)) {
            return false;
        }
        return isActive() && !findText.getText().isEmpty();
    }

    /* Navigation */

    private ShortcutTable createShortcutTable () {
        // Opening find always works; find next and previous need an active bar; a plain key in the
        // focused search field finds the next match, and in the focused replace field replaces the
        // current one; opening replace needs the host's canUndo.
        ShortcutTable shortcutTable = new ShortcutTable();

        shortcutTable.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND).dispatch(() -> {
            host.setState(true, false);
        });

        shortcutTable.newBuilder(ShortcutBinder.plainKeyMatcher()).when(() -> isActive() &&
                this.findText.isFocusControl()).dispatch(this::findNext);

        shortcutTable.forBinding(ShortcutAction2.FIND_REPLACE_FIND_NEXT).when(() -> isActive()).dispatch(this::findNext);
        shortcutTable.forBinding(ShortcutAction2.FIND_REPLACE_FIND_PREVIOUS).when(() -> isActive()).dispatch(this::findPrevious);

        if (!compact) {
            shortcutTable.newBuilder(ShortcutBinder.plainKeyMatcher()).when(() -> isActive() &&
                    this.replaceText.isFocusControl()).dispatch(this::replaceCurrent);
        }

        shortcutTable.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_REPLACE).when(() -> host.canUndo()).dispatch(() -> {
            host.setState(true, true);
        });
        return shortcutTable;
    }

    public boolean handlesTraverse (int keyCode, int stateMask) {
        // Only checks whether a binding exists and runs nothing; the key press that follows the
        // cancelled traversal does the dispatch.
        return shortcutTable.hasKeyBinding(keyCode, stateMask);
    }

    public boolean handlesKeyPress(int keyCode, int stateMask) {
        // Runs the matching binding and returns whether one handled the key, which decides whether
        // the key event is consumed.
        return shortcutTable.dispatchKey(keyCode, stateMask);
    }

    public void findNext () {
        if (SwtUtils.isWidgetDisposedOrNull(findText)) {
            return;
        }
        // Stepping is off in compact mode, where the bar only filters.
        if (isActive() && !compact) {
            search(findText.getText(), SWT.DOWN);
        }
    }

    public void findPrevious () {
        if (SwtUtils.isWidgetDisposedOrNull(findText)) {
            return;
        }
        if (isActive() && !compact) {
            // Moves one match back, wrapping from the first to the last.
            search(findText.getText(), SWT.UP);
        }
    }

    public void clearFindText() {
        if (!SwtUtils.isWidgetDisposedOrNull(findText)) {
            findText.setText("");
        }
    }

    /**
     * Replaces every match with the replace text, the last match first so the indexes of the
     * others stay valid, then searches again to update the status.
     */
    final void replaceAll () {
        // Direction SWT.NONE moves no match. The host is searched again only if needsSearch is set
        // or no matches are known, so this makes matchCount current before the loop.
        this.search(findText.getText(), SWT.NONE);
        for (int i = this.matchCount - 1; i >= 0; i--) {
            host.setItemText(i, replaceText.getText());
        }
        this.search(findText.getText(), SWT.NONE);
    }

    final void replaceCurrent () {
        // The replace text is written into the host at the current match before the list is
        // refreshed.
        host.setItemText(this.currentMatch, replaceText.getText());

        int current = this.currentMatch;
        int count = this.matchCount;

        // refresh by search
        this.search(findText.getText(), SWT.NONE); // this modifies this.currentMatch and this.matchCount

        // Works out which match to land on after the refresh. With current 2 and count 5: a new
        // count of 4 keeps index 2, which is now the following match; a count of 5 gives 2 + 0 + 1
        // = 3; a count of 6 gives 4. An index past the end wraps to 0.
        if (this.matchCount > 0) {
            if (this.matchCount < count) {
                this.currentMatch = current;
            }

            if (this.matchCount >= count) {
                int countDelta = this.matchCount - count;
                this.currentMatch = current + countDelta + 1;
            }

            if (this.currentMatch >= this.matchCount) {
                this.currentMatch = 0;
            }

            updateStatus(MatchState.MATCH);
            // Called after the index is set, with the result unused.
            this.host.hasItem(this.currentMatch);
        }
    }

    public void addMenuItems (Menu menu) {
        new MenuItem(menu, SWT.SEPARATOR);

        // FIND
        MenuItem find = new ActionMenuItem(menu, SWT.PUSH);
        find.setText("&Find");
        ShortcutBinder.setMenuAccelerator(find, ShortcutAction2.FIND_REPLACE_OPEN_FIND);
        find.setImage(IconRegistry2.getIcon(GuiIcon.InTableSearch));
        find.addSelectionListener(new OwnerSelectionAdapterB(this));

        if (!compact) {
            // REPLACE
            if (this.host.canUndo()) {
                MenuItem findReplace = new ActionMenuItem(menu, SWT.PUSH);
                findReplace.setText("&Replace");
                ShortcutBinder.setMenuAccelerator(findReplace, ShortcutAction2.FIND_REPLACE_OPEN_REPLACE);
                findReplace.setImage(IconRegistry2.getIcon(GuiIcon.Replace));
                findReplace.addSelectionListener(new OwnerSelectionAdapter(this));
            }

            // FIND NEXT
            ActionMenuItem findNextItem = new ActionMenuItem(menu, SWT.PUSH);
            findNextItem.setText("Find Next");

            ShortcutBinder.setMenuAccelerator(findNextItem, ShortcutAction2.FIND_REPLACE_FIND_NEXT);
            findNextItem.applyBlankImage();
            findNextItem.addSelectionListener(new ExpandSelectionAdapter(this));
            // Both step items are enabled from the host's canPaste, read when the menu is built.
            findNextItem.setEnabled(this.host.canPaste());

            // FIND PREV
            ActionMenuItem findPreviousItem = new ActionMenuItem(menu, SWT.PUSH);
            findPreviousItem.setText("Find Previous");
            ShortcutBinder.setMenuAccelerator(findPreviousItem, ShortcutAction2.FIND_REPLACE_FIND_PREVIOUS);
            findPreviousItem.applyBlankImage();
            findPreviousItem.addSelectionListener(new ApplyOnSelect(this));
            findPreviousItem.setEnabled(this.host.canPaste());
        }
    }

    public void paste () {
        // findText stays null until the bar is first opened, so these do nothing before then or
        // when another widget has the focus.
        if (findText != null && findText.isFocusControl()) {
            findText.paste();
        }
    }

    public void copy () {
        if (findText != null && findText.isFocusControl()) {
            findText.copy();
        }
    }

    // The names other screens know the bar's operations by.

    /** The search text in lower case, for matching without regard to case. */
    public String getLowerText() {
        // toLowerCase uses the default locale, and an unbuilt bar gives an empty string.
        return getFindText().toLowerCase();
    }

    /** Whether the search field has the focus. */
    public boolean isFocused() {
        return !SwtUtils.isWidgetDisposedOrNull(findText) && findText.isFocusControl();
    }

    /** Lays the bar out again within its parent, after its rows changed. */
    public void updateLayout() {
        getParent().layout(true, true);
    }

}
