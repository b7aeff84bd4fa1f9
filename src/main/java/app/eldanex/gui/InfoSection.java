package app.eldanex.gui;

/**
 * Which parts of the connection info a DragAndDropComposite shows when its width does not allow
 * all of them: the server and everything inside it, the database and inside, the collection and
 * inside, or only the additional info; the _REDACTED forms shorten the outermost shown part.
 */
enum InfoSection {
	/**
	 * Declared from most shown to least shown; each plain form is followed by its _REDACTED form.
	 */
	SERVER,
	SERVER_REDACTED,
	DATABASE,
	DATABASE_REDACTED,
	COLLECTION,
	COLLECTION_REDACTED,
	ADDITIONAL_INFO,
	ADDITIONAL_INFO_REDACTED
}
