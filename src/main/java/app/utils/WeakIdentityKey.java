/*
 * Key for WeakKeyMap that holds its object weakly and registers with the map's reference queue, so
 * that keys cleared by the garbage collector can be expunged. Keys compare by object identity, and
 * the hash is the identity hash captured at construction.
 */
package app.utils;

import java.lang.ref.WeakReference;

/**
 * @see WeakKeyMap
 **/
class WeakIdentityKey extends WeakReference  {
    int identityHash;
    final WeakKeyMap owner;

    WeakIdentityKey(WeakKeyMap owner,Object object) {
        super(object, owner.referenceQueue);
        this.owner =  owner;
        // The hash is stored because get() returns null after collection, and removing a cleared
        // key must still find its bucket.
        identityHash = System.identityHashCode(object);
    }

    @Override
    public int hashCode() {
        return identityHash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        WeakIdentityKey other = (WeakIdentityKey) obj;

        // A lookup wrapper made for the same instance equals the stored key, because both refer to
        // that one object.
        return this.get() == other.get();
    }
}
