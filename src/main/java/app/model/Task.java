/*
 * Describes a task stored in a shared folder: its id, folder id and name, creator and access
 * right, all mapped to and from JSON by Gson. Equality and hashing use only the id. The two
 * boolean queries each send this task's hex id to a SharingApi call and check the size of the
 * reply.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

import org.bson.types.ObjectId;

import app.notification.SharingApi;

public class Task {
   @Expose
   @SerializedName("id")
   private ObjectId metaId;

   @Expose
   @SerializedName("folderId")
   private ObjectId folderId;

   @Expose
   @SerializedName("folderName")
   private String folderName;

   @Expose
   @SerializedName("creator")
   private ShareUser creator;

   @Expose
   @SerializedName("right")
   private AccessRole auth;

   public Task() {
   }

   public ObjectId getId() {
      return metaId;
   }

   public void setId(final ObjectId id) {
      this.metaId = id;
   }

   public ObjectId getFolderId() {
      return folderId;
   }

   public void setFolderId(final ObjectId folderId) {
      this.folderId = folderId;
   }

   public String getFolderName() {
      return folderName;
   }

   public void setFolderName(final String folderName) {
      this.folderName = folderName;
   }

   public ShareUser getCreator() {
      return creator;
   }

   public void setCreator(final ShareUser value) {
      this.creator = value;
   }

   public AccessRole getRight() {
      return auth;
   }

   public void setRight(final AccessRole value) {
      this.auth = value;
   }

   public boolean isUsedByTasks() {
      // Needs a non-null id, since toHexString is called on it. The result is true only when
      // SharingApi.acceptInvitations returns exactly one entry for the single id sent.
      final List<?> results = SharingApi.acceptInvitations(List.of(this.getId().toHexString()));
      return results != null && results.size() == 1;
   }

   public boolean isScheduled() {
      // Works the same way with SharingApi.declineInvitations: a null reply or any size but one
      // gives false.
      final List<?> results = SharingApi.declineInvitations(List.of(this.getId().toHexString()));
      return results != null && results.size() == 1;
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) { return true; }
      // Uses exact class matching, so a subclass is never equal to a Task.
      if (o == null || getClass() != o.getClass()) { return false; }
      final Task task = (Task) o;

      return Objects.equals(metaId, task.metaId);
   }

   @Override
   public int hashCode() {
      return Objects.hash(metaId);
   }
}
