/*
 * Bean for one shared item: a BSON ObjectId, fallback name and type, an optional Resource2 and
 * FolderKey metadata. Once a resource is attached, the name, type and content size come from it
 * instead of the stored fields. Both setMetadata and setResource link the metadata to the current
 * resource, so the two setters can be called in either order. toJson writes name, type, metadata
 * and the resource XML as base64, while fromJson2 reads back id, name, type and metadata only.
 */
package app.sharing.invites;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import org.bson.types.ObjectId;

import app.connections.tree.ContainerNode;
import app.connections.tree.TreeNode;
import app.model.FolderKey;
import app.model.Resource2;
import app.model.ResourceType;
import app.utils.TextUtils2;
import t3.common.lic2.CryptoUtils;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.json.JsonAdapters;

public class ShareItem
{
	private ObjectId objectId;
	private String name;
	private ResourceType type;
	private Resource2 resource;
	private FolderKey metadata;
	private Integer contentSize;
	
	
	public ObjectId getObjectId()
	{
		return objectId;
	}
	public Instant getCreationTime()
	{
		// An ObjectId embeds its creation time in whole seconds since the epoch, so this Instant
		// has no sub-second part. A null id gives null.
		return objectId == null ? null : Instant.ofEpochSecond(objectId.getTimestamp());
	}
	public void setObjectId(ObjectId objectId)
	{
		this.objectId = objectId;
	}
	
	
	public String getName()
	{
		// An attached resource's name takes precedence over the stored name.
		if (resource != null) {
			return resource.getName();
		}
		return name;
	}
	public String getSafeName()
	{
		return TextUtils2.escapeAmpersand(getName());
	}
	public void setName(String name)
	{
		this.name = name;
	}
	
	
	public ResourceType getType()
	{
		// The type likewise comes from the resource's owner when a resource is present.
		if (resource != null) {
			return resource.getOwner();
		}
		return type;
	}
	
	public GuiIcon getIcon()
	{
		// An icon from the metadata wins. Otherwise the type's own icon is used.
		GuiIcon ico = metadata == null ? null : metadata.getIcon(); 
		return (ico == null) 
			? getType().getIcon() 
			: ico;
	}
	
	public void setType(ResourceType type)
	{
		this.type = type;
	}
	
	
	public FolderKey getMetadata()
	{
		return metadata;
	}
	public UUID getMetadataUuid()
	{
		// Returns null when there is no metadata or no id. A malformed id string makes
		// UUID.fromString throw IllegalArgumentException.
		if (metadata == null) { return null; }
		String uuid = metadata.getResourceId();
		return uuid == null ? null : UUID.fromString(uuid);
	}
	public UUID getOwnerUuid()
	{
		if (metadata == null) { return null; }
		String owner = metadata.getOwnerId();
		return owner == null ? null : UUID.fromString(owner);
	}
	public void setMetadata(FolderKey metadata)
	{
		this.metadata = metadata;
		// The new metadata is pointed at the current resource, which may still be null at this
		// point.
		if (metadata != null) {
			metadata.setItem(resource);
		}
	}

	
	public Resource2 getResource()
	{
		return resource;
	}
	public void setResource(Resource2 resource)
	{
		this.resource = resource;
		// This mirrors setMetadata, so whichever setter runs second leaves the metadata holding
		// the current resource.
		if (metadata != null) {
			metadata.setItem(resource);
		}
	}
	public Integer getContentSize()
	{
		// computed lazily once the resource is known
		if (contentSize == null && resource != null) {
			// The size is computed from the resource's XML on the first call that finds a
			// resource, then cached. Later setResource calls do not clear the cached value.
			contentSize = FolderKey.computeSize(getResource().toXml());
		}
		return contentSize;
	}
	
	
	public ContainerNode wrapInNode(TreeNode parentNode)
	{
		return new ContainerNode(this, null, parentNode);
	}
	
	
	public JsonObject toJson()
	{
		JsonObject json = new JsonObject();
		json.addProperty("name", getName());
		json.addProperty("type", getType().getJsonType());
		// The metadata is nested as a JSON string, not an object, which matches fromJson2 reading
		// it with getAsString.
		json.addProperty("metadata", getMetadata().toJson());
		if (getResource() != null)
		{
			// The resource is encoded as XML text, then UTF-8 bytes, then base64 under "content".
			// With no resource the property is left out.
			String xmlString = getResource().toXml();
			byte[] xmlBytes = xmlString.getBytes(StandardCharsets.UTF_8);
			String xmlString64 = CryptoUtils.base64(xmlBytes);
			json.addProperty("content", xmlString64);
		}
		return json;
	}
	
	
	/**
	 * Fills the given bean from its JSON form and returns it.
	 */
	protected static ShareItem fromJson2(ShareItem bean, JsonObject json)
	{
		// Each field is optional: a missing key sets null. The "id" string is parsed into an
		// ObjectId. No "content" is read, so the bean's resource is left unchanged.
		bean.setObjectId(Optional.ofNullable(JsonAdapters.getOptionalElement(json, "id"))
			.map(JsonElement::getAsString)
			.map(ObjectId::new)
			.orElse(null));
		bean.setName(Optional.ofNullable(JsonAdapters.getOptionalElement(json, "name"))
			.map(JsonElement::getAsString)
			.orElse(null));
		bean.setType(Optional.ofNullable(JsonAdapters.getOptionalElement(json, "type"))
			.map(JsonElement::getAsString)
			.map(ResourceType::fromJsonString)
			.orElse(null));
		// Going through setMetadata links the parsed metadata to whatever resource the bean
		// already holds.
		bean.setMetadata(Optional.ofNullable(JsonAdapters.getOptionalElement(json, "metadata"))
			.map(JsonElement::getAsString)
			.map(FolderKey::fromJson)
			.orElse(null));
		return bean;
	}
	
}
