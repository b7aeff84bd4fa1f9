/*
 * Describes a shared folder: its id, name, permission, creator and the ids of its child resources.
 * Gson fills id, permission and creator from JSON but never writes them, while name goes both
 * ways. Equality and hashing rest on the id alone.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import org.bson.types.ObjectId;

public class SharedItem {

   @Expose(serialize = false)
   @SerializedName("id")
   private ObjectId metaId;

   @Expose
   @SerializedName("name")
   private String name;

   @Expose(serialize = false)
   @SerializedName("permission")
   private AccessRole auth;

   @Expose(serialize = false)
   @SerializedName("creator")
   private ShareUser owner;
   /**
    * The ids (hex object ids) of the resources in this folder. Guarded by its own monitor in
    * withChildren; getChildren copies without that lock.
    */
   private final List<String> children = new ArrayList<>();

   public SharedItem() {
      super();
   }

   public ObjectId getId() {
      return metaId;
   }

   public UUID getUuid() {
      // Derives a name-based (MD5) UUID from the id's bytes, so the same ObjectId always gives the
      // same UUID. Returns null while no id is set.
      return metaId == null ? null : UUID.nameUUIDFromBytes(getId().toByteArray());
   }

   public void setId(final ObjectId id) {
      this.metaId = id;
   }

   public String getName() {
      return name;
   }

   public void setName(final String name) {
      this.name = name;
   }

   public AccessRole getPermission() {
      return auth;
   }

   public void setPermission(final AccessRole auth) {
      this.auth = auth;
   }

   public ShareUser getCreator() {
      return owner;
   }

   public void setCreator(final ShareUser owner) {
      this.owner = owner;
   }

   public List<String> getChildren() {
      // Returns a snapshot, so changes to the returned list do not reach the folder; changes go
      // through withChildren.
      return new ArrayList<>(children);
   }

   public void withChildren(final Consumer<List<String>> cons){
      synchronized(children){
         // The consumer gets the live list and may change it while holding the lock.
         cons.accept(children);
      }
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) { return true; }
      // getClass rather than instanceof, so a subclass instance never equals a plain SharedItem
      // even with the same id.
      if (o == null || getClass() != o.getClass()) { return false; }
      final SharedItem that = (SharedItem) o;
      return Objects.equals(metaId, that.metaId);
   }

   @Override
   public int hashCode() {
      return Objects.hash(metaId);
   }

   public boolean isEditable() {
      // Only READONLY blocks editing; a null permission counts as editable.
      return !Objects.equals(auth, AccessRole.READONLY);
   }
}
