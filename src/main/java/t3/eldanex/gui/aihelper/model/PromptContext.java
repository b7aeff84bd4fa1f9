package t3.eldanex.gui.aihelper.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Prompt payload derived from one or more collection sources.
 *
 * <p>Keeps the source schemas and the generated prompt message together so
 * both can be persisted and restored.</p>
 */
public class PromptContext {
    private List<CollectionSchema> sources;
    private String promptMessage;

    public PromptContext(List<CollectionSchema> sources) {
        this.sources = sources;
        // The prompt is computed once from the current selection; later changes to field selection
        // are not reflected until buildPromptMessage is called again and its result stored.
        this.promptMessage = buildPromptMessage();
    }

    /** Return the source collection schemas represented by this prompt context. */
    public List<CollectionSchema> getSources() {
        return sources;
    }

    /** Return the prompt text that is sent to the AI provider. */
    public String getPromptMessage() {
        return promptMessage;
    }

    /** Replace the prompt text. */
    public void setPromptMessage(String promptMessage) {
        this.promptMessage = promptMessage;
    }

    /** Generate the prompt text from the selected fields in each collection schema. */
    public String buildPromptMessage() {
        return sources.stream()
                .map(s -> s.toString())
                .collect(Collectors.joining("\n\n"));
    }

    public PromptContext copy() {
        List<CollectionSchema> sourceCopy = new ArrayList<>();
        for(CollectionSchema source:sources) {
            sourceCopy.add(source.copy());
        }

        // The copy keeps the current prompt text, including a custom prompt set with
        // setPromptMessage.
        PromptContext contextCopy = new PromptContext(sourceCopy);
        contextCopy.setPromptMessage(promptMessage);
        return contextCopy;
    }

    /** Convert this prompt context into the persisted map representation. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("sourceInfo", sources.stream().map(CollectionSchema::toMap).toList());
        map.put("promptMessageWithSourceInformation", promptMessage);
        return map;
    }

    /** Rebuild a prompt context from the persisted map representation. */
    public static PromptContext fromMap(Map<String, Object> map) {
        List<Map<String,Object>> sources = (List<Map<String,Object>>) map.get("sourceInfo");
        // Null schemas from incomplete entries would make the constructor's toString call fail.
        List<CollectionSchema> collectionSchemas = sources.stream().map(CollectionSchema::fromMap).toList();
        PromptContext promptContext = new PromptContext(collectionSchemas);
        // The restored prompt replaces the one rebuilt in the constructor, so a user-edited prompt
        // survives a reload.
        promptContext.setPromptMessage((String)map.get("promptMessageWithSourceInformation"));
        return promptContext;
    }
}
