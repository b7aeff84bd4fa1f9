package app.db.transaction;

/**
 * Marker annotation for transactional methods.
 */
public @interface Transactional {}
