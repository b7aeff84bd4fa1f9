/*
 * Partition scanner whose predicate rules are exactly those from the inherited createRules, in the
 * same order; the empty list merged after them adds nothing.
 */
package t3.utils.text.highlight;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.ListUtils;
import org.eclipse.jface.text.rules.IPredicateRule;

import t3.utils.editor.SourcePartitionScanner;

public class CodeRuleScanner extends SourcePartitionScanner {
	
    public CodeRuleScanner() {
        List rules = new ArrayList();
        
        rules = ListUtils.union(createRules(), rules);
        
        setPredicateRules((IPredicateRule[]) rules.stream().toArray(IPredicateRule[]::new));
    }
}
