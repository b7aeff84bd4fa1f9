/*
 * Holds the metadata of one resource in two modes: wrapping a live Resource2, whose values most
 * getters then return, or standing alone with fields filled by fromJson. toJson writes the getter
 * values under the same keys fromJson reads, so a key can be saved from a live item and later
 * restored without it. In standalone mode getSecurityInfo splices the username held in
 * LocalCredentialStore into the stored text. Two static helpers estimate or measure content sizes
 * in bytes.
 */
package app.model;

import static t3.utils.json.JsonAdapters.getOptionalElement;

import com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.util.StringUtils;

import app.utils.connman.LocalCredentialStore;
import t3.utils.gui.icons.GuiIcon;

public class FolderKey {

  /**
   * Written into every JSON form, and used by setFormatVersion whenever the parsed JSON has no
   * version.
   */
  private static final int CURRENT_FORMAT_VERSION = 1;

  /**
   * When non-null, every getter except getFormatVersion delegates here and ignores the local
   * fields; fromJson never sets it, so parsed keys read their own fields.
   */
  private Resource2 item;

  private Integer formatVersion = CURRENT_FORMAT_VERSION;
  private String resourceId;
  private UUID storeId;
  private SpecificResourceType specificType;
  private boolean folder;
  private String parentId;
  private Instant modifiedAt;
  private String securityInfo;
  private String serverInfo;
  private String modifiedBy;
  private boolean readLock;

  public void setItem(Resource2 item) {
    this.item = item;
  }

  public Integer getFormatVersion() {
    return formatVersion;
  }

  public void setFormatVersion(Integer formatVersion) {
    // A missing "formatVersion" reaches here as null and is stored as the current version rather
    // than kept as null.
    if (formatVersion == null) {
      formatVersion = CURRENT_FORMAT_VERSION;
    }
    this.formatVersion = formatVersion;
  }

  public String getResourceId() {
    if (item != null) {
      return item.getIdString();
    }
    return resourceId;
  }

  /**
   * The private setters are only called by fromJson while it fills a standalone key.
   */
  private void setResourceId(String resourceId) {
    this.resourceId = resourceId;
  }

  private void setStoreId(String storeId) {
    // A missing "storeID" leaves the field null; a present value must be a valid UUID string, or
    // UUID.fromString throws IllegalArgumentException.
    if (storeId == null) {
      return;
    }
    this.storeId = UUID.fromString(storeId);
  }

  public UUID getStoreId() {
    if (item != null) {
      return item.getStoreId();
    }
    return storeId;
  }

  private void setReadLock(boolean readLock) {
    this.readLock = readLock;
  }

  public boolean isReadLock() {
    if (item != null) {
      return item.isReadLock();
    }
    return readLock;
  }

  public SpecificResourceType getSpecificType() {
    if (item != null) {
      // The item's specific type JSON is parsed again on every call, not cached.
      return SpecificResourceType.fromJsonString(item.getSpecificTypeJson());
    }
    return specificType;
  }

  private void setSpecificType(SpecificResourceType specificType) {
    this.specificType = specificType;
  }

  public boolean isFolder() {
    if (item != null) {
      return item.isFolder();
    }
    return folder;
  }

  private void setFolder(boolean folder) {
    this.folder = folder;
  }

  public String getParentId() {
    if (item != null) {
      return item.getParentIdString();
    }
    return parentId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public Instant getModifiedAt() {
    if (item != null) {
      return item.getModifiedAt();
    }
    return modifiedAt;
  }

  private void setModifiedAt(Instant modifiedAt) {
    this.modifiedAt = modifiedAt;
  }

  public String getServerInfo() {
    if (item != null) {
      return item.getServerInfo();
    }
    // A standalone key with no server info gives "" rather than null.
    return Strings.nullToEmpty(serverInfo);
  }

  public List getMembers() {
    if (item != null) {
      return item.getMembers();
    }
    // A standalone key has no members to report.
    return Collections.emptyList();
  }

  private void setServerInfo(String serverInfo) {
    this.serverInfo = serverInfo;
  }

  public String getSecurityInfo() {
    if (item != null) {
      return item.getSecurityInfo();
    }
    // put the locally stored username into the stored security info
    var username = LocalCredentialStore.INSTANCE.getUsername(getResourceId());
    // Both a stored username and stored security info are needed. Example: "[k] alice @ host" with
    // stored "bob": the last "] " ends at the prefix "[k] ", the last " @ " starts " @ host",
    // giving "[k] bob @ host". With no " @ " the text is returned unchanged; with no "] " the
    // prefix is empty.
    if (username != null && securityInfo != null) {
      var userEndIndex = securityInfo.lastIndexOf("] ");
      var domainStartIndex = securityInfo.lastIndexOf(" @ ");
      if (domainStartIndex != -1) {
        return (userEndIndex != -1 ? securityInfo.substring(0, userEndIndex + 2) : "") + username
            + securityInfo.substring(domainStartIndex);
      }
    }
    return Strings.nullToEmpty(securityInfo);
  }

  private void setSecurityInfo(String securityInfo) {
    this.securityInfo = securityInfo;
  }

  public String getModifiedBy() {
    if (item != null) {
      return item.getModifiedBy();
    }
    return modifiedBy;
  }

  private void setModifiedBy(String modifiedBy) {
    this.modifiedBy = modifiedBy;
  }

  public GuiIcon getIcon() {
    var specificType = getSpecificType();
    // A folder always gets the folder icon whatever its type; a non-folder with no specific type
    // gets null.
    return isFolder() ? GuiIcon.OpenConnectionsTreeFolder
        : specificType == null ? null : specificType.getIcon();
  }

  public String toJson() {
    var json = new JsonObject();
    json.addProperty("formatVersion", getFormatVersion());
    json.addProperty("resourceId", getResourceId());
    // Needs a non-null specific type here and a non-null store id below, or toJson throws
    // NullPointerException.
    json.addProperty("specificType", getSpecificType().getSpecificTypeString());
    json.addProperty("isFolder", isFolder());
    json.addProperty("parentId", getParentId());
    json.addProperty("modifiedAt",
        getModifiedAt() == null ? null : getModifiedAt().toEpochMilli());
    json.addProperty("securityInfo", getSecurityInfo());
    json.addProperty("serverInfo", getServerInfo());
    json.addProperty("modifiedBy", getModifiedBy());
    // The key is spelled "storeID", matching the key fromJson reads.
    json.addProperty("storeID", getStoreId().toString());
    json.addProperty("readLock", isReadLock());
    return json.toString();
  }

  /* The same metadata under the names its users call. */

  /** The items of a user's store belong to that user: the store id is the owner id. */
  public String getOwnerId() {
    // Null when the key has neither an item store id nor a parsed one.
    UUID store = getStoreId();
    return store == null ? null : store.toString();
  }

  /**
   * Takes the UTF-8 byte count with spaces removed, times 3/4, minus the '=' padding counted in
   * the original string. Example: "TWE=" gives 4*3/4 - 1 = 2; null gives 0. On any exception it
   * falls back to the string length.
   */
  public static int estimateDecodedSize(String base64) {
    try {
      return base64 != null ? base64
          .replace(" ", "").getBytes(StandardCharsets.UTF_8).length * 3 / 4
          - StringUtils.countOccurrencesOf(base64, "=") : 0;
    } catch (Exception e) {
      return base64.length();
    }
  }

  public static FolderKey fromJson(String json) {
    // The top-level JSON must be an object, or getAsJsonObject throws IllegalStateException.
    var jsonObject = new JsonParser().parse(json).getAsJsonObject();
    var folderKey = new FolderKey();
    // Each field is read the same way: a null element gives null, or false for the two booleans,
    // and a present one is converted with the getter of the expected type.
    folderKey.setFormatVersion(Optional.ofNullable(getOptionalElement(jsonObject, "formatVersion"))
        .map(JsonElement::getAsInt).orElse(null));
    folderKey.setResourceId(Optional.ofNullable(getOptionalElement(jsonObject, "resourceId"))
        .map(JsonElement::getAsString).orElse(null));
    folderKey.setSpecificType(
        Optional.ofNullable(getOptionalElement(jsonObject, "specificType"))
            .map(JsonElement::getAsString)
            .map(SpecificResourceType::fromJsonString).orElse(null));
    folderKey.setFolder(
        Optional.ofNullable(getOptionalElement(jsonObject, "isFolder")).map(JsonElement::getAsBoolean)
            .orElse(false));
    folderKey.setParentId(Optional.ofNullable(getOptionalElement(jsonObject, "parentId"))
        .map(JsonElement::getAsString).orElse(null));
    folderKey.setModifiedAt(Optional.ofNullable(getOptionalElement(jsonObject, "modifiedAt"))
        .map(JsonElement::getAsLong).map(Instant::ofEpochMilli).orElse(null));
    folderKey.setSecurityInfo(Optional.ofNullable(getOptionalElement(jsonObject, "securityInfo"))
        .map(JsonElement::getAsString).orElse(null));
    folderKey.setServerInfo(Optional.ofNullable(getOptionalElement(jsonObject, "serverInfo"))
        .map(JsonElement::getAsString).orElse(null));
    folderKey.setModifiedBy(Optional.ofNullable(getOptionalElement(jsonObject, "modifiedBy"))
        .map(JsonElement::getAsString).orElse(null));
    // The string is handed to setStoreId, which parses it into a UUID.
    folderKey.setStoreId(Optional.ofNullable(getOptionalElement(jsonObject, "storeID"))
        .map(JsonElement::getAsString).orElse(null));
    folderKey.setReadLock(Optional.ofNullable(getOptionalElement(jsonObject, "readLock"))
        .map(JsonElement::getAsBoolean).orElse(false));
    // The returned key has no item, so its getters answer from the parsed fields.
    return folderKey;
  }


  /** The size in bytes (UTF-8) of a resource's serialized content; 0 for null. */
  public static Integer computeSize(String content) {
    // Counts UTF-8 bytes, not characters. Example: "é" gives 2.
    return content == null ? 0 : content.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
  }
}
