/*
 * Defines a query holder with a key, name and value, text conversion for values, refresh, result
 * notification and listener registration.
 */
package t3.utils.findquery;

import java.util.List;

public interface QueryModel {

    String getKey();

    String toText(Object queryValue);

    void notifyResults(List results);

    void refresh();

    String valueText(Object queryValue);

    void addListener(BodyContext bodyContext);

    String getName();

    void setName(String nameTmp);

    void setValue(Object queryValue);

    Object getValue();
    

}
