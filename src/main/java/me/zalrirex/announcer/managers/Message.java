/*
 * One announcement entry whose constructor adds it to Config.messages and numbers it from the
 * list's size before that add.
 */
package me.zalrirex.announcer.managers;

import java.util.List;

import me.zalrirex.announcer.utils.ShowMode;

public class Message {
	
	private ShowMode showMode;
	private boolean centered;
	private List<String> lines;
	private int number;
	
	public Message(ShowMode showMode, List<String> lines, Boolean centered) {
		this.showMode = showMode;
		this.lines = lines;
		// For example, with two messages already stored, this one gets number 3.
		this.number = Config.messages.size()+1;
		// Unboxing a null centered argument here throws a NullPointerException.
		this.centered = centered;
		
		Config.messages.add(this);
	}
	
	public ShowMode getShowMode() {
		return showMode;
	}
	
	public List<String> getLines() {
		return lines;
	}
	
	public int getNumber() {
		return number;
	}
	
	public boolean isCentered() {
		return centered;
	}
}
