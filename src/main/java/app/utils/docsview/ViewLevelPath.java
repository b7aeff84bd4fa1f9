/*
 * Tree of field paths in which each node holds a parent link, a field name, an optional type, its
 * depth and a precomputed hash. Instances are shared through a weighted, time-expiring interning
 * cache keyed by value equality. Every factory goes through intern, which probes the cache with a
 * per-thread scratch node before it allocates. A root has no name and carries the type that all of
 * its descendants report as the root type. Paths can render as dotted names, optionally relative
 * to another path, and can round-trip through XStream XML.
 */
package app.utils.docsview;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.utils.XStreamFactory;
import app.utils.document.FieldType;

public class ViewLevelPath {
    /**
     * Maps each path to itself. It is bounded by total weight and expires entries ten minutes
     * after they are written, so equal paths are not guaranteed to be the same object over time.
     */
    private static final Cache weightCache;
    /**
     * A reusable lookup probe for each thread, so a cache hit allocates nothing.
     */
    private static final ThreadLocal threadLocalCandidate;
    /**
     * The default root, typed UNKNOWN. getRoot, fieldPath, subPath and withoutTypes all build on
     * it.
     */
    public static final ViewLevelPath ROOT;
    public static final ViewLevelPath idPath;
    public static final ViewLevelPath docIdPath;

    /**
     * The number of named elements: 0 for a root, and the parent's value plus one for a child.
     */
    private int size;
    private ViewLevelPath root;
    private String name;
    private FieldType type;
    private ViewLevelPath parent;
    /**
     * Computed once in init from the parent hash, the name and the type, so equal paths always
     * hash alike.
     */
    private int hash;
    /**
     * A lazily created memo of relativeName results keyed by base path. rootString holds the
     * result for a null base.
     */
    private Map stringCache;
    private String rootString;
    private ViewLevelPath typelessPath;

    private ViewLevelPath(ViewLevelPath parent, String name, FieldType type) {
        this.init(parent, name, type);
    }

    /**
     * Shared by the constructor and by intern's reuse of the probe. A child needs a name and
     * inherits its depth plus one and its root. A root needs a type, rejects a name and is its own
     * root.
     */
    private void init(ViewLevelPath parent, String field, FieldType type) {
        if (parent != null) {
            Preconditions.checkNotNull(field);
            this.size = parent.size + 1;
            this.root = parent.root;
            this.hash = Objects.hash(parent.hash, field, type);
        } else {
            Preconditions.checkNotNull(type);
            if (field != null) {
                throw new IllegalArgumentException("Element name can not be specified for the root element.");
            }
            this.size = 0;
            this.root = this;
            this.hash = Objects.hash(type);
        }
        this.name = field;
        this.type = type;
        this.parent = parent;
    }

    // Looks up the interned instance with a reusable per-thread probe before allocating a new one.
    private static ViewLevelPath intern(ViewLevelPath parent, String field, FieldType type) {
        // The probe is reset through init on every lookup, so every field used by equals and
        // hashCode must be set there.
        ViewLevelPath candidate = (ViewLevelPath) threadLocalCandidate.get();
        if (candidate == null) {
            candidate = new ViewLevelPath(parent, field, type);
            threadLocalCandidate.set(candidate);
        } else {
            candidate.init(parent, field, type);
        }
        ViewLevelPath cached = (ViewLevelPath) weightCache.getIfPresent(candidate);
        if (cached != null) {
            return cached;
        }
        // A fresh node is cached instead of the probe, because the next intern call on this thread
        // overwrites the probe.
        ViewLevelPath path = new ViewLevelPath(parent, field, type);
        weightCache.put(path, path);
        return path;
    }

    /**
     * A null type fails the non-null check in init.
     */
    public static ViewLevelPath rootOf(FieldType type) {
        return intern(null, null, type);
    }

    public static ViewLevelPath getRoot() {
        return ROOT;
    }

    public static ViewLevelPath child(ViewLevelPath parent, String field) {
        // The child has no type of its own, so its effective type falls back to the root type.
        return childTyped(parent, field, null);
    }

    public static ViewLevelPath childTyped(ViewLevelPath parent, String field, FieldType type) {
        return intern(parent, field, type);
    }

    public static ViewLevelPath parentOf(ViewLevelPath path) {
        // Returns null for a root.
        return path.parent;
    }

    /**
     * Rebuilds the elements from fromIndex onward under the default root, so a.b.c with index 1
     * gives b.c. A negative index returns the source unchanged, an index at or past the size gives
     * the default root, and the source's root type is not kept.
     */
    public static ViewLevelPath subPath(ViewLevelPath src, int fromIndex) {
        if (fromIndex < 0) {
            return src;
        }
        List<PathElement> elements = src.getElements();
        ViewLevelPath result = getRoot();
        for (int i = fromIndex; i < elements.size(); i++) {
            result = intern(result, elements.get(i).name, elements.get(i).type);
        }
        return result;
    }

    @Override
    public String toString() {
        // Wraps the full dotted name in braces, for example {a.b}.
        return "{" + relativeName(null) + "}";
    }

    /**
     * Skips each position whose name equals the base's name at the same index. For a.b.c against
     * base a.x, index 0 is skipped, then "b." and "c" are appended, giving "b.c". Results are
     * memoized for each base.
     */
    public String relativeName(ViewLevelPath base) {
        if (base == null) {
            if (this.rootString != null) {
                return this.rootString;
            }
        } else {
            if (this.stringCache == null) {
                this.stringCache = new ConcurrentHashMap();
            }
            String cached = (String) this.stringCache.get(base);
            if (cached != null) {
                return cached;
            }
        }
        StringBuilder sb = new StringBuilder();
        List<PathElement> elements = this.getElements();
        List<PathElement> baseElements = base != null ? base.getElements() : null;
        for (int i = 0; i < elements.size(); i++) {
            if (baseElements == null || baseElements.size() <= i
                    || !Objects.equals(elements.get(i).name, baseElements.get(i).name)) {
                sb.append(elements.get(i).name);
                if (i < elements.size() - 1) {
                    sb.append(".");
                }
            }
        }
        String result = sb.toString();
        if (base == null) {
            this.rootString = result;
        } else {
            this.stringCache.put(base, result);
        }
        return result;
    }

    public boolean hasParent() {
        return this.parent != null;
    }

    public FieldType getRootType() {
        return this.root.type;
    }

    /**
     * A child stored without a type reports its root's type.
     */
    public FieldType getEffectiveType() {
        return this.type == null ? this.getRootType() : this.type;
    }

    public String getName() {
        // Only a root has a null name, and it is shown as an empty string.
        return this.name == null ? "" : this.name;
    }

    public ViewLevelPath getParent() {
        return this.hasParent() ? parentOf(this) : null;
    }

    public int size() {
        return this.size;
    }

    public static ViewLevelPath fieldPath(String field, FieldType type) {
        return childTyped(getRoot(), field, type);
    }

    /**
     * Replaces only this node's type and keeps its parent. On a root it returns a root of the
     * given type, which must be non-null.
     */
    public ViewLevelPath withType(FieldType type) {
        if (this.hasParent()) {
            return childTyped(this.getParent(), this.getName(), type);
        }
        return rootOf(type);
    }

    /**
     * Appends the extension's names and types below base and drops the extension's root type, so
     * concat(a, b.c) gives a.b.c.
     */
    public static ViewLevelPath concat(ViewLevelPath base, ViewLevelPath extension) {
        ViewLevelPath result = base;
        for (PathElement pe : extension.getElements()) {
            result = intern(result, pe.name, pe.type);
        }
        return result;
    }

    public boolean isEmpty() {
        return !this.hasParent();
    }

    /**
     * The same names with every element type null, placed under the default root. The result is
     * memoized.
     */
    public ViewLevelPath withoutTypes() {
        if (this.typelessPath != null) {
            return this.typelessPath;
        }
        ViewLevelPath result = getRoot();
        for (PathElement pe : this.getElements()) {
            result = intern(result, pe.name, null);
        }
        this.typelessPath = result;
        return result;
    }

    public static void registerConverters(XStream xstream) {
        xstream.registerConverter(new KeyConverter());
        xstream.aliasType("ViewLevelPath", ViewLevelPath.class);
    }

    /**
     * Climbs size - distFromLeaf - 1 steps, clamped to [0, size-1], which lands on the element at
     * position distFromLeaf counted from the first. For a.b.c, 0 gives a and 2 gives c. Negative
     * values give a and values of size or more give c. On a root it returns the root's null name
     * and its type.
     */
    public PathElement getElement(int distFromLeaf) {
        return this.findElement(Math.max(0, Math.min(this.size() - 1, this.size() - distFromLeaf - 1)));
    }

    /**
     * targetSize counts the steps up from this node.
     */
    private PathElement findElement(int targetSize) {
        if (targetSize == 0) {
            return new PathElement(this.name, this.type);
        }
        return this.parent.findElement(targetSize - 1);
    }

    /**
     * Collects pairs from this node up to the root, then reverses them so the first element is the
     * one nearest the root. A root yields an empty list, and each call builds a new list.
     */
    public List<PathElement> getElements() {
        List<PathElement> elements = new ArrayList<>();
        for (ViewLevelPath current = this; current.parent != null; current = current.parent) {
            elements.add(new PathElement(current.name, current.type));
        }
        Collections.reverse(elements);
        return elements;
    }

    /**
     * Like equals but compares only depth and names, ignoring types and the root type.
     */
    public boolean sameNames(ViewLevelPath other) {
        if (this == other) {
            return true;
        }
        if (other == null || this.getClass() != other.getClass()) {
            return false;
        }
        ViewLevelPath otherPath = other;
        if (this.size != otherPath.size) {
            return false;
        }
        ViewLevelPath a = this;
        ViewLevelPath b = otherPath;
        while (a.parent != null) {
            if (!Objects.equals(a.name, b.name)) {
                return false;
            }
            a = a.parent;
            b = b.parent;
        }
        return true;
    }

    /**
     * The hash mismatch rejects most non-equal paths cheaply. After that the root type is compared
     * by reference, then depth, then the name and type of each node while walking up.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        ViewLevelPath other = (ViewLevelPath) obj;
        if (this.hash != other.hash) {
            return false;
        }
        if (this.root.type != other.root.type) {
            return false;
        }
        if (this.size != other.size) {
            return false;
        }
        ViewLevelPath a = this;
        ViewLevelPath b = other;
        while (a.parent != null) {
            if (!Objects.equals(a.name, b.name) || !Objects.equals(a.type, b.type)) {
                return false;
            }
            a = a.parent;
            b = b.parent;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    public static ViewLevelPath getIdPath() {
        return idPath;
    }

    /**
     * True when other is a prefix of this path: this node climbs until the depths match, and then
     * names and types must agree at every level. Root types are never compared, so a.b.c contains
     * a.b and any root contains any root.
     */
    public boolean contains(ViewLevelPath other) {
        if (other.size() > this.size()) {
            return false;
        }
        if (other.size() < this.size()) {
            return this.parent.contains(other);
        }
        if (this.isEmpty()) {
            return true;
        }
        return Objects.equals(this.name, other.name)
                && Objects.equals(this.type, other.type)
                && this.parent.contains(other.parent);
    }

    public static ViewLevelPath getDocIdPath() {
        return docIdPath;
    }

    /**
     * Each call creates a new XStream from the factory.
     */
    public static ViewLevelPath fromXml(String xml) {
        return (ViewLevelPath) XStreamFactory.createXStream().fromXML(xml);
    }

    public String toXml() {
        return XStreamFactory.createXStream().toXML(this);
    }

    static {
        // Each entry weighs its name length plus 20, so an entry named "_id" weighs 23 against the
        // limit of 64,000,000.
        weightCache = CacheBuilder.newBuilder().maximumWeight(64000000L)
                .expireAfterWrite(10L, TimeUnit.MINUTES)
                .weigher((key, value) -> {
                    ViewLevelPath p = (ViewLevelPath) key;
                    return (p.name == null ? 0 : p.name.length()) + 20;
                })
                .build();
        threadLocalCandidate = new ThreadLocal();
        // The cache and the thread-local are assigned first because intern uses both. ROOT is
        // interned like any other path, so the cached entry can expire while this field keeps the
        // instance.
        ROOT = intern(null, null, FieldType.UNKNOWN);
        // Both are untyped single-element paths under ROOT.
        idPath = fieldPath("_id", null);
        docIdPath = fieldPath("{Document id}", null);
    }
}
