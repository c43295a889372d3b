package com.belviren;

public class Constants {
	/** The game server's base URL: the system property slots.server. */
	public static String getSlotsServer() {
		return System.getProperty("slots.server", "http://localhost:8080");
	}
}
