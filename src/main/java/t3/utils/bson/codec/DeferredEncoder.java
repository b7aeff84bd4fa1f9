package t3.utils.bson.codec;

import com.mongodb.DefaultDBEncoder;

import java.util.ArrayList;
import java.util.List;

import org.bson.BSONObject;

/**
 * Encoder that writes Equatable values as an index and keeps them aside in specials for later
 * comparison.
 */
public class DeferredEncoder extends DefaultDBEncoder
{
    public List specials = null;

    // Equatable values are written under their own field name holding their index and kept aside in specials.
    @Override
    protected boolean putSpecial(String name, Object value)
    {
        if (value instanceof Equatable)
        {
            // The field name is kept, so documents whose special fields have different names
            // do not encode to the same bytes.
            super.putNumber(name, specials.size());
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
