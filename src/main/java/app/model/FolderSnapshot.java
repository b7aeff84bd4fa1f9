package app.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.json.JsonAdapters;
import t3.utils.json.JsonCodec;

/**
 * A shared folder parsed from JSON together with the resources it contains.
 */
public class FolderSnapshot {

  public SharedItem folder;
  /** The same folder as {@link #folder} (set together with it when parsed). */
  public SharedItem resource;
  public List<ShareableResource> resources = new ArrayList<>();

  public static FolderSnapshot fromJson4(JsonObject json) {

    var t = new FolderSnapshot();
    t.folder = JsonCodec.getGson().fromJson(json, SharedItem.class);
    t.resource = t.folder;

    Optional.ofNullable(JsonAdapters.getOptionalElement(json, ("resources"))).map(JsonElement::getAsJsonArray)
        .ifPresent(k -> k.forEach(g -> {
          // Each resource needs the folder's ID, so the folder is parsed first.
          var resource = ShareableResource.fromJson3(t.folder.getId().toHexString(), g.getAsJsonObject());
          t.folder.withChildren(j -> j.add(resource.getObjectId().toHexString()));
          t.resources.add(resource);
        }));

    return t;
  }

}
