package t3.eldanex.gui.aihelper;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.CollectionTab;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.aihelper.model.CollectionSchema;
import t3.eldanex.gui.aihelper.model.ConnectionInfo;
import t3.eldanex.gui.aihelper2.SourceKind;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.reschema.ScanMode;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.connman.apikey.AiProvider;
import t3.utils.connman.apikey.ApiKeyConfig;
import t3.utils.connman.apikey.EncryptedKeyConfig;
import t3.utils.crypto.EncryptionManager;
import t3.utils.export.source2.WholeCollectionSource;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.ai.passwords.ConnectionRegistry;
import t3.utils.ai.passwords.EncryptedString;
import app.utils.schema.TokenText;
import t3.utils.settings.AiConfigStore;
import app.utils.settings.AppProperties;
import app.utils.settings.KeyValueStore;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Static helpers for the AI Helper: source type detection, size persistence,
 * title resolution, prompt prefix selection, answer normalization and
 * settings conversion.
 */
public class AiHelper {

    public static final int MIN_WIDTH = 300;
    public static final int MAX_WIDTH = 500;
    public static final String JAVASCRIPT_PROMPT = "You are a MongoDB javascript query generator. Generate only a javascript MongoDB find or aggregate query (format them starting with db.)"
            + " with no explanations, based on the user's question and the following collection metadata:\n";
    public static final String AGGREGATION_PROMPT = "You are a MongoDB aggregation query generator. Generate only a MongoDB aggregate query (format them starting with db.)"
            + " with no explanations, based on the user's question and the following collection metadata:\n";
    public static final String FIND_PROMPT = "You are a MongoDB find query generator. Generate only a MongoDB find query (format them starting with db.)"
            + " with no explanations, based on the user's question and the following collection metadata:\n";

    /** Derive a {@link SourceKind} string from the live tab/composite instance. */
    public static String sourceKindOf(Object source) {
        if (source instanceof IntelliShellTab) return SourceKind.INTELLISHELL.toString();
        if (source instanceof AggregationComposite) return SourceKind.AGGREGATION.toString();
        if (source instanceof CollectionTab) return SourceKind.COLLECTION.toString();
        return "";
    }

    /** Return true when AI is enabled and the selected provider has a stored API key. */
    public static boolean isAiReady() {
        boolean aiEnabled = AiConfigStore.getInstance().isAiHelperEnabled();
        boolean hasKey = AiHelper.hasStoredKey();
        return aiEnabled && hasKey;
    }

    /** Return true when the selected provider has a stored API key. */
    public static boolean hasStoredKey() {
        AiConfigStore aiSettings = AiConfigStore.getInstance();
        return aiSettings.getAiHelperModel() == AiProvider.OPENAI
                ? aiSettings.getOpenAiSettings().getEncryptedKey().hasPassword()
                : aiSettings.getAzureAiSettings().getEncryptedKey().hasPassword();
    }

    /** Store the measured facade size when the persisted settings do not match. */
    public static void storeSize(KeyValueStore settings, int width, int height) {
        if (settings == null) {
            return;
        }
        String savedWidth = settings.get("width");
        String savedHeight = settings.get("height");
        // Values are compared as strings against the stored text, so a stored "0400" counts as
        // different from 400 and is rewritten.
        if (!String.valueOf(width).equals(savedWidth) || !String.valueOf(height).equals(savedHeight)) {
            settings.setInt("width", width);
            settings.setInt("height", height);
        }
    }

    /** Read the saved facade size or return the supplied defaults. */
    public static int[] readSize(KeyValueStore settings, int defaultWidth, int defaultHeight) {
        int width = defaultWidth;
        int height = defaultHeight;

        if (settings != null) {
            String savedWidth = settings.get("width");
            String savedHeight = settings.get("height");
            // Blank or missing values keep the defaults, and unparsable numbers fall through to
            // the catch below with the defaults unchanged.
            if (AiHelper.areNonBlank(savedWidth, savedHeight)) {
                try {
                    int parsedWidth = Integer.parseInt(savedWidth);
                    int parsedHeight = Integer.parseInt(savedHeight);
                    if (AiHelper.isValidSize(parsedWidth, parsedHeight)) {
                        width = parsedWidth;
                        height = parsedHeight;
                    }
                } catch (NumberFormatException ignore) {
                    // Ignore any issues while reading this setting
                }
            }
        }
        return new int[]{width, height};
    }

    private static boolean isValidSize(int width, int height) {
        // Rejects negative sizes and the 0x0 pair, but a single zero dimension such as 0x400 is
        // still accepted.
        return width >= 0 && height >= 0 && width + height != 0;
    }

    private static boolean areNonBlank(String left, String right) {
        return left != null && right != null
                && !left.trim().isEmpty()
                && !right.trim().isEmpty();

    }

    /** Resolve the monitor bounds for opening the facade near its source. */
    public static Rectangle monitorBounds(Display display, Point location) {
        if (display == null) {
            display = Display.getDefault();
        }

        Monitor primaryMonitor = display.getPrimaryMonitor();
        Monitor[] allMonitors = display.getMonitors();
        // With no location, or a location outside every monitor, the primary monitor's bounds are
        // returned.
        if (null != location) {
            for (Monitor monitor : allMonitors) {
                if (monitor.getBounds().contains(location)) {
                    primaryMonitor = monitor;
                    break;
                }
            }
        }
        return primaryMonitor.getBounds();
    }

    /** Derive the delegate's title bar text otherwise fall back to the default. */
    public static String titleOf(Object source) {
        String result = "AI Helper";
        if (null == source) return result;
        // A BaseComposite takes its title from its text widget even when that text is empty; only
        // other types or null get "AI Helper".
        if (source instanceof BaseComposite bc) return bc.getTabItem().getText();
        return result;
    }

    /** Check whether the list holds an AI settings key. */
    public static boolean hasAiSettings(List<String> eachEntry) {
        // The EULA check is applied to the whole list, so a list without any AI key can still
        // match.
        return eachEntry.contains("openAiSettings") || eachEntry.contains("azureAiSettings")
                || eachEntry.contains("aiHelperModel") || AppProperties.areAllEulaAccepted(eachEntry);
    }

    /** Re-encrypt every OpenAI/Azure key in {@link AiConfigStore} from old to new keys. */
    public static void convertPasswords(EncryptionManager oldEm, EncryptionManager newEm) {
        // The active manager is swapped to the old one while the keys are re-encrypted and
        // restored afterwards. An exception from reencrypt leaves the old manager active.
        EncryptionManager currentEm = EncryptionManager.getActive();
        AiConfigStore aiSettings = AiConfigStore.getInstance();
        EncryptionManager.setActive(oldEm);

        EncryptedKeyConfig oai = aiSettings.getOpenAiSettings();
        if (oai.getEncryptedKey().hasPassword()) {
            // Each provider is converted only when it holds a key, so an empty OpenAI key does not
            // stop the Azure key from being converted.
            EncryptedString converted = ConnectionRegistry.transcode(oai.getEncryptedKey(), oldEm, newEm);
            oai.setEncryptedKey(converted);
        }

        ApiKeyConfig azure = aiSettings.getAzureAiSettings();
        if (azure.getEncryptedKey().hasPassword()) {
            EncryptedString converted = ConnectionRegistry.transcode(azure.getEncryptedKey(), oldEm, newEm);
            azure.setEncryptedKey(converted);
        }

        EncryptionManager.setActive(currentEm);
    }

    /** Normalize AI output into a runnable query. */
    public static String normalizeAnswer(String raw, List<WholeCollectionSource> sources, String database, Object source) {
        // Steps run in order: fences are stripped, text before "db." is dropped, and only then is
        // the collection rewritten, because the rewrite matches at the start of the string.
        if (raw == null) return "";

        // Remove code fences and surrounding whitespace.
        String result = AiHelper.stripFences(raw);

        // Drop anything before the first db.
        result = AiHelper.fromDbPrefix(result);

        // Convert classic mongosh form to fully escaped getCollection(...) when we know the collection.
        result = AiHelper.rewriteCollectionRef(result, sources);

        // For IntelliShell, prepend a "use <db>" line.
        if (source instanceof IntelliShellTab) {
            result = AiHelper.prependUse(result, database);
        }

        return result;
    }

    private static String stripFences(String s) {
        // Only the backtick markers are removed; a language tag such as "javascript" after the
        // opening fence survives until fromDbPrefix cuts it off.
        s = s.replaceAll("```", "").trim();
        return s;
    }

    private static String fromDbPrefix(String s) {
        // When "db." is missing, the text is returned unchanged.
        int idx = s.indexOf("db.");
        return idx >= 0 ? s.substring(idx) : s;
    }

    private static String rewriteCollectionRef(String s, List<WholeCollectionSource> sources) {
        // Longest names first, so a shorter name that is a prefix of another does not match first.
        List<String> collections = sources.stream()
                .map(WholeCollectionSource::getCollectionName).sorted((a, b) -> b.length() - a.length()).toList();

        for (String col : collections) {
            if (TokenText.isJavaIdentifier(col)) continue;

            // Example: with collection "my-coll", "db.my-coll.find({})" becomes
            // db.getCollection("my-coll").find({}). Only the first matching name is rewritten.
            String s2 = "db." + col + ".";
            if (s.startsWith(s2)) {
                String b = s.substring(s2.length());
                s =  "db.getCollection(\"" + StringEscapeUtils.escapeEcmaScript(col) + "\")." + b;
                break;
            }
        }

        return s;
    }

    private static String prependUse(String s, String database) {
        // The database name is inserted as given; a null value produces "use null".
        return ("use " + database + "\n" + s);
    }


    /** Select the collection prompt prefix for the delegate type. */
    public static String promptFor(Class delegateClass) {
        // Any class other than the two named types gets the find prompt, and a null class gets an
        // empty prefix.
        if (null == delegateClass) return "";

        if (delegateClass.equals(IntelliShellTab.class)) {
            return JAVASCRIPT_PROMPT;
        } else if (delegateClass.equals(AggregationComposite.class)) {
            return AGGREGATION_PROMPT;
        } else {
            return FIND_PROMPT;
        }
    }

    /** Create the standard metadata scan settings for the facade. */
    public static ScanSettings createScanSettings() {
        ScanSettings settings = new ScanSettings();
        settings.setScanMode(ScanMode.FIRST);
        settings.setNumDocsToScan(50);
        return settings;
    }

    /** Compare connection identity against table source identity. */
    public static boolean sameCollection(ConnectionInfo connectionInfo, WholeCollectionSource source) {
        if (connectionInfo == null && source == null) return true;
        if (connectionInfo == null || source == null) return false;
        return Objects.equals(connectionInfo.getConnectionId(), source.getConnectionId())
                && Objects.equals(connectionInfo.getDatabase(), source.getDatabaseName())
                && Objects.equals(connectionInfo.getCollection(), source.getCollectionName());
    }

    /** Deselect every field whose name is not in the given list. */
    public static void selectFieldNames(CollectionSchema schema, List<String> selectedNames) {
        Set<String> selectedSet = new HashSet<>(selectedNames);
        schema.getFields().forEach(info -> {
            // Fields are only ever deselected here; a field that is already unselected stays
            // unselected even when its name is listed.
            if (!selectedSet.contains(info.getFieldName())) info.setSelected(false);
        });
    }

    /** Enable or disable an array of SWT controls. */
    public static void setControlsEnabled(Control[] controls, boolean enabled) {
        for (Control widget : controls) {
            widget.setEnabled(enabled);
        }
    }

    /** Enable or disable an array of tool items. */
    public static void setItemsEnabled(ToolItem[] items, boolean enabled) {
        for (ToolItem item : items) {
            item.setEnabled(enabled);
        }
    }

    /** Apply enabled or disabled text foregrounds to an array of SWT controls. */
    public static void setControlsTextEnabled(Control[] controls, boolean enabled) {
        for (Control widget : controls) {
            // Disabled text uses the theme "text" colour shifted by 100, and enabled text takes
            // the parent's foreground.
            widget.setForeground(enabled ? widget.getParent().getForeground() : ColorUtil.shift(Theme.aliasColor("text"), 100));
        }
    }

    /** Create a filling composite with the supplied grid layout. */
    public static Composite createFillComposite(Composite parent, GridLayout layout) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(layout);
        composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        return composite;
    }

    /** Create a full-width row composite with the supplied grid layout. */
    public static Composite createRowComposite(Composite parent, GridLayout layout) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(layout);
        composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        return composite;
    }

    /** Create the compact filling composite used by facade sections. */
    public static Composite createCompactComposite(Composite parent) {
        return createFillComposite(parent, GridLayoutBuilder.withPlatformSpacing()
                .spacing(0, 0)
                .margins(3, 3, 3, 0)
                .build());
    }

    /** Return whether a decrypted password is present. */
    private static boolean hasChars(char[] chars) {
        return chars != null && chars.length != 0;
    }

    /** Decrypt a password and copy it into a text field. */
    public static void bindPassword(EncryptedString encryptedString, Text widget) {
        // The text is set only when the decrypted key is non-empty, so an empty key leaves the
        // widget's existing text in place.
        encryptedString.useChars((Consumer<char[]>) chars ->{
            if(hasChars(chars))
                widget.setText(new String(chars));
        });
    }

}
