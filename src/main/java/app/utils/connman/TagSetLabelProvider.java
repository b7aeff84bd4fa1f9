/*
 * Labels a MongoDB TagSet as its tags inside braces, joined with commas; for example, tags dc=east
 * and rack=1 render as "{dc : east, rack : 1}", and an empty set renders as "{}".
 */
package app.utils.connman;

import com.mongodb.Tag;
import com.mongodb.TagSet;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.LabelProvider;
import org.pmw.tinylog.Logger;

class TagSetLabelProvider extends LabelProvider {

    final ConnectionDialog owner;

    TagSetLabelProvider(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        // Null and non-TagSet elements both show "<invalid entry>", but only non-null ones are
        // logged with their class.
        if (!(element instanceof TagSet)) {
            if (null != element) {
                Logger.error("Expected TagSet but received {0}", element.getClass());
            }
            return "<invalid entry>";
        }
        List<Tag> memberList = new ArrayList<>();
        ((TagSet) element).iterator().forEachRemaining(memberList::add);
        return memberList.stream()
                .map(tag -> tag.getName() + " : " + tag.getValue())
                .collect(Collectors.joining(", ", "{", "}"));
    }

}
