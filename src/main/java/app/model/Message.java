/*
 * Holds a shared item together with its sender and addressees, and converts it to and from JSON.
 * fromJsonObject first lets the ShareItem parser fill the base fields. It then adds the sender and
 * addressees and rebuilds the resource from base64 content, using the type's factory. Equality and
 * hashing use only the object id, and reload and isSaved both call SharingApi with that id in hex.
 */
package app.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import t3.common.lic2.CryptoUtils;
import t3.utils.json.JsonCodec;
import t3.utils.json.JsonAdapters;
import app.notification.SharingApi;
import app.sharing.invites.ShareItem;

public class Message
      extends ShareItem {

   private ShareUser  sender;
   private List<ShareUser> addressees;

   public ShareUser getSender() {
      return sender;
   }

   public void setSender(final ShareUser sender) {
      this.sender = sender;
   }

   public List<ShareUser> getAddressees() {
      return addressees;
   }

   public void setAddressees(final List<ShareUser> addressees) {
      this.addressees = addressees;
   }

   public Message reload() {
      // Sends this message's object id as hex to SharingApi.acceptQuickShare and returns the
      // Message it gives back; this object itself is not updated.
      return SharingApi.acceptQuickShare(getObjectId().toHexString());
   }

   public boolean isSaved() {
      // Sends a one-element id list to SharingApi.rejectQuickShares. The result is true only when
      // exactly one entry comes back, and false when the call returns null.
      final List<?> results = SharingApi.rejectQuickShares(List.of(this.getObjectId().toHexString()));
      return results != null && results.size() == 1;
   }

   @Override
   public JsonObject toJson() {
      // Adds the addressees to the base JSON; the sender is not written.
      JsonObject ret = super.toJson();
      ret.add("addressees", JsonCodec.getGson().toJsonTree(addressees));
      return ret;
   }

   public static Message fromJsonObject(JsonObject object) {
      // fromJson2 must run first, because the resource step below reads the type and metadata that
      // are already on ret.
      Message ret = (Message) fromJson2(new Message(), object);

      // A missing "sender" leaves the sender null.
      ret.setSender(Optional.ofNullable(JsonAdapters.getOptionalElement(object, "sender")).map(e -> JsonCodec.getGson().fromJson(e, ShareUser.class)).orElse(null));
      // A missing "addressees" gives an empty list rather than null, so callers can iterate it
      // without a check.
      ret.setAddressees(Optional.ofNullable(JsonAdapters.getOptionalElement(object, "addressees")).map(JsonElement::getAsJsonArray).map(a -> {
            final List<ShareUser> ret2 = new ArrayList<>();
            a.forEach(e -> ret2.add(JsonCodec.getGson().fromJson(e, ShareUser.class)));
            return ret2;
         }).orElse(Collections.emptyList()));

      // The content is base64 text, decoded to a String with the platform charset. That text goes
      // to the type's ResourceFactory together with the metadata. For UNKNOWN the factory returns
      // null, so the resource stays null.
      ret.setResource(Optional.ofNullable(JsonAdapters.getOptionalElement(object, "content"))
                            .map(JsonElement::getAsString)
                            .map(e -> new String(CryptoUtils.fromBase64(e)))
                            .map(c -> ret.getType().getConstructor().createResource(c, ret.getMetadata()))
                            .orElse(null));

      return ret;
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) { return true; }
      // instanceof also lets subclasses of Message compare equal when their ids match.
      if (! (o instanceof Message)) { return false; }
      final Message message = (Message) o;
      return Objects.equals(this.getObjectId(), message.getObjectId());
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.getObjectId());
   }

   /**
    * Sets the shared resource from its XML form (see Resource2.getPayload); the message takes the
    * resource's type. Text that is not a resource leaves the message unchanged.
    */
   public void setPayload(final String xml) {
      // A null argument leaves the message as it is.
      if (xml == null) {
         return;
      }
      final Object parsed = app.utils.XStreamFactory.fromXML(xml);
      if (parsed instanceof Resource2) {
         final Resource2 resource = (Resource2) parsed;
         setResource(resource);
         // The type changes only when the parsed resource reports an owner, otherwise the current
         // type is kept.
         if (resource.getOwner() != null) {
            setType(resource.getOwner());
         }
      }
   }
}
