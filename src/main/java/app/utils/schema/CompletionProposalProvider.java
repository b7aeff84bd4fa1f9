/*
 * Builds code-completion proposals for a shell script by combining a parser-based pass over the
 * text with completions from a TypeScript worker. getCompletionProposals calls computeProposals,
 * which runs buildCompletionContext to parse the prefix, find the name segment at the cursor, and
 * collect database, collection, field, operator and helper proposals. The parser's prefix is
 * passed to the worker through a future, and the worker's results are appended only when the parse
 * asks for them. resolveChain turns the expression before the cursor into a chain of ReferenceLink
 * values whose type tags decide which proposal groups are added. Items are filtered by shell
 * flavor and by the version value in filter, and their insert text is rewritten by
 * CompletionTransform lambdas that quote, prefix or wrap names.
 */
package app.utils.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.Token;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.FunctionElement;
import app.utils.document.DocumentField2;
import app.utils.FutureUtils;
import app.utils.ShellFlavor;
import app.utils.parser.tree.ExpressionSequenceContext;
import app.utils.parser.tree.ArgumentsContext;
import app.utils.parser.tree.FunctionContext;
import app.utils.parser.tree.Parser;
import app.utils.shell.MongoShell;
import app.utils.shell.MongoshHost;
import app.utils.shell.ScriptExecutor;
import t3.utils.typescript.TypeScriptCancelled;
import t3.utils.typescript.TypeScriptException;
import t3.utils.widgets.StyledTextUtils;

/**
 * Provides proposals for MongoDB custom code completion.  Both JavaScript and TypeScript completion
 * proposals are returned.
 */
public class CompletionProposalProvider {

    /**
     * Source of additional FunctionElement items. It is read again on every use, both for
     * top-level helper proposals and for recognising known identifiers, so its contents may change
     * between calls.
     */
    private Supplier extraItems;
    /**
     * Version value used by filterItems. Items are kept only if it satisfies their lower and upper
     * bounds. It is initialised from the target's server version and stays null when there is no
     * target.
     */
    private t3.utils.connman.version.CompletionItem filter;
    private ScriptExecutor target;
    /**
     * TypeScript completion worker. It is set to null by dispose, after which TypeScript proposals
     * are skipped.
     */
    private CompletionProvider worker;
    /**
     * Schema index consulted for database, collection and field names. Paths that build those
     * proposals dereference it directly, so it has to be set first.
     */
    private FieldIndex schema;
    /**
     * Future of the background parse used for long scripts. It starts as an unset SettableFuture
     * and is replaced on each long request.
     */
    private ListenableFuture pendingCompletion;

    /**
     * Without a target there are no user function symbols and no filter, and filterByDialect
     * returns items unchanged.
     */
    public CompletionProposalProvider() {
        this(null);
    }

    public CompletionProposalProvider(ScriptExecutor target) {
        this.target = target;
        this.worker = new CompletionProvider();
        this.pendingCompletion = SettableFuture.create();
        this.extraItems = null;
        // Null when either the target or its reported server version is null, which disables
        // version filtering in filterItems.
        this.filter =
            Optional.ofNullable(target)
                .map(ScriptExecutor::getServerVersion)
                .orElse(null);
    }

    public t3.utils.connman.version.CompletionItem getFilter() {
        return filter;
    }

    public void setFilter(t3.utils.connman.version.CompletionItem filter) {
        this.filter = filter;
    }

    /**
     * Replacing the target leaves filter unchanged; call setFilter as well if the version should
     * follow the new target.
     */
    public void setTarget(ScriptExecutor target) {
        this.target = target;
    }

    public FieldIndex getSchema() {
        return schema;
    }

    public void setSchema(FieldIndex schema) {
        this.schema = schema;
    }

    public void setExtraItemsSupplier(Supplier extraItems) {
        this.extraItems = extraItems;
    }

    /**
     * After this call getTypeScriptProposals returns an empty list and cancelPending does nothing,
     * because both check the worker for null.
     */
    public void dispose() {
        if (worker != null) {
            worker.release();
            worker = null;
        }
    }

    /**
     * Returns null when the request is cancelled or interrupted, when any other exception occurs,
     * or when the parse finds no name segment at the cursor. Other failures are logged and, in
     * debug mode, the script is dumped by logCompletionException.
     */
    public CompletionContext getCompletionProposals(String prefix, int offset) {

        CompletionContext result = null;

        try {
            result = computeProposals(prefix, offset);
        } catch (InterruptedException | CancellationException cex) {
            Logger.debug(cex, "computeCompletionProposals task was cancelled");
        } catch (Exception ex) {
            Logger.error(ex, "Exception while getting MongoDB custom completion proposals");
            logCompletionException(prefix, offset, ex);
        }

        return result;
    }

    /**
     * Parses the text before the cursor, locates the cursor token and name segment, and collects
     * parser-based proposals. It also decides whether TypeScript proposals should be added.
     * Nothing is collected inside comments. On a known helper keyword, top-level helpers are
     * offered. Otherwise member and scope proposals are added for a top-level segment, and any
     * segment requests TypeScript completion.
     */
    public ParseResult buildCompletionContext(String prefix, int offset) {

        List<CompletionItem> proposals = new ArrayList<>();
        boolean needsTypeScriptCompletion = false;

        final long start = System.currentTimeMillis();

        final Parser parser = new Parser(CharStreams.fromString(prefix));
        // Partial code being typed is usually invalid, so the default ANTLR console listener is
        // removed from both lexer and parser to stop error reports going to stderr.
        parser.removeErrorListener(ConsoleErrorListener.INSTANCE);
        final CommonTokenStream tokens = new CommonTokenStream(parser);
        final FunctionContext context = new FunctionContext(tokens);
        context.removeErrorListener(ConsoleErrorListener.INSTANCE);

        // Parses the whole program. The cursor then maps the offset back onto the resulting tree
        // and token stream.
        final var root = context.program();
        final CompletionCursor cursor = CompletionCursor.create(root, tokens, offset);

        Map<String, List<FunctionElement>> symbols = Collections.emptyMap();

        if (target != null) {
            // User-defined symbols, grouped by the dotted path of their owner, come from the
            // connected shell. They feed resolveChain and addCompletionsAt.
            symbols = target.getFunctionElements();
        }

        NameSegment segment = cursor.getReplaceRange();

        // Literal text logged when no segment lies under the cursor.
        String fullPath = "null";

        if (segment != null) {
            fullPath =
                segment
                    .getPath()
                    .stream()
                    .map(Object::toString)
                    .collect(Collectors.joining("."));
        }

        Logger.info("component: " + fullPath);

        LexState mode = cursor.getTokenKind();

        // In a comment no proposals are made and needsTypeScriptCompletion stays false, but a
        // ParseResult is still returned.
        if (mode != LexState.SingleLineComment && mode != LexState.MultiLineComment) {

            Token token = cursor.getToken();

            if (token != null && isKnownIdentifier(token)) {
                // The cursor is directly on a known identifier prefix token.
                // Slice the part from token start up to the cursor offset.
                final int offsetLimit = offset - token.getStartIndex();
                // Worked example: a token "show" starting at 10 with the cursor at 12 gives
                // offsetLimit 2 and idPrefix "sh".
                final String idPrefix = tokens.getText(token, cursor.getToken()).substring(0, offsetLimit);

                // Only add database items when the id token prefix is not empty.
                if (!idPrefix.isEmpty()) {
                    addDatabaseProposals(proposals);
                }
                // The leaf segment replaces the parsed one so that the prefix and replace range in
                // the result cover just the keyword text typed so far.
                segment = LeafNameSegment.of(idPrefix, token.getStartIndex());
            } else if (segment != null) {
                if (segment.isTopLevel()) {
                    // Non-null when the cursor sits inside a call's argument list or an index
                    // expression. It is used both for argument-specific proposals and to suppress
                    // top-level helpers.
                    ScopeState callContext = cursor.getCallContext();
                    if (callContext != null) {
                        addMemberProposals(segment, callContext, symbols, mode, proposals);
                    }
                    if (mode == LexState.Code) {
                        addCompletionsAt(segment, offset, callContext, symbols, proposals);
                    }
                }
                // Set for any segment outside the keyword branch, including nested ones, so deeper
                // member access still gets TypeScript proposals.
                needsTypeScriptCompletion = true;
            }
        }

        final long end = System.currentTimeMillis();
        Logger.info("Parser completion proposals took " + (end - start) + "ms");

        return
            new ParseResult(
                needsTypeScriptCompletion,
                segment != null ? segment.prefixAt(offset) : "", cursor, segment, proposals);
    }

    /**
     * Runs the parse either on a background future (long text) or inline, then appends TypeScript
     * proposals when the parse requested them. contextFuture carries the parser's prefix to the
     * worker.
     */
    private CompletionContext computeProposals(
        String prefix, int offset) throws ExecutionException, InterruptedException {

        SettableFuture contextFuture = SettableFuture.create();
        ParseResult result;
        List<CompletionItem> proposals;

        // For text over 20000 characters the parse is handed to FutureUtils.runAsFuture and the
        // worker is queried right away. The worker receives contextFuture, which only the parse
        // callbacks complete: with the prefix on success, or with the exception on failure, in
        // which case the worker is also flushed.
        if (prefix.length() > 20000) {
            pendingCompletion =
                FutureUtils.runAsFuture(() -> {
                    return buildCompletionContext(prefix, offset);
                }, "Compute javaScript completion proposals");
            FutureUtils.addCallbackDirect(
                pendingCompletion,
                (Consumer<ParseResult>)(
                    (ParseResult result1) -> {
                        contextFuture.set(result1.prefix);
                    }
                ),
                (Consumer<Throwable>)(
                    (Throwable ex) -> {
                        contextFuture.setException(ex);
                        worker.flush();
                    }
                )
            );
            // Requested before the parse result is known, so on this path the worker is always
            // queried, but its proposals are kept only if needsTypeScript turns out true.
            List<CompletionItem> typeScriptProposals =
                getTypeScriptProposals(prefix, offset, contextFuture);
            // Blocks until the background parse ends. A parse failure surfaces here as an
            // ExecutionException, which getCompletionProposals catches.
            result = (ParseResult) pendingCompletion.get();
            proposals = result.proposals;
            if (result.needsTypeScript) {
                proposals.addAll(typeScriptProposals);
            }
        } else {
            // For short text the parse runs inline first, so the worker is called only when the
            // parse asks for TypeScript proposals.
            result = buildCompletionContext(prefix, offset);
            contextFuture.set(result.prefix);
            proposals = result.proposals;
            if (result.needsTypeScript) {
                proposals.addAll(getTypeScriptProposals(prefix, offset, contextFuture));
            }
        }

        NameSegment segment = result.segment;
        CompletionContext completionResult = null;

        if (segment != null) {
            // The full context is kept only while the cursor is inside or at the end of the
            // segment name. Example: offset 4 and name "coll" cover up to 8, so an offset of 8
            // qualifies, while 10 (after a space) gets an empty prefix and name.
            if (segment.getOffset() + segment.getName().length() >= offset) {
                completionResult = new CompletionContext(
                    result.prefix,
                    segment.getName(),
                    result.cursor.isInsideNode(),
                    offset,
                    proposals
                );
            } else {
                completionResult = new CompletionContext("", "", false, offset, proposals);
            }
        }

        return completionResult;
    }

    /**
     * Flushing the worker is intended to end an in-flight TypeScript request, which
     * getTypeScriptProposals treats as a cancellation.
     */
    public void cancelPending() {
        if (worker != null) {
            worker.flush();
        }
    }

    /**
     * Adds the top-level shell helpers plus any extra items. A helper whose name contains the
     * "<database-name>" placeholder is expanded into one proposal per database entry.
     */
    private void addDatabaseProposals(List<CompletionItem> proposals) {

        FieldIndex mongoSchema = getSchema();
        // The fixed first entry is offered alongside the schema's field names whenever a
        // placeholder is expanded.
        List<FunctionElement> dbItems = new ArrayList<>();
        dbItems.add(new FunctionElement("", "database"));
        dbItems.addAll(mongoSchema.listFieldNames());

        // Copies the shared helper list into a new list so that appending extra items does not
        // touch SHELL_HELPERS.
        List<FunctionElement> funItems = new LinkedList<>(MongoShellHelp.SHELL_HELPERS);

        if (extraItems != null) {
            // The supplier must yield FunctionElement values; the unchecked cast only fails when
            // an element is used.
            funItems.addAll((Collection<FunctionElement>)extraItems.get());
        }

        List<CompletionItem> items = new ArrayList<>();

        for (FunctionElement item : funItems) {
            String name = item.getName();
            String type = item.getType();
            String signature = item.getSignature();
            String description = item.getDescription();
            String json = item.getJson();

            // Example: helper "use <database-name>" with a database entry "sales" becomes the
            // insert name "use sales". Its label is the helper name with the placeholder replaced
            // by the entry's styled label.
            if (name.contains("<database-name>") && ! dbItems.isEmpty()) {
                List<CompletionItem> dbItemsList =
                    dbItems
                        .stream()
                        .map((FunctionElement dbItem) -> {
                            String dbName = dbItem.getName();
                            StyledString label = dbItem.getStyledLabel();
                            String dbFunctionName = name.replace("<database-name>", dbName);
                            StyledString styledLabel =
                                StyledTextUtils.joinWith(name, "<database-name>", label);
                            // The helper's own JSON wins; the database entry's JSON is used only
                            // when the helper has none.
                            String dbJson = json == null ? dbItem.getJson() : json;
                            return
                                createStyledProposal(
                                    dbFunctionName, type, signature, description,
                                        dbJson, styledLabel);
                            })
                        .toList();
                items.addAll(dbItemsList);
            } else {
                CompletionItem defaultProposal =
                    createProposal(name, type, signature, description, json);
                items.add(defaultProposal);
            }
        }

        proposals.addAll(items);
    }

    /**
     * Adds proposals that depend on the call or index the cursor is inside. It resolves the
     * enclosing expression, then dispatches on how it is used. For an index on a database,
     * collections are offered. For a call, the function's receiver decides the group: databases or
     * collections for getCollection, getSiblingDB or getSisterDB on a database, keys or values for
     * a collection method, and keys for sort on a query cursor.
     */
    private void addMemberProposals(
        NameSegment segment,
        ScopeState callContext,
        Map<String, List<FunctionElement>> symbols,
        LexState mode,
        List<CompletionItem> proposals) {

        NameSegment expression = callContext.getParentScope();
        ReferenceLink resolved = resolveChain(expression, schema, symbols);
        AccessKind accessKind = callContext.getOwner();
        String name;

        if (accessKind == AccessKind.IndexAccess) {
            if (resolved.getTypes().contains("database")) {
                addCollectionProposals(segment, resolved, mode, proposals);
            }
        } else if (accessKind == AccessKind.FunctionCall) {

            // For a call, resolved is the function itself and parent is the object it is called
            // on, so tags are checked on the parent.
            ReferenceLink parent = resolved.getParent();
            name = expression.getName();

            if (parent != null && parent.getTypes().contains("database")) {
                if ("getCollection".equals(name)) {
                    addCollectionProposals(segment, parent, mode, proposals);
                } else if ("getSiblingDB".equals(name) || "getSisterDB".equals(name)) {
                    addDatabaseProposals(segment, parent, mode, proposals);
                }
            } else if (parent != null && parent.getTypes().contains("collection")) {
                List<ExpressionSequenceContext> elements = callContext.getItems();
                // In key position both query operators and schema field keys are offered. In value
                // position hashtags are offered, plus whatever an onAfterKeys override supplies.
                if (ScopeKind.isElementObjectLiteralKey(elements)) {
                    addOperatorProposals(segment, parent, proposals);
                    addObjectLiteralKeyProposals(segment, parent, mode, proposals);
                } else if (ScopeKind.isElementObjectLiteralField(elements)) {
                    addHashtagProposals(segment, mode, proposals);
                    addObjectLiteralFieldProposals(segment, parent, mode, proposals);
                }
            } else if (parent != null && parent.getTypes().contains("query-cursor") && "sort".equals(name)) {
                ReferenceLink collection = null;
                ReferenceLink cursor = parent;
                // find ancestor collection reference
                while (cursor.getParent() != null) {
                    cursor = cursor.getParent();
                    Set<String> tags = cursor.getTypes();
                    if (tags.contains("collection")) {
                        collection = cursor;
                    } else {
                        if (!tags.contains("query-cursor")) {
                            break;
                        }
                    }
                }
                if (collection != null) {
                    List<ExpressionSequenceContext> arguments = callContext.getItems();
                    if (ScopeKind.isElementObjectLiteralKey(arguments)) {
                        addObjectLiteralKeyProposals(segment, collection, mode, proposals);
                    }
                }
            }
        }
    }

    /**
     * Looks up map entries under the dotted path of the segment's parent, where "" means top
     * level. Example: a segment under "address" reads map["address"].
     */
    private void addMapProposals(
        Map<String, List<FunctionElement>> map,
        NameSegment segment,
        LexState mode,
        List<CompletionItem> proposals,
        boolean allowDotNotation) {

        String resource = "";
        NameSegment dbName = segment.getParent();

        if (dbName != null) {
            resource =
                dbName
                    .getPath()
                    .stream()
                    .map(NameSegment::getName)
                    .collect(Collectors.joining("."));
        }

        List<FunctionElement> items = map.get(resource);

        if (items != null) {
            // Top-level keys stay bare when they are valid identifiers. Nested or value proposals
            // get the dotted parent path prepended and are always quoted, since a dotted name is
            // not a valid bare key.
            if (resource.isEmpty() && !allowDotNotation) {
                proposals.addAll(
                        items(items, escapeIdentifierTransform(mode)));
            } else {
                proposals.addAll(
                        items(items, prefixTransform(segment, true).andThen(escapeTransform(mode))));
            }
        }
    }

    private void addObjectLiteralKeyProposals(NameSegment segment,
        ReferenceLink resolved, LexState mode, List<CompletionItem> proposals) {

        // The map is built from the schema document of the resolved collection and may be an
        // immutable empty map.
        Map<String, List<FunctionElement>> map = resolveMap(resolved, schema);

        // Hook point: subclasses can inspect or adjust the map before proposals are drawn from it.
        onBeforeKeys(map, segment, resolved, mode);
        addMapProposals(map, segment, mode, proposals, false);
    }

    private void addObjectLiteralFieldProposals(NameSegment segment,
        ReferenceLink resolved, LexState mode, List<CompletionItem> proposals) {

        // Starts empty, so field-value proposals come only from what an onAfterKeys override adds;
        // the base hook adds nothing.
        Map<String, List<FunctionElement>> map = new HashMap<>();

        onAfterKeys(map, segment, resolved, mode);
        addMapProposals(map, segment, mode, proposals, true);
    }

    /**
     * Returns the schema's field-name list without using the resolved link.
     */
    private List<FunctionElement> getSchemaEntries(ReferenceLink resolved) {
        return schema.listFieldNames();
    }

    private List<FunctionElement> getCollectionEntries(ReferenceLink resolved) {
        return resolveEntries(resolved, getSchema());
    }

    /**
     * Returns entries only for a database-tagged link. A plain identifier path such as db lists by
     * its qualified name, a getSiblingDB or getSisterDB link lists collections of the named
     * database, and anything else yields null, which callers skip.
     */
    private static List<FunctionElement> resolveEntries(ReferenceLink resolved, FieldIndex schema) {

        List<FunctionElement> entries = null;
        Set<String> tags = resolved.getTypes();

        if (tags.contains("database")) {
            if (resolved.isIdentifierPath()) {
                entries = schema.listIndexes(resolved.getQualifiedName());
            } else if (resolved.getKind() == ReferenceKind.DatabaseGetSiblingOrSisterDB) {
                entries = schema.listCollections(resolved.getName());
            }
        }

        return entries;
    }

    /**
     * Builds the key map for a collection link. An identifier path reads the schema document by
     * qualified name. A named child of a database reads findField under an identifier-path
     * database, or findDocument under a getSiblingDB or getSisterDB database. Expression links
     * give an empty map, and a null result is normalised to an empty map.
     */
    private static Map<String, List<FunctionElement>> resolveMap(
        ReferenceLink resolved, FieldIndex schema) {

        Map<String, List<FunctionElement>> map = Collections.emptyMap();

        if (schema != null) {
            // Marks the schema ready before any document lookups below.
            schema.setReady(true);
        }

        if (resolved.isIdentifierPath()) {
            map = FieldIndex.buildFieldMap(schema.getDocument(resolved.getQualifiedName()));
        } else if (resolved.getKind() != ReferenceKind.Expression) {
            String name = resolved.getName();
            ReferenceLink parent = resolved.getParent();
            if (parent.getTypes().contains("database")) {
                if (parent.isIdentifierPath()) {
                    DocumentField2 entries = schema.findField(parent.getQualifiedName(), name);
                    map = FieldIndex.buildFieldMap(entries);
                } else if (parent.getKind() == ReferenceKind.DatabaseGetSiblingOrSisterDB) {
                    DocumentField2 entries = schema.findDocument(parent.getName(), name);
                    map = FieldIndex.buildFieldMap(entries);
                }
            }
        }

        return map == null ? Collections.emptyMap() : map;
    }

    /**
     * Extension hook with no default behaviour, called before key proposals are built.
     */
    protected void onBeforeKeys(
        Map<String, List<FunctionElement>> map,
        NameSegment segment,
        ReferenceLink resolved, LexState mode) {}

    /**
     * Extension hook with no default behaviour. Its map is the only source of field-value
     * proposals.
     */
    protected void onAfterKeys(
        Map<String, List<FunctionElement>> map,
        NameSegment segment,
        ReferenceLink resolved, LexState mode) {}

    private void addOperatorProposals(
        NameSegment segment,
        ReferenceLink collection,
        List<CompletionItem> proposals) {

        // Operators are offered only for a root segment, that is, a name with no dotted prefix.
        if (segment.isRoot()) {
            List<FunctionElement> items =
                MongoShellHelp.COMPLETIONS.get("operators");
            // The version bound here comes from the schema's "db" entry, not from the filter
            // field.
            t3.utils.connman.version.CompletionItem target = this.schema.getCollection("db");
            List<FunctionElement> dialectItems = toDialectProposals((ImmutableList<FunctionElement>)items, target);

            proposals.addAll(toProposals(dialectItems));
        }
    }

    private void addHashtagProposals(
        NameSegment segment,
        LexState mode,
        List<CompletionItem> proposals) {

        List<FunctionElement> items =
            MongoShellHelp.COMPLETIONS.get("hashtags");

        // Hashtags are offered only in plain code, not inside a string, and only for a root
        // segment.
        if (mode == LexState.Code && segment.isRoot()) {
            proposals.addAll(toProposals(items));
        }
    }

    private void addDatabaseProposals(
        NameSegment segment, ReferenceLink resolved, LexState mode, List<CompletionItem> proposals) {

        // Only for a root segment. Entries are prefixed relative to the root offset and quoted for
        // the current lexical mode.
        if (segment.isRoot()) {
            List<FunctionElement> entries = getSchemaEntries(resolved);
            if (entries != null) {
                proposals.addAll(
                    items(entries, prefixTransform(segment, false).andThen(escapeTransform(mode))));
            }
        }
    }

    private void addCollectionAccessorProposals(
        ReferenceLink resolved, List<CompletionItem> proposals) {

        List<FunctionElement> entries = getCollectionEntries(resolved);

        if (entries != null) {
            // Names that need it are rewritten into getCollection calls. All others keep their
            // plain text because the transform returns null.
            proposals.addAll(
                items(entries, collectionNameTransform()));
        }
    }

    private void addCollectionProposals(
        NameSegment segment, ReferenceLink resolved, LexState mode, List<CompletionItem> proposals) {

        if (segment.isRoot()) {
            List<FunctionElement> entries = getCollectionEntries(resolved);
            if (entries != null) {
                proposals.addAll(
                    items(entries, prefixTransform(segment, false).andThen(escapeTransform(mode))));
            }
        }
    }

    /**
     * Adds completions for the segment under the cursor. For a root segment it adds function
     * helpers, and top-level helpers when not inside a call. It then resolves the parent chain
     * while the cursor is within the segment, and looks up members by the resolved path in both
     * user symbols and built-in completions. A database parent also gets collection accessors.
     * When neither lookup finds anything, members are chosen by the resolved type tags instead.
     */
    private void addCompletionsAt(
        NameSegment segment, int offset, ScopeState callContext,
        Map<String, List<FunctionElement>> symbols, List<CompletionItem> proposals) {

        if (segment.isRoot()) {
            if (callContext == null) {
                addDatabaseProposals(proposals);
            }
            t3.utils.connman.version.CompletionItem proposalFilter = getFilter();
            List<FunctionElement> dialectItems =
                filterByDialect(MongoShellHelp.FUNCTION_HELPERS, proposalFilter);
            List<CompletionItem> wrapperItems = toProposals(dialectItems);
            // Marked resolved so that later stages treat these helper proposals as complete.
            wrapperItems.forEach((CompletionItem item) -> {item.setResolved(true); });
            proposals.addAll(wrapperItems);
        }

        ReferenceLink resolved = null;

        // Same bound as in computeProposals. When the cursor is past the segment, resolved stays
        // null and lookups use the path described for null.
        if (segment.getOffset() + segment.getName().length() >= offset) {
            NameSegment parent = segment.getParent();
            resolved = resolveChain(parent, schema, symbols);
        }

        Map<String, List<FunctionElement>> map = new HashMap<>(symbols);
        String resolveName = ReferenceLink.describePath(resolved);
        List<FunctionElement> userMemberItems = map.get(resolveName);
        List<FunctionElement> contextMemberItems =
            MongoShellHelp.COMPLETIONS.get(resolveName);

        if (resolved != null && resolved.getTypes().contains("database")) {
            addCollectionAccessorProposals(resolved, proposals);
        }

        if (userMemberItems != null || contextMemberItems != null) {
            mergeAndAdd(userMemberItems, contextMemberItems, proposals);
        } else if (resolved != null) {
            addNamedProposals(resolved.getTypes(), proposals);
        }
    }

    /**
     * Combines user symbols with built-in items. When both exist, a built-in item replaces the
     * user item of the same name, and built-in names absent from the user list are dropped. The
     * result is then dialect-filtered and given collection-name rewriting.
     */
    private void mergeAndAdd(List<FunctionElement> user, List<FunctionElement> context, List<CompletionItem> proposals) {

        List<FunctionElement> items = new ArrayList<>();

        if (user != null) {
            items.addAll(user);
        }

        if (context != null) {
            if (user == null) {
                items.addAll(context);
            } else {
                items = mergeByName(items, context);
            }
        }

        items = filterByDialect(items, getFilter());
        proposals.addAll(items(items, collectionNameTransform()));
    }

    /**
     * One group per tag that has a completion list. The order follows the tag set's iteration, and
     * names shared by two tags appear twice.
     */
    private void addNamedProposals(Set<String> tags, List<CompletionItem> proposals) {

        for (String tag : tags) {
            if (MongoShellHelp.COMPLETIONS.containsKey(tag)) {
                List<FunctionElement> items =
                    MongoShellHelp.COMPLETIONS.get(tag);
                t3.utils.connman.version.CompletionItem proposalFilter = getFilter();
                items = filterByDialect(items, proposalFilter);
                proposals.addAll(toProposals(items));
            }
        }
    }

    /**
     * Differs from filterByDialect: version bounds are read with toCompletionItem, and an
     * unrecognised target still gets version filtering, only without a flavor check.
     */
    private List<FunctionElement> toDialectProposals(
        ImmutableList<FunctionElement> items,
        t3.utils.connman.version.CompletionItem filter) {

        ShellFlavor flavor = null;

        if (target instanceof MongoshHost) {
            flavor = ShellFlavor.MONGOSH;
        } else if (target instanceof MongoShell) {
            flavor = ShellFlavor.MONGO;
        }

        return
            filterItems(
                items, filter, flavor,
                    (FunctionElement item) -> item.getLeftHandler().toCompletionItem(),
                    (FunctionElement item) -> item.getRightHandler().toCompletionItem());
    }

    /**
     * Only MongoshHost and MongoShell targets are filtered. For any other target, including null,
     * the items are returned unchanged with no version check.
     */
    private List<FunctionElement> filterByDialect(
        List<FunctionElement> items,
        t3.utils.connman.version.CompletionItem filter) {

        if (target instanceof MongoshHost) {
            return
                filterItems(
                    items, filter, ShellFlavor.MONGOSH,
                        (FunctionElement item) -> item.getLeftHandler().toMongoshItem(),
                        (FunctionElement item) -> item.getRightHandler().toMongoshItem());
        } else if (target instanceof MongoShell) {
            return
                filterItems(
                    items, filter, ShellFlavor.MONGO,
                        (FunctionElement item) -> item.getLeftHandler().toMongoItem(),
                        (FunctionElement item) -> item.getRightHandler().toMongoItem());
        }

        return items;
    }

    /**
     * Keeps items allowed for the flavor whose version bounds the filter satisfies. A null flavor
     * skips the flavor check. Handlers are applied only when the item has that handler, so the
     * passed functions may dereference it.
     */
    private List<FunctionElement> filterItems(
        List<FunctionElement> items,
        t3.utils.connman.version.CompletionItem filter,
        ShellFlavor flavor,
        Function<FunctionElement, t3.utils.connman.version.CompletionItem> leftHandler,
        Function<FunctionElement, t3.utils.connman.version.CompletionItem> rightHandler) {

        List<FunctionElement> filteredItems = new ArrayList<>();

        for (FunctionElement item : items) {
            if (flavor != null && !item.allowsType(flavor)) {
                continue;
            }

            t3.utils.connman.version.CompletionItem left = null;
            t3.utils.connman.version.CompletionItem right = null;

            if (item.getLeftHandler() != null) {
                left = leftHandler.apply(item);
            }

            if (item.getRightHandler() != null) {
                right = rightHandler.apply(item);
            }

            // Since && binds tighter than ||, this reads as: no filter, or else both
            // filter.isAtLeast(left) (when left exists) and filter.isBefore(right) (when right
            // exists).
            if (filter == null || (left == null || filter.isAtLeast(left)) && (right == null || filter.isBefore(right))) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    /**
     * Asks the worker for completions. The worker receives contextFuture and so depends on the
     * parser's prefix. Cancellation yields the list gathered so far, which is empty unless the
     * worker returned. Worker or execution errors are logged and dumped, and an empty list is
     * returned.
     */
    private List<CompletionItem> getTypeScriptProposals(
        String mongoJs,
        int offset,
        Future<String> contextFuture) {

        final long start = System.currentTimeMillis();
        List<CompletionItem> proposals = new ArrayList<>();

        try {
            if (worker != null) {
                proposals = worker.getCompletions(mongoJs, offset, contextFuture);
            }
        } catch (TypeScriptCancelled | InterruptedException ex) {
            Logger.debug(ex, "getTypeScriptCompletionProposals task was cacelled");
        } catch (TypeScriptException | ExecutionException ex) {
            logCompletionException(mongoJs, offset, ex);
            Logger.error(ex, "Exception while computing TypeScript completion proposals");
        }

        final long end = System.currentTimeMillis();
        Logger.info("getTypeScriptCompletionProposals() took " + (end - start) + "ms");

        return proposals;
    }

    /**
     * Returns one item per entry of the first list, in order, swapping in the same-named item from
     * the second list where one exists.
     */
    private static List<FunctionElement> mergeByName(
        List<FunctionElement> fromTypeScript,
        List<FunctionElement> fromContext) {

        final Map<String, FunctionElement> contextByName =
            fromContext
                .stream()
                .collect(
                    Collectors.toMap(
                        FunctionElement::getName,
                        Function.identity(),
                        (first, second) -> first
                    )
                );

        return
                fromTypeScript
                    .stream()
                    .map((FunctionElement item) -> {
                        FunctionElement ctxItem = contextByName.get(item.getName());

                        if (ctxItem == null) {
                            return item;
                        } else {
                            return ctxItem;
                        }
                    })
                    .collect(Collectors.toList());
    }

    private static Set<String> collectFirstWords(List<FunctionElement> items) {
        return items
                .stream()
                .map(item -> item.getName().split("\\s", -1)[0])
                .collect(Collectors.toSet());
    }

    /**
     * Computed once at class initialisation. Extra items, by contrast, are re-read on every
     * isKnownIdentifier call.
     */
    private static final Set<String> keywordNames = collectFirstWords(MongoShellHelp.SHELL_HELPERS);

    private boolean isKnownIdentifier(Token token) {
        String text = token.getText();
        if (keywordNames.contains(text)) {
            return true;
        } else if (extraItems != null) {
            return collectFirstWords((List<FunctionElement>)extraItems.get()).contains(text);
        } else {
            return false;
        }
    }

    /**
     * Collapses the primitive types string, boolean and number to "var" and maps "undefined" to
     * "unknown". Every other type is returned unchanged.
     */
    private static String normalizeType(String type) {
        switch (type) {
            case "string":
            case "boolean":
            case "number":
                type = "var";
                break;
            case "undefined":
                type = "unknown";
                break;
        }
        return type;
    }

    /**
     * Resolves a segment path left to right into a linked chain of ReferenceLink values, each
     * carrying type tags. Tags come from built-in completions and user symbols looked up by the
     * path resolved so far, from an implicit "collection" tag for any child of a database, and
     * from explicit tags for calls. Returns null for a null expression or when a part has no name.
     */
    public static ReferenceLink resolveChain(
        NameSegment exp,
        FieldIndex schema,
        Map<String, List<FunctionElement>> symbols) {

        if (exp == null) {
            return null;
        }

        ReferenceLink resolved = null;
        Set<String> tags = new HashSet<>();
        ImmutableMap<String, ImmutableList<FunctionElement>> constants = MongoShellHelp.COMPLETIONS;

        for (NameSegment segment : exp.getPath()) {
            // Each segment pushes one or two drafts. Pushing order is the reverse of resolution
            // order, because the stack pops last-in first.
            Stack<ReferenceDraft> parts = new Stack<>();
            String name = segment.getName();

            if (segment instanceof LeafNameSegment) {
                parts.push(new ReferenceDraft(name, ReferenceKind.Identifier));
            } else if (segment instanceof CallNode) {
                ArgumentsContext literal = ((CallNode)segment).getCallSyntax();
                Set<String> argumentTags = new HashSet<>();

                argumentTags.add("function");

                ReferenceKind kind = ReferenceKind.Expression;

                // Example: db.getCollection("users") becomes a link named users of kind
                // DatabaseGetCollection. If the argument is blank, the link keeps the name
                // getCollection and kind Expression, but it is still tagged as a collection.
                if (tags.contains("database") && "getCollection".equals(name) && ! literal.getElements().isEmpty()) {
                    String nameArg = TokenText.symbolNameAt(literal.getElement(0).getExpression(), Integer.MAX_VALUE);

                    if (StringUtils.isNotBlank(nameArg)) {
                        name = nameArg;
                        kind = ReferenceKind.DatabaseGetCollection;
                    }
                    argumentTags.add("collection");
                } else if (tags.contains("database") && ("getSiblingDB".equals(name) || "getSisterDB".equals(name)) && ! literal.getElements().isEmpty()) {
                    String nameArg = TokenText.symbolNameAt(literal.getElement(0).getExpression(), Integer.MAX_VALUE);

                    if (StringUtils.isNotBlank(nameArg)) {
                        name = nameArg;
                        kind = ReferenceKind.DatabaseGetSiblingOrSisterDB;
                    }
                    argumentTags.add("database");
                }
                parts.push(new ReferenceDraft(name, kind, argumentTags));
            } else if (segment instanceof IndexNode) {
                IndexNode vsegment = (IndexNode)segment;
                String part1 = vsegment.getName();
                // Placeholder name used when the brackets hold no expression.
                String part2 = "?";
                ExpressionSequenceContext argsContext = vsegment.getIndexSyntax();

                if (! argsContext.getItems().isEmpty()) {
                    part2 = TokenText.symbolNameAt(argsContext.getItem(0), Integer.MAX_VALUE);
                }
                // For db["users"], "users" is pushed first and "db" second, so db is resolved
                // before the indexed member.
                parts.push(new ReferenceDraft(part2, ReferenceKind.MemberIndexAccess));
                if (TokenText.isJavaIdentifier(part1)) {
                    parts.push(new ReferenceDraft(part1, ReferenceKind.Identifier));
                } else {
                    parts.push(new ReferenceDraft(part1, ReferenceKind.Expression));
                }
            } else {
                parts.push(new ReferenceDraft(name, ReferenceKind.Expression));
            }

            while (! parts.isEmpty()) {
                // The lookup key is the path resolved so far, computed before the next draft is
                // popped.
                name = ReferenceLink.describePath(resolved);
                List<FunctionElement> constantItems = null;
                List<FunctionElement> symbolItems = null;

                // Member lookups apply only at the start or after an identifier link. After a call
                // or expression, only the implicit and explicit tags below apply.
                if (resolved == null || resolved.getKind() == ReferenceKind.Identifier) {
                    constantItems = constants.get(name);
                    symbolItems = symbols.get(name);
                }

                ReferenceDraft part = parts.pop();
                name = part.name;

                if (name == null) {
                    return null;
                }

                Set<String> nameTags = new HashSet<>(part.types);

                if (constantItems != null) {
                    final String resolvedName = name;
                    constantItems
                        .stream()
                        .filter((FunctionElement item) -> resolvedName.equals(item.getName()))
                        .findFirst()
                        .ifPresent((FunctionElement item) -> nameTags.add(item.getType()));
                }

                if (symbolItems != null) {
                    final String resolvedName = name;
                    symbolItems
                        .stream()
                        .filter((FunctionElement item) -> resolvedName.equals(item.getName()))
                        .findFirst()
                        .ifPresent((FunctionElement item) -> nameTags.add(item.getType()));
                }

                // Here tags still holds the previous link's tags, so every direct child of a
                // database is treated as a collection.
                if (tags.contains("database")) {
                    nameTags.add("collection");
                }

                // For calls, SHELL_COMPLETIONS maps each tag of the receiver to per-method extra
                // tags, which lets a method's result carry tags such as cursor types.
                if (segment instanceof CallNode) {
                    for (String tag : tags) {
                        ImmutableMap<String, ImmutableSet<String>> completions =
                            MongoShellHelp.SHELL_COMPLETIONS.get(tag);

                        if (completions != null) {
                            ImmutableSet<String> explicitTags =
                                completions.get(name);

                            if (explicitTags != null) {
                                nameTags.addAll(explicitTags);
                            }
                        }
                    }
                }

                ReferenceKind kind = part.kind;
                resolved = new ReferenceLink(name, kind, nameTags, resolved);
                tags = nameTags;
            }
        }

        return resolved;
    }

    private static CompletionItem createProposal(
        String name,
        String type,
        String signature,
        String description,
        String json) {

        return
            createTransformedProposal(name, type, signature, description, json, null, null);
    }

    private static CompletionItem createStyledProposal(
        String name,
        String type,
        String signature,
        String description,
        String json,
        StyledString styledLabel) {

        return
            createTransformedProposal(name, type, signature, description, json, styledLabel, null);
    }

    /**
     * Builds insert text and a caret position. Function kinds use the description with its "|"
     * marker removed, or else name plus "()". Other kinds insert the name alone. An optional
     * transform may then replace text, start and caret.
     */
    private static CompletionItem createTransformedProposal(
        String name,
        String type,
        String signature,
        String description,
        String json,
        StyledString styledLabel,
        CompletionTransform transform) {

        int start = 0;
        int cursor = 0;
        StringBuilder std = new StringBuilder();
        String resolvedType = normalizeType(type);

        if (CompletionKinds.functionKinds.contains(resolvedType)) {
            String trimmedSignature = StringUtils.trimToEmpty(signature);

            if (trimmedSignature.isEmpty()) {
                trimmedSignature = "()";
            }
            if (description != null) {
                int prefLength = description.indexOf("|");
                description = description.replaceFirst("\\|", "");
                // The caret becomes a non-positive offset back from the end. Example: "find(|)"
                // gives prefLength 5 and text "find()" of length 6, so cursor -1 places the caret
                // between the parentheses. Without a marker, cursor stays 0.
                if (prefLength >= 0) {
                    cursor = prefLength - description.length();
                }
                std.append(description);
            } else {
                std.append(name);
                std.append("()");
                // A signature other than "()" implies parameters, so the caret goes inside the
                // parentheses. With "()" it stays at the end.
                if (! trimmedSignature.endsWith("()")) {
                    cursor = -1;
                }
            }
        } else {
            std.append(name);
        }

        String text = std.toString();

        if (transform != null) {
            TextSpan modified =
                transform.process(name, resolvedType, signature, text, start, cursor);

            // A transform may return null to keep the computed text and positions.
            if (modified != null) {
                text = modified.getText();
                start = modified.getStart();
                cursor = modified.getEnd();
            }
        }

        return
            new CompletionItem(name, resolvedType, signature, json, text, styledLabel, start, cursor);
    }

    private static CompletionItem toProposal(FunctionElement elem) {
        return toTransformedProposal(elem, null);
    }

    private static CompletionItem toTransformedProposal(FunctionElement elem, CompletionTransform transform) {

        String name = elem.getName();
        String type = elem.getType();

        CompletionItem proposal =
            createTransformedProposal(
                name,
                type,
                elem.getSignature(),
                elem.getDescription(),
                elem.getJson(),
                elem.getStyledLabel(),
                transform);

        // Operator items that list query operators carry them as tags on the proposal.
        if (type.equals("operator") && elem.getQueryOperators() != null && ! elem.getQueryOperators().isEmpty()) {
            proposal = proposal.withTags(elem.getQueryOperators());
        }

        return proposal;
    }

    private static List<CompletionItem> toProposals(List<FunctionElement> elements) {

        return
            elements.stream()
                .map(CompletionProposalProvider::toProposal)
                .collect(Collectors.toList());
    }

    private static List<CompletionItem> items(List<FunctionElement> elements, CompletionTransform transform) {

        return
            elements
                .stream()
                .map((FunctionElement elem) -> toTransformedProposal(elem, transform))
                .collect(Collectors.toList());
    }

    /**
     * In code, the name is escaped and wrapped in double quotes. Inside an unterminated string
     * literal it is escaped and the matching closing quote appended. Other modes leave it
     * unchanged. Example: my"coll in code becomes "my\"coll".
     */
    private static String quoteForMode(String name, LexState mode) {

        String modName = name;

        if (mode == LexState.Code) {
            modName = "\"" + StringEscapeUtils.escapeEcmaScript(name) + "\"";
        } else if (mode == LexState.UnterminatedSingleQuoteStringLiteral) {
            modName = StringEscapeUtils.escapeEcmaScript(name) + "'";
        } else if (mode == LexState.UnterminatedDoubleQuoteStringLiteral) {
            modName = StringEscapeUtils.escapeEcmaScript(name) + "\"";
        }

        return modName;
    }

    private static CompletionTransform escapeTransform(LexState mode) {

        return
            (String name, String type, String signature, String text, int start, int cursor) -> {
                return new TextSpan(quoteForMode(text, mode), start, cursor);
            };
    }

    private static CompletionTransform escapeIdentifierTransform(LexState mode) {

        return
            (String name, String type, String signature, String text, int start, int cursor) -> {

                // Example: "age" stays bare, while "first name" becomes a quoted key in code mode.
                if (! TokenText.isJavaIdentifier(text)) {
                    text = quoteForMode(text, mode);
                }

                return new TextSpan(text, start, cursor);
            };
    }

    /**
     * Builds a transform that shifts start back by the distance from the root segment to this
     * segment, so the replacement covers the whole dotted expression. Example: root at 10 and
     * segment at 18 give start -8. With dot notation on, the parent path plus "." is prepended.
     */
    private static CompletionTransform prefixTransform(NameSegment segment, boolean allowDotNotation) {

        String resource = "";

        if (allowDotNotation) {
            NameSegment dbName = segment.getParent();

            if (dbName != null) {
                resource =
                    dbName
                        .getPath()
                        .stream()
                        .map(NameSegment::getName)
                        .collect(Collectors.joining(".")) + ".";
            }
        }

        final String finalResource = resource;
        final int offset = segment.getOffset();
        final int base = segment.getRootSegment().getOffset();

        return
            (String name, String type, String signature, String text, int start, int cursor) -> {
                String modName = finalResource + text;
                TextSpan ctx = new TextSpan(modName, start - (offset - base), cursor);
                return ctx;
            };
    }

    private static CompletionTransform collectionNameTransform() {

        return
            (String name, String type, String signature, String text, int start, int cursor) -> {
                TextSpan ctx = null;

                // Example: "_system" or "my-coll" becomes getCollection("my-coll"). Identifier
                // names that do not start with an underscore, and all other types, return null so
                // their text is kept.
                if ("collection-name".equals(type) || "collection-timeseries-name".equals(type)) {
                    if (name.startsWith("_") || ! TokenText.isJavaIdentifier(name)) {
                        String var = "getCollection(" + quoteForMode(name, LexState.Code) + ")";
                        ctx = new TextSpan(var, start, cursor);
                    }
                }

                return ctx;
            };
    }

    /**
     * Only in debug mode, writes the script text and the stack trace to timestamped .js and .trace
     * files in the application home. A null path ends the dump quietly, and IO errors are ignored
     * so the dump cannot add a second failure.
     */
    private void logCompletionException(String prefix, int offset, Exception ex) {

        if (AppInfo.isDebug()) {
            String logName =
                Long.toString(System.currentTimeMillis())
                    + "-completion-exception-at-offset-" + offset;

            try {
                Path scriptPath = AppPaths.getHomeAppFile(logName + ".js");

                if (scriptPath == null) {
                    return;
                }

                File logFile = scriptPath.toFile();

                FileUtils.writeStringToFile(logFile, prefix, "UTF-8");
                Logger.info("Logged code completion exception script to '" + logFile.getAbsolutePath());

                Path tracePath = AppPaths.getHomeAppFile(logName + ".trace");

                if (tracePath == null) {
                    return;
                }

                File traceFile = tracePath.toFile();
                String exInfo = ExceptionUtils.getStackTrace(ex);

                FileUtils.writeStringToFile(traceFile, exInfo, "UTF-8");
                Logger.info("Logged code completion exception stack trace to '" + traceFile.getAbsolutePath());
            } catch (IOException iex) {
                return;
            }
        }
    }
}
