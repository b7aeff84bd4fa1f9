/*
 * Mutable holder for what one notification shows: its type, title, message, an optional action
 * label and callback, whether it may be dismissed, and a progress callback. Every constructor
 * funnels into the seven-argument one and fills omitted values with false or null. Every field
 * except the progress callback can be changed later through setters.
 */
package t3.utils.gui.dialogs2;

import java.util.function.IntConsumer;

public class NoticeConfig {
	private NoticeType type;
	private String title;
	private String message;
	private String actionText;
	private Runnable action;
	private boolean closable;
	private IntConsumer progressCallback;
	
	public NoticeConfig(
		NoticeType type,
		String title,
		String message,
		String actionText,
		Runnable action) {
		// Not closable and without a progress callback.
		this(type, title, message, actionText, action, false);
	}
	
	public NoticeConfig(
		NoticeType type,
		String title,
		String message,
		String actionText,
		Runnable action,
		boolean closable,
		IntConsumer progressCallback) {
		this.type = type;
		this.title = title;
		this.message = message;
		this.actionText = actionText;
		this.action = action;
		this.closable = closable;
		this.progressCallback = progressCallback;
	}
	
	public NoticeConfig(
		NoticeType type,
		String title,
		String message,
		String actionText,
		Runnable action,
		boolean closable) {
		// Same as the full constructor, but with no progress callback.
		this(type, title, message, actionText, action, closable, null);
	}
	
	public NoticeConfig(NoticeType type, String title, String message) {
		// Leaves the action text and action null, and through the five-argument constructor also
		// makes the notice not closable.
		this(type, title, message, null, null);
	}
	
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getActionText() {
		return actionText;
	}
	
	public void setActionText(String actionText) {
		this.actionText = actionText;
	}
	
	public Runnable getAction() {
		return action;
	}
	
	public IntConsumer getProgressCallback() {
		return progressCallback;
	}
	
	public void setAction(Runnable action) {
		this.action = action;
	}
	
	public NoticeType getType() {
		return type;
	}
	
	public void setType(NoticeType type) {
		this.type = type;
	}
	
	public boolean isClosable() {
		return closable;
	}
	
	public void setClosable(boolean closable) {
		this.closable = closable;
	}
}
