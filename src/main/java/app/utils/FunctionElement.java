/*
 * Holds one named, typed entry with a signature, an optional description and BSON document,
 * optional suppliers for a styled label and JSON, left and right UndoListener handlers and an
 * optional set of allowed ShellFlavor values. Every constructor funnels into the ten-argument one,
 * which copies the document, adds the signature to it and caches its JSON. The with methods never
 * change the element; each builds a new one from the current fields with one part replaced, and
 * the UndoListener they create is given the element they were called on, not the new one. The only
 * mutable state is the query-operator set filled by addQueryOperator. Equality and hashing look at
 * name, type, document and signature only.
 */
package app.utils;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import t3.utils.connman.version.ToolVersionNumber;
import t3.utils.connman.version.ServerVersion;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

public class FunctionElement {
    
    private final String name;
    private final String type;
    private final String signature;
    private final String description;
    /**
     * A private copy of the constructor's document with a "signature" entry added, or null when
     * none was given.
     */
    private final Document document;
    /**
     * JSON of the document, computed once in the constructor; changes made later to the object
     * returned by getDocument do not show up here.
     */
    private final String json;
    private final UndoListener leftHandler;
    private final UndoListener rightHandler;
    /**
     * Null means no restriction: allowsType then accepts every flavor.
     */
    private final Set allowedTypes;
    private final Supplier styledLabelSupplier;
    private final Supplier jsonSupplier;
    /**
     * Created on the first accepted operator and null until then; the constructor has no parameter
     * for it, so elements built by the with methods start without the set.
     */
    private Set queryOperators;

    /**
     * Uses an empty signature and leaves every optional part null.
     */
    public FunctionElement(String name, String type) {
        this(name, type, "");
    }

    public FunctionElement(String name, String type, String signature) {
        this(name, type, signature, null, null, null, null, null, null, null);
    }

    public FunctionElement(String name, String type, Document document) {
        this(name, type, "", null, document, null, null, null, null, null);
    }

    /**
     * No document is given here, so json stays null and getJson always falls back to jsonSupplier.
     */
    public FunctionElement(String name, String type, Supplier jsonSupplier, Supplier styledLabelSupplier) {
        this(name, type, "", null, null, null, null, styledLabelSupplier, jsonSupplier, null);
    }

    public FunctionElement(String name, String type, String signature, Document document) {
        this(name, type, signature, null, document, null, null, null, null, null);
    }

    public FunctionElement(String name, String type, String signature, String description) {
        this(name, type, signature, description, null, null, null, null, null, null);
    }

    public FunctionElement(String name, String type, String signature, String description,
            Document document) {
        this(name, type, signature, description, document, null, null, null, null, null);
    }

    public FunctionElement(String name, String type, String signature, String description, Document document,
            UndoListener leftHandler, Set allowedTypes, Supplier styledLabelSupplier, Supplier jsonSupplier,
            final UndoListener rightHandler) {
        this.name = name;
        this.type = type;
        this.signature = signature;
        this.description = description;

        // Without a document both the document and its JSON stay null, so getJson relies on the
        // supplier alone.
        if (document == null) {
            this.document = null;
            this.json = null;
        } else {
            // Copying first keeps the caller's document from gaining the "signature" key; append
            // replaces any "signature" entry the copy already had.
            this.document = new Document(document);
            this.document.append("signature", this.signature);
            this.json = this.document.toJson();
        }

        this.leftHandler = leftHandler;
        this.allowedTypes = allowedTypes;
        this.styledLabelSupplier = styledLabelSupplier;
        this.jsonSupplier = jsonSupplier;
        this.rightHandler = rightHandler;
    }

    public String getName() {
        return name;
    }

    public StyledString getStyledLabel() {
        // The supplier is called on each request; a supplier result that is not a StyledString
        // throws ClassCastException.
        return styledLabelSupplier != null ? (StyledString)styledLabelSupplier.get() : null;
    }

    public String getType() {
        return type;
    }

    public String getSignature() {
        return signature;
    }

    public String getDescription() {
        return description;
    }

    public Document getDocument() {
        return document;
    }

    public String getJson() {
        // Order of preference: the cached document JSON, then the supplier's result, then null; an
        // element built with both a document and a JSON supplier never calls the supplier.
        return json != null ? json : jsonSupplier != null ? (String)jsonSupplier.get() : null;
    }

    /**
     * Sets only the default part of a new left handler; the document and simple parts are null.
     */
    public FunctionElement withLeftHandler(ServerVersion handler) {
        return withAllHandlers(handler, null, null);
    }

    public FunctionElement withHandlers(ToolVersionNumber documentHandler, ToolVersionNumber simpleHandler) {
        return withAllHandlers(null, documentHandler, simpleHandler);
    }

    /**
     * Returns a new element carrying a new left handler and every other field of this one; this
     * element is left unchanged.
     */
    public FunctionElement withAllHandlers(ServerVersion defaultHandler, ToolVersionNumber documentHandler,
            ToolVersionNumber simpleHandler) {
        return new FunctionElement(name, type, signature, description, document,
          new UndoListener(this, defaultHandler, documentHandler, simpleHandler), allowedTypes, styledLabelSupplier,
          jsonSupplier, rightHandler);
    }

    public UndoListener getLeftHandler() {
        return leftHandler;
    }

    public FunctionElement withRightHandler(ServerVersion handler) {
        return withAllRightHandlers(handler, null, null);
    }

    public FunctionElement withRightHandlers(ToolVersionNumber documentHandler, ToolVersionNumber simpleHandler) {
        return withAllRightHandlers(null, documentHandler, simpleHandler);
    }

    /**
     * Mirrors withAllHandlers for the right side, keeping the existing left handler.
     */
    public FunctionElement withAllRightHandlers(ServerVersion defaultHandler, ToolVersionNumber documentHandler,
            ToolVersionNumber simpleHandler) {
        return new FunctionElement(name, type, signature, description, document, leftHandler,
          allowedTypes, styledLabelSupplier, jsonSupplier,
          new UndoListener(this, defaultHandler, documentHandler, simpleHandler));
    }

    public UndoListener getRightHandler() {
        return rightHandler;
    }

    public FunctionElement withTypes(ShellFlavor... types) {
        // Set.of throws IllegalArgumentException on a repeated flavor and NullPointerException on
        // a null one; calling it with no arguments gives an empty set, which makes allowsType
        // reject every flavor, unlike the null set that allows all.
        return new FunctionElement(name, type, signature, description, document, leftHandler,
          Set.of(types), styledLabelSupplier, jsonSupplier, rightHandler);
    }

    public boolean allowsType(ShellFlavor type) {
        // Example: with no types set, allowsType returns true for any flavor; after withTypes on
        // one flavor it returns true only for that flavor.
        return allowedTypes == null || allowedTypes.contains(type);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so two elements that differ only in description,
        // handlers, suppliers, allowed types or query operators are equal and hash alike.
        return Objects.hash(name, type, document, signature);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing exact classes means an instance of a subclass never equals a plain
        // FunctionElement.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FunctionElement u  = (FunctionElement)o;

        return Objects.equals(name, u.getName())
          && Objects.equals(type, u.getType())
          && Objects.equals(document, u.getDocument())
          && Objects.equals(signature, u.getSignature());
    }

    @Override
    public String toString() {
        return "EnvironmentElement{" +
          "name='" + name + '\'' +
          ", type='" + type + '\'' +
          ", functionSignature='" + signature + '\'' +
          ", functionDescription=" + document +
          '}';
    }

    /**
     * Whether the type refers to a query operator.
     *
     * @param type the type to check
     *
     * @return true if the type refers to a query operator; false, otherwise
     */
    public static boolean isQueryOperator(String type) {
        // Exact string comparison; a null type throws NullPointerException.
        return type.equals("find-query-operator") || type.equals("projection-query-operator")
          || type.equals("sort-query-operator");
    }

    /**
     * Adds a query operator to the set of those linked to the current element.
     *
     * @param operator the operator's name
     *
     * @return the current element
     */
    public FunctionElement addQueryOperator(String operator) {
        // Only elements whose type is exactly "operator" accept anything, and only names that
        // isQueryOperator recognises; for example "sort-query-operator" is added and "$gt" is
        // ignored without an error.
        if (type.equals("operator") && isQueryOperator(operator)) {
            if (queryOperators == null) {
                queryOperators = new HashSet<>();
            }

            // Being a HashSet, it stores an operator added twice only once.
            queryOperators.add(operator);
        }

        return this;
    }

    /**
     * Returns the query operators linked to the current element.
     *
     * @return the query operators linked to the current element
     */
    public Set getQueryOperators() {
        // Returns the set itself, or null if no operator was ever accepted.
        return queryOperators;
    }

}
