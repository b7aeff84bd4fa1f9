package app.utils.schema;

import java.util.List;

/**
 * Outcome of parsing the text before the cursor: the proposals found without TypeScript, whether
 * TypeScript proposals must be added, the completion prefix, the cursor context and its segment.
 */
class ParseResult {
    final boolean needsTypeScript;
    final String prefix;
    final CompletionCursor cursor;
    final NameSegment segment;
    final List<CompletionItem> proposals;

    ParseResult(boolean needsTypeScript, String prefix, CompletionCursor cursor, NameSegment segment,
            List<CompletionItem> proposals) {
        this.needsTypeScript = needsTypeScript;
        this.prefix = prefix;
        this.cursor = cursor;
        this.segment = segment;
        this.proposals = proposals;
    }
}
