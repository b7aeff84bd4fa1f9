/*
 * Reports an update run: when the task has an error, onFailure gets a message with the processed
 * count and the error, otherwise onSuccess gets a count message.
 */
package app.utils.docsview;

import java.util.function.BiConsumer;
import java.util.function.Function;

import t3.utils.task.BaseTask;

/**
 * Reports the outcome of updating documents.
 */
class UpdateDocumentsTask extends BaseTask
{
	final MongoDocumentEditor owner;
	final BiConsumer onFailure;
	final Function onSuccess;

	UpdateDocumentsTask(
		MongoDocumentEditor owner_,
		BiConsumer onFailure_ ,
		Function onSuccess_
	) {
		owner = owner_;
		onFailure = onFailure_;
		onSuccess = onSuccess_;		
	}

	@Override
	public void run()
	{
		// Example: with 3 documents processed and an error set, onFailure receives "Failed to
		// update (all) documents: 3 documents were updated." together with getError().
		if( hasError() ) {
			onFailure.accept(				
				"Failed to update (all) documents: " + 
				processedCount + " documents were updated.", getError()
			);
		}
		else onSuccess.apply( processedCount+" documents updated." );
	}
}
