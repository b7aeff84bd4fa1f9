package t3.utils.editor2;

import com.google.common.base.Strings;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ContentAssistantFacade;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import app.utils.Clipboard2;
import app.utils.FieldValueHandler;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;
import app.utils.document.DocumentField;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.ColorUtil;
import app.utils.gui.FilterPanel;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import app.utils.gui.TextIndenter;
import app.utils.gui.ViewActions;
import t3.utils.gui.theming.Theme;
import app.utils.settings.AppProperties;
import t3.eldanex.gui.banner.Messages;
import t3.eldanex.gui.banner.NotificationBanner;
import t3.eldanex.gui.banner.NotificationSink;
import t3.utils.editor.AnnotationLineDrawer;
import t3.utils.editor.LogLanguage;
import t3.utils.format2.CodeFormatter;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.settings.EditorTextSettings;
import t3.utils.text.folding.CollapsedRegionPainter;
import t3.utils.uuid.BsonUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.StyledTextUtils;
import t3.utils.widgets.SwtUtils;

/**
 * An editor composite built around a ProjectionViewer. The flags given at construction decide
 * which rulers, find bar, undo, folding and bracket helpers are built, and most of those parts are
 * not rebuilt when the flags change later.
 */
@SuppressWarnings("rawtypes")
public class ContentAssistHelper extends Composite implements ViewActions
{
	public static final String SCRIPT_LANGUAGE_ID = "script";

	/**
	 * Bit flags combined with |. Each FLAG_NO_ flag switches off a part that is on by default, so
	 * flags 0 give an editable editor with line, marker and error rulers, caret line mark and
	 * bracket help, but no undo, find bar or overview ruler.
	 */
	public static final int FLAG_READ_ONLY          = 0x0001;
	public static final int FLAG_UNDO               = 0x0002;
	public static final int FLAG_FIND               = 0x0004;
	public static final int FLAG_NO_REPLACE         = 0x0008;
	public static final int FLAG_NO_LINE_RULER      = 0x0010;
	public static final int FLAG_NO_MARKER_RULER    = 0x0020;
	public static final int FLAG_NO_CARET_MARK      = 0x0040;
	public static final int FLAG_NO_BRACKET_HELP    = 0x0080;
	public static final int FLAG_OVERVIEW           = 0x0100;
	public static final int FLAG_WORD_WRAP          = 0x0200;
	public static final int FLAG_FOLDING            = 0x0400;
	public static final int FLAG_INPUT_MODE         = 0x0800;

	private static final String SEPARATOR_ANNOTATION_TYPE = "t3.annotation.separator.line";
	/**
	 * Stripped from clipboard text by stripClipboardZeroWidth.
	 */
	private static final String ZERO_WIDTH_SPACE = "\u200B";
	/**
	 * Compared against the document's character count.
	 */
	private static final int MAX_FOLDING_TEXT_LENGTH = 1 << 20;
	private static final String SEPARATOR_MODEL_KEY = "SEPARATORS";

	final ProjectionViewer editorViewer;
	private final AnnotationModel annotationModel;
	private final AnnotationModel separatorModel;

	final Menu contextMenu;
	private final ShortcutTable shortcutTable;
	private final StyledText textWidget;
	final Runnable selectAllHandler;
	private final ConfigurableItem wrapSettings;
	private final Color lineHighlight = Theme.resolveColor("editor.line-highlight", new RGB(255, 250, 227));

	private final FieldValueHandler documentationProvider = new BsonUtils();

	private final NotificationSink modelBinding;

	protected ToolBar toolBar;
	long lastEditTime = 0;

	private IContentAssistProcessor contentAssistProcessor;
	private String[] contentTypes;

	private IDocument document;
	private BracketHighlighter bracketHighlighter;
	private AutoCloseBrackets autoCloseBrackets;
	private FilterPanel findBar;
	/**
	 * Model offsets from the last search, ascending.
	 */
	private List matchOffsets = new ArrayList<>();
	/**
	 * True only inside setFilter, where hasMatchesChanged must not compare against a document that
	 * is being edited.
	 */
	private boolean replacingAll = false;
	boolean updating = false;

	private int flags;
	private LogLanguage language;
	/**
	 * Holds the language while suspended, and NO_LANGUAGE otherwise.
	 */
	private LogLanguage previousLanguage = LogLanguage.NO_LANGUAGE;
	Runnable selectAllOverride;

	private CodeFormatter megashellFormatter;

	/**
	 * Keystrokes in the current undo group. It is reset whenever a group ends.
	 */
	private int compoundDepth = 0;
	private boolean deletingWord = false;
	private boolean suspended;
	private Color baseBackground;
	private Color disabledBackground;
	/**
	 * Both are 1-based and are updated by onCaretMoved.
	 */
	private int caretLine = 1;
	private int caretColumn = 1;
	/**
	 * -1 means no line is highlighted yet.
	 */
	private int highlightedLine = -1;
	private String helpTopic;
	private Color rulerForeground = Theme.resolveColorFrom(
			"editor.ruler-foreground", Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
	private Color rulerBackground = Theme.resolveColorFrom(
			"editor.ruler-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	private CompositeRuler compositeRuler = null;
	private AnnotationRulerColumn errorRuler;
	private ErrorLineRuler annotationRuler;
	private AnnotationRulerColumn markerRuler;
	/**
	 * Keys are IRegion, and the hover checks each value for a DocumentField. While this is null
	 * the hover shows nothing.
	 */
	private Map idRegions = null;
	private boolean dirty;
	/**
	 * While false, caret moves are not passed on to onCaretMoved.
	 */
	private boolean changeTracking = true;
	/**
	 * The processor put aside while content assist is switched off.
	 */
	private IContentAssistProcessor disabledAssistProcessor;

	private ActionMenuItem collapseAllItem;
	private ActionMenuItem expandAllItem;

	Runnable lineChangeListener;
	private Runnable columnChangeListener;
	private IDocumentListener documentListener;

	/**
	 * The shorter constructors pass null for the parts they leave out.
	 */
	public ContentAssistHelper(Composite parent, int style, LogLanguage lang, int flags)
	{
		this(parent, style, lang, flags, null, null, null);
	}

	public ContentAssistHelper(Composite parent, int style, LogLanguage lang, int flags, IContentAssistProcessor assistProcessor)
	{
		this(parent, style, lang, flags, assistProcessor, null, null);
	}

	public ContentAssistHelper(Composite parent, int style, LogLanguage lang, int flags, ConfigurableItem wrapConfig)
	{
		this(parent, style, lang, flags, null, null, wrapConfig);
	}

	public ContentAssistHelper(Composite parent, int style, LogLanguage lang, int flags,
			IContentAssistProcessor assistProcessor, Runnable selectAllHandler)
	{
		this(parent, style, lang, flags, assistProcessor, selectAllHandler, null);
	}

	public ContentAssistHelper(Composite parent, int style, LogLanguage lang, int flags,
			IContentAssistProcessor assistProcessor, Runnable selectAllHandler, ConfigurableItem wrapConfig)
	{
		super(parent, SWT.NONE);

		this.language = lang;
		this.flags = flags;

		// A find bar that can replace needs undo, so FLAG_UNDO is forced on. These adjustments
		// happen before any hasX() check below reads the flags.
		if (hasFind() && !hasFlag(FLAG_NO_REPLACE))
		{
			this.flags |= FLAG_UNDO;
		}

		// Input mode always drops the caret line mark and both rulers, whatever the caller passed.
		if (isInputMode())
		{
			this.flags |= FLAG_NO_CARET_MARK | FLAG_NO_MARKER_RULER | FLAG_NO_LINE_RULER;
		}

		selectAllOverride = null;

		this.selectAllHandler = selectAllHandler;
		this.wrapSettings = wrapConfig;
		this.contentAssistProcessor = assistProcessor;
		contentTypes = new String[] {IDocument.DEFAULT_CONTENT_TYPE};

		modelBinding = new NotificationBanner(this, SWT.NONE, false);

		// SWT.BORDER is not passed to the superclass. With it, the border is painted by hand
		// around a 1-pixel margin.
		if ((style & SWT.BORDER) != 0)
		{
			setLayout(GridLayoutBuilder.create()
				.spacing(5, 0)
				.marginSize(1, 1)
				.build());

			addPaintListener(e -> SwtUtils.drawBorder(e.gc, this, true, true, true, true));
		}
		else
		{
			setLayout(GridLayoutBuilder.create()
				.spacing(5, 0)
				.marginSize(0, 0)
				.build());
		}

		if (hasFind())
		{
			findBar = new FilterPanel(this, SWT.NONE, this);
			findBar.setMargins(5, 5, 5, 5);
		}

		Font font = FontManager.getFontForDisplay(FontKeys.EDITOR_FONT, getDisplay());
		BookmarkViewerFilter accessor = new BookmarkViewerFilter();
		// Stays null unless a line ruler exists and FLAG_OVERVIEW is set.
		OverviewRuler ruler = null;

		// All rulers, including the overview ruler, exist only with a line ruler. Without one,
		// compositeRuler stays null, createAnnotationModel installs no painter and getRulerWidth
		// returns 0.
		if (hasLineRuler())
		{
			compositeRuler = new CompositeRuler();
			annotationRuler = new ErrorLineRuler();
			annotationRuler.setFont(font);
			annotationRuler.setForeground(rulerForeground);
			annotationRuler.setBackground(rulerBackground);
			annotationRuler.setCurrentLineColor(Theme.resolveColorFrom(
					"editor.ruler-current-line-foreground", Display.getDefault().getSystemColor(SWT.COLOR_BLACK)));
			annotationRuler.setErrorLineColor(Theme.resolveColorFrom(
					"editor.ruler-error-annotation-line-foreground", ColorUtil.rgb(232, 112, 112)));
			annotationRuler.setCurrentErrorLineColor(Theme.resolveColorFrom(
					"editor.ruler-error-annotation-current-line-foreground", ColorUtil.rgb(168, 0, 0)));

			// 12 pixels wide. It shows the editor_error_annotation and query_assist_annotation
			// types.
			errorRuler = new AnnotationRulerColumn(12, accessor);
			errorRuler.addAnnotationType("editor_error_annotation");
			errorRuler.addAnnotationType("query_assist_annotation");

			// Decorator order: annotation ruler, marker ruler, then error ruler. Without the
			// marker ruler, the error ruler is the only column at index 0.
			int idx = 0;

			if (hasMarkerRuler())
			{
				// The annotation ruler is added only together with the marker ruler, so without a
				// marker ruler only the error ruler is shown.
				compositeRuler.addDecorator(idx++, annotationRuler);

				// 12 >> 2 is 3, a quarter of the error ruler's width.
				markerRuler = new AnnotationRulerColumn(12 >> 2);
				compositeRuler.addDecorator(idx++, markerRuler);
			}

			compositeRuler.addDecorator(idx, errorRuler);

			if (hasOverviewRuler())
			{
				ISharedTextColors colors = createSharedColors();

				// 16 pixels wide, sharing the annotation accessor with the rulers.
				ruler = new OverviewRuler(accessor, 16, colors);
				ruler.setUseSaturatedColors(true);
			}
		}

		Composite rulerComp = new Composite(this, SWT.NONE);
		rulerComp.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		rulerComp.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

		// The input-mode style includes neither H_SCROLL nor V_SCROLL.
		int viewerStyle = isInputMode() ? 16 : SWT.H_SCROLL | SWT.V_SCROLL;
		// Both rulers may be null here, and the viewer is then built without a vertical or an
		// overview ruler.
		editorViewer = new ProjectionViewer(rulerComp, compositeRuler, ruler, true, viewerStyle);
		
		editorViewer.getControl().setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		int tabWidth = EditorTextSettings.getInstance().getEditorTabWidth();
		// Must run before resetDocument: it sets contentTypes, which the partitioner created for
		// the document uses.
		applyViewerConfiguration(tabWidth);

		annotationModel = createAnnotationModel(editorViewer, compositeRuler, ruler, accessor);
		// Recolors error lines in the line-number ruler on every annotation change.
		annotationModel.addAnnotationModelListener(model ->
		{
			onAnnotationsChanged();
		});

		// Separator annotations live in their own nested model, so setSeparatorLines can replace
		// them without touching error or projection annotations.
		separatorModel = new AnnotationModel();
		annotationModel.addAnnotationModel(SEPARATOR_MODEL_KEY, separatorModel);

		// A second painter, separate from the error painter, draws only the separator annotations.
		AnnotationPainter painter = new AnnotationPainter(editorViewer, new PainterAnnotationAccess(this));
		// The key object ties the separator line drawing strategy to the separator annotation
		// type.
		Object key = new Object();

		Color c = Theme.resolveColorFrom(
				"editor.separator-line", ColorUtil.getColor(AnnotationLineDrawer.LINE_COLOR));
		
		painter.addDrawingStrategy(key, new AnnotationLineDrawer());
		painter.addAnnotationType(SEPARATOR_ANNOTATION_TYPE, key);
		painter.setAnnotationTypeColor(SEPARATOR_ANNOTATION_TYPE, c);
		
		editorViewer.addPainter(painter);

		// Needs both editorViewer and annotationModel to be assigned, because the new document is
		// handed to the viewer together with that model.
		resetDocument("");
		// Editability follows FLAG_READ_ONLY, so a read-only flag passed in takes effect here.
		editorViewer.setEditable(isEditable2());
		// The shortcut table is read by the key listeners below, so it must exist before they are
		// added.
		shortcutTable = createShortcutTable();
		textWidget = editorViewer.getTextWidget();

		if (isInputMode())
		{
			applyTextMargins(textWidget);
		}
		
		textWidget.setBackground(
				Theme.resolveColorFrom("secondary-background", textWidget.getBackground()));
		
		textWidget.setAlwaysShowScrollBars(false);

		textWidget.setData("@@_3T_COMPONENT_ID_@@", "INTELLISHELL_INPUT_CANVAS");

		if (!isInputMode())
		{
			textWidget.setFont(font);
		}
		
		// Runs shortcuts first, then groups typed characters into undo steps. A key consumed by a
		// shortcut or the find bar has doit cleared and never reaches the grouping below.
		textWidget.addVerifyKeyListener(evt ->
		{
			if (textWidget.isDisposed())
			{
				return;
			}
			
			processShortcutKey(evt);

			if (evt.doit)
			{
				// Keys that type nothing, such as arrows or modifiers, have character SWT.NULL and
				// leave the undo group alone.
				if (isUndoEnabled() && evt.character != SWT.NULL)
				{
					// Counts keystrokes in the current undo group. At 10 the group is closed
					// (endUndoGroup resets the count to 0), so one undo step covers at most 10
					// keys.
					compoundDepth++;

					if (compoundDepth == 10)
					{
						endUndoGroup();
					}
					else
					{
						// Modifier bits are stripped, so Shift+Delete still counts as a delete.
						int code = evt.keyCode & ~SWT.MODIFIER_MASK;
						boolean isBackspaceOrDelete = code == SWT.DEL || code == 8;

						// Letters, digits and spaces extend the current group. The group is closed
						// first only if the keys before them were deletions.
						if (Character.isLetterOrDigit(evt.character) || evt.character == ' ')
						{
							if (deletingWord)
							{
								endUndoGroup();
							}

							deletingWord = false;
						}
						else
						{
							// Any other character closes the group, except that consecutive
							// backspace/delete keys stay together. Typing "abc" then two
							// backspaces gives one step for "abc" and one for both backspaces.
							if (!deletingWord || !isBackspaceOrDelete)
							{
								endUndoGroup();
							}

							deletingWord = isBackspaceOrDelete;
						}
					}

					// A new compound change is always opened after the key, so the group stays
					// open until one of the rules above closes it.
					beginUndoGroup();
				}
			}
		});
		
		// Keys bound in the shortcut table or used by the find bar are kept from acting as focus
		// traversal, so they reach the verify key listener as ordinary keys.
		textWidget.addTraverseListener(e ->
		{
			if (textWidget.isDisposed())
			{
				return;
			}

			if (e.doit)
			{
				if (shortcutTable.hasKeyBinding(e.keyCode, e.stateMask))
				{
					e.doit = false;
				}
				else if (hasFind() && findBar.handlesTraverse(e.keyCode, e.stateMask))
				{
					e.doit = false;
				}
			}
		});

		if (hasFlag(FLAG_WORD_WRAP))
		{
			// Word wrap is only wired up when the wrap settings have a name. The initial state is
			// read from the editor settings under that name.
			if (wrapSettings != null && wrapSettings.getName2() != null)
			{
				EditorTextSettings editorSettings = EditorTextSettings.getInstance();
				
				textWidget.setWordWrap(editorSettings.isWordWrapState(wrapSettings.getName2()));

				textWidget.addModifyListener(evt ->
				{
					if (isWordWrap())
					{
						textWidget.redraw();
					}
				});
			}
		}
		
		if (hasFlag(FLAG_FOLDING))
		{
			ProjectionSupport support = new ProjectionSupport(editorViewer, accessor, createSharedColors());
			support.setAnnotationPainterDrawingStrategy(new CollapsedRegionPainter());
			support.setHoverControlCreator(parentShell -> new HoverInformationControl(this, parentShell));
			support.install();

			editorViewer.enableProjection();

			textWidget.addVerifyListener(event ->
			{
				// A rejected change fires no modify event, so folding is refreshed here instead.
				if (!event.doit) // change is rejected
				{
					updateCodeFolding();
				}
			});

			textWidget.addModifyListener(event -> updateCodeFolding());
			editorViewer.addTextInputListener(new DocumentChangeListener(this));
			// Runs on the UI thread and repaints after folding changes, except when the selection
			// is exactly (0, 0).
			editorViewer.getProjectionAnnotationModel().addAnnotationModelListener(model ->
				SwtUtils.runInUiThread(() ->
			{
				if (SwtUtils.isWidgetDisposedOrNull(textWidget))
				{
					return;
				}

				if (!textWidget.getSelection().equals(new Point(0, 0)))
				{
					textWidget.redraw();
				}
			}));
		}
		
		StyledTextUtils.addClickHandler(textWidget);

		if (hasFind())
		{
			textWidget.addTraverseListener(new TraverseListener()
			{
				@Override
				public void keyTraversed(TraverseEvent event)
				{
					// Escape closes an open find bar and is kept from traversing out of the
					// editor.
					if (event.detail == SWT.TRAVERSE_ESCAPE && findBar.isActive())
					{
						findBar.toggle(false, false);
						event.doit = false;
					}
				}
			});
		}

		// Reads the final FLAG_UNDO, including the one forced on for a find bar that can replace.
		configureUndo(isUndoEnabled());
		
		contextMenu = new Menu(this);
		contextMenu.addMenuListener(new MenuRefreshListener(this));
		textWidget.setMenu(contextMenu);

		if (hasBracketHelp())
		{
			bracketHighlighter = new BracketHighlighter();
			bracketHighlighter.install(this);
		}

		if (hasCaretMark())
		{
			addCaretMoveListener();
		}

		// Always installed, unlike the caret line mark, so caret line and column stay current in
		// input mode too.
		editorViewer.getTextWidget().addCaretListener(e ->
		{
			if (changeTracking)
			{
				onCaretMoved(e.caretOffset);
			}
		});

		updateBracketAssist();
 
		// The hover is installed only if the language is JAVA_JSON at construction, and shows text
		// only for regions whose DocumentField value is an ObjectId. Lookup failures are logged
		// and show nothing.
		if (language == LogLanguage.JAVA_JSON)
		{
			new HoverProvider(editorViewer.getTextWidget(), 150, 50,
				offset -> {
					if (idRegions == null)
					{
						return null;
					}

					// When regions overlap, the first one in the map's iteration order wins.
					Object matchingKey = idRegions.keySet()
						.stream()
						.filter(region -> containsOffset((IRegion) region, offset))
						.findFirst()
						.orElse(null);

					ObjectId id = null;
					Object keyVal = idRegions.get(matchingKey);

					if (keyVal instanceof DocumentField)
					{
						Object result = ((DocumentField) keyVal).getValue();

						id = result instanceof ObjectId
							? (ObjectId) result
							: null;
					}

					if (id != null)
					{
						try
						{
							return documentationProvider.formatEmpty(id);
						}
						catch (Exception e)
						{
							Logger.warn("Unable to get information for ID : " + id);
						}
					}

					return null;
				});
		}

		PropertyChangeListener preferenceListener = createPreferenceListener(parent);
		EditorTextSettings.getInstance().addListener(preferenceListener);
		// The settings object outlives this editor, so the listener is removed on dispose to stop
		// it reaching a disposed widget.
		addDisposeListener(e -> EditorTextSettings.getInstance().removeListener(preferenceListener));
		
		// apply the initial ruler colors to the ruler columns
		setRulerForeground(rulerForeground);
		setRulerBackground(rulerBackground);

		// Taken after the themed background is applied at construction. The disabled colour is
		// that background shifted by -15.
		baseBackground = editorViewer.getTextWidget().getBackground();
		disabledBackground = ColorUtil.shift(baseBackground, -15);

		// Every change marks the editor dirty, programmatic ones included. setTextInternal and
		// replaceContent clear the flag afterwards.
		textWidget.addModifyListener(e -> dirty = true);

		if (hasFind())
		{
			addEditorModifyListener((ModifyListener) e ->
			{
				if (findBar.hasFindText())
				{
					findBar.searchNow();
				}
			});
		}

		// The formatter exists only for an editable MEGASHELL editor at construction. Otherwise
		// formatCode does nothing for MEGASHELL.
		if (isEditable2())
		{
			if (language == LogLanguage.MEGASHELL)
			{
				megashellFormatter = new CodeFormatter();
			}
		}
	}
	
	/**
	 * Creates a bordered input-mode editor with code folding and undo.
	 * @param parent parent composite
	 * @return the new editor
	 */
	public static ContentAssistHelper create(Composite parent)
	{
		return new ContentAssistHelper(parent, SWT.BORDER, LogLanguage.JAVA_JSON,
				FLAG_INPUT_MODE | FLAG_FOLDING | FLAG_UNDO, null, null, null);
	}

	/**
	 * Computes the points of a squiggly line drawn under a text range.
	 *
	 * @param bounds the bounding box for the squiggly line
	 * @param points number of squiggly wavelengths
	 * @param baseline the total distance from the top of the bounding box to the baseline of the text
	 * @param lineHeight the total distance from the top of the bounding box to the bottom of the box
	 * @return squiggle line points (x,y pairs: n1 low1 n1+(wavelength/2) high1 n1+wavelength low2 ...)
	 */
	private static int[] squigglePoints(Rectangle bounds, int points, int baseline, int lineHeight)
	{
		// One wave per point: each takes 3 x/y pairs (low, high, low). Example: bounds x=10, y=0,
		// width=30, points=3, baseline=12, lineHeight=16 give bottom 15, top 13, period 10. The
		// first wave is (10,15) (15,13) (19,15) and the next starts at (20,15).
		int[] coords = new int[6 * points]; // 3 pairs per point
		// bottom is the last pixel row of the line, and the wave alternates between it and top.
		int bottom = bounds.y + lineHeight - 1;
		// Keeps the peak at least 2 pixels above the bottom even for very small line heights.
		int top = Math.min(bounds.y + baseline + 1, bottom - 2); // 2 = minimum number of vertical pixels between points
		// The period is rounded, so the waves may end a few pixels before or after the right edge:
		// width 25 over 3 points gives period 8.
		int period = (int) Math.round((double) bounds.width / points);

		for (int i = 0; i < points; i++)
		{
			int p = 6 * i;
			coords[p] = bounds.x + period * i;
			coords[p + 1] = bottom;
			coords[p + 2] = coords[p] + period / 2;
			coords[p + 3] = top;
			coords[p + 4] = coords[p] + period - 1;
			coords[p + 5] = bottom;
		}
		return coords;
	}

	/**
	 * Calling with no flags builds an empty mask, so the result is true.
	 */
	protected static boolean hasAllFlags(int store, int... flags)
	{
		int mask = 0;

		for (int n : flags)
		{
			mask |= n;
		}

		return (store & mask) == mask;
	}

	@NotNull
	private PropertyChangeListener createPreferenceListener(Composite parent)
	{
		return evt ->
		{
			// Property names are matched by substring. Font changes are not applied in input mode,
			// which also keeps its own font at construction.
			if (evt.getPropertyName().contains("editorTabWidth")
				|| evt.getPropertyName().contains("editorColorDefinitions"))
			{
				// Tab width and color changes both rebuild the viewer configuration from scratch.
				applyViewerConfiguration(EditorTextSettings.getInstance().getEditorTabWidth());
			}
			else if (evt.getPropertyName().contains("editorFontName")
				|| evt.getPropertyName().contains("editorFontStyle")
				|| evt.getPropertyName().contains("editorFontHeight"))
			{
				if (!isDisposed() && !isInputMode())
				{
					Font font = FontManager.getFontForDisplay(FontKeys.EDITOR_FONT, Display.getDefault());

					if (hasLineRuler())
					{
						annotationRuler.setFont(font);
					}

					editorViewer.getTextWidget().setFont(font);
					// Laying out the parent again lets the rulers and the text area take the size
					// of the new font.
					parent.layout(true, true);
				}
			}
			else if (evt.getPropertyName().contains("autoCompleteBracketPairs"))
			{
				updateBracketAssist();
			}
		};
	}

	private void applyTextMargins(StyledText textWidget)
	{
		// Margins are left, top, right, bottom: (2,7,2,6) on Linux, (2,0,2,1) on Windows and
		// (2,2,2,1) elsewhere.
		textWidget.setMargins(2, 
				(Platform2.isWindows() ? 0 : 2) + (Platform2.isLinux() ? 5 : 0),
				2, 1 + (Platform2.isLinux() ? 5 : 0));
		
		textWidget.setLayoutData(LayoutDataBuilder.create()
			.alignment(SWT.FILL, SWT.FILL)
			.span(1, 1)
			.grab(true, true)
			.build());
	}

	private void updateBracketAssist()
	{
		if (autoCloseBrackets != null)
		{
			autoCloseBrackets.detachIfDisposed();
		}

		if (EditorTextSettings.getInstance().isAutoCompleteBracketPairs())
		{
			autoCloseBrackets = new AutoCloseBrackets();
			autoCloseBrackets.install(this);
		}
	}

	public void setIdRegions(Map customIdMap)
	{
		idRegions = customIdMap;
	}

	/**
	 * Half-open range: a region at 5 with length 3 contains 5, 6 and 7 but not 8.
	 */
	private boolean containsOffset(IRegion region, int offset)
	{
		return offset >= region.getOffset()
			&& offset < region.getOffset() + region.getLength();
	}

	private void onAnnotationsChanged()
	{
		if (annotationRuler != null)
		{
			annotationRuler.update();
		}
	}

	public ErrorLineRuler getAnnotationRuler()
	{
		return annotationRuler;
	}

	private ISharedTextColors createSharedColors()
	{
		return new NodeState(this);
	}
	
	private AnnotationModel createAnnotationModel(SourceViewer sourceViewer, CompositeRuler ruler, 
			OverviewRuler overviewRuler, IAnnotationAccess accessor)
	{
		AnnotationModel model = new AnnotationModel();
		// Without a line ruler no error painter is installed, so error annotations are not drawn
		// in the text either.
		if (ruler != null)
		{
			ruler.setModel(model);
			AnnotationPainter painter = new AnnotationPainter(sourceViewer, accessor);
			painter.addAnnotationType("editor_error_annotation", "editor_error_annotation");
			painter.addDrawingStrategy("editor_error_annotation", createErrorDrawingStrategy());
			sourceViewer.addPainter(painter);

			Color error = Theme.resolveColorFrom("editor.error-highlight", ColorUtil.rgb(245, 73, 73));
			Color hint = Theme.resolveColorFrom("editor.line-highlight", getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));

			painter.setAnnotationTypeColor("editor_error_annotation", error);

			if (overviewRuler != null)
			{
				overviewRuler.addAnnotationType("editor_error_annotation");
				overviewRuler.setAnnotationTypeColor("editor_error_annotation", error);
				overviewRuler.setAnnotationTypeLayer("editor_error_annotation", 1);

				overviewRuler.addAnnotationType("query_assist_annotation");
				overviewRuler.setAnnotationTypeColor("query_assist_annotation", hint);
				overviewRuler.setAnnotationTypeLayer("query_assist_annotation", 1);
			}
		}
		
		return model;
	}
	
	/**
	 * A null GC means the painter is clearing the annotation, so the range is only redrawn.
	 * Otherwise the squiggle gets one wave per character and the text is drawn over it with a
	 * transparent background.
	 */
	private AnnotationPainter.IDrawingStrategy createErrorDrawingStrategy()
	{
		// offset and length are in the text widget's coordinates, not the model's.
		return (annotation, gc, textWidget, offset, length, color) ->
		{
			if (gc != null)
			{
				if (length < 1)
				{
					return;
				}
				try
				{
					// getTextBounds takes an inclusive end offset, hence length - 1.
					Rectangle box = textWidget.getTextBounds(offset, offset + length - 1);

					if (box.width == 0)
					{
						return;
					}

					int[] points = squigglePoints(box, length, textWidget.getBaseline(offset),
							textWidget.getLineHeight(offset));

					// Line width 0 draws the thinnest line the device supports.
					gc.setLineWidth(0);
					gc.setLineStyle(SWT.LINE_SOLID);

					gc.setForeground(color);
					gc.drawPolyline(points);
					gc.drawText(textWidget.getTextRange(offset, length), box.x, box.y, true);
				}
				catch (Exception ex) { }
			}
			else
			{
				textWidget.redrawRange(offset, length, true);
			}
		};
	}

	/**
	 * Redraw is suspended while the message is swapped. Clearing first leaves at most one message
	 * per option.
	 */
	public void setMessage(Messages option, String message)
	{
		setRedraw(false);

		try
		{
			modelBinding.dismiss(option);
			modelBinding.warning(option, message);
		}
		finally
		{
			setRedraw(true);
		}
	}
	
	public void clearMessage(Messages option)
	{
		modelBinding.dismiss(option);
	}

	public void resetDocument(String content)
	{
		// Each call creates a new document, so listeners attached to the old document do not carry
		// over.
		document = new Document(content);
		IDocumentPartitioner partitioner = createPartitioner();

		if (partitioner != null)
		{
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}

		if (editorViewer != null)
		{
			editorViewer.setDocument(document, annotationModel);
		}
	}

	/**
	 * The listener gets the action of each link clicked in a notice of this editor.
	 */
	public void addNotificationListener(Consumer listener)
	{
		modelBinding.addListener(listener);
	}

	public void setSelectAllOverride(Runnable selectAllOverride)
	{
		this.selectAllOverride = selectAllOverride;
	}

	/**
	 * Disconnects the old partitioner before attaching a new one built from the current language
	 * and contentTypes.
	 */
	public void reconnectPartitioner()
	{
		if (document != null)
		{
			IDocumentPartitioner oldPartitioner = document.getDocumentPartitioner();

			if (oldPartitioner != null)
			{
				oldPartitioner.disconnect();
				// The old partitioner is detached before the new one connects, so only one
				// partitioner ever works on the document.
				document.setDocumentPartitioner(null);
			}

			IDocumentPartitioner partitioner = createPartitioner();

			if (partitioner != null)
			{
				partitioner.connect(document);
				document.setDocumentPartitioner(partitioner);
			}
		}
	}

	public LogLanguage getLanguage()
	{
		return language;
	}

	/**
	 * Only future partitioners see the new contentTypes. The current document keeps its
	 * partitioner until reconnectPartitioner. Each call also adds another dispose listener for the
	 * completion listener.
	 */
	public void applyViewerConfiguration(int tabWidth)
	{
		SourceViewerConfiguration config = createViewerConfiguration(tabWidth);
		// Unconfiguring first removes the previous configuration's presenter and assistant before
		// the new configuration installs its own.
		editorViewer.unconfigure();
		editorViewer.configure(config);
		contentTypes = config.getConfiguredContentTypes(editorViewer);

		attachCompletionListener();
	}

	private void attachCompletionListener()
	{
		ContentAssistantFacade facade = editorViewer.getContentAssistantFacade();
		AssistSessionListener listener = new AssistSessionListener(this);

		if (facade != null)
		{
			facade.addCompletionListener(listener);
			addDisposeListener(e -> facade.removeCompletionListener(
					listener));
		}
	}

	public boolean isUpdating()
	{
		return updating;
	}

	public Color getRulerForeground()
	{
		return rulerForeground;
	}

	public void setRulerForeground(Color foreground)
	{
		rulerForeground = foreground;

		if (errorRuler != null)
		{
			errorRuler.getControl().setForeground(foreground);
		}

		if (annotationRuler != null)
		{
			annotationRuler.setForeground(foreground);
		}

		if (markerRuler != null)
		{
			markerRuler.getControl().setForeground(foreground);
		}
	}

	public Color getRulerBackground()
	{
		return rulerBackground;
	}

	public void setRulerBackground(Color background)
	{
		rulerBackground = background;

		if (errorRuler != null)
		{
			errorRuler.getControl().setBackground(background);
		}

		if (annotationRuler != null)
		{
			annotationRuler.setBackground(background);
		}

		if (markerRuler != null)
		{
			markerRuler.getControl().setBackground(background);
		}
	}

	public void addEditorFocusListener(FocusListener listener)
	{
		getViewer().getTextWidget().addFocusListener(listener);
	}

	public void addEditorModifyListener(ModifyListener listener)
	{
		getViewer().getTextWidget().addModifyListener(listener);
	}

	public void addEditorKeyListener(KeyListener listener)
	{
		getViewer().getTextWidget().addKeyListener(listener);
	}

	private void addCaretMoveListener()
	{
		editorViewer.getTextWidget().addCaretListener(new CaretListener()
		{
			@Override
			public void caretMoved(CaretEvent event)
			{
				highlightCurrentLine(event.caretOffset);
			}
		});		
	}

	public void setLineChangeListener(Runnable action)
	{
		lineChangeListener = action;
	}

	public void setColumnChangeListener(Runnable action)
	{
		columnChangeListener = action;
	}

	/**
	 * Line and column are 1-based widget positions. Caret offset 12 on line index 2 starting at
	 * offset 10 gives line 3, column 3. With collapsed sections these count visible lines only.
	 */
	public void onCaretMoved(int offset)
	{
		StyledText textWidget = editorViewer.getTextWidget();
		int line = textWidget.getLineAtOffset(offset);
		int index = textWidget.getOffsetAtLine(line);

		caretColumn = offset - index + 1;
		caretLine = line + 1;

		if (lineChangeListener != null)
		{
			lineChangeListener.run();
		}

		if (columnChangeListener != null)
		{
			columnChangeListener.run();
		}
	}
	
	/**
	 * Zero without a line ruler.
	 */
	public int getRulerWidth()
	{
		int width = 0;

		if (compositeRuler != null)
		{
			if (errorRuler != null)
			{
				width += errorRuler.getWidth();
			}
			
			if (annotationRuler != null)
			{
				width += annotationRuler.getWidth();
			}

			if (markerRuler != null)
			{
				width += markerRuler.getWidth();
			}
		}
		
		return width;
	}

	/**
	 * Restores the previously highlighted line to the widget background and paints the new one.
	 * Failures are ignored, e.g. when the old line no longer exists after text was removed. Line 0
	 * is repainted on every caret move even when unchanged.
	 */
	private void highlightCurrentLine(int modelOffset)
	{
		StyledText w = editorViewer.getTextWidget();
		int lineIndex = w.getLineAtOffset(modelOffset);

		// Line backgrounds are only touched when the caret changes line.
		if (lineIndex != highlightedLine)
		{
			if (highlightedLine >= 0)
			{
				try
				{
					w.setLineBackground(highlightedLine, 1, w.getBackground());
				}
				catch (RuntimeException ex) { }
			}

			try
			{
				w.setLineBackground(lineIndex, 1, lineHighlight);
			}
			catch (RuntimeException ex) { }

			if (annotationRuler != null)
			{
				// The line-number ruler marks the same line index.
				annotationRuler.setCurrentLine(lineIndex);
			}
		}

		if (lineIndex == 0)
		{
			try
			{
				w.setLineBackground(lineIndex, 1, lineHighlight);
			}
			catch (RuntimeException ex) { }
		}

		highlightedLine = lineIndex;
	}

	/**
	 * Line start offsets are not supported.
	 *
	 * @return always -1
	 */
	public int getLineStartOffset(int line)
	{
		return -1;
	}

	/**
	 * Indentation levels are not tracked.
	 *
	 * @return always 0
	 */
	public int getIndentLevel(int line)
	{
		return 0;
	}

	/**
	 * Returns the length of the document; the offset is ignored.
	 */
	public int getTextLength(int offset)
	{
		return document.getLength();
	}

	/**
	 * Returns the language id, which is the same for every line.
	 */
	public String getLanguageId(int line)
	{
		return SCRIPT_LANGUAGE_ID;
	}

	public void detach() { }
	
	public void setForegroundStyle(final Color color, int startOffset, int endOffset)
	{
		applyStyle(startOffset, endOffset, range -> range.foreground = color);
	}

	public void setBackgroundStyle(final Color color, int startOffset, int endOffset)
	{
		applyStyle(startOffset, endOffset, range -> range.background = color);
	}

	public void setUnderlineStyle(int startOffset, int endOffset)
	{
		applyStyle(startOffset, endOffset, range ->
		{
			range.underline = true;
			range.fontStyle = 0;
		});
	}

	public void setFontStyle(int style, int startOffset, int endOffset)
	{
		applyStyle(startOffset, endOffset, range -> range.fontStyle |= style);	
	}

	public void clearBackgroundAt(StyledText textWidget, int offset)
	{
		StyleRange clearedRange = null;
		try
		{
			// throws for an offset outside of the text
			clearedRange = textWidget.getStyleRangeAtOffset(offset);
		}
		catch (IllegalArgumentException ignored) { }

		if (clearedRange != null)
		{
			clearedRange.background = null;
			textWidget.replaceStyleRanges(clearedRange.start, 1, new StyleRange[] { clearedRange });
		}
	}

	/**
	 * Offsets are half-open [startOffset, endOffset) and must lie within the widget text. Start 4
	 * and end 10 give length 6. Out-of-range requests are logged and ignored.
	 */
	private void applyStyle(int startOffset, int endOffset, Consumer<StyleRange> updater)
	{
		StyledText textWidget = getViewer().getTextWidget();
		int textLength = textWidget.getCharCount();

		if (startOffset > endOffset || startOffset < 0 || endOffset > textLength)
		{
			Logger.warn("Ignoring illegal style range: startOffset=" + startOffset +
				", endOffset=" + endOffset + ", contentLength=" + textLength);
		}
		else
		{
			// The existing ranges are edited in place, so their other attributes are kept.
			StyleRange[] ranges = textWidget.getStyleRanges(startOffset, endOffset - startOffset, true);

			for (StyleRange r : ranges)
			{
				updater.accept(r);
			}

			textWidget.replaceStyleRanges(startOffset, endOffset - startOffset, ranges);
		}
	}

	/**
	 * The shortcut table has priority over the find bar. Whichever handles the key cancels its
	 * default processing.
	 */
	private void processShortcutKey(KeyEvent event)
	{
		if (!event.doit)
		{
			return;
		}

		if (shortcutTable.dispatchKey(event.keyCode, event.stateMask))
		{
			event.doit = false;
		}
		else if (hasFind() && findBar.handlesKeyPress(event.keyCode, event.stateMask))
		{
			event.doit = false;
		}
	}

	protected Menu populateMenu(Menu menu)
	{
		// Item states are read while the menu is built, so they show the editor as it was at that
		// moment.
		addSelectAllItem(menu);
		addCutItem(menu);
		addCopyItem(menu, "&Copy");
		addPasteItem(menu);
		addDuplicateItem(menu);
		addDeleteLineItem(menu);
		
		if (isUndoEnabled())
		{
			new MenuItem(menu, SWT.SEPARATOR);
			addUndoRedoItems(menu);
		}

		addFindItems(menu);
		
		// The auto-completion item appears only while the viewer can open content assist
		// proposals.
		if (getViewer().canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS))
		{
			new MenuItem(menu, SWT.SEPARATOR);
			addAutoCompleteItem(menu);
		}
		
		if (hasFlag(FLAG_WORD_WRAP))
		{
			new MenuItem(menu, SWT.SEPARATOR);
			addWordWrapItem(menu);
		}

		if (isEditable2()
				&& (language == LogLanguage.JAVA_JSON 
				|| language == LogLanguage.MEGASHELL || language == LogLanguage.SQL))
		{
			new MenuItem(menu, SWT.SEPARATOR);
			addCodeItems(menu);
		}

		addSectionItems(menu);

		return menu;
	}

	public final void addSelectAllItem(Menu menu)
	{
		ActionMenuItem selectAllItem = new ActionMenuItem(menu, SWT.PUSH);
		selectAllItem.addSelectionListener(new SelectAllListener(this));
		selectAllItem.applyBlankImage();
		selectAllItem.setText("Select &All");
		ShortcutBinder.setMenuAccelerator(selectAllItem, ShortcutAction2.GENERAL_SELECT_ALL);
	}

	private void addCutItem(Menu menu)
	{
		MenuItem cutItem = new ActionMenuItem(menu, SWT.PUSH);
		cutItem.addSelectionListener(new ToggleSelectionListener(this));
		cutItem.setImage(IconRegistry2.getIcon(GuiIcon.Cut));
		cutItem.setText("C&ut");
		ShortcutBinder.setMenuAccelerator(cutItem, ShortcutAction2.CODE_EDITORS_CUT);
		cutItem.setEnabled(hasSelection() && editorViewer.getTextWidget().getEditable());
	}

	public final void addSectionItems(Menu menu)
	{
		if (isFoldingEnabled())
		{
			new MenuItem(menu, SWT.SEPARATOR);
			
			collapseAllItem = new ActionMenuItem(menu, SWT.PUSH);
			collapseAllItem.setText("Collapse all sections");
			collapseAllItem.applyBlankImage();
			// The limit is 1 << 20 = 1,048,576 characters of document text.
			collapseAllItem.setEnabled(getText().length() <= MAX_FOLDING_TEXT_LENGTH);
			collapseAllItem.addSelectionListener(new HostDoubleClickListener(this));
			ShortcutBinder.setMenuAccelerator(collapseAllItem, ShortcutAction2.CODE_EDITORS_COLLAPSE_ALL);

			expandAllItem = new ActionMenuItem(menu, SWT.PUSH);
			expandAllItem.setText("Expand all sections");
			expandAllItem.applyBlankImage();
			expandAllItem.setEnabled(getText().length() <= MAX_FOLDING_TEXT_LENGTH);
			expandAllItem.addSelectionListener(new ResetSelectionListener(this));
			ShortcutBinder.setMenuAccelerator(expandAllItem, ShortcutAction2.CODE_EDITORS_EXPAND_ALL);
		}
	}

	public final void addCopyItem(Menu menu, String label)
	{
		MenuItem copyItem = new ActionMenuItem(menu, SWT.PUSH);
		copyItem.addSelectionListener(new ConsolePasteListener(this));
		copyItem.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
		copyItem.setText(label);
		ShortcutBinder.setMenuAccelerator(copyItem, ShortcutAction2.CODE_EDITORS_COPY);
		copyItem.setEnabled(hasSelection());
	}
	
	private void addPasteItem(Menu menu)
	{
		MenuItem pasteItem = new ActionMenuItem(menu, SWT.PUSH);
		pasteItem.addSelectionListener(new EditorCopyListener(this));
		pasteItem.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
		pasteItem.setText("&Paste");
		ShortcutBinder.setMenuAccelerator(pasteItem, ShortcutAction2.CODE_EDITORS_PASTE);
		pasteItem.setEnabled(editorViewer.getTextWidget().getEditable());
	}
	
	private void addDuplicateItem(Menu menu)
	{
		ActionMenuItem duplicateItem = new ActionMenuItem(menu, SWT.PUSH);
		duplicateItem.addSelectionListener(new HostTextWidgetListener(this));
		duplicateItem.setText("&Duplicate Line");
		duplicateItem.applyBlankImage();
		ShortcutBinder.setMenuAccelerator(duplicateItem, ShortcutAction2.CODE_EDITORS_DUPLICATE_LINE);
		duplicateItem.setEnabled(editorViewer.getTextWidget().getEditable());
	}

	private void addDeleteLineItem(Menu menu)
	{
		ActionMenuItem deleteItem = new ActionMenuItem(menu, SWT.PUSH);
		deleteItem.addSelectionListener(new CollapseSelectionListener(this));
		deleteItem.setText("&Delete Line");
		deleteItem.applyBlankImage();
		ShortcutBinder.setMenuAccelerator(deleteItem, ShortcutAction2.CODE_EDITORS_DELETE_LINE);
		deleteItem.setEnabled(editorViewer.getTextWidget().getEditable());
	}
	
	private void addUndoRedoItems(Menu menu)
	{
		MenuItem undoItem = new ActionMenuItem(menu, SWT.PUSH);
		undoItem.setText("Un&do");
		undoItem.setImage(IconRegistry2.getIcon(GuiIcon.Undo));
		ShortcutBinder.setMenuAccelerator(undoItem, ShortcutAction2.GENERAL_UNDO);

		if (getViewer().getUndoManager() == null)
		{
			undoItem.setEnabled(false);
		}
		else
		{
			undoItem.setEnabled(getViewer().getUndoManager().undoable());
		}

		undoItem.addSelectionListener(new HostCopyListener(this));
		MenuItem redoItem = new ActionMenuItem(menu, SWT.PUSH);
		redoItem.setText("&Redo");
		redoItem.setImage(IconRegistry2.getIcon(GuiIcon.Redo));
		ShortcutBinder.setMenuAccelerator(redoItem, ShortcutAction2.GENERAL_REDO);
		
		if (getViewer().getUndoManager() == null)
		{
			redoItem.setEnabled(false);
		}
		else
		{
			redoItem.setEnabled(getViewer().getUndoManager().redoable());
		}

		redoItem.addSelectionListener(new ConsoleClearListener(this));
	}
	
	public int getCaretLine()
	{
		return caretLine;
	}

	public int getCaretColumn()
	{
		return caretColumn;
	}

	public final void addFindItems(Menu menu)
	{
		if (hasFind())
		{
			findBar.addMenuItems(menu);
		}
	}

	private void addAutoCompleteItem(Menu menu)
	{
		ActionMenuItem autoCompleteItem = new ActionMenuItem(menu, SWT.PUSH);
		autoCompleteItem.applyBlankImage();
		autoCompleteItem.setText("Open Au&to-Completion");
		ShortcutBinder.setMenuAccelerator(autoCompleteItem, ShortcutAction2.CODE_EDITORS_OPEN_AUTO_COMPLETION);
		autoCompleteItem.addSelectionListener(new HostOperationListener(this));
	}
	
	private void addWordWrapItem(Menu menu)
	{
		ActionMenuItem wrapItem = new ActionMenuItem(menu, SWT.CHECK);
		wrapItem.setText("Enable word &wrap");
		wrapItem.applyBlankImage();
		wrapItem.setSelection(isWordWrap());
		wrapItem.addSelectionListener(new HostSelectionListener(this));
	}

	private void addCodeItems(Menu menu)
	{
		if (language == LogLanguage.JAVA_JSON || language == LogLanguage.MEGASHELL)
		{
			ActionMenuItem formatItem = new ActionMenuItem(menu, SWT.PUSH);
			formatItem.setText("&Format code");
			formatItem.applyBlankImage();
			ShortcutBinder.setMenuAccelerator(formatItem, ShortcutAction2.CODE_EDITORS_FORMAT_SCRIPT);
			formatItem.addSelectionListener(new ConsoleCopyListener(this));
		}

		ActionMenuItem commentItem = new ActionMenuItem(menu, SWT.PUSH);
		commentItem.setText("Co&mment code");
		commentItem.applyBlankImage();
		ShortcutBinder.setMenuAccelerator(commentItem, ShortcutAction2.CODE_EDITORS_COMMENT_CODE);
		commentItem.addSelectionListener(new ConsoleCutListener(this));
		
		ActionMenuItem indentItem = new ActionMenuItem(menu, SWT.PUSH);
		indentItem.setText("&Indent code");
		indentItem.applyBlankImage();
		ShortcutBinder.setMenuAccelerator(indentItem, ShortcutAction2.CODE_EDITORS_INDENT_CODE);
		indentItem.addSelectionListener(new IndentAction(this));
		
		ActionMenuItem dedentItem = new ActionMenuItem(menu, SWT.PUSH);
		dedentItem.setText("U&nindent code");
		dedentItem.applyBlankImage();
		ShortcutBinder.setMenuAccelerator(dedentItem, ShortcutAction2.CODE_EDITORS_DEDENT_CODE);
		dedentItem.addSelectionListener(new ExpandAllListener(this));
	}

	private boolean hasFind()
	{
		return hasFlag(FLAG_FIND);
	}

	private boolean isUndoEnabled()
	{
		return hasFlag(FLAG_UNDO);
	}

	/**
	 * The flag is updated first. Enabling installs a 256-level undo manager or resizes the
	 * existing one. Disabling disconnects and removes it.
	 */
	public void configureUndo(boolean allowUndo)
	{
		setFlag(FLAG_UNDO, allowUndo);

		IUndoManager existing = getViewer().getUndoManager();

		if (isUndoEnabled())
		{
			if (existing == null)
			{
				IUndoManager mgr = new TextViewerUndoManager(256);
				getViewer().setUndoManager(mgr);
				mgr.connect(getViewer());
			}
			else
			{
				// An existing manager keeps its history, and only its limit is set.
				existing.setMaximalUndoLevel(256);
			}
		}
		else if (existing != null)
		{
			existing.disconnect();
			getViewer().setUndoManager(null);
		}
	}

	private boolean hasLineRuler()
	{
		return !hasFlag(FLAG_NO_LINE_RULER);
	}

	private boolean hasMarkerRuler()
	{
		return !hasFlag(FLAG_NO_MARKER_RULER);
	}

	private boolean hasOverviewRuler()
	{
		return hasFlag(FLAG_OVERVIEW);
	}

	private boolean hasCaretMark()
	{
		return !hasFlag(FLAG_NO_CARET_MARK);
	}

	private boolean hasBracketHelp()
	{
		return !hasFlag(FLAG_NO_BRACKET_HELP);
	}
	
	private boolean isFoldingEnabled()
	{
		return hasFlag(FLAG_FOLDING);
	}
	
	/**
	 * Whether the editor has been configured as an input field, which has no
	 * rulers and no current line highlighting.
	 * @return true if the input-mode flag is set; otherwise false
	 */
	public boolean isInputMode()
	{
		return hasFlag(FLAG_INPUT_MODE);
	}

	public void clearBracketHighlight()
	{
		if (bracketHighlighter != null)
		{
			bracketHighlighter.clear();
		}
	}

	/**
	 * Paired with suspendLanguage and does nothing unless suspended. Restores the language saved
	 * at suspension and reinstalls the bracket helpers.
	 */
	public void restoreLanguage()
	{
		if (!suspended)
		{
			return;
		}

		suspended = false;

		if (bracketHighlighter != null)
		{
			bracketHighlighter.install(this);
		}

		if (autoCloseBrackets != null)
		{
			autoCloseBrackets.install(this);
		}

		// setLanguage only stores the value. Partitioning and colors follow the language only
		// after refreshStyles.
		setLanguage(previousLanguage);
		previousLanguage = LogLanguage.NO_LANGUAGE;
	}

	/**
	 * Does nothing if already suspended, so a second call cannot overwrite the saved language with
	 * NO_LANGUAGE.
	 */
	public void suspendLanguage()
	{
		if (suspended)
		{
			return;
		}

		suspended = true;

		if (bracketHighlighter != null)
		{
			// The highlighter is detached but kept, so restoreLanguage can install it again.
			bracketHighlighter.detach();
		}

		if (autoCloseBrackets != null)
		{
			autoCloseBrackets.detachIfDisposed();
		}

		previousLanguage = language;
		setLanguage(LogLanguage.NO_LANGUAGE);
	}

	/**
	 * The compound counter is reset, the active search is re-run because offsets may have moved,
	 * and folding is recomputed.
	 */
	public void undo2()
	{
		if (getViewer().getUndoManager() == null)
		{
			return;
		}

		if (!isUndoEnabled())
		{
			return;
		}
		
		if (getViewer().getUndoManager().undoable())
		{
			// Reset so that the next keystroke starts a fresh group count.
			compoundDepth = 0;
			getViewer().getUndoManager().undo();
		}

		if (hasFind() && findBar.hasFindText())
		{
			findBar.searchNow();
		}

		updateCodeFolding();
	}

	public void redo2()
	{
		if (getViewer().getUndoManager() == null)
		{
			return;
		}

		if (!isUndoEnabled())
		{
			return;
		}

		if (getViewer().getUndoManager().redoable())
		{
			compoundDepth = 0;
			getViewer().getUndoManager().redo();
		}

		if (hasFind() && findBar.hasFindText())
		{
			findBar.searchNow();
		}

		updateCodeFolding();
	}

	/**
	 * Expects an undo manager to be installed, as do beginUndoGroup and endUndoGroup.
	 */
	public void resetUndo()
	{
		getViewer().getUndoManager().reset();
		compoundDepth = 0;
	}

	public void beginUndoGroup()
	{
		getViewer().getUndoManager().beginCompoundChange();
	}

	public void endUndoGroup()
	{
		getViewer().getUndoManager().endCompoundChange();
		compoundDepth = 0;
	}
	
	private ShortcutTable createShortcutTable()
	{
		ShortcutTable table = new ShortcutTable();

		table.forBinding(ShortcutAction2.CODE_EDITORS_OPEN_AUTO_COMPLETION).action(() ->
		{
			if (editorViewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS))
			{
				editorViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
			}
		});

		table.forBinding(ShortcutAction2.CODE_EDITORS_SHOW_HELP).action(this::showHelp);

		// Runs the override or a plain select-all, then the handler in either case.
		table.forBinding(ShortcutAction2.GENERAL_SELECT_ALL).action(() ->
		{
			if (selectAllOverride != null)
			{
				selectAllOverride.run();
			}
			else
			{
				editorViewer.getTextWidget().selectAll();
			}

			if (selectAllHandler != null)
			{
				selectAllHandler.run();
			}
		});

		table.forBinding(ShortcutAction2.CODE_EDITORS_CUT).action(() ->
		{
			StyledText widget = editorViewer.getTextWidget();

			// Cutting needs a selection and an editable widget; otherwise the key does nothing.
			if (!widget.getSelectionText().isEmpty()
					&& editorViewer.getTextWidget().getEditable())
			{
				cutText(widget);
			}
		});

		table.forBinding(ShortcutAction2.CODE_EDITORS_COPY).action(() ->
		{
			StyledText widget = editorViewer.getTextWidget();

			if (!widget.getSelectionText().isEmpty())
			{
				copyText(widget);
			}
		});

		table.forBinding(ShortcutAction2.CODE_EDITORS_PASTE).action(() ->
		{
			// pasteText checks editability itself, so this binding is always registered.
			pasteText(editorViewer.getTextWidget());
		});

		// Registered only if the editor is editable at construction. Later changes to the
		// read-only flag do not add or remove it.
		if (isEditable2())
		{
			table.forBinding(ShortcutAction2.CODE_EDITORS_DUPLICATE_LINE).action(() ->
			{
				duplicateLine(editorViewer.getTextWidget());
			});
		}

		// deleteLine returns early for a read-only editor.
		table.forBinding(ShortcutAction2.CODE_EDITORS_DELETE_LINE).action(() ->
		{
			deleteLine(editorViewer.getTextWidget());
		});

		table.forBinding(ShortcutAction2.GENERAL_UNDO)
			.enabledWhen((unused) -> isUndoEnabled())
			.action(this::undo2);

		table.forBinding(ShortcutAction2.GENERAL_REDO)
			.enabledWhen(unused -> isUndoEnabled())
			.action(this::redo2);

		table.forBinding(ShortcutAction2.CODE_EDITORS_COLLAPSE_ALL)
			.enabledWhen(unused -> hasFlag(FLAG_FOLDING))
			.action(this::collapseAllSections);

		table.forBinding(ShortcutAction2.CODE_EDITORS_EXPAND_ALL)
			.enabledWhen(unused -> hasFlag(FLAG_FOLDING))
			.action(this::expandAllSections);	
		
		table.forBinding(ShortcutAction2.CODE_EDITORS_FORMAT_SCRIPT)
			.enabledWhen(unused -> isEditable2() && 
				(language == LogLanguage.JAVA_JSON || language == LogLanguage.MEGASHELL))
			.action(this::formatCode);

		table.forBinding(ShortcutAction2.CODE_EDITORS_COMMENT_CODE)
			.enabledWhen(unused -> isEditable2()
				&& (language == LogLanguage.JAVA_JSON 
				|| language == LogLanguage.MEGASHELL 
				|| language == LogLanguage.SQL))
			.action(this::toggleLineComment);
		
		table.forBinding(ShortcutAction2.CODE_EDITORS_INDENT_CODE)
			.enabledWhen(unused -> isEditable2()
				&& (language == LogLanguage.JAVA_JSON 
				|| language == LogLanguage.MEGASHELL
				|| language == LogLanguage.SQL))
			.action(this::indentCode);
		
		table.forBinding(ShortcutAction2.CODE_EDITORS_DEDENT_CODE)
			.enabledWhen(unused -> isEditable2()
				&& (language == LogLanguage.JAVA_JSON 
				|| language == LogLanguage.MEGASHELL
				|| language == LogLanguage.SQL))
			.action(this::dedentCode);
		
		return table;
	}

	/**
	 * Closes the current undo group so the cut is a separate step. In projection mode the cut goes
	 * through the viewer so hidden text inside collapsed sections is included. Redraw is suspended
	 * meanwhile. An empty result triggers a folding recompute; otherwise only a repaint.
	 */
	public void cutText(StyledText widget)
	{
		if (isUndoEnabled())
		{
			endUndoGroup();
		}

		if (getViewer().isProjectionMode())
		{
			try
			{
				widget.setRedraw(false);
				getViewer().doOperation(ITextOperationTarget.CUT);
			}
			catch (Exception ex)
			{
				Logger.error(ex, "Could not cut text containing collapsable sections");
			}
			finally
			{
				widget.setRedraw(true);
			}
			
			if (Strings.isNullOrEmpty(getText()))
			{
				updateCodeFolding();
			}
			else
			{
				widget.redraw();
			}
		}
		else
		{
			widget.cut();
		}
	}

	public void copySelection()
	{
		if (hasFind() && findBar.isActive())
		{
			findBar.copy();
		}
		else
		{
			copyText(editorViewer.getTextWidget());
		}
	}

	public void copyText(StyledText widget)
	{
		// projected text must be copied through the viewer
		if (getViewer().isProjectionMode())
		{
			getViewer().doOperation(ITextOperationTarget.COPY);
		}
		else
		{
			widget.copy();
		}
	}

	public void pasteSelection()
	{
		if (hasFind() && findBar.isActive())
		{
			findBar.paste();
		}
		else
		{
			pasteText(editorViewer.getTextWidget());
		}
	}

	/**
	 * Read-only editors ignore paste. The undo group is closed first so a paste undoes on its own.
	 */
	public void pasteText(StyledText widget)
	{
		if (!isEditable2())
		{
			return;
		}

		if (isUndoEnabled())
		{
			endUndoGroup();
		}

		if (editorViewer.isProjectionMode())
		{
			editorViewer.doOperation(ITextOperationTarget.PASTE);
		}
		else
		{
			widget.paste();
		}
	}
	
	/**
	 * With no selection, inserts a copy of the caret's line plus "\n" at that line's start. With a
	 * selection, replaces it by two copies of itself. Does nothing when read-only.
	 */
	public void duplicateLine(StyledText widget)
	{
		if (!isEditable2())
		{
			return;
		}

		String selectedText = widget.getSelectionText();

		if (selectedText.isEmpty())
		{
			// Uses the start of the selection range, so the line holding the caret is the one
			// duplicated.
			int line = widget.getLineAtOffset(widget.getSelectionRange().x);
			int lineStart = widget.getOffsetAtLine(line);
			String lineText = widget.getLine(line) + "\n";

			// Example: with the caret on "ab" in "ab\ncd", "ab\n" is inserted at 0, giving
			// "ab\nab\ncd".
			widget.replaceTextRange(lineStart, 0, lineText);
		}
		else
		{
			if (selectedText.charAt(selectedText.length() - 1) == '\n')
			{
				widget.insert(selectedText + selectedText);
			}
			else
			{
				widget.insert(selectedText.repeat(2));
			}
		}
	}
	
	/**
	 * Removes the caret's line together with one delimiter. For a middle line the following
	 * delimiter goes. For the last line the preceding one goes, e.g. "ab\ncd" with the caret on
	 * line 1 removes offsets 2 to 4, leaving "ab". For a single line only its text is removed.
	 */
	public void deleteLine(StyledText widget)
	{
		if (!isEditable2())
		{
			return;
		}

		int line = widget.getLineAtOffset(widget.getSelectionRange().x);
		int lineStart = widget.getOffsetAtLine(line);
		int lineLength = widget.getLine(line).length();
		// The widget's delimiter length is used for every line, so all lines are taken to share
		// one delimiter.
		int delimLength = widget.getLineDelimiter().length();

		// The line is the last one when its text plus a full delimiter would run past the end of
		// the content.
		if (lineStart + lineLength + delimLength > widget.getCharCount())
		{//Last line
			if (line == 0)
			{
				widget.replaceTextRange(0, lineLength, "");
			}
			else
			{
				widget.replaceTextRange(lineStart - delimLength, lineLength + delimLength, "");
			}
		}
		else
		{
			widget.replaceTextRange(lineStart, lineLength + delimLength, "");
		}
	}
	
	public void stripClipboardZeroWidth()
	{
		try
		{
			Object text = Clipboard2.getRawText();

			// replaceAll takes a regular expression. U+200B has no special meaning there, so it
			// matches literally.
			if (text instanceof String)
			{
				// Removes every U+200B from clipboard text. Non-string clipboard contents are left
				// alone.
				String contents = ((String) text).replaceAll(ZERO_WIDTH_SPACE, "");
				Clipboard2.copyText(contents);
			}
		}
		catch (Exception ex)
		{
			Logger.error(ex, "Can't remove 0-width spaces from clipboard");
		}
	}

	public IDocument getDocument()
	{
		return document;
	}

	public int getTopLine()
	{
		return editorViewer.getTopIndex();
	}

	public void setTopLine(int index)
	{
		editorViewer.setTopIndex(index);
	}

	public ProjectionViewer getViewer()
	{
		return editorViewer;
	}

	public int getLineHeight2()
	{
		return editorViewer.getTextWidget().getLineHeight();
	}

	public boolean hasSelection()
	{
		return editorViewer.getTextWidget().isTextSelected();
	}

	public void selectRange(int low, int high)
	{
		setSelectionSafe(low, high);
		editorViewer.getTextWidget().showSelection();
	}

	public int[] getSelectionRanges2()
	{
		return editorViewer.getTextWidget().getSelectionRanges();
	}

	public void setSelectionRanges2(int[] ranges)
	{
		editorViewer.getTextWidget().setSelectionRanges(ranges);
	}

	/**
	 * Makes the editor read-only while formatting and always ends with it editable. The shortcut
	 * for this is only enabled when the editor is editable. The preceding undo group is closed so
	 * formatting is its own undo step.
	 */
	public void formatCode()
	{
		setEditableInternal(false);

		if (isUndoEnabled())
		{
			endUndoGroup();
		}

		if (language == LogLanguage.JAVA_JSON)
		{
			int offset = editorViewer.getTextWidget().getCaretOffset();
			// The text before formatting, kept so restoreCaret can work out the change in length.
			String sql = getText();
			// Passing false keeps the undo manager connected, so the reformat is recorded.
			setTextInternal(IndentFormattingStrategy
				.formatCode(getText(), EditorTextSettings.getInstance().getEditorTabWidth()), false);
			restoreCaret(sql, offset);
		}
		else if (language == LogLanguage.MEGASHELL)
		{
			if (megashellFormatter != null)
			{
				megashellFormatter.format(this);
			}
		}

		setEditableInternal(true);
	}
	
	/**
	 * Shifts the caret by the change in length, clamps it to the text end, then steps back over
	 * control characters. Example: caret 40 in 100 chars reformatted to 110 chars lands at 50, or
	 * at 49 if offset 49 is a line break.
	 */
	private void restoreCaret(String formerText, int offset)
	{
		int delta = Math.subtractExact(getText().length(), formerText.length());
		int start = Math.min(offset + delta, getText().length());

		String text = editorViewer.getTextWidget().getText();

		// step back over control characters such as line breaks
		while (start > 0)
		{
			// Character.CONTROL covers "\n", "\r" and "\t".
			if (Character.getType(text.charAt(start - 1)) == Character.CONTROL)
			{
				start--;
			}
			else
			{
				break;
			}
		}

		editorViewer.getTextWidget().setCaretOffset(start);
	}

	/**
	 * Expands folds in the selection first so the comment prefix reaches lines hidden in collapsed
	 * sections. Languages other than the three listed are left unchanged.
	 */
	final void toggleLineComment()
	{
		collapseSelectionFolds();

		switch (language)
		{
			// MEGASHELL falls through and shares the "//" prefix.
			case MEGASHELL:
			case JAVA_JSON: StyledTextUtils.toggleLinePrefix(textWidget, "//");
				break;
			case SQL: StyledTextUtils.toggleLinePrefix(textWidget, "--");
				break;
			default:
				break;
		}
	}

	public void indentCode()
	{
		collapseSelectionFolds();

		if (hasSelection())
		{
			TextIndenter.indentLineIn(textWidget);
		}
		else
		{
			TextIndenter.insertIndentIn(textWidget);
		}
	}
	
	public void dedentCode()
	{
		collapseSelectionFolds();

		if (hasSelection())
		{
			TextIndenter.indentLinesIn(textWidget);
		}
		else
		{
			TextIndenter.indentSelectionIn(textWidget);
		}
	}
	
	/**
	 * Moves an offset that falls on the '\n' of a "\r\n" pair back by one, so a selection never
	 * splits the pair. In "a\r\nb", offset 2 becomes 1. Offsets the widget rejects fall back to an
	 * empty selection at 0.
	 */
	private void setSelectionSafe(int low, int high)
	{
		String text = editorViewer.getTextWidget().getText();

		if (isCrlfAt(text, low))
		{
			low--;
		}

		if (isCrlfAt(text, high))
		{
			high--;
		}

		try
		{
			editorViewer.getTextWidget().setSelection(low, high);
		}
		catch (IllegalArgumentException e)
		{
			editorViewer.getTextWidget().setSelection(0, 0);
		}
	}
	
	/**
	 * Offsets at 0 or at/after the end are never inside a CRLF pair.
	 */
	private boolean isCrlfAt(String buffer, int location)
	{
		if (location <= 0 || location >= buffer.length())
		{
			return false;
		}

		return buffer.charAt(location) == '\n' ? buffer.charAt(location - 1) == '\r' : false;
	}

	public Menu getContextMenu()
	{
		return contextMenu;
	}

	public void setEditableAppearance(boolean editable)
	{
		getViewer().setEditable(editable);

		if (baseBackground == null || disabledBackground == null)
		{
			baseBackground = editorViewer.getTextWidget().getBackground();
			disabledBackground = ColorUtil.shift(baseBackground, -15);
		}

		getViewer().getTextWidget().setBackground(
			editable ? baseBackground : disabledBackground);
		// Setting every line's background also overwrites the current-line highlight.
		getViewer().getTextWidget().setLineBackground(0, getViewer().getTextWidget().getLineCount(),
			editable ? baseBackground : disabledBackground);
	}

	/**
	 * Changes editability of the viewer without touching FLAG_READ_ONLY, so isEditable2 keeps its
	 * previous answer.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		getViewer().setEditable(enabled);
		updateEnabledAppearance(enabled);
	}

	/**
	 * Updates the visual state of the editor to match its enabled state.
	 *
	 * @param enabled if true, the editor is shown in its default enabled appearance;
	 *        if false, a shifted background color is applied to indicate the disabled state
	 */
	public void updateEnabledAppearance(boolean enabled)
	{
		if (baseBackground == null || disabledBackground == null)
		{
			baseBackground = editorViewer.getTextWidget().getBackground();
			disabledBackground = ColorUtil.shift(baseBackground, -15);
		}

		getViewer().getTextWidget().setBackground(enabled ? baseBackground : disabledBackground);
		getViewer().getTextWidget().setLineBackground(0, getViewer().getTextWidget().getLineCount(),
			enabled ? baseBackground : disabledBackground);
	}

	public void setHelpTopic(String topic)
	{
		helpTopic = topic;
	}

	/**
	 * The topic is used once and then cleared.
	 */
	public void showHelp()
	{
		DocumentHighlighter.showTopic(getShell(), helpTopic, true);
		helpTopic = null;
	}

	public String getText()
	{
		return getDocument().get();
	}

	public void setText(String text)
	{
		setTextInternal(text, true);
	}

	/**
	 * Expands all sections before replacing the text. When exportToBuffer is true, the undo
	 * manager is disconnected around the replacement so the change is not recorded. When false, it
	 * stays connected, which lets formatCode be undone.
	 */
	public void setTextInternal(String text, boolean exportToBuffer)
	{
		// Expanding first makes the widget hold the whole document, so setText also replaces text
		// hidden in collapsed sections.
		expandAllSections();

		IUndoManager undo = editorViewer.getUndoManager();

		if (undo != null && exportToBuffer)
		{
			undo.disconnect();
		}

		StyledText textWidget = editorViewer.getTextWidget();

		if (textWidget != null)
		{
			textWidget.setText(text);
		}

		if (undo != null && exportToBuffer)
		{
			undo.connect(editorViewer);
		}
		
		// Must come after setText: the modify listener registered in the constructor sets dirty to
		// true on every change.
		dirty = false;
	}

	public void focusEditor()
	{
		if (!SwtUtils.isWidgetDisposedOrNull(textWidget))
		{
			textWidget.setFocus();
		}
	}
	
	/**
	 * Recomputes folds from the language's strategy. Existing annotations whose position is still
	 * produced are kept, so their collapsed state survives edits. Stale ones are expanded and then
	 * removed, and only new positions are added.
	 */
	final void updateCodeFolding()
	{
		if (hasFlag(FLAG_FOLDING))
		{
			// Above MAX_FOLDING_TEXT_LENGTH characters, projection is switched off, the
			// collapse/expand menu items are disabled and a banner explains why. Dropping back
			// under the limit clears the banner and re-enables them.
			if (getText().length() > MAX_FOLDING_TEXT_LENGTH)
			{
				getViewer().disableProjection();

				setSectionItemsEnabled(false);
				String maxSize = TextUtils2.formatBytes(MAX_FOLDING_TEXT_LENGTH);
				
				setMessage(Messages.SCRIPT_EDITOR_DEGRADES_ON_BIG_DOCUMENT, 
						String.format("The size of the editor content exceeds the "
						+ "limit of %s. Code folding will not be available for "
						+ "the currently displayed content.", maxSize));
				return;
			}
			else
			{
				clearMessage(Messages.SCRIPT_EDITOR_DEGRADES_ON_BIG_DOCUMENT);
				setSectionItemsEnabled(true);
			}

			// Switched on for every recompute, which undoes an earlier switch-off once the text is
			// short enough again.
			getViewer().enableProjection();

			ProjectionAnnotationModel projectionModel = getViewer().getProjectionAnnotationModel();

			// The projection model is nested in the annotation model only once there is text.
			if (!getText().isEmpty())
			{
				annotationModel.addAnnotationModel(ProjectionSupport.PROJECTION, projectionModel);
			}

			Map<Position, ProjectionAnnotation> positions = new HashMap<>();

			// Position equality compares offset and length, so a fold whose range is computed
			// again matches its existing annotation.
			projectionModel.getAnnotationIterator().forEachRemaining(annotation ->
				positions.put(projectionModel.getPosition(annotation), (ProjectionAnnotation) annotation));

			Set<Position> currentPositions = language.getCodeFoldingStrategy().computeFoldPositions(getText());

			ProjectionAnnotation[] contained = positions.entrySet()
				.stream()
				.filter(e -> !currentPositions.contains(e.getKey()))
				.map(Map.Entry::getValue)
				.toArray(ProjectionAnnotation[]::new);

			// Stale folds are expanded before removal, so no text stays hidden after its
			// annotation is gone.
			Arrays.stream(contained).forEach(projectionModel::expand);

			// Stale annotations are removed and new ones added in one model change. Kept
			// annotations are not touched, hence the null third argument.
			projectionModel.modifyAnnotations(contained,
				(Map) currentPositions.stream()
					.filter(position -> !positions.containsKey(position))
					.collect(Collectors.toMap(p -> new ProjectionPositionKey(this), Function.identity())),
				null);
		}
	}

	final void expandAllSections()
	{
		if (getViewer().isProjectionMode())
		{
			getViewer().getProjectionAnnotationModel().expandAll(0, getText().length());
		}
	}

	final void collapseAllSections()
	{
		if (getViewer().isProjectionMode())
		{
			getViewer().getProjectionAnnotationModel().collapseAll(0, getText().length());
		}
	}

	/**
	 * Expands sections overlapping the selection and restores the selection afterwards, since
	 * expanding can alter it.
	 */
	private void collapseSelectionFolds()
	{
		ProjectionViewer viewer = getViewer();

		if (viewer.isProjectionMode())
		{
			// x is the selection offset and y its length.
			Point selection = viewer.getSelectedRange();

			viewer.getProjectionAnnotationModel().expandAll(selection.x, selection.y);
			viewer.setSelectedRange(selection.x, selection.y);
		}
	}

	private void setSectionItemsEnabled(boolean state)
	{
		if (!SwtUtils.isWidgetDisposedOrNull(collapseAllItem))
		{
			collapseAllItem.setEnabled(state);
		}
		
		if (!SwtUtils.isWidgetDisposedOrNull(expandAllItem))
		{
			expandAllItem.setEnabled(state);
		}
	}

	public void setTextWithoutUndo(String text)
	{
		replaceContent(text, true);
	}

	/**
	 * Same pattern as setTextInternal but goes through the document. Folding is recomputed
	 * afterwards and dirty is cleared last for the same reason.
	 */
	public void replaceContent(String text, boolean sendNotification)
	{
		expandAllSections();

		IUndoManager undo = editorViewer.getUndoManager();

		// With sendNotification true the replacement is kept out of the undo history, which
		// setTextWithoutUndo relies on.
		if (undo != null && sendNotification)
		{
			undo.disconnect();
		}

		getDocument().set(text);

		if (undo != null && sendNotification)
		{
			undo.connect(editorViewer);
		}

		updateCodeFolding();
		dirty = false;
	}

	public void setLanguage(LogLanguage language)
	{
		this.language = language;
	}

	/**
	 * Replaces all separator annotations in one call. Each value becomes a zero-length Position at
	 * that value.
	 */
	public void setSeparatorLines(Collection linePositions)
	{
		List annotations = new LinkedList<>();
		separatorModel.getAnnotationIterator().forEachRemaining(a -> annotations.add(a));

		Map replacements = new HashMap<>();
		
		// A null element throws NullPointerException when it is unboxed.
		for (int lineLocation : (Collection<Integer>) linePositions)
		{
			replacements.put(new Annotation(SEPARATOR_ANNOTATION_TYPE, false, null),
					new Position(lineLocation));
		}

		// Old and new annotations are swapped in a single call, so listeners see one change.
		separatorModel.replaceAnnotations((Annotation[]) annotations.toArray(new Annotation[0]), replacements);
	}
	
	public void addSeparatorLine(Integer lineLocation)
	{
		Annotation annotation = new Annotation(SEPARATOR_ANNOTATION_TYPE, false, null);
		Position position = new Position(lineLocation);

		separatorModel.addAnnotation(annotation, position);
	}
	
	public void setFlag(int flag, boolean state)
	{
		if (state)
		{
			flags |= flag;
		}
		else
		{
			flags &= ~flag;
		}
	}

	/**
	 * An empty argument list leaves the flags unchanged. Otherwise they are replaced outright.
	 * Parts built in the constructor from the old flags are not rebuilt.
	 */
	public void setFlags(int... newFlags)
	{
		if (newFlags.length > 0)
		{
			flags = 0;

			for (int x : newFlags)
			{
				flags |= x;
			}
		}
	}

	public IDocumentPartitioner createPartitioner()
	{
		IPartitionTokenScanner scanner = language.newPartitionScannerInstance(this);
		return new FastPartitioner(scanner, contentTypes);
	}

	public SourceViewerConfiguration createViewerConfiguration(int tabWidth)
	{
		return language.newViewerConfigurationInstance(contentAssistProcessor, this, tabWidth);
	}

	public IContentAssistProcessor getContentAssistProcessor()
	{
		return contentAssistProcessor;
	}

	public void setContentAssistProcessor(IContentAssistProcessor contentAssistProcessor)
	{
		this.contentAssistProcessor = contentAssistProcessor;
	}

	/**
	 * Replaces the content assist processor and configures the viewer again, so that the new
	 * processor takes effect at once.
	 */
	public void setContentAssistant(IContentAssistProcessor contentAssistProcessor)
	{
		this.contentAssistProcessor = contentAssistProcessor;
		applyViewerConfiguration(EditorTextSettings.getInstance().getEditorTabWidth());
	}

	private boolean hasFlag(int flag)
	{
		return (flags & flag) != 0;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public boolean isWordWrap()
	{
		if (hasFlag(FLAG_WORD_WRAP))
		{
			return textWidget.getWordWrap();
		}
		
		return false;
	}

	/**
	 * Persists the new state in both settings stores and passes it to the wrap settings. The
	 * widget's wrap is not set here.
	 */
	public void toggleWordWrap()
	{
		if (hasFlag(FLAG_WORD_WRAP))
		{
			boolean value = !isWordWrap();
			
			if (wrapSettings != null)
			{
				if (wrapSettings.getName2() != null)
				{
					AppProperties.getInstance().setWordWrap(wrapSettings.getName2(), value);
					EditorTextSettings.getInstance().setWordWrapState(wrapSettings.getName2(), value);
				}

				AppProperties.getInstance().saveProperties();
				wrapSettings.setEnabled2(value);
			}
		}
	}

	public boolean isEditable2()
	{
		return !hasFlag(FLAG_READ_ONLY);
	}

	/**
	 * Keeps the read-only flag and the viewer's editability in step.
	 */
	public void setEditableInternal(boolean editable)
	{
		setFlag(FLAG_READ_ONLY, !editable);
		editorViewer.setEditable(editable);
	}
	
	/* ViewActions interface */
	@Override
	public void setState(boolean findReset, boolean isReverse)
	{
		findBar.toggle(findReset, isReverse);
		findBar.focusAndSelect();
	}

	/**
	 * Stores the match offsets for later navigation and returns how many were found.
	 */
	@Override
	public int search(String text, boolean matchCase, boolean isRegex)
	{
		matchOffsets = findMatches(text, matchCase);
		return matchOffsets.size();
	}

	@Override
	public void reset()
	{
		if (findBar.hasFindText())
		{
			findBar.searchNow();
		}
	}

	/**
	 * Selects match number index and returns true only if the viewer finds the text again at
	 * exactly the stored offset. It returns false when the document no longer yields the same
	 * match offsets as the last search.
	 */
	@Override
	public boolean hasItem(int index)
	{
		if (matchOffsets == null)
		{
			return false;
		}

		if (hasMatchesChanged() || matchOffsets.size() == 0)
		{
			return false;
		}

		if (index < matchOffsets.size())
		{
			String findString = findBar.getFindText();
			int matchedOffset = (Integer) matchOffsets.get(index);

			// Expands any collapsed section covering the match, then converts the model offset to
			// a widget offset, because the widget only contains visible text.
			editorViewer.exposeModelRange(new Region(matchedOffset, findString.length()));
			int widgetOffset = editorViewer.modelOffset2WidgetOffset(matchedOffset);

			// findAndSelect returns the offset it found, or -1. Equality means the stored match is
			// still there and is now selected.
			return widgetOffset == editorViewer.getFindReplaceTarget().findAndSelect(widgetOffset, findString,
					true, findBar.isMatchCase(), false);
		}
		
		return false;
	}

	@Override
	public void clear()
	{
		// Collapses the selection to its start.
		editorViewer.setSelectedRange(editorViewer.getSelectedRange().x, 0);
	}

	@Override
	public boolean canUndo()
	{
		return isEditable2() && !hasFlag(FLAG_NO_REPLACE);
	}

	@Override
	public void selectAll()
	{
		findBar.findNext();
	}

	@Override
	public void copy()
	{
		findBar.copy();
	}

	@Override
	public boolean canPaste()
	{
		return findBar.hasFindText();
	}

	/**
	 * Replaces a match only while it is the current selection, i.e. the selection starts at the
	 * stored offset.
	 */
	@Override
	public void setItemText(int index, String refactored)
	{
		if (hasItem(index))
		{
			int startOffset = editorViewer.getTextWidget().getSelection().x;
			Integer modelOffset = (Integer)matchOffsets.get(index);
			if (modelOffset < 0)
			{
				return;
			}

			int newOffset = editorViewer.modelOffset2WidgetOffset(modelOffset);

			if (startOffset != newOffset)
			{
				return;
			}
			// The selection is set again to the length of the find text, so only the match is
			// replaced.
			editorViewer.getTextWidget().setSelection(newOffset, newOffset + findBar.getFindText().length());
			editorViewer.getFindReplaceTarget().replaceSelection(refactored);
		}
	}

	/**
	 * Replace-all walks the matches from last to first, so replacing one never shifts the offsets
	 * still to be replaced. With matches at 5 and 20, replacing "ab" by "xyz" at 20 first leaves
	 * offset 5 valid. The whole run is one compound change, so it undoes in a single step.
	 */
	@Override
	public void setFilter(String refactored)
	{
		editorViewer.getUndoManager().beginCompoundChange();
		
		for(int n = matchOffsets.size() - 1; n > -1; n--)
		{
			setItemText(n, refactored);
			// Dropping the handled match leaves the list holding only the matches still to
			// replace.
			matchOffsets.remove(n);
			// Set after the first replacement so the later hasItem calls skip the staleness check,
			// which would otherwise report a change because the document was just edited.
			replacingAll = true;
		}
		
		editorViewer.getUndoManager().endCompoundChange();
		replacingAll = false;
		findBar.findNext();
	}

	@Override
	public String getFilter()
	{
		return editorViewer.getTextWidget().getSelectionText();
	}

	@Override
	public void attachMenu(Menu findMenu)
	{
		if (hasFind())
		{
			findBar.addMenuItems(findMenu);
		}
	}
	
	@Override
	public void setEditable(boolean editable) { }

	@Override
	public boolean isEditable()
	{
		return findBar.isActive();
	}

	@Override
	public boolean canSelectAll()
	{
		return !isDisposed();
	}

	@Override
	public void onReset()
	{
		focusEditor();
	}

	/**
	 * Returns the start offsets of every case-optionally-matched plain-text occurrence, in
	 * ascending order. Each search restarts one character after the previous match's start, so
	 * overlapping matches count: "aa" in "aaa" yields 0 and 1.
	 */
	public List findMatches(String findString, boolean matchCase)
	{
		FindReplaceDocumentAdapter finder = new FindReplaceDocumentAdapter(editorViewer.getDocument());
		List matchOffsets = new ArrayList();
		int nextFind = 0;

		try
		{
			while(nextFind > -1)
			{
				// Searches forward for plain text, not whole words only; case follows matchCase.
				IRegion reg = finder.find(nextFind, findString, true, matchCase, false, false);

				if (reg == null)
				{
					return matchOffsets;
				}

				nextFind = reg.getOffset();
				matchOffsets.add(reg.getOffset());
				nextFind++;
			}
		}
		catch (BadLocationException ex)
		{
			Logger.error("Problem finding document", ex);
		}

		return matchOffsets;
	}

	/**
	 * Re-runs the search and compares counts and offsets element by element. During replace-all it
	 * always reports no change.
	 */
	private boolean hasMatchesChanged()
	{
		if(!replacingAll)
		{
			List newMatches = findMatches(findBar.getFindText(), findBar.isMatchCase());

			if (newMatches.size() != matchOffsets.size())
			{
				return true;
			}

			for(int n = 0; n < newMatches.size(); n++)
			{
				if (((Integer) newMatches.get(n)).intValue() != ((Integer) matchOffsets.get(n)).intValue())
				{
					return true;
				}
			}
		}

		return false;
	}

	public void setBracketHelpEnabled(boolean enabled)
	{
		if (!hasBracketHelp())
		{
			return;
		}

		bracketHighlighter.setEnabled(enabled);
	}

	/* Operations on the text widget and the viewer configuration that the other editors call. */

	public StyledText getTextWidget()
	{
		return editorViewer.getTextWidget();
	}

	public int getCaretOffset()
	{
		return editorViewer.getTextWidget().getCaretOffset();
	}

	public void setCaretOffset(int offset)
	{
		editorViewer.getTextWidget().setCaretOffset(offset);
	}

	public void setChangeTracking(boolean changeTracking)
	{
		this.changeTracking = changeTracking;
	}

	/**
	 * Rebuilds the partitioning and the highlighting from the current language.
	 */
	public void refreshStyles()
	{
		reconnectPartitioner();
		editorViewer.invalidateTextPresentation();
	}

	public void setTabWidth(int tabWidth)
	{
		applyViewerConfiguration(tabWidth);
		refreshStyles();
	}

	/**
	 * Switching off puts the processor aside and reconfigures the viewer without it; switching on
	 * brings it back.
	 */
	public void setContentAssistEnabled(boolean enabled)
	{
		if (enabled && contentAssistProcessor == null && disabledAssistProcessor != null)
		{
			contentAssistProcessor = disabledAssistProcessor;
			disabledAssistProcessor = null;
		}
		else if (!enabled && contentAssistProcessor != null)
		{
			disabledAssistProcessor = contentAssistProcessor;
			contentAssistProcessor = null;
		}
		else
		{
			// A call that changes nothing returns before the viewer is reconfigured.
			return;
		}

		applyViewerConfiguration(EditorTextSettings.getInstance().getEditorTabWidth());
	}

	public void setPreferredSize(int width, int height)
	{
		// An existing GridData is reused so its other settings are kept; otherwise a new one that
		// fills and grabs in both directions is made.
		GridData layoutData = getLayoutData() instanceof GridData ? (GridData) getLayoutData()
				: new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.widthHint = width;
		layoutData.heightHint = height;
		setLayoutData(layoutData);
	}
}
