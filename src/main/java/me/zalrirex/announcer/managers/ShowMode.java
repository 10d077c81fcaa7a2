/*
 * Enumerates three display modes, each holding a name string that getName returns.
 */
package me.zalrirex.announcer.managers;

public enum ShowMode {
	
	NORMAL("NORMAL"),
	ALLSERVERS("ALLSERVERS"),
	ONLYDISABLED("ONLYDISABLED");
	

	private String name;
	
	private ShowMode(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
}
