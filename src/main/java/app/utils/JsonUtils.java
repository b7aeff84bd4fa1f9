/*
 * Deserializes JSON text with one shared Jackson ObjectMapper, either into a given class or into a
 * ValueOrVersion built from a body's data and error nodes.
 */
package app.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import t3.eldanex.gui.versioning.release.model.ApiError;
import t3.eldanex.gui.versioning.ReleaseRule;
import t3.eldanex.gui.versioning.ValueOrVersion;
import t3.eldanex.gui.versioning.VersionsPayload;

public class JsonUtils {

    private static final ObjectMapper mapper = new ObjectMapper();

    public static Object fromJson(String json, Class<?> clazz) throws JsonProcessingException {
        return mapper.readValue(json, clazz);
    }

    public static ValueOrVersion parseConfig(String body) throws JsonProcessingException {
        final JsonNode root = mapper.readTree(body);

        final JsonNode dataNode = ValueOrVersion.extractData(root);
        // The data node is converted before the error node is checked, so a data node that doesn't
        // map to VersionsPayload throws even when an error is present.
        final ReleaseRule releaseRule = (dataNode != null && !dataNode.isNull())
                ? ReleaseRule.fromPayload(mapper.treeToValue(dataNode, VersionsPayload.class))
                : null;

        final JsonNode errorNode = ValueOrVersion.extractError(root);
        final ApiError fieldError = (errorNode != null && !errorNode.isNull())
                ? mapper.treeToValue(errorNode, ApiError.class)
                : null;

        // An error node that is present and not JSON null wins over parsed data; with neither
        // node, the result holds a null ReleaseRule.
        return (fieldError != null)
                ? new ValueOrVersion(fieldError)
                : new ValueOrVersion(releaseRule);
    }

}
