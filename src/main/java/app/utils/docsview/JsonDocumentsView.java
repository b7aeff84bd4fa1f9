/*
 * Composite that renders a page of documents as a single JSON text in an editor widget and maps
 * text positions back to documents. showDocuments serializes each document in the chosen export
 * format, records where it starts in documentOffsets and its span in documentRanges, and registers
 * the character regions of ObjectId values. Those maps then drive selection lookup, range-relative
 * editing, reveal and menu state. Shortcuts are bound once in the constructor, and their
 * enabledWhen checks rebuild createMenuState each time they are evaluated. The read-only flag and
 * the actions are delegated to the ViewHandler.
 */
package app.utils.docsview;

import static app.utils.actions.ShortcutAction2.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jface.text.Region;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.banner.Messages;
import app.utils.EncodedResult;
import app.utils.FieldValueHandler;
import app.utils.OutputMode;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.export.ExportFormat;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class JsonDocumentsView extends Composite
      implements
         ReadOnlyAware 
{
   /**
    * Warning text naming the pure multi-line JSON format, built once when the class loads.
    */
   public static final String FORMAT_WARNING = String.format( "The [%s] format shows documents as pure JSON. MongoDB specific types are omitted and values might lose accuracy.",  ExportFormat.JSON_PURE_MULTILINE.value());
   
   final ContentAssistHelper textView;
   /**
    * Last text passed to setJsonText; showDocuments compares new output against it to skip
    * re-rendering an unchanged page.
    */
   private String jsonText;

   /**
    * Serialization format used by showDocuments; setFormat only stores it, so a change shows up on
    * the next showDocuments call.
    */
   private ExportFormat format = ExportFormat.JSON_MONGO_SHELL;
   /**
    * Reflective handle to the private StyledText method doMouseLocationChange, looked up once in
    * the constructor and used by moveCaret.
    */
   private Method mouseLocationMethod;
   protected final ViewHandler controller;
   protected FieldValueHandler serializer;
   /**
    * Start character offset of each rendered document, sorted by offset; a key points at the start
    * of the document's flag comment line when it has one.
    */
   protected TreeMap<Integer, DocumentField2> documentOffsets = new TreeMap<>();
   /**
    * Half-open [x, y) character span of each rendered document, including its flag line and
    * trailing newline, so y equals the next document's start.
    */
   protected HashMap<DocumentField2, Point> documentRanges = new HashMap<>();

   public JsonDocumentsView(Composite parent, int style, ViewHandler controller, FieldValueHandler serializer)
   {
      super(parent, style);
      this.controller = controller;
      this.serializer = serializer;

      // If the private method is absent from the SWT build, construction fails with a
      // RuntimeException rather than leaving moveCaret without a target.
      try {
         this.mouseLocationMethod = StyledText.class.getDeclaredMethod("doMouseLocationChange", Integer.TYPE, Integer.TYPE, Boolean.TYPE);
         this.mouseLocationMethod.setAccessible(true);
      }
      catch (NoSuchMethodException ex) {
         throw new RuntimeException("Could not obtain accessor to private SWT method 'StyledText.doMouseLocationChange(int,int,boolean)'. " +
               "Please update the method doMouseLocationChange() accordingly to reflect the latest changes in SWT.", ex);
      }
      
      setLayout( 
            GridLayoutBuilder.create()
            .columns(1)
            .equalWidthColumns(false)
            .marginSize(0, 0)
            .margins(0, 0, 0, 0)
            .build());

      textView = new OwnerMenuComposite(this, this, SWT.NONE, LogLanguage.JAVA_JSON, 1029);
      textView.setLayoutData(
            LayoutDataBuilder.create()
            .alignment(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build()  
            );
      
      // jsonText is still null at this point, so this call leaves the editor empty until the first
      // showDocuments.
      refreshText();
      
      
      
      ShortcutTable shortcuts = buildShortcuts(controller);
      
      
      // The shortcut table is attached to the underlying StyledText, so the bindings apply to keys
      // typed in the editor.
      ShortcutListeners.attachVerifyKeyListeners( textView.getViewer().getTextWidget(), shortcuts);

      // Selection changes and right-clicks on the text are handled by helper listeners that
      // receive both this view and the controller.
      textView.getViewer().getTextWidget().addSelectionListener(new SelectionChangedNotifier(this, controller));
      textView.getViewer().getTextWidget().addMouseListener( new RightClickMouseListener(this, controller));

   }

   @Override
   public boolean isReadOnly() 
   {
      return controller.isReadOnly();
   }

   /**
    * Invokes the private SWT method on the text widget with the given widget coordinates and
    * extend flag; any reflective failure is only logged, and the caret stays where it was.
    */
   final void moveCaret(int x, int y, boolean extend) 
   {
      try {
         mouseLocationMethod.invoke(textView.getViewer().getTextWidget(), x, y, extend);
      } 
      catch (Exception ex) {
         Logger.error(ex, "Could not adjust caret based on mouse coordinates.");
      } 
   }

   public Menu getContextMenu() 
   {
      return textView.getContextMenu();
   }

   private void setJsonText(String json)
   {
      jsonText = json;
      refreshText();
   }
   
   /**
    * Does nothing until both the editor exists and some text has been set, which covers the call
    * made from the constructor.
    */
   private void refreshText()
   {
      if (textView != null && jsonText != null) 
      {
         textView.resetDocument(jsonText);
      }
   }

   public void addTextFocusListener(FocusListener listener) 
   {
      StyledText textWidget = textView.getViewer().getTextWidget();
      if (textWidget != null && !textWidget.isDisposed()) 
      {
         textWidget.addFocusListener(listener);
      }
   }

   public ContentAssistHelper getViewer()
   {
      return this.textView;
   }

   /**
    * Rebuilds the JSON text for the documents under root and refills the position maps. Example: a
    * flagged first document whose text is 10 characters and an unflagged second one of 20
    * characters give offsets 0 and 34 and ranges (0,34) and (34,54), because the flag line is 24
    * characters long.
    */
   public void showDocuments(ContainerNode root, boolean keepScrollPosition)
   {
      // A null root leaves the current text and maps as they are.
      if (root == null)
         return;
      
      StringBuilder buffy = new StringBuilder();
      int offset = 0;

      // Both maps are emptied before the loop so that entries from the previous page cannot match
      // a selection.
      documentOffsets.clear();
      documentRanges.clear();
      HashMap region2ObjectId = new HashMap<>();
      try 
      {
         for (int i = 0; i < root.getDocuments().size(); i++) 
         {
            DocumentField2 doc = root.getDocuments().get(i);
            // Flagged documents get a marker comment line above them; its length counts toward the
            // document's range and toward every later offset.
            String flag = doc.flagged ? "// Newly added document\n" : "";
            
            buffy.append(flag);
            
            // The encoded result carries the text plus per-field position data, which is read
            // below for ObjectId fields.
            EncodedResult encoded = serializer.getConverterFor(format).convertWith(doc, OutputMode.CUT_OFF_BINARY_BLOBS);
            String text = encoded.text + "\n";
            buffy.append(text);
            
            documentOffsets.put(offset,  doc);
            
            documentRanges.put(doc, new Point(offset, offset + flag.length() + text.length()));

            // add object ids that reference other documents
            List<DocumentField> refIds = doc.getChildrenOfType(FieldType.OBJECT_ID, true);
            // For each ObjectId field, the encoder's metadata gives its start index and its
            // options give its end index within this document's text; a field that lacks either
            // one gets no region.
            for( DocumentField refId : refIds) {
               Integer refIndex = (Integer) encoded.metadata.get( refId);
               Integer refLength = (Integer) encoded.options.get( refId);

               if( refIndex == null || refLength == null) {
                  continue;
               }
               // Indices are relative to the encoded text, so they are shifted by the document
               // offset and flag line. For example, offset 34, no flag, index 5 and end 29 give
               // Region(39, 24).
               region2ObjectId.put( new Region( offset + flag.length() + refIndex.intValue(), refLength.intValue() - refIndex.intValue()), refId);
            }
            
            offset += flag.length() + text.length();
         }
      } 
      catch( OutOfMemoryError  ex) {
         char[] reserve = null;
         
         System.gc();
         
         // If building the text runs out of memory, a fixed message replaces the page and both
         // maps are emptied, so no selection resolves to a document.
         buffy = new StringBuilder("Current page is too large for JSON view.\n\nPlease switch to tree or table view.");
         documentOffsets.clear();
         documentRanges.clear();
      }
      
      String json = buffy.toString();
      // Identical text means nothing visible changed, so the editor, the separator lines and the
      // scroll position are left untouched.
      if (json.equals( jsonText)) {
         return;
      }
      
      // The top visible line is captured before the text is replaced so that it can be restored
      // when keepScrollPosition is set.
      int topIndex = textView.getViewer().getTopIndex();
      
      Set<Integer> offsets;
      // Separator lines go at every document start except the first, and the mongoexport format
      // and an empty page get none. Offsets {0, 34, 54} give {34, 54}.
      if( format.equals( ExportFormat.JSON_MONGOEXPORT))
      {
         offsets = Collections.emptySet();
      }
      else if( documentOffsets.isEmpty())
      {
         offsets = Collections.emptySet();
      }
      else
      {
         int firstKey = documentOffsets.firstKey();    // strip offset of first document
         offsets = new HashSet<>( documentOffsets.navigableKeySet().tailSet( firstKey, false));
      }
      
      textView.setSeparatorLines(offsets);
      setJsonText(json);
      textView.replaceContent(json, false);
      textView.setSeparatorLines(offsets);
      textView.setIdRegions( region2ObjectId);
      
      if( keepScrollPosition) {
         textView.getViewer().setTopIndex( topIndex);
      }
   }

   public void setFormat(ExportFormat format) 
   {
      this.format = format;
   }

   /**
    * Returns the first match in offset order, or null when the selection touches no document.
    */
   public DocumentField2 getSelectedDocument() 
   {
      List<DocumentField2> selection = getSelectedDocuments();
      if (selection.isEmpty()) {
         return null;
      }
      return selection.get(0);
   }

   /**
    * Collects every document whose span the selection touches, in ascending offset order. A
    * document matches when the selection crosses its start, crosses its end, or begins inside it.
    * With ranges (0,34) and (34,54), a bare caret at 34 matches only the second document, and a
    * selection from 30 to 40 matches both.
    */
   public List getSelectedDocuments()
   {
      List<DocumentField2> result = new ArrayList<>();
      
      
      Point selectionRange = textView.getViewer().getSelectedRange();
      Point caretRange = new Point(selectionRange.x, selectionRange.x + selectionRange.y);
      
      Set<Map.Entry<Integer,DocumentField2>> entries = documentOffsets.entrySet();
      for( Map.Entry<Integer,DocumentField2>  entry : entries) {
         int docStart = entry.getKey();
         // Every key in documentOffsets has a range, because showDocuments fills both maps
         // together and clears them together.
         int docEnd = this.documentRanges.get( entry.getValue()).y;
         
         if( (caretRange.x < docStart  && caretRange.y > docStart) || // selection overlaps document start
               (caretRange.y > docEnd  && caretRange.x < docEnd) ||  // selection overlaps document end
               (caretRange.x >= docStart && caretRange.x < docEnd)) {   // document under caret
                  
            result.add(  entry.getValue());
         }
      }
      return result;
   }

   /**
    * Returns a new list that holds the same selected document objects; the documents themselves
    * are not duplicated.
    */
   public List copySelectedDocuments()
   {
      List<DocumentField2> result = new ArrayList<>();
      for( DocumentField2 doc : (List<DocumentField2>) this.getSelectedDocuments())
      {
         result.add( doc);
      }
      return result;
   }

   /**
    * The JSON text has no expandable nodes, so this always returns an empty list.
    */
   public List getExpandedItems()
   {
      return new ArrayList<DocumentField>();
   }
   
   public int getSelectedCount()
   {
      return getSelectedDocuments().size();
   }

   private boolean isMultipleSelected() {
      return getSelectedCount() > 1;
   }

   /**
    * Builds menu and shortcut enablement for the current selection. Export needs at least one
    * rendered document, and refresh and insert are always on. Delete, copy, edit JSON and view
    * JSON need exactly one selected document, while more than one selected document enables
    * remove-multiple and copy-multiple instead.
    */
   ColumnFlags createMenuState()
   {
      ColumnFlags state = new ColumnFlags(this);

      // Each call scans the selection against all documents, and the shortcut checks below call
      // this method again whenever they are evaluated.
      boolean multipleSelected = isMultipleSelected();

      state.setExportDocs(!documentOffsets.isEmpty());
      state.setRefresh(true);

      state.setAddDoc(true);
      state.setRefreshDoc(false);

      state.setCopyDoc(false);
      state.setCopyValue(false);

      if (multipleSelected) 
      {
         state.setRemoveMultiple(true);
         state.setCopyMultipleDocs(true);
      } 
      else 
      {
         DocumentField2 selected = getSelectedDocument();
         if (selected != null) {
            state.setDeleteDoc(true);
            state.setCopyDoc(true);
            state.setEditJson(true);
            state.setViewJson(true);
         }
      }
      
      return state;
   }

   /**
    * Binds each shortcut to a ViewHandler action. The enabledWhen lambdas recompute
    * createMenuState whenever they are evaluated, and bindings without one have no condition set
    * here.
    */
   private ShortcutTable buildShortcuts( final ViewHandler actions) {
      
      ShortcutTable table = new ShortcutTable();

      table.forBinding( MAIN_MENU_VIEW_ENABLE_TREE_VIEW)
            .action( actions::canUndo);

      table.forBinding( MAIN_MENU_VIEW_ENABLE_TABLE_VIEW)
            .action( actions::canRedo);

      table.forBinding( MAIN_MENU_VIEW_ENABLE_JSON_VIEW)
            .action( actions::canPaste);

      table.forBinding( MAIN_MENU_DOCUMENT_EDIT_DOCUMENT)
            .enabledWhen( () -> createMenuState().hasEditJson() && !isMultipleSelected())
            .action( this::editSelectedRange);

      table.forBinding( MAIN_MENU_DOCUMENT_VIEW_DOCUMENT)
            .enabledWhen( () -> createMenuState().hasViewJson() && !isMultipleSelected())
            .action( actions::onLoad);

      table.forBinding( MAIN_MENU_COLLECTION_INSERT_DOCUMENT)
            .enabledWhen( () -> createMenuState().hasAddDoc())
            .action( actions::onReset);

      table.forBinding( MAIN_MENU_EDIT_COPY_DOCUMENT)
            .enabledWhen( () -> createMenuState().hasCopyDoc() || createMenuState().hasCopyMultipleDocs())
            .action( actions::onMove);

      table.forBinding( MAIN_MENU_COLLECTION_UPDATE_DIALOG)
            .enabledWhen( () -> createMenuState().hasUpdateRemoveDialog())
            .action( () -> actions.openUpdateDialog( false));

      table.forBinding( MAIN_MENU_EDIT_PASTE_DOCUMENTS)
            .enabledWhen( () -> createMenuState().hasPasteDocument())
            .action( actions::onRename);

      table.forBinding( MAIN_MENU_COLLECTION_REMOVE_DIALOG)
            .enabledWhen( () -> createMenuState().hasPasteDocument())
            .action( () -> actions.openDeleteDialog( false));

      table.forBinding( RESULT_VIEWS_FOLLOW_REFERENCE)
            .enabledWhen( () -> createMenuState().hasFollowId())
            .action( actions::onDispose);

      table.forBinding( MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS)
            .enabledWhen( () -> createMenuState().hasRemoveMultiple() && isMultipleSelected())
            .action( actions::onRemoveDocument);

      table.forBinding( MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT)
            .enabledWhen( () -> createMenuState().hasDeleteDoc() && !isMultipleSelected())
            .action( actions::onExpand);

      table.forBinding( GENERAL_SELECT_ALL)
            .action( actions::onOpen);

      return table;
   }

   /**
    * Re-renders the page while keeping the current scroll position.
    */
   void refreshDocuments(ContainerNode root, DocumentField2 docToSelect)
   {
      showDocuments(root, true);
   }



   /**
    * Converts the editor selection into offsets relative to the selected document's range start,
    * which lies before any flag line, and clamps them at zero. For example, range (34,54) and a
    * selection at 40 of length 5 give 6 and 11.
    */
   private void editSelectedRange()
   {
      DocumentField2 selectedDocument = getSelectedDocument();
      if (selectedDocument == null)
         return;
      
      Point documentRange = documentRanges.get( selectedDocument);
      if (documentRange == null) {
         return;
      }

      int offset = documentRange.x;
      
      Point selectedRange = textView.getViewer().getSelectedRange();
      
      int rangeStart = Math.max(selectedRange.x - offset, 0);
      int rangeEnd = Math.max(selectedRange.x + selectedRange.y - offset, 0);
      controller.editDocumentJson( rangeStart, rangeEnd);
   }
   
   
   /**
    * Scrolls the editor to show the document's whole span; a document with no recorded range is
    * ignored.
    */
   public void revealDocument( DocumentField2 doc)   
   {
      Point range = this.documentRanges.get( doc);
      if( range == null)
         return;
      
      textView.getViewer().revealRange( range.x, range.y - range.x);
   }

   /**
    * True only while both this composite and its editor exist and are not disposed.
    */
   public boolean isUsable() 
   {
      return 
            !SwtUtils.isWidgetDisposedOrNull( this) && 
            !SwtUtils.isWidgetDisposedOrNull( textView);  
   }

   public ExportFormat getFormat() 
   {
      return format;
   }

   public void showMessage(Messages messages, String filterRangeSetting)
   {
      textView.setMessage( messages, filterRangeSetting);
   }

   public void clearMessage(Messages messages)
   {
      textView.clearMessage( messages);
   }

}
