package t3.utils.bson.codec;

import com.mongodb.DefaultDBEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.BSONObject;

/**
 * Encoder that writes Equatable values as an index and keeps them aside in specials for later
 * comparison.
 */
public class DeferredEncoder extends DefaultDBEncoder
{
    /**
     * Random key, so the sentinel field cannot match a real field name.
     */
    private static final String countKey = UUID.randomUUID().toString();
    public List specials = null;

    // Equatable values are written as a sentinel key holding their index and kept aside in specials.
    @Override
    protected boolean putSpecial(String name, Object value)
    {
        if (value instanceof Equatable)
        {
            // The sentinel key replaces the field name, so the index is written under the same
            // name for every special.
            super.putNumber(countKey, specials.size());
            specials.add((Equatable) value);
            return true;
        }
        else
        {
            return super.putSpecial(name, value);
        }
    }

    @Override
    public byte[] encode(BSONObject object)
    {
        // A fresh list for each call; the previous list stays with whoever kept a reference to it.
        specials = new ArrayList<>();
        return super.encode(object);
    }
}
