/*
 * Holds one announcement: its text lines, a centered flag, a server list and a show mode. Building
 * one appends it to the shared LASettings.messages list. sendFor passes the lines through
 * Utils.variablesSet for the given player, optionally centers them with Utils.getCenteredLines,
 * and sends each resulting line.
 */
package me.zalrirex.announcer.utils;

import java.util.ArrayList;
import java.util.List;

import me.zalrirex.announcer.main.LASettings;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Message {
	
	public static enum ShowMode {
		ONLYFOR, EXCEPTFOR, ALLSERVERS;
	}
	
	/**
	 * New messages start as ALLSERVERS, not centered, with empty line and server lists.
	 */
	private ShowMode showMode = ShowMode.ALLSERVERS;
	private boolean centered = false;
	private List<String> lines = new ArrayList<>();
	private List<String> servers = new ArrayList<>();
	private int number = 0;
	
	// Registers the message and numbers it by its 1-based position in the list
	public Message() {
		// The size is read before the add, so with two messages already registered this one gets
		// number 3. The number is set only here.
		this.number = LASettings.messages.size()+1;
		LASettings.messages.add(this);
	}
	
	@SuppressWarnings("deprecation")
	public void sendFor(ProxiedPlayer pp) {
		// Centering runs on the lines after variable substitution, so each width is measured on
		// the player-specific text.
		if(this.centered) {
			for(String s: Utils.getCenteredLines(Utils.variablesSet(this, pp))) {
				pp.sendMessage(s);
			}
		} else {
			for(String s: Utils.variablesSet(this, pp)) {
				pp.sendMessage(s);
			}
		}
	}

	public int getNumber() {
		return this.number;
	}

	public ShowMode getShowMode() {
		return showMode;
	}

	public void setShowMode(ShowMode showMode) {
		this.showMode = showMode;
	}

	public boolean isCentered() {
		return centered;
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	public List<String> getLines() {
		return lines;
	}

	/**
	 * The caller's list is stored as is, so later changes to it show up in what sendFor sends.
	 */
	public void setLines(List<String> lines) {
		this.lines = lines;
	}

	public List<String> getServers() {
		return servers;
	}

	public void setServers(List<String> servers) {
		this.servers = servers;
	}

}
