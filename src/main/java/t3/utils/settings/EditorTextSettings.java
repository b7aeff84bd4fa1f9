/*
 * Editor text settings are kept in their own SettingsGroup section: font, tab width, word wrap per
 * editor part, color scheme and bracket auto-completion. getInstance returns one shared instance,
 * and setStore swaps it for one backed by another store. Each getter passes the store a fallback
 * function over AppProperties. Each setter reads the old value, writes the new one, and publishes
 * the change through the SettingsObservable methods. Listeners belong to an instance, so ones
 * added before setStore stay on the replaced instance.
 */
package t3.utils.settings;

import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import app.utils.settings.AppProperties;
import t3.utils.settings.events.SettingsObservable;
import t3.utils.gui.color.ColorScheme;

public class EditorTextSettings implements SettingsObservable {

    public static final String KEY_EDITOR_FONT_HEIGHT = "editorFontHeight";
    public static final String KEY_EDITOR_FONT_NAME = "editorFontName";
    public static final String KEY_EDITOR_FONT_STYLE = "editorFontStyle";
    public static final String KEY_EDITOR_TAB_WIDTH = "editorTabWidth";
    /**
     * Used only as an event name, because the per-part states themselves are stored under
     * KEY_WORD_WRAP_STATES.
     */
    public static final String KEY_WORD_WRAP_STATE = "wordWrapState";
    static final String KEY_WORD_WRAP_STATES = "wordWrapStates";
    public static final String KEY_EDITOR_COLOR_DEFINITIONS = "editorColorDefinitions";
    public static final String KEY_AUTO_COMPLETE_BRACKET_PAIRS = "autoCompleteBracketPairs";

    static final String SETTINGS_NAME = "editorTextFormattingSettings";

    /**
     * Marked volatile so that a thread passing the unsynchronized first check in getInstance sees
     * a fully built instance.
     */
    private static volatile EditorTextSettings instance;

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final SettingsGroup store;

    private EditorTextSettings() {
        store = new SettingsGroup(SETTINGS_NAME);
    }

    private EditorTextSettings(SettingsStore store) {
        this.store = new SettingsGroup(store, SETTINGS_NAME);
    }

    public static EditorTextSettings getInstance() {
        if (instance == null) {
            synchronized (EditorTextSettings.class) {
                if (instance == null) {
                    instance = new EditorTextSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the instance unconditionally, and callers that kept the previous instance keep
     * using its store.
     */
    public static void setStore(SettingsStore store) {
        synchronized (EditorTextSettings.class) {
            instance = new EditorTextSettings(store);
        }
    }

    @Override
    public PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    public int getEditorFontHeight() {
        return store.get(KEY_EDITOR_FONT_HEIGHT, Integer.class,
                AppProperties::getEditorFontHeight
        );
    }

    public void setEditorFontHeight(int fontHeight) {
        // The old value is read before put so the event carries both. Because
        // PropertyChangeSupport fires nothing when old and new are equal and non-null, setting the
        // current height again notifies no one.
        int oldValue = getEditorFontHeight();
        store.put(KEY_EDITOR_FONT_HEIGHT, fontHeight);
        fireChange(KEY_EDITOR_FONT_HEIGHT, oldValue, fontHeight);
    }

    public String getEditorFontName() {
        return store.get(KEY_EDITOR_FONT_NAME, String.class,
                AppProperties::getEditorFontName
        );
    }

    public void setEditorFontName(String fontName) {
        String oldValue = getEditorFontName();
        store.put(KEY_EDITOR_FONT_NAME, fontName);
        fireChange(KEY_EDITOR_FONT_NAME, oldValue, fontName);
    }

    public int getEditorFontStyle() {
        return store.get(KEY_EDITOR_FONT_STYLE, Integer.class,
                AppProperties::getEditorFontStyle
        );
    }

    public void setEditorFontStyle(int fontStyle) {
        int oldValue = getEditorFontStyle();
        store.put(KEY_EDITOR_FONT_STYLE, fontStyle);
        fireChange(KEY_EDITOR_FONT_STYLE, oldValue, fontStyle);
    }

    public int getEditorTabWidth() {
        return store.get(KEY_EDITOR_TAB_WIDTH, Integer.class,
                AppProperties::getEditorTabWidth
        );
    }

    public void setEditorTabWidth(int tabWidth) {
        int oldValue = getEditorTabWidth();
        store.put(KEY_EDITOR_TAB_WIDTH, tabWidth);
        fireChange(KEY_EDITOR_TAB_WIDTH, oldValue, tabWidth);
    }

    public boolean isWordWrapState(String editorPartId) {
        // A part with no stored entry reads as false.
        return getWordWrapStates().getOrDefault(editorPartId, false);
    }

    public void setWordWrapState(String editorPartId, boolean state) {
        boolean oldValue = isWordWrapState(editorPartId);
        Map<String, Boolean> wordWrapStates = getWordWrapStates();
        // A copy is changed rather than the map read from the store, so the old value that
        // setWordWrapStates reads and reports is the unchanged map.
        Map<String, Boolean> changedWordWrapStates = new HashMap<>(wordWrapStates);
        changedWordWrapStates.put(editorPartId, state);
        setWordWrapStates(changedWordWrapStates);
        // Each call fires two events: the whole map under KEY_WORD_WRAP_STATES, then this one,
        // whose booleans do not name the part. Example: part A going from false to true fires the
        // map change and then false to true, while setting A to true again fires neither.
        fireChange(KEY_WORD_WRAP_STATE, oldValue, state);
    }

    Map<String, Boolean> getWordWrapStates() {
        return store.get(KEY_WORD_WRAP_STATES, Map.class,
                AppProperties::getWordWrapStates
        );
    }

    void setWordWrapStates(Map<String, Boolean> editorStates) {
        Map<String, Boolean> oldValue = getWordWrapStates();
        store.put(KEY_WORD_WRAP_STATES, editorStates);
        fireChange(KEY_WORD_WRAP_STATES, oldValue, editorStates);
    }

    public ColorScheme getEditorColorDefinitions() {
        // The scheme is stored as a map and rebuilt with ColorScheme.fromMap on each read.
        return ColorScheme.fromMap(store.get(KEY_EDITOR_COLOR_DEFINITIONS, Map.class,
                (p) -> p.getEditorColorDefinitions().toMap()
        ));
    }

    public void setEditorColorDefinitions(ColorScheme colorScheme) {
        ColorScheme oldValue = getEditorColorDefinitions();
        store.put(KEY_EDITOR_COLOR_DEFINITIONS, colorScheme.toMap());
        // The event carries maps rather than ColorScheme objects, and map equality decides whether
        // it fires at all.
        fireChange(KEY_EDITOR_COLOR_DEFINITIONS, oldValue.toMap(), colorScheme.toMap());
    }

    public boolean isAutoCompleteBracketPairs() {
        return store.get(KEY_AUTO_COMPLETE_BRACKET_PAIRS, Boolean.class,
                AppProperties::isAutoCompleteBracketPairs
        );
    }

    public void setAutoCompleteBracketPairs(boolean enable) {
        Boolean oldValue = isAutoCompleteBracketPairs();
        store.put(KEY_AUTO_COMPLETE_BRACKET_PAIRS, enable);
        fireChange(KEY_AUTO_COMPLETE_BRACKET_PAIRS, oldValue, enable);
    }

    /* The same settings under the names the editors use. */

    /** The editor text settings themselves, for editors that take them as a whole. */
    public EditorTextSettings getSettings() {
        return this;
    }
}
