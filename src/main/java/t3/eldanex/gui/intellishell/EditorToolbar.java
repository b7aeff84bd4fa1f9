/*
 * Builds the strip shown alongside a script editor: a white, bordered panel holding a tool bar of
 * code actions and a status bar with the caret position and, optionally, an error label. Bit flags
 * passed to the constructor choose which optional buttons and labels exist, so fields for absent
 * ones stay null. The editor's callbacks drive updates: one rewrites the position text, the other
 * recomputes the left margin from the editor's ruler width. Public setters let the owner attach
 * listeners and tooltips to the auto-suggest and help buttons and report error status.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class EditorToolbar extends Composite {
    /**
     * Bit values combined with | in the constructor's flags argument and each tested with a
     * bitwise and, so for example 1 | 4 gives a format button and an error label but no help or
     * auto-suggest button.
     */
    public static final int FLAG_FORMAT_BUTTON = 1;
    public static final int FLAG_HELP_BUTTON = 2;
    public static final int FLAG_ERROR_LABEL = 4;
    public static final int FLAG_AUTO_SUGGEST_BUTTON = 8;
    public static final int FLAG_EXTRA = 16;
    private int flags;
    private Composite editorPanel;
    private Composite statusBar;
    private ToolBar toolBar;
    private ToolItem autoSuggestItem;
    private ToolItem helpItem;
    private Label positionLabel;
    private Label errorLabel;
    /**
     * Left margin of this composite's layout; initialMargin is the ruler width read at
     * construction, currentMargin the value last chosen by onEditorChanged.
     */
    private int initialMargin = 0;
    private int currentMargin = 0;
    private GridLayout layout;
    private Composite parentComposite;
    ContentAssistHelper editor;
    Color textColor;
    Color errorColor;
    Color okColor;

    public EditorToolbar(Composite parent, ContentAssistHelper editor, int flags) {
        super(parent, SWT.NONE);
        // Colors are resolved before initLayout because the label creation it runs styles the
        // labels with textColor and okColor.
        this.textColor = Theme.resolveColorFrom("editorToolbar.text-foreground", Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        this.errorColor = Theme.resolveColor("editorToolbar.text-foreground-error", new RGB(156, 85, 85));
        this.okColor = Theme.resolveColor("editorToolbar.text-foreground-error", new RGB(107, 169, 112));
        this.parentComposite = parent;
        this.editor = editor;
        this.flags = flags;
        // The margin must be set before initLayout, which builds the grid layout from
        // currentMargin.
        this.initialMargin = editor.getRulerWidth();
        this.currentMargin = this.initialMargin;
        this.initLayout();
        // Callbacks are registered only after initLayout, so they find positionLabel and layout
        // already built; the line-change callback rewrites the position text and the column-change
        // callback recomputes the margin.
        editor.setLineChangeListener(this::onCursorMoved);
        editor.setColumnChangeListener(this::onEditorChanged);
    }

    private void initLayout() {
        // The layout is kept in a field so onEditorChanged can change its marginLeft later.
        this.layout = GridLayoutBuilder.create().marginSize(0, 0).margins(this.currentMargin, 0, 0, 0).build();
        this.setLayout(this.layout);
        this.setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 4).grab(true, false).build());
        // Order matters: the tool bar and status bar are children of editorPanel and the labels
        // are children of statusBar, so each container is created before what it holds; the tool
        // bar is created first and so takes the first of the panel's two columns.
        this.createEditorPanel(this);
        this.createToolBar(this.editorPanel);
        this.addToolItems(this.toolBar);
        this.createStatusBar(this.editorPanel);
        this.createPositionLabel();
        if ((this.flags & FLAG_ERROR_LABEL) != 0) {
            this.createErrorLabel();
        }

    }

    private void createEditorPanel(Composite parent) {
        boolean hasExtra = (this.flags & FLAG_EXTRA) != 0;
        this.editorPanel = new Composite(parent, SWT.NONE);
        // FLAG_EXTRA raises the last margin argument from 2 to 3 and is also passed to the border
        // painter below.
        this.editorPanel.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).margins(0, 0, 3, hasExtra ? 3 : 2).build());
        this.editorPanel.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).size(-1, -1).grab(true, false).build());
        this.editorPanel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        this.editorPanel.addPaintListener((event) -> {
            SwtUtils.drawBorder(event.gc, this.editorPanel, true, hasExtra, false, false);
        });
    }

    private void createToolBar(Composite parent) {
        this.toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
        this.toolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.BEGINNING, SWT.CENTER).grab(true, false).build());
        // The tool bar takes the editor text widget's background, as do the status bar and both
        // labels below.
        SwtUtils.runIfNotPending(this.toolBar, () -> {
            this.toolBar.setBackground(this.editor.getViewer().getTextWidget().getBackground());
        });
    }

    private void createStatusBar(Composite parent) {
        this.statusBar = new Composite(parent, SWT.NONE);
        this.statusBar.setLayout(GridLayoutBuilder.create().columns(2).spacing(5, 1).marginSize(5, 0).build());
        SwtUtils.runIfNotPending(this.statusBar, () -> {
            this.statusBar.setBackground(this.editor.getViewer().getTextWidget().getBackground());
        });
    }

    private void addToolItems(ToolBar bar) {
        // Items are added in a fixed order: auto-suggest, format, indent, unindent, help; indent
        // and unindent are always present, the others depend on flags.
        if ((this.flags & FLAG_AUTO_SUGGEST_BUTTON) != 0) {
            // autoSuggestItem, like helpItem, stays null unless its flag is set; the accessors
            // below check it with SwtUtils.isWidgetAlive before use.
            this.autoSuggestItem = new ToolItem(bar, 32);
            this.autoSuggestItem.setImage(IconRegistry2.getIcon(GuiIcon.AutoSuggestAlternate));
        }

        if ((this.flags & FLAG_FORMAT_BUTTON) != 0) {
            ToolItem formatItem = new ToolItem(bar, SWT.PUSH);
            formatItem.setImage(IconRegistry2.getIcon(GuiIcon.TextFormatSmall));
            ShortcutBinder.setToolTipShortcutDefault(formatItem, "Format Code", ShortcutAction2.CODE_EDITORS_FORMAT_SCRIPT);
            formatItem.addSelectionListener(new SelectionCallbackAdapter(this));
        }

        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setImage(IconRegistry2.getIcon(GuiIcon.TextIndentSmall));
        ShortcutBinder.setToolTipShortcutDefault(item, "Indent Code", ShortcutAction2.CODE_EDITORS_INDENT_CODE);
        item.addSelectionListener(new IndentCodeListener(this));
        ToolItem dedentItem = new ToolItem(bar, SWT.PUSH);
        dedentItem.setImage(IconRegistry2.getIcon(GuiIcon.TextIndentRemoveSmall));
        ShortcutBinder.setToolTipShortcutDefault(dedentItem, "Unindent Code", ShortcutAction2.CODE_EDITORS_DEDENT_CODE);
        dedentItem.addSelectionListener(new ActionSelectionListener(this));
        if ((this.flags & FLAG_HELP_BUTTON) != 0) {
            this.helpItem = new ToolItem(bar, SWT.PUSH);
            this.helpItem.setImage(IconRegistry2.getIcon(GuiIcon.HelpAlternate));
        }

    }

    /**
     * Returns null when FLAG_AUTO_SUGGEST_BUTTON was not passed to the constructor.
     */
    public ToolItem getAutoSuggestItem() {
        return this.autoSuggestItem;
    }

    public void addAutoSuggestListener(int eventType, Listener listener) {
        if (SwtUtils.isWidgetAlive(this.autoSuggestItem)) {
            this.autoSuggestItem.addListener(eventType, listener);
        }

    }

    public void setAutoSuggestTooltip(String text) {
        if (SwtUtils.isWidgetAlive(this.autoSuggestItem)) {
            this.autoSuggestItem.setToolTipText(text);
        }

    }

    public void addHelpListener(int eventType, Listener listener) {
        if (SwtUtils.isWidgetAlive(this.helpItem)) {
            this.helpItem.addListener(eventType, listener);
        }

    }

    public void setHelpTooltip(String text) {
        if (SwtUtils.isWidgetAlive(this.helpItem)) {
            this.helpItem.setToolTipText(text);
        }

    }

    private void createPositionLabel() {
        this.positionLabel = new Label(this.statusBar, SWT.NONE);
        // Initial text uses the same format onCursorMoved builds, shown until the first caret
        // callback arrives.
        this.positionLabel.setText("Lin 1, Col 1");
        this.positionLabel.setFont(FontManager.getFontForDisplay(FontKeys.BOTTOM_TOOLBAR_LABEL_FONT, Display.getDefault()));
        SwtUtils.runIfNotPending(this.positionLabel, () -> {
            this.positionLabel.setBackground(this.editor.getViewer().getTextWidget().getBackground());
            this.positionLabel.setForeground(this.textColor);
        });
    }

    public void setPosition(String position) {
        if (SwtUtils.isWidgetAlive(this.positionLabel)) {
            this.positionLabel.setText(position);
            // Relayouts the status bar so the label is resized when the text grows, for example
            // going from Col 9 to Col 10.
            SwtUtils.runIfNotPending(this.positionLabel, () -> {
                this.positionLabel.getParent().layout(true, true);
            });
        }

    }

    /**
     * Recomputes the left margin. When the annotation ruler has zero width and the ruler width has
     * drifted from the construction value, the margin falls back to initialMargin; otherwise it
     * follows rulerWidth. Example: initialMargin 40, annotation width 0, ruler 50 gives 40;
     * annotation width 12, ruler 52 with currentMargin 40 gives 52.
     */
    private void onEditorChanged() {
        if (!this.isDisposed()) {
            int rulerWidth = this.editor.getRulerWidth();
            int annotationWidth = this.editor.getAnnotationRuler().getWidth();
            boolean updateInitialMargin = false;
            if (annotationWidth == 0 && rulerWidth != this.initialMargin) {
                updateInitialMargin = true;
                this.currentMargin = this.initialMargin;
            }

            if (rulerWidth != this.currentMargin) {
                this.currentMargin = updateInitialMargin ? this.currentMargin : rulerWidth;
                if (!SwtUtils.isWidgetDisposedOrNull(this.parentComposite)) {
                    // The write is handed to SwtUtils.asyncExecOnDisplay and skipped if the parent
                    // composite is gone; marginLeft is read when this composite is next laid out.
                    SwtUtils.asyncExecOnDisplay(() -> {
                        if (this.layout != null) {
                            this.layout.marginLeft = this.currentMargin;
                        }

                    });
                }
            }

        }
    }

    private void onCursorMoved() {
        if (!this.isDisposed()) {
            this.setPosition("Lin " + this.editor.getCaretLine() + ", Col " + this.editor.getCaretColumn());
        }
    }

    private void createErrorLabel() {
        this.errorLabel = new Label(this.statusBar, SWT.NONE);
        // Starts in the no-error text and okColor, the same look setErrorStatus gives with error
        // false.
        this.errorLabel.setText("No errors");
        this.errorLabel.setFont(FontManager.getFontForDisplay(FontKeys.BOTTOM_TOOLBAR_LABEL_FONT, Display.getDefault()));
        SwtUtils.runIfNotPending(this.errorLabel, () -> {
            this.errorLabel.setBackground(this.editor.getViewer().getTextWidget().getBackground());
            this.errorLabel.setForeground(this.okColor);
        });
    }

    public void setErrorStatus(String message, boolean error) {
        if (SwtUtils.isWidgetAlive(this.errorLabel)) {
            this.errorLabel.setText(message);
            // Only the color depends on error; the message is shown as given either way.
            if (error) {
                SwtUtils.runIfNotPending(this.errorLabel, () -> {
                    this.errorLabel.setForeground(this.errorColor);
                });
            } else {
                SwtUtils.runIfNotPending(this.errorLabel, () -> {
                    this.errorLabel.setForeground(this.okColor);
                });
            }

            // Relayouts the whole strip, since the new message can change the label's width.
            this.layout(true, true);
        }

    }
}
