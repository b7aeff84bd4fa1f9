/*
 * Proposes field names for an aggregation pipeline by replaying the enabled, parseable stages
 * before the cursor stage and gathering the top-level keys of their specifications. The pipeline
 * supplier yields the cursor stage index and the stage list. onBeforeKeys adds plain keys, while
 * onAfterKeys adds keys plus $-prefixed references, with the stored collection schema fields too
 * unless an enabled $group precedes the cursor. All results enter the shared keys map through
 * mergeInto, which appends and drops duplicates.
 */
package app.utils.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import t3.eldanex.gui.aggregation.StageEntry;
import app.utils.FunctionElement;
import app.utils.document.DocumentField;
import t3.utils.extjson.ExtendedJsonParser;

/**
 * Provides field key and field reference completions for the stages of an
 * aggregation pipeline.
 */
public class PipelineFieldCompleter extends CompletionProposalProvider {
	
	/**
	 * Yields a Pair of cursor stage index and StageEntry list; it is read on each callback, so
	 * stage edits are seen.
	 */
	private final Supplier pipelineSupplier;
	private final Supplier databaseName;
	private final Supplier collectionName;

	public PipelineFieldCompleter(Supplier pipelineSupplier, Supplier databaseName, Supplier collectionName) {
		this.pipelineSupplier = pipelineSupplier;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}
	
	@Override
	protected void onBeforeKeys(Map keys, NameSegment expContext, ReferenceLink contextExp, LexState lexState) {
		Pair pipelineCursor = (Pair) pipelineSupplier.get();
		List fields = runPipelinePrefix(pipelineCursor);
		Map newKeys = collectFieldKeys(fields);
		
		/* after an enabled $group stage only the fields produced by the pipeline are proposed */
		if (hasGroupStage((Pair) pipelineSupplier.get())) {
			// Drops every key already in the map, so only pipeline output remains.
			keys.clear();
		}
		mergeInto(keys, newKeys);
	}
	
	@Override
	protected void onAfterKeys(Map keys, NameSegment expContext, ReferenceLink contextRef, LexState lexState) {
		Pair pipelineCursor = (Pair) pipelineSupplier.get();
		if (!hasGroupStage(pipelineCursor)) {
			/* without a preceding $group stage the collection schema fields are proposed as well */
			Map schemaKeys = FieldIndex.buildFieldMap(getSchema().findDocument((String) databaseName.get(), (String) collectionName.get()));
			Map schemaRefs = prefixKeysWithDollar(schemaKeys);
			
			mergeInto(keys, schemaKeys);
			mergeInto(keys, schemaRefs);
		}
		
		List fields = runPipelinePrefix(pipelineCursor);
		Map newKeys = collectFieldKeys(fields);
		Map newRefs = prefixKeysWithDollar(newKeys);

		mergeInto(keys, newKeys);
		mergeInto(keys, newRefs);
	}
	
	private static boolean hasGroupStage(Pair pipelineScope) {
		Integer pipelineCursor = (Integer) pipelineScope.getFirst(); 
		boolean hasSkippedStage;
		// A null or zero index means no stage precedes the cursor.
		if (pipelineCursor == null || pipelineCursor < 1) {
			hasSkippedStage = false;
		}
		else {
			// subList throws if the index exceeds the stage count.
			hasSkippedStage = ((List<StageEntry>) pipelineScope.getSecond()).subList(0, pipelineCursor).stream()
				.anyMatch(stage -> "$group".equals(stage.getOperator()) && stage.isEnabled());
		}
		return hasSkippedStage;
	}
	
	/**
	 * @return the initial or resultant fields of the given pipeline prefix
	 */
	private static List runPipelinePrefix(Pair pipelineScope) {
		List proposals = new ArrayList();
		int index = (int) pipelineScope.getFirst();
		List pipeline = (List) pipelineScope.getSecond();
		ExtendedJsonParser parser = new ExtendedJsonParser();
		
		for (int i = 0; i < index; i++) {
			StageEntry st = (StageEntry) pipeline.get(i);
			// $match stages only filter documents, so they add no fields.
			if (st.isEnabled() && !"$match".equals(st.getOperator())) {
				try {
					DocumentField doc = parser.parseSimple(st.getSpecification(), false);
					// A $group reshapes documents, so for stages $project, $group, $addFields only
					// the last two give keys.
					if ("$group".equals(st.getOperator())) {
						proposals.clear();
					}
					proposals.add(doc);
				}
				catch (Exception ex) {
					// stages that cannot be parsed are skipped
				}
			}
		}
		return proposals;
	}

	/**
	 * @return the field names
	 */
	private static Map collectFieldKeys(List proposals) {
		Set<String> fields = new HashSet<>();
		((List<DocumentField>) proposals).forEach(info -> info.getChildren().forEach(field -> fields.add(field.getName())));
		// All names go under the empty key, sorted and without duplicates, so stage keys b, a, b
		// yield one list [a, b].
		return Collections.singletonMap("", 
			fields
				.stream()
				.sorted()
				.map(name -> new FunctionElement(name, CompletionKinds.fieldKeyKind))
				.collect(Collectors.toList()));
	}
	
	private static void mergeInto(Map target, Map mergeFrom) {
		for (Map.Entry var : (Set<Map.Entry>) mergeFrom.entrySet()) {
			String key = (String) var.getKey();
			List value = new ArrayList((Collection) var.getValue());
			if (!target.containsKey(key)) {
				target.put(key, new ArrayList());
			}
			List prev = (List) target.get(key);
			List merged = new ArrayList(value.size() + prev.size());
			merged.addAll(prev);
			merged.addAll(value);
			// distinct keeps first occurrences by equals, so existing entries stay ahead of new
			// ones.
			target.put(key, (List) merged.stream()
				.distinct()
				.collect(Collectors.toList()));
		}
	}
	
	private static Map prefixKeysWithDollar(Map source) {
		Map mapped = new HashMap();
		for (Map.Entry var : (Set<Map.Entry>) source.entrySet()) {
			String k = (String) var.getKey();
			List values = (List) var.getValue();
			// Empty-key items become new field-reference elements named with a leading $; lists
			// under other keys are reused under a $-prefixed key.
			if (k.equals("")) {
				List newValues = new ArrayList();
				for (FunctionElement val : (List<FunctionElement>) values) {
					newValues.add(new FunctionElement("$" + val.getName(), CompletionKinds.fieldReferenceKind, val.getSignature(), val.getDocument()));
				}
				mapped.put(k, newValues);
			} 
			else {
				mapped.put("$" + k, values);
			}
		}
		return mapped;
	}
	
}
