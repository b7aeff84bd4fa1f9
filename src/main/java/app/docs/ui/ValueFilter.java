package app.docs.ui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

public class ValueFilter
{
    private double min = Double.MIN_VALUE;
    private double max = Double.MAX_VALUE;
    private Object checkValue;

    private ValueFilter()
    {
        ;
    }

    public static ValueFilter rangeFilter(double min, double max)
    {
        ValueFilter result = new ValueFilter();
        result.min = min;
        result.max = max;
        return result;
    }

    public static ValueFilter valueFilter(Object checkValue)
    {
        // Encodes the value once so that values which cannot be serialized fail here
        Document doc = new Document("checkValue", checkValue);
        String checkValueText = doc.toJson();

        ValueFilter result = new ValueFilter();
        result.checkValue = checkValue;
        return result;
    }

    public Document toDocument(String fieldName)
    {
        // A null check value selects the range form, so valueFilter(null) also produces a range
        // filter with the default bounds.
        boolean isRange = this.checkValue == null;

        Document valueDocument;

        if (!isRange)
        {
            valueDocument = new Document(fieldName, this.checkValue);
        }
        else
        {
            // The lower bound is inclusive and the upper one exclusive; for example,
            // rangeFilter(1, 5) on "age" yields an $and of age $gte 1 and age $lt 5, matching 1 up
            // to but not including 5.
            List<Document> filters = new ArrayList<>();
            filters.add(new Document(fieldName, new Document("$gte", this.min)));
            filters.add(new Document(fieldName, new Document("$lt", this.max)));
            valueDocument = new Document("$and", filters);
        }

        return valueDocument;
    }
}
