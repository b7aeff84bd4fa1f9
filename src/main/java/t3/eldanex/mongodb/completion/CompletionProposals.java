/*
 * Turns schema completion candidates into content-assist proposals for an editor. getProposals
 * filters each candidate of a CompletionContext with a case-insensitive fuzzy prefix match and
 * builds a styled label that highlights the matched characters. It wraps two JFace
 * CompletionProposal objects, one from the item label and one from a display label, in an
 * AlternativeCompletionProposal that also carries a type rank and a relevance score. Icons and
 * colors live in static state that is built lazily on the first call asking for details and is
 * shared by all instances. proposalComparator supplies an ordering by replacement offset, then
 * replacement length, then display text.
 */
package t3.eldanex.mongodb.completion;

import com.google.common.base.Strings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import app.utils.schema.CompletionContext;
import app.utils.schema.CompletionItem;
import app.utils.schema.CompletionKinds;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;

public class CompletionProposals {

    /**
     * Raw map from candidate type to its icon Image. It stays null until initIcons runs, so
     * getIcon may only be used after that.
     */
    private static Map typeIcons = null;
    /**
     * Rank per candidate type, passed to each proposal as its order. The two collection name types
     * share rank 4. Types not listed get the map size, 8, which is one above the highest listed
     * rank.
     */
    private static final Map typeOrder = new HashMap<>();

    static {
        typeOrder.put("field-reference", 0);
        typeOrder.put("field-key", 1);
        typeOrder.put("operator", 2);
        typeOrder.put("database-name", 3);
        typeOrder.put("collection-name", 4);
        typeOrder.put("collection-timeseries-name", 4);
        typeOrder.put("database", 5);
        typeOrder.put("collection", 6);
    }

    /**
     * Set by initColors and checked there as its done flag, so the colors and stylers below are
     * registered once per loaded class.
     */
    private static ColorRegistry colorRegistry = null;
    /**
     * These stylers stay null until initColors runs.
     */
    private static Styler identifierStyler;
    private static Styler signatureStyler;
    private static Styler matchStyler;

    /**
     * Keys under which initColors stores the theme colors in the shared JFace color registry; the
     * stylers look their colors up by these keys.
     */
    private static final String identifierColorKey = "3T_COMPLETION_IDENTIFIER";
    private static final String signatureColorKey = "3T_COMPLETION_SIGNATURE";
    private static final String matchColorKey = "3T_COMPLETION_MATCH";

    /**
     * Creates and returns proposals for the candidates of the context whose names fuzzily match its prefix.
     *
     * @param withDetails  whether icons, colors and documentation are resolved
     */
    protected List getProposals(CompletionContext context, int offset,
                                int offsetAdjust, boolean withDetails) {
        List proposals = new ArrayList<>();
        // Maps each name to the type of the last proposal added for it. A candidate is skipped
        // only when its type equals that stored type, so a name seen as types A, B, A yields three
        // proposals.
        Map seen = new HashMap<>();

        final String prefix = context.getPrefix();
        int position = context.getPosition();
        final String replacement = context.getReplacement();
        List candidates = context.getCandidates();

        if (candidates.isEmpty()) {
            Logger.info("no environment elements found for prefix component '" + prefix + "'.");
            return Collections.emptyList();
        }

        // Without details every proposal gets a null image, and initIcons is not needed.
        Function<String, Image> iconLookup = s -> null;

        if (withDetails) {
            initIcons();
            initColors();
            iconLookup = this::getIcon;
        }

        for (Object next : candidates) {
            CompletionItem item = (CompletionItem) next;

            String name = item.getName();
            String type = item.getType();

            // matching based on characters is fuzzy
            int[] matchPositions = matchPositions(prefix, name);
            // Every prefix character must be matched. An empty prefix gives an empty array and so
            // accepts every name.
            if (matchPositions.length != prefix.length())
                continue;

            Image image = iconLookup.apply(type);
            String documentation = null;

            if (withDetails)
                documentation = item.getDocumentation();

            int priority = item.getPriority();
            // Start of the text to replace: step back from the cursor by the prefix length, then
            // forward by the priority. For example, offset 100, position 5, prefix "ab", priority
            // 0 and offsetAdjust 0 give 103, and the first proposal then replaces 2 characters
            // (prefix length minus priority).
            int replacementOffset = offset + position - prefix.length() + priority - offsetAdjust;

            String label = item.getLabel();
            int cursorPosition = item.getCursorOffset();

            String displayLabel = label;
            int displayCursorPosition = item.getCursorOffset();

            // In a quoted context a function kind is shown without its argument list: "sum(x)"
            // becomes "sum", with the cursor one past its end.
            if (context.isQuoted() && CompletionKinds.functionKinds.contains(item.getType())) {
                int pos = label.indexOf('(');
                displayLabel = label.substring(0, pos);
                displayCursorPosition = 1;
            }

            String unmatchedSignature = "";
            String completionString = item.getInsertText();
            // The part of the insert text beyond the name length becomes the grey signature. For
            // example, name "find" and insert text "find(query)" give "(query)"; the cut is made
            // by length only.
            if (completionString != null && completionString.length() > name.length())
                unmatchedSignature = completionString.substring(name.length());

            // The stored value is an Integer, so the cast unboxes it; the -1 default marks a type
            // missing from typeOrder.
            int order = (int) typeOrder.getOrDefault(type, -1);
            if (order < 0) {
                order = typeOrder.size(); // put at end
            }

            // Sum of the matched indexes, so earlier matches give a smaller number: prefix "fn" on
            // "findNext" matches 0 and 4 for a relevance of 4.
            int relevance = Arrays.stream(matchPositions).sum();

            // A label supplied by the item keeps its own styles and only gets the match highlights
            // added in place; otherwise a label is built from the name and signature.
            StyledString styledLabel = item.getStyledLabel();
            if (styledLabel == null) {
                styledLabel = createDisplayString(name, unmatchedSignature, matchPositions);
            } else {
                applyMatchStyles(styledLabel, matchPositions);
            }

            if (type.equals(seen.get(name))) {
                continue;
            }

            seen.put(name, type);

            // The first proposal inserts the full label, puts the cursor at label length plus the
            // item cursor offset, and carries the icon, the name-plus-signature display text and
            // the documentation. The second uses the display label, with a length taken from the
            // context replacement instead of the prefix.
            proposals.add(
                    new AlternativeCompletionProposal(
                            styledLabel,
                            order,
                            relevance,
                            new CompletionProposal(
                                    label,
                                    replacementOffset,
                                    prefix.length() - priority,
                                    label.length() + cursorPosition,
                                    image,
                                    name + unmatchedSignature,
                                    null,
                                    documentation),
                            new CompletionProposal(
                                    displayLabel,
                                    replacementOffset,
                                    replacement.length() - priority,
                                    displayLabel.length() + displayCursorPosition)
                    )
            );
        }

        return proposals;
    }

    /**
     * Appends the name and signature in their colors, then recolors each matched character.
     * Indexes outside the name are ignored, so the signature is never highlighted.
     */
    private static StyledString createDisplayString(String identifier, String signature, int[] matches) {
        StyledString result = new StyledString();

        result.append(identifier, identifierStyler);
        result.append(signature, signatureStyler);

        for (int index : matches) {
            if (index >= 0 && index < identifier.length())
                result.setStyle(index, 1, matchStyler);
        }

        return result;
    }

    /**
     * Shifts match indexes past the label's styled part before highlighting. Only the last style
     * range counts: start is its start, and end is its length plus the offset of the first '('
     * after it plus one, or just its length when no '(' follows. For example, a last range at 4 of
     * length 3 with '(' at offset 2 of the text after it gives end 6. A match at 5 is then styled
     * at 11, while a match at 1 stays at 1.
     */
    private static void applyMatchStyles(StyledString label, int[] matches) {
        int start = 0;
        int end = 0;

        for (StyleRange range : label.getStyleRanges()) {
            start = range.start;
            end = range.length + (label.getString().substring(start + range.length).indexOf("(") + 1);
        }

        for (int index : matches) {
            if (index >= start)
                index += end;

            // Shifted indexes past the end of the label are dropped.
            if (index >= 0 && index < label.length())
                label.setStyle(index, 1, matchStyler);
        }
    }

    /**
     * Greedy left-to-right scan with no backtracking. The first prefix character may match
     * anywhere; each later one matches only at an uppercase name character or right after the
     * previous match, comparing case-insensitively. Prefix "fn" on "findNext" skips the lowercase
     * 'n' at 2 and matches 'N' at 4, giving [0, 4]; prefix "in" gives [1, 2]. The result holds
     * only the matched indexes, so an array shorter than the prefix means no match.
     */
    private static int[] matchPositions(String prefix, String name) {
        int prefixIndex = 0;

        int writeIndex = 0;
        int nameLength = name.length();
        int[] matches = new int[prefix.length()];

        for (int i = 0, lastIndex = -1; i < nameLength && prefixIndex < prefix.length(); i++) {
            char pc = prefix.charAt(prefixIndex);
            char nc = name.charAt(i);

            if ((prefixIndex == 0 || Character.isUpperCase(nc) || i == lastIndex + 1) &&
                    Character.toLowerCase(pc) == Character.toLowerCase(nc)) {
                lastIndex = i;
                matches[writeIndex] = i;
                prefixIndex++;
                writeIndex++;
            }
        }

        return Arrays.copyOfRange(matches, 0, writeIndex);
    }

    /**
     * Applies the same acceptance rule as getProposals, for callers that filter without building
     * proposals.
     */
    public static boolean fuzzyMatches(String prefix, String name) {
        return matchPositions(prefix, name).length == prefix.length();
    }

    /**
     * Orders by replacement offset, then replacement length, then display string under the
     * default-locale Collator, with null treated as empty. Type order and relevance play no part
     * here. The collator is created once per comparator and reused for every comparison.
     */
    protected static Comparator<AlternativeCompletionProposal> proposalComparator() {
        final Collator collator = Collator.getInstance();
        return (obj1, obj2) -> {
            int result = Integer.compare(
                    obj1.getReplacementOffset(),
                    obj2.getReplacementOffset());
            if (result != 0)
                return result;

            result = Integer.compare(
                    obj1.getReplacementLength(),
                    obj2.getReplacementLength());
            if (result != 0)
                return result;

            return collator.compare(
                    Strings.nullToEmpty(obj1.getDisplayString()),
                    Strings.nullToEmpty(obj2.getDisplayString()));
        };
    }

    /**
     * Returns null for types without an icon; typeIcons must have been filled by initIcons first.
     */
    private Image getIcon(String type) {
        return (Image) typeIcons.get(type);
    }

    /**
     * Initializes the icon images.
     */
    private void initIcons() {
        // Built once and shared by all instances, since the map is static.
        if (typeIcons != null)
            return;

        typeIcons = new HashMap<>();
        
        // Several types share one icon. Types without an entry here get no image.
        typeIcons.put("unknown", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeA));
        typeIcons.put("warning", IconRegistry2.getIcon(GuiIcon.AutoCompletionWarning));
        typeIcons.put("keyword", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeK));
        typeIcons.put("var", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeV));
        typeIcons.put("local var", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeV));
        typeIcons.put("let", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeV));
        typeIcons.put("const", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeV));
        typeIcons.put("function", IconRegistry2.getIcon(GuiIcon.AutoCompletionFunction));
        typeIcons.put("local function", IconRegistry2.getIcon(GuiIcon.AutoCompletionFunction));
        typeIcons.put("object", IconRegistry2.getIcon(GuiIcon.AutoCompletionScriptBlock));
        typeIcons.put("method", IconRegistry2.getIcon(GuiIcon.AutoCompletionFunction));
        typeIcons.put("getter", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeM));
        typeIcons.put("setter", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeM));
        typeIcons.put("property", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeP));
        typeIcons.put("constructor", IconRegistry2.getIcon(GuiIcon.AutoCompletionNew));
        typeIcons.put("call", IconRegistry2.getIcon(GuiIcon.AutoCompletionGhost));
        typeIcons.put("construct", IconRegistry2.getIcon(GuiIcon.AutoCompletionNew));
        typeIcons.put("parameter", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeA));
        typeIcons.put("type parameter", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeA));
        typeIcons.put("primitive type", IconRegistry2.getIcon(GuiIcon.Code));
        typeIcons.put("label", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeL));
        typeIcons.put("alias", IconRegistry2.getIcon(GuiIcon.AutoCompletionGhost));
        typeIcons.put("directory", IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeFolder));
        typeIcons.put("external module name", IconRegistry2.getIcon(GuiIcon.AutoCompletionGhost));
        typeIcons.put("script", IconRegistry2.getIcon(GuiIcon.AutoCompletionScriptGlobe));
        typeIcons.put("module", IconRegistry2.getIcon(GuiIcon.AutoCompletionScriptImport));
        typeIcons.put("class", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeC));
        typeIcons.put("local class", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeC));
        typeIcons.put("interface", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeI));
        typeIcons.put("type", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeT));
        typeIcons.put("enum", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeE));
        typeIcons.put("enum member", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeE));
        typeIcons.put("index", IconRegistry2.getIcon(GuiIcon.Script));

        typeIcons.put("database", IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeDatabase));
        typeIcons.put("database-name", IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeDatabase));
        typeIcons.put("collection", IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeCollection));
        typeIcons.put("collection-name", IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeCollection));
        typeIcons.put("collection-timeseries-name", IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeCollectionTimeSeries));

        typeIcons.put("operator", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeO));
        typeIcons.put("field-key", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeF));
        typeIcons.put("field-reference", IconRegistry2.getIcon(GuiIcon.AutoCompletionAttributeF));
        typeIcons.put("shell-helper", IconRegistry2.getIcon(GuiIcon.AutoCompletionShellHelper));
        typeIcons.put("hashtag", IconRegistry2.getIcon(GuiIcon.AutoCompletionHashtag));
    }

    /**
     * Initializes the colors used in the proposals.
     */
    private void initColors() {
        if (colorRegistry != null)
            return;

        // This is the global JFace registry, so these keys are visible to the whole application.
        // Each color is resolved through the theme, with the given RGB passed as the default.
        colorRegistry = JFaceResources.getColorRegistry();
        colorRegistry.put(identifierColorKey, Theme.resolveColor(
                "autocompletion-proposal-identifier", new RGB(0, 0, 0)).getRGB());
        colorRegistry.put(signatureColorKey, Theme.resolveColor(
                "autocompletion-proposal-signature", new RGB(128, 128, 128)).getRGB());
        colorRegistry.put(matchColorKey, Theme.resolveColor(
                "autocompletion-proposal-match", new RGB(16, 16, 196)).getRGB());

        // Each styler sets only a foreground color, taken from the registry by key, and no
        // background.
        identifierStyler = StyledString.createColorRegistryStyler(CompletionProposals.identifierColorKey, null);
        signatureStyler = StyledString.createColorRegistryStyler(CompletionProposals.signatureColorKey, null);
        matchStyler = StyledString.createColorRegistryStyler(CompletionProposals.matchColorKey, null);
    }

}
