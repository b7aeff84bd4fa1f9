/*
 * Routes a combined update to per-operator converters: $set, $unset and $rename each add one
 * converter, run in that order over the same documents, with their results concatenated.
 */
package update.convert;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.capture.CaptureRequest;

public class UpdateDispatcher extends UpdateConverter {
    public UpdateDispatcher(CaptureRequest context) {
        super(context);
    }

    @Override
    public List convert(List documents) {
        Document update = context.getUpdate().orElseThrow(
            () -> new RuntimeException("Missing Update document")
        );

        List<UpdateConverter> workers = new ArrayList<>();
        // Each converter reads the update from the same context, so it handles only its own
        // operator.
        if (update.containsKey("$set")) {
            workers.add(new SetUpdateConverter(context));
        }

        if (update.containsKey("$unset")) {
            workers.add(new UnsetUpdateConverter(context));
        }

        if (update.containsKey("$rename")) {
            workers.add(new RenameUpdateConverter(context));
        }

        // An update with none of the three keys yields an empty list.
        List result = new ArrayList<>();

        for (UpdateConverter updateConverter: workers) {
            result.addAll(updateConverter.convert(documents));
        }

        return result;
    }
}
