/*
 * Static text helpers for announcements: stripping color codes, centering lines with leading
 * spaces, joining array ranges, checking for integers and filling per-player placeholders.
 * Centering measures each line with spaces and color codes removed, so the padding follows the
 * visible width.
 */
package me.zalrirex.announcer.utils;

import java.util.ArrayList;
import java.util.List;

import me.zalrirex.announcer.main.LASettings;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Utils {


	/**
	 * Copies the lines with all spaces and color codes removed, for measuring widths only.
	 */
	private static List<String> getModifiedLines(List<String> lines) {

		List<String> newlines = new ArrayList<String>();

		for (String s : lines) {

			newlines.add(removeColors(s.replace(" ", "")));

		}

		return newlines;

	}


	/**
	 * Returns the stripped form of the longest line, not the original. On a tie the earliest line
	 * wins. An empty list throws, because index 0 is read.
	 */
	public static String getMostLongString(List<String> lines) {

		int mostLong = 0;

		for (String s : getModifiedLines(lines)) {

			if (s.length() > getModifiedLines(lines).get(mostLong).length()) {

				mostLong = getModifiedLines(lines).indexOf(s);

			}

		}

		return getModifiedLines(lines).get(mostLong);

	}

	public static List<String> getCenteredLines(List<String> lines) {

		List<String> newlines = new ArrayList<String>();

		for (String s : lines) {

			String modifiedLine = removeColors(s.replace(" ", ""));

			// Example: a longest stripped line of 10 chars gives a center of 5, so a 4-char line
			// gets 5 - 2 = 3 leading spaces.
			int mostLongCenter = getMostLongString(lines).length() / 2;

			int length = mostLongCenter - (modifiedLine.length() / 2);

			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < length; i++) {

				sb.append(" ");

			}

			newlines.add(sb.toString().concat(s));

		}

		return newlines;

	}

	/**
	 * Turns & into § first, so both code forms are caught. It then drops § followed by 0-9, A-F or
	 * K-R in either case, so "&aHi" becomes "Hi".
	 */
	public static String removeColors(String s) {

		s = s.replace("&", "§");
		return s.replaceAll("(?i)§([K-R0-9A-F])", "");

	}


	/**
	 * Joins array[startIndex..endIndex) with the separator, so {"a", null, "c"} with ',' gives
	 * "a,,c". A null array gives null, and an empty or reversed range gives "".
	 */
	public static String join(Object[] array, char separator, int startIndex, int endIndex) {
		if (array == null) {
		  return null;
		}
		int bufSize = (endIndex - startIndex);
		if (bufSize <= 0) {
		  return "";
		}
	
		bufSize *= ((array[startIndex] == null ? 16 : array[startIndex].toString()
		  .length()) + 1);
		StringBuilder buf = new StringBuilder(bufSize);
	
		for (int i = startIndex; i < endIndex; i++) {
		  if (i > startIndex) {
			buf.append(separator);
		  }
		  if (array[i] != null) {
			buf.append(array[i]);
		  }
		}
		return buf.toString();
	  }

	
	/**
	 * True only when the text parses as a decimal int; null and out-of-range values give false.
	 */
	public static boolean isNumber(String s) {
		try {
			Integer.parseInt(s);
		} catch (NumberFormatException ex) {
			return false;
		}
		
		return true;
	}

	public static List<String> variablesSet(Message message, ProxiedPlayer player){
		
		List<String> newlines = new ArrayList<String>();

		for (String line : message.getLines()) {

			// Placeholders are filled only when variables are enabled and the line has a %. Every
			// line gets & codes translated to colors.
			if (LASettings.enableVariables && line.contains("%")) {

				newlines.add(ChatColor.translateAlternateColorCodes('&',
						line.replace("%player%", player.getDisplayName())
						.replace("%playerPing%", String.valueOf(player.getPing()))).replace("%playerUUID%",
								player.getUniqueId().toString())
						.replace("%playerIP%", player.getAddress().getAddress().getHostAddress())
						.replace("%server%", player.getServer().getInfo().getName())
						.replace("%onlineCount%", String.valueOf(ProxyServer.getInstance().getOnlineCount()))
						.replace("%playerLang%", player.getLocale().getDisplayLanguage()));

			} else {

				newlines.add(ChatColor.translateAlternateColorCodes('&', line));

			}

		}
		
		return newlines;

	}




}
