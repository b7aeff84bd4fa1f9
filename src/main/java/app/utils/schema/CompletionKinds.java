/*
 * Defines the strings used as symbol kinds on completion proposals; as interface fields they are
 * static and final, and since several contain spaces or hyphens they are compared only as plain
 * strings.
 */
package app.utils.schema;

import java.util.Arrays;
import java.util.List;

/**
 * Identifiers for completion symbol-kind values
 */
public interface CompletionKinds {

	String unknownKind = "unknown";

	String warningKind = "warning";

	String keywordKind = "keyword";

	String varKind = "var";

	String localVarKind = "local var";

	String letKind = "let";

	String constKind = "const";

	String functionKind = "function";

	String localFunctionKind = "local function";

	String methodKind = "method";

	String objectKind = "object";

	String getterKind = "getter";

	String setterKind = "setter";

	String propertyKind = "property";

	String constructorKind = "constructor";

	String callKind = "call";

	String constructKind = "construct";

	String parameterKind = "parameter";

	String typeParameterKind = "type parameter";

	String primitiveTypeKind = "primitive type";

	String labelKind = "label";

	String aliasKind = "alias";

	String directoryKind = "directory";

	String externalModuleNameKind = "external module name";

	String scriptKind = "script";

	String moduleKind = "module";

	String classKind = "class";

	String localClassKind = "local class";

	String interfaceKind = "interface";

	String typeKind = "type";

	String enumKind = "enum";

	String enumMemberKind = "enum member";

	String indexKind = "index";

	String DATABASE = "database";

	String databaseNameKind = "database-name";

	String collectionKind = "collection";

	String collectionNameKind = "collection-name";

	String queryCursorKind = "query-cursor";

	String commandCursorKind = "command-cursor";

	String operatorKind = "operator";

	String findQueryOperatorKind = "find-query-operator";
		
	String projectionQueryOperatorKind = "projection-query-operator";
		
	String sortQueryOperatorKind = "sort-query-operator";

	/**
	 * Kind that PipelineFieldCompleter gives to plain field names collected from pipeline stages.
	 */
	String fieldKeyKind = "field-key";
	
	/**
	 * Kind given to the $-prefixed copies of field names, used as field references.
	 */
	String fieldReferenceKind = "field-reference";
	
	String shellHelperKind = "shell-helper";
	
	String hashtagKind = "hashtag";
	
	/**
	 * Groups the three function-like kinds; Arrays.asList returns a fixed-size list, so add or
	 * remove throws UnsupportedOperationException.
	 */
	List functionKinds = Arrays.asList(localFunctionKind, functionKind, methodKind);

	String timeseriesCollectionNameKind = "collection-timeseries-name";

}
