package t3.utils.parsing;

import com.vmware.antlr4c3.CodeCompletionCore;

/**
 * What may come at the caret (see ParserHelper.collectCandidates): token types, each with the
 * tokens that must follow it, and preferred rules, each with the rule path that leads to it.
 */
public class RuleContextInfo extends CodeCompletionCore.CandidatesCollection {
}
