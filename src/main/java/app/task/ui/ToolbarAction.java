/*
 * Immutable toolbar entry. The no-argument constructor makes a separator with null text, image and
 * action; the other constructor makes a button with text, image and a Consumer.
 */
package app.task.ui;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

public class ToolbarAction {
	
	final String text;
	final Image image;
	final Consumer action;
	final boolean separator;
	
	public ToolbarAction(){
		this.text=null;
		this.image=null;
		this.action=null;
		this.separator=true;
	}
	
	public ToolbarAction(String text,Image image,Consumer action){
		this.text=text;
		this.image=image;
		this.action=action;
		this.separator=false;
	}
}
