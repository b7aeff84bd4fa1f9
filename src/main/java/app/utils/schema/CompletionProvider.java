/*
 * Turns completion entries from a TypeScript language session into CompletionItem lists. The
 * session opens lazily and stays null if opening fails; in that case no completions are returned.
 * getCompletions loads the script, asks for entries at an offset, and fetches signature details
 * only for function entries that are not cached and that match the filter text. Details of
 * declared names from a global completion are kept in a per-instance cache across calls. Function
 * entries get a label with parentheses and an insert text listing their parameter names, and any
 * entry with details gets documentation built from its signature and doc parts.
 */
package app.utils.schema;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.eldanex.mongodb.completion.CompletionProposals;
import t3.utils.editor2.DocumentHighlighter;
import t3.utils.typescript.CompletionEntry;
import t3.utils.typescript.CompletionEntryDetails;
import t3.utils.typescript.CompletionInfo;
import t3.utils.typescript.SymbolDisplayPart;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.typescript.TypeScriptException;
import t3.utils.typescript.TypeScriptSession;

public class CompletionProvider {
    private TypeScriptSession languageService;
    /**
     * Keyed by entry name; this class only adds entries and never removes them.
     */
    private final Map detailsCache;
    
    public CompletionProvider() {
        // Opens the session eagerly; a failure leaves languageService null, and later calls try
        // again.
        this.getLanguageService();
        this.detailsCache = new HashMap();
    }
    
    public void release() {
        if (this.languageService != null) {
            try {
                this.languageService.close();
            } catch ( TypeScriptException e ) {
                Logger.info( e, "Could not release file language service" );
            }
        }
        
    }
    
    public void flush() {
        if (this.languageService != null) {
            this.languageService.interrupt();
        }
        
    }
    
    /**
     * context is the offset passed to the session. query supplies the filter text; get() blocks
     * until it is ready and rethrows its failure as an ExecutionException.
     */
    public List getCompletions( String source, int context, Future query ) throws TypeScriptException, ExecutionException, InterruptedException {
        List completions = new ArrayList();
        TypeScriptSession session = this.getLanguageService();
        if (session == null) {
            return completions;
        } else {
            session.setScript( source + " " );
            CompletionInfo completionInfo = session.getCompletionInfo( context );
            if (completionInfo == null) {
                return completions;
            } else {
                String readerThread = (String) query.get();
                // only function entries that are not cached yet and match the typed text need their details fetched
                List needsFetch = completionInfo.getEntries().stream().filter( (entry) -> {
                    return CompletionKinds.functionKinds.contains( entry.getKind() );
                } ).map( CompletionEntry::getName ).filter( (name) -> {
                    return !this.detailsCache.containsKey( name );
                } ).filter( (name) -> {
                    // A null or empty filter text lets every uncached function entry through;
                    // otherwise fuzzyMatches decides.
                    return Strings.isNullOrEmpty( readerThread ) || CompletionProposals.fuzzyMatches( readerThread, name );
                } ).toList();
                
                Logger.info( "fetching typescript completion details for " + needsFetch.size() + " entries" );
                // Fetches all missing details in one request; names that get no details back
                // simply stay without them.
                Map details = session.getEntryDetails( context, needsFetch );

                for (CompletionEntry completionEntry : completionInfo.getEntries() ) {
                    String completionName = completionEntry.getName();
                    String completionLabel = completionName;
                    String completionText = "";
                    String completionType = completionEntry.getKind();
                    // Checks the cache first, then this call's fetched details; entries left out
                    // of needsFetch can only get details from the cache.
                    CompletionEntryDetails completionDetails = (CompletionEntryDetails) this.detailsCache.get( completionName);
                    
                    if (completionDetails == null) {
                        completionDetails = (CompletionEntryDetails) details.get( completionName);
                    }
                    
                    String kindModifiers = completionEntry.getKindModifiers();
                    
                    // Only declared names from a global completion are cached. A name without
                    // details is not cached, so it can be fetched again later.
                    if (completionDetails != null && completionInfo.isGlobalCompletion() && kindModifiers != null && kindModifiers.contains( "declare" )) {
                        this.detailsCache.put( completionName, completionDetails );
                    }
                    
                    // e becomes the item's cursor offset: -1 when the inserted call has
                    // parameters, 0 otherwise.
                    int e = 0;
                    if (CompletionKinds.functionKinds.contains( completionType )) {
                        completionLabel = completionLabel + "()";
                        List params = Collections.emptyList();
                        if (completionDetails != null) {
                            params = this.getParameterNames( completionDetails );
                        }
                        
                        if (params.isEmpty()) {
                            completionText = completionName + "()";
                            e = 0;
                        } else {
                            // For example, name find with parameters filter and options? gives the
                            // label find() and the text find(filter, options?).
                            completionText = completionName + "(" + String.join( ", ", params ) + ")";
                            e = -1;
                        }
                    }
                    
                    String documentation = null;
                    if (completionDetails != null) {
                        // Documentation stays null when there are no details.
                        documentation = DocumentHighlighter.highlight( getSignatureText( completionDetails), joinText( completionDetails.getDocumentation()) ).toJson();
                    }
                    
                    // Every item gets priority 0.
                    CompletionItem completionItem = new CompletionItem(completionName, completionType, completionText, documentation, completionLabel, 0, e);
                    completions.add( completionItem);
                }
                
                return completions;
            }
        }
    }
    
    /**
     * Tries to open the session on each call while the field is null; a TypeScriptException is
     * swallowed and null is returned.
     */
    private TypeScriptSession getLanguageService() {
        if (this.languageService == null) {
            TypeScriptEngine typeScriptEngine = TypeScriptEngine.getInstance();
            
            try {
                this.languageService = typeScriptEngine.getSession();
            } catch ( TypeScriptException e ) {
                ;
            }
        }
        
        return this.languageService;
    }
    
    /**
     * Null parts give null; an offset past the end gives an empty string.
     */
    private static String joinTextFrom( SymbolDisplayPart[] displayParts, int offset ) {
        if (displayParts == null) {
            return null;
        } else {
            return Arrays.stream( displayParts)
                         .skip( offset)
                         .map( SymbolDisplayPart::getText)
                         .collect( Collectors.joining() );
        }
    }
    
    /**
     * Starts at the first methodName part so any parts before it are left out; if there is none,
     * every part is used.
     */
    private static String getSignatureText( CompletionEntryDetails details ) {
        int offset = 0;
        SymbolDisplayPart[] displayParts = details.getDisplayParts();
        
        for (int i = 0; i < displayParts.length; ++i) {
            if ("methodName".equals( displayParts[i].getKind())) {
                offset = i;
                break;
            }
        }
        
        return joinTextFrom( displayParts, offset);
    }
    
    private static String joinText( SymbolDisplayPart[] displayParts ) {
        return joinTextFrom( displayParts, 0);
    }
    
    private List getParameterNames( CompletionEntryDetails details ) {
        return collectParameterNames( details.getDisplayParts());
    }
    
    /**
     * A punctuation "?" marks the parameter just collected as optional by suffixing it; for
     * example, parts a, ?, b give [a?, b]. A "?" before any parameter name is ignored.
     */
    private List collectParameterNames( SymbolDisplayPart[] displayParts ) {
        List parameterNames = new ArrayList();
        
        for (SymbolDisplayPart part : displayParts) {
            String kind = part.getKind();
            String text = part.getText();
            if ("parameterName".equals( kind)) {
                parameterNames.add( text);
            } else if (!parameterNames.isEmpty() && "punctuation".equals( kind) && "?".equals( text)) {
                parameterNames.add( (String) parameterNames.remove( parameterNames.size() - 1) + "?");
            }
        }
        
        return parameterNames;
    }
}
