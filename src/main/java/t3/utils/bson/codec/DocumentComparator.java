/*
 * Decides whether two documents are equal. Each is canonicalised and encoded to BSON bytes, the
 * bytes are compared, and then the tolerance values the encoder set aside are compared.
 * Canonicalising sorts keys at every level, including documents inside lists, so key order never
 * affects the result while list order does. The optional config chooses whether numbers of
 * different types count as equal and whether doubles are compared within a tolerance.
 */
package t3.utils.bson.codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import org.bson.BasicBSONObject;
import org.bson.Document;

import app.compare.ComparisonConfig;

public class DocumentComparator
{
    private DocumentComparator()
    {
    }

    public static boolean documentsEqual(Document left, Document right)
    {
        // A null config compares exactly, with no number widening and no tolerance.
        return compareDocuments(left, right, null);
    }

    public static boolean compareDocuments(Document left, Document right, ComparisonConfig config)
    {
        if (left == null && right == null)
        {
            return true;
        }

        if (left == null || right == null)
        {
            return false;
        }

        // A quick top-level check that can only reject; nested keys and values are left to the
        // byte comparison.
        if (!Objects.equals(left.keySet(), right.keySet()))
        {
            return false;
        }

        boolean numbersEqual = config != null && config.isNumbersEqual();
        boolean compareFloatsWithTolerance = config != null && config.isCompareFloatsWithTolerance();
        double tolerance = config != null ? config.getFloatComparisonTolerance() : 0;

        BsonNumberEncoder encoder = new BsonNumberEncoder(numbersEqual, compareFloatsWithTolerance, tolerance);
        Document leftCanonical = canonicalize(left);
        byte[] leftEncoded = encoder.encode(new BasicBSONObject(leftCanonical));
        // Equatable values are encoded only as their index; the values themselves are collected here and compared below.
        List leftSpecials = encoder.specials;

        // encode replaces its specials list on each call, so the left reference taken above stays
        // separate from the right one.
        Document rightCanonical = canonicalize(right);
        byte[] rightEncoded = encoder.encode(new BasicBSONObject(rightCanonical));
        List rightSpecials = encoder.specials;

        // Equal bytes mean the same structure, keys and exact values, with each tolerance double
        // reduced to its index in the specials list.
        if (!Arrays.equals(leftEncoded, rightEncoded))
        {
            return false;
        }

        if (leftSpecials.size() != rightSpecials.size())
        {
            return false;
        }

        // Specials pair up by encoding order, which the sorted keys make the same on both sides
        // once the bytes have matched.
        for (int i = 0; i < leftSpecials.size(); i++)
        {
            if (!((Equatable) leftSpecials.get(i)).isEqualTo((Equatable) rightSpecials.get(i)))
            {
                return false;
            }
        }

        return true;
    }

    private static Document canonicalize(Document doc)
    {
        Document canonical = new Document();

        // The TreeSet orders keys naturally, so {b:1, a:2} becomes {a:2, b:1}.
        for (String key : new TreeSet<>(doc.keySet()))
        {
            canonical.put(key, canonicalValue(doc.get(key)));
        }

        return canonical;
    }

    private static Object canonicalValue(Object value)
    {
        if (value instanceof Document)
        {
            return canonicalize((Document) value);
        }
        // A list keeps its element order; only the documents and lists inside it are rebuilt.
        if (value instanceof List)
        {
            return canonicalList((List) value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static List canonicalList(List list)
    {
        List canonical = new ArrayList<>(list.size());

        for (Object value : list)
        {
            canonical.add(canonicalValue(value));
        }

        return canonical;
    }
}
