/*
 * Compares two trees of document fields and records the outcome on the fields themselves.
 * Differing nodes get source-side or target-side diff states, nodes present on only one side get a
 * one-sided state across their subtree, and each compared pair is linked as counterparts. compare
 * and compareWithRules return whether any difference was found and skip paths the FieldMatcher
 * matches. diff does the same marking with a fresh FieldMatcher and also returns the differing
 * spots as FieldSpec pairs. Objects are matched child by child by name, arrays by index, and leaf
 * values that are not plainly equal go to DocumentComparator with the stored options.
 */
package app.diff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import org.bson.Document;

import app.compare.ComparisonConfig;
import app.compare.FieldMatcher;
import t3.utils.bson.codec.DocumentComparator;
import app.utils.document.ArrayField;
import app.utils.document.DiffState;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

public class DocumentDiffer
{
  /**
   * Null when built through the boolean or no-argument constructors; it is passed to
   * DocumentComparator unchanged.
   */
  private final ComparisonConfig options;
  /**
   * When true, two same-named leaves whose FieldType differs count as different before their
   * values are looked at.
   */
  private final boolean compareTypes;

  public DocumentDiffer(ComparisonConfig documentComparisonOptions) {
    this(documentComparisonOptions, false);
  }

  public DocumentDiffer(boolean compareTypes) {
    this(null, compareTypes);
  }

 public DocumentDiffer(ComparisonConfig documentComparisonOptions, boolean compareTypes)
 {
  this.options = documentComparisonOptions;
  this.compareTypes = compareTypes;
 }

  public DocumentDiffer() {
    this(false);
  }


 public boolean compare(DocumentField2 element, DocumentField2 element2)
 {
  return compareWithRules(element, element2, new FieldMatcher());
 }

 public boolean compareWithRules(DocumentField2 element, DocumentField2 element2, FieldMatcher fieldMatcher)
 {
  return compareElements((DocumentField) element, (DocumentField) element2, fieldMatcher);
 }

 private boolean matchesField(DocumentField element, FieldMatcher fieldMatcher)
 {
  // A null matcher excludes nothing.
  if (fieldMatcher == null) {
    return false;
  }
  return fieldMatcher.matchesName(element.getPath());
 }

 /**
  * Cases are tried in order and the first that fits decides: excluded path, two objects, two
  * arrays, two byte arrays, two patterns, then same-named leaves. A difference anywhere below also
  * marks every parent on its path, because each level marks itself when its recursive call returns
  * true. Pairs whose names differ and that fit none of the earlier cases are left unmarked.
  */
 private boolean compareElements(DocumentField element, DocumentField element2, FieldMatcher fieldMatcher)
 {
  boolean differences = false;
  // An excluded path is neither marked nor reported, but it still gets its counterpart link below.
  if (matchesField(element, fieldMatcher)) {
   //Do nothing
  }
  else if (element instanceof ObjectField && element2 instanceof ObjectField) {
   if (compareDocumentFields((ObjectField) element, (ObjectField) element2, fieldMatcher)) {
    element.setDiffState(DiffState.DIFFERING_SOURCE_SIDE);
    element2.setDiffState(DiffState.DIFFERING_TARGET_SIDE);
    differences = true;
   }
  }
  else if (element instanceof ArrayField && element2 instanceof ArrayField) {
   if (compareArrays((ArrayField) element, (ArrayField) element2, fieldMatcher)) {
    element.setDiffState(DiffState.DIFFERING_SOURCE_SIDE);
    element2.setDiffState(DiffState.DIFFERING_TARGET_SIDE);
    differences = true;
   }
  }
  else if (element.getValue() instanceof byte[] && element2.getValue() instanceof byte[]) {
   // Arrays.equals compares contents, whereas equals on byte arrays compares identity.
   if (bytesDiffer((byte[]) element.getValue(),(byte[]) element2.getValue())) {
    element.setDiffState(DiffState.DIFFERING_SOURCE_SIDE);
    element2.setDiffState(DiffState.DIFFERING_TARGET_SIDE);
    differences = true;
   }
  }
  else if (element.getValue() instanceof Pattern && element2.getValue() instanceof Pattern) {
   // Pattern does not override equals, so the regex text and the flags are compared instead.
   Pattern p1 = (Pattern)(element.getValue());
   Pattern p2 = (Pattern)(element2.getValue());
   if (patternsDiffer(p1, p2)) {
    element.setDiffState(DiffState.DIFFERING_SOURCE_SIDE);
    element2.setDiffState(DiffState.DIFFERING_TARGET_SIDE);
    differences = true;
   }
  }
  else if (Objects.equals(element.getName(), element2.getName())) {
   FieldType t2 = element2.getFieldType();
   FieldType t1 = element.getFieldType();
   if (compareTypes && !t1.equals(t2)) {
    element.setDiffState(DiffState.DIFFERING_SOURCE_SIDE);
    element2.setDiffState(DiffState.DIFFERING_TARGET_SIDE);
    differences = true;
   }
   else {
    // Objects.equals is tried first, so plainly equal values skip the document comparison; for
    // unequal values the comparator decides using the stored options and can still judge them
    // alike.
    if (!Objects.equals(element.getValue(), element2.getValue())) {
     // Fall back to comparing both values wrapped in BSON documents
     boolean diff = !DocumentComparator.compareDocuments(new Document(element.getName(), element.getValue()), new Document(element2.getName(), element2.getValue()), options);
     if (diff) {
      element.setDiffState(DiffState.DIFFERING_SOURCE_SIDE);
      element2.setDiffState(DiffState.DIFFERING_TARGET_SIDE);
      differences = true;
     }
    }
   }
  }

  // Every pair that reaches this point is linked, whether equal, differing or excluded.
  element.setCounterpart(element2);
  element2.setCounterpart(element);
  return differences;
 }

 private boolean compareDocumentFields(ObjectField element, ObjectField element2, FieldMatcher fieldMatcher)
 {
  // Children present on both sides are compared in the first loop, so the second loop only has to
  // find names missing from the source.
  boolean differences = false;

  // Source-side scan (in-both elements/missing elements [source-only])
  for (DocumentField e1 : (List<DocumentField>) element.getChildren()) {
   if (fieldMatcher.matches(e1)) {
    continue;
   }
   DocumentField e2 = element2.getChild(e1.getName());
   if (e2 == null) {
    // The whole subtree is marked, since nothing under it has a counterpart.
    e1.setSubtreeDiffState(DiffState.SOURCE_ONLY_SOURCE_SIDE);
    differences = true;
   }
   else if (compareElements(e1, e2, fieldMatcher))
   {
    differences = true;
   }
  }

  // Scan for elements missing on the source side (target-only)
  for (DocumentField e2 : (List<DocumentField>) element2.getChildren()) {
   if (fieldMatcher.matches(e2)) {
    continue;
   }
   DocumentField e1 = element.getChild(e2.getName());
   if (e1 == null) {
    e2.setSubtreeDiffState(DiffState.TARGET_ONLY_TARGET_SIDE);
    differences = true;
   }
  }

  return differences;
 }

 private boolean compareArrays(ArrayField element, ArrayField element2, FieldMatcher fieldMatcher)
 {
  // Elements are paired by index, so a size difference alone counts as a difference even if every
  // extra element is excluded. For example, source [1, 2, 3] against target [1, 5] returns true:
  // source index 2 is marked source-only, and indices 0 and 1 are compared as pairs.
  boolean differences = element.size2() != element2.size2();

  // Check for source-only elements
  for (int i = element2.size2(); i < element.size2(); i++) {
   DocumentField e1 = element.getAt(i);
   if (!fieldMatcher.matches(e1)) {
    e1.setSubtreeDiffState(DiffState.SOURCE_ONLY_SOURCE_SIDE);
   }
  }

  // Check for target-only elements
  for (int i = element.size2(); i < element2.size2(); i++) {
   DocumentField e2 = element2.getAt(i);
   if (!fieldMatcher.matches(e2)) {
    e2.setSubtreeDiffState(DiffState.TARGET_ONLY_TARGET_SIDE);
   }
  }

  // Check for source/target elements in both
  for (int i = 0; i < Math.min(element.size2(), element2.size2()); i++) {
   DocumentField e1 = element.getAt(i);
   // An index excluded on either side is skipped entirely.
   if (fieldMatcher.matches(e1)) {
    continue;
   }
   DocumentField e2 = element2.getAt(i);
   if (fieldMatcher.matches(e2)) {
    continue;
   }
   if (compareElements(e1, e2, fieldMatcher)) {
    differences = true;
   }
  }

  return differences;
 }

 private boolean bytesDiffer(byte[] b1, byte[] b2)
 {
  return !Arrays.equals(b1, b2);
 }

 private static boolean patternsDiffer(Pattern p1, Pattern p2)
 {
  // Both the regex text and the flags must match: the same text compiled with CASE_INSENSITIVE and
  // compiled without flags counts as different.
  return !(p1.pattern().equals(p2.pattern()) && p1.flags() == p2.flags());
 }


 public List diff(DocumentField document1, DocumentField document2) {
  // Besides filling the list, this sets diff states and counterparts on both trees, because
  // compareElements runs at each level.
  List<FieldSpec> diffs = new ArrayList<>();
  collectDiffs(document1, document2, diffs);
  return diffs;
 }
 /**
  * Descends only into pairs that compareElements reports as differing, so the list holds the
  * deepest differing spots rather than their ancestors. The final add is reached for leaves and
  * for pairs of different kinds. Inside the recursion that happens only after a difference was
  * found, while a top-level call on two leaves adds its pair whether they differ or not.
  */
 private void collectDiffs(DocumentField e1, DocumentField e2, List diffs) {
  // Source-side scan (in-both elements/missing elements)
  if (e1 instanceof ObjectField && e2 instanceof ObjectField) {
   ObjectField element = (ObjectField) e1;
   ObjectField element2 = (ObjectField) e2;

   for (DocumentField e11 : (List<DocumentField>) element.getChildren()) {
    DocumentField e22 = element2.getChild(e11.getName());
    if (e22 == null) {
     diffs.add(new FieldSpec(Optional.of(e11), Optional.empty()));
    }
    else if (compareElements(e11, e22, new FieldMatcher())) {
     collectDiffs(e11, e22, diffs);
    }
   }

   // Scan for elements missing on the source side
   for (DocumentField e22 : (List<DocumentField>) element2.getChildren()) {
    DocumentField e11 = element.getChild(e22.getName());
    if (e11 == null) {
     diffs.add(new FieldSpec(Optional.empty(), Optional.of(e22)));
    }
   }
   return;
  }
  else if (e1 instanceof ArrayField && e2 instanceof ArrayField) {
   ArrayField element = (ArrayField) e1;
   ArrayField element2 = (ArrayField) e2;

   // Check for source-only elements
   for (int i = element2.size2(); i < element.size2(); i++) {
    DocumentField e11 = element.getAt(i);
    diffs.add(new FieldSpec(Optional.of(e11), Optional.empty()));
   }

   // Check for target-only elements
   for (int i = element.size2(); i < element2.size2(); i++) {
    DocumentField e22 = element2.getAt(i);
    diffs.add(new FieldSpec(Optional.empty(), Optional.of(e22)));
   }

   // Check for source/target elements in both
   for (int i = 0; i < Math.min(element.size2(), element2.size2()); i++) {
    DocumentField e11 = element.getAt(i);
    DocumentField e22 = element2.getAt(i);
    if (compareElements(e11, e22, new FieldMatcher())) {
     collectDiffs(e11, e22, diffs);
    }
   }
   return;
  }
  // Either side may be null here, hence ofNullable.
  diffs.add(new FieldSpec(Optional.ofNullable(e1), Optional.ofNullable(e2)));
 }


}
