/*
 * Edits a string in a resizable modal dialog built around a multi-line ContentAssistHelper, with
 * optional language styling, a message label, a word-wrap checkbox and, given history options, a
 * history-capture checkbox. setValue stores the value in text and the editor if one exists;
 * okPressed copies the editor text back; getEditedValue returns it after closing. createDialogArea
 * must build the editor before createButtonsForButtonBar reads its word-wrap state, which JFace's
 * build order ensures. setEnabled2 rebuilds the editor while keeping its text and selection.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.Platform2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ConfigurableItem;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class MultilineEditorDialog extends AbstractDocumentDialog implements ConfigurableItem {

   private final String title;
   private final LogLanguage language;
   /**
    * Starts empty so a dialog opened without setValue shows an empty editor; only setValue and
    * okPressed change it, so Cancel leaves the last set value.
    */
   private String text = "";
   private Composite container;
   public ContentAssistHelper editor;
   private Label messageLabel;
   protected boolean requiresInput;
   protected Button okButton;
   /**
    * Null means createEditor adds no message label.
    */
   private String message = null;
   protected Button wordWrapButton;
   /**
    * Left null by the protected constructor, which skips the history controls and clearOverride.
    */
   CaptureFlags historyOptions;

   public MultilineEditorDialog(Shell shell, CaptureFlags historyOptions) {
      this(shell, "Multiline Editor: Text", LogLanguage.NO_LANGUAGE, historyOptions);
   }

   private MultilineEditorDialog(Shell shell, String title, LogLanguage language, CaptureFlags historyOptions) {
      this(shell, title, language, false, historyOptions);
   }

   private MultilineEditorDialog(Shell shell, String title, LogLanguage language, boolean requiresInput, CaptureFlags historyOptions) {
      // No settings handler is passed, so the inherited settings field stays null.
      super(shell, null);
      this.title = title;
      this.language = language;
      this.requiresInput = requiresInput;
      this.historyOptions = historyOptions;
   }

   /**
    * For subclasses: may demand non-blank input and show a message, but never sets history
    * options.
    */
   protected MultilineEditorDialog(Shell shell, String title, LogLanguage language, boolean requiresInput, String message) {
      super(shell, null);
      this.title = title;
      this.language = language;
      this.requiresInput = requiresInput;
      this.message = message;
   }

   @Override
   protected boolean isResizable() {
      return true;
   }

   @Override
   protected void configureShell(Shell shell) {
      super.configureShell(shell);
      shell.setText(this.title);
   }

   @Override
   protected Control createDialogArea(final Composite parent) {
      this.container = (Composite) super.createDialogArea(parent);
      this.container.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).marginSize(10, 10).spacing(10, 10).build());
      createEditor();

      if (historyOptions != null) {
         if (historyOptions.getEnabled()) {
            // Added to parent, not container, so these controls sit below the editor area and
            // outside its grid.
            Composite controlContainer = new Composite(parent, 0);
            controlContainer.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).marginSize(10, 10).spacing(10, 10).build());
            Button captureHistoryButton = new Button(controlContainer, SWT.CHECK);
            captureHistoryButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
            captureHistoryButton.setText("Add documents updated through this operation to Collection History.");
            // Enabled only when all three flags are true, while the check mark follows getSorted
            // alone; e.g. read-only false and sorted true gives a checked but disabled box.
            captureHistoryButton.setEnabled(historyOptions.getReadOnly() && historyOptions.getVerbose() && historyOptions.getSorted());
            captureHistoryButton.setSelection(historyOptions.getSorted());
            captureHistoryButton.addSelectionListener(new ToggleSelectionListener(this, captureHistoryButton));

            Text noteText = new Text(controlContainer, SWT.WRAP);
            noteText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
            noteText.setEditable(false);
            noteText.setBackground(parent.getBackground());
            noteText.setText("This may increase the time necessary to complete this operation.");
            noteText.setEnabled(historyOptions.getReadOnly() && historyOptions.getVerbose() && historyOptions.getSorted());
         }
      }
      return this.container;
   }

   @Override
   protected Control createButtonBar(final Composite parent) {
      Control buttonBar = super.createButtonBar(parent);
      buttonBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
      return buttonBar;
   }

   @Override
   public int open() {
      if (historyOptions != null) {
         // Cleared before every open so an override from an earlier run does not carry over.
         historyOptions.clearOverride();
      }
      return super.open();
   }

   @Override
   protected void createButtonsForButtonBar(final Composite parent) {
      ((GridLayout) parent.getLayout()).numColumns += 1;
      this.wordWrapButton = new Button(parent, 32);
      this.wordWrapButton.setText("Enable word wrap");
      this.wordWrapButton.addSelectionListener(new ViewBindingSelectionAdapter(this));
      this.wordWrapButton.setSelection(this.editor.isWordWrap());

      addSpacerRow(parent);

      this.okButton = createButton(parent, IDialogConstants.OK_ID,
            IDialogConstants.OK_LABEL, true);
      // In requires-input mode OK starts disabled until the modify listener sees non-blank text.
      if (requiresInput)
         okButton.setEnabled(false);
      createButton(parent, IDialogConstants.CANCEL_ID,
            IDialogConstants.CANCEL_LABEL, false);
   }

   @Override
   public String getName2() {
      return "DialogEditorMultiline";
   }

   @Override
   public void setEnabled2(final boolean b) {
      // The editor is rebuilt whatever b is; the checkbox is synced only if the button bar exists
      // yet.
      recreateEditor();

      if (this.wordWrapButton == null)
         return;
      this.wordWrapButton.setSelection(b);
   }

   private void recreateEditor() {
      // A null or disposed editor has nothing to rebuild.
      if (SwtUtils.isWidgetDisposedOrNull(editor))
         return;

      // Text and selection are saved before dispose so the new editor can restore them.
      String oldText = editor.getText();
      int[] selection = editor.getSelectionRanges2();
      editor.dispose();
      editor = null;
      // The label is disposed too so that createEditor re-adds it after the new editor, keeping it
      // below the editor.
      if (!SwtUtils.isWidgetDisposedOrNull(messageLabel)) {
         messageLabel.dispose();
         messageLabel = null;
      }

      createEditor();
      // Overwrites the stored text createEditor just applied, so unconfirmed edits survive the
      // rebuild.
      editor.setText(oldText);
      editor.setSelectionRanges2(selection);
      // Full relayout is needed because the container's children were replaced.
      container.layout(true, true);
   }

   private void createEditor() {
      int extraStyles = 516;

      // JAVA_JSON adds one extra bit to the editor's extra styles.
      if (language == LogLanguage.JAVA_JSON)
         extraStyles |= 0x400;

      // Mac drops one style bit used elsewhere; this is passed as the ConfigurableItem the editor
      // reports to.
      this.editor = new ContentAssistHelper(container,
            (Platform2.isMac() ? 0 : 2048) | 2 | 0x40 | 4 | 0x10,
            language,
            extraStyles,
            this);

      // Ten lines high: at 100% scale with a 16-pixel line height the hint is 450 by 160.
      this.editor.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true)
            .hint(450, 10 * SwtUtils.unscaleY(editor.getLineHeight2())).build());

      this.editor.setText(text);

      // MOD1 + Enter confirms the dialog
      ShortcutTable table = new ShortcutTable();
      // The null check lets the shortcut work before the buttons exist; a disabled OK blocks it in
      // requires-input mode.
      table.on((key, stateMask) -> ShortcutBinder.hasModifier(SWT.MOD1, stateMask) &&
            SwtUtils.isEnterKey(key))
            .execute(() -> {
               if (okButton == null || okButton.isEnabled())
                  okPressed();
            });
      this.editor.addKeyListener(ShortcutListeners.keyListener(table));

      if (requiresInput)
         this.editor.addEditorModifyListener((ModifyListener) modifyEvent -> okButton.setEnabled(!editor.getText().strip().isEmpty()));

      if (message != null) {
         messageLabel = new Label(container, SWT.WRAP);
         messageLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).hint(450, -1).build());
         messageLabel.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_DESCRIPTION_FONT, getShell().getDisplay()));
         messageLabel.setText(message);
      }
   }

   @Override
   public void setValue(final Object inValue) {
      // Null is ignored, keeping the previous text; other objects are shown via toString.
      if (null == inValue)
         return;
      this.text = inValue.toString();
      // Before open there is no editor; the stored text is applied when createEditor runs.
      if (this.editor != null)
         this.editor.setText(this.text);
   }

   public String getText() {
      return this.text;
   }

   @Override
   protected void okPressed() {
      // Read before super.okPressed closes the dialog and disposes the editor.
      this.text = this.editor.getText();
      super.okPressed();
   }

   @Override
   protected void initializeBounds() {
      super.initializeBounds();
      // The initial packed size becomes the minimum, so resizing can only grow the dialog.
      getShell().setMinimumSize(getShell().getSize());
   }

   @Override
   public Object getEditedValue() {
      return getText();
   }
}
