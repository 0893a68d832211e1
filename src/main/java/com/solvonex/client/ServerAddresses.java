/*
 * Gathers the client's static connection settings: host names, ports, download locations, cache
 * and config versions, and switches such as error reporting and debug logging. It also offers a
 * check for December or January.
 */
package com.solvonex.client;

import java.util.Calendar;

public final class ServerAddresses {
	/**
	 * Uses the JVM's default time zone and locale, and returns a boxed Boolean that is never null.
	 */
	public static Boolean isWinterSeason() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so JANUARY is 0 and DECEMBER is 11.
		int monthOfYear = calendar.get(Calendar.MONTH);

		return (monthOfYear == Calendar.DECEMBER || monthOfYear == Calendar.JANUARY);
	}


	/**
	 * ErrorReporter.reportError reads this on each call; when it is false, errors are only printed
	 * locally.
	 */
	public static boolean reportErrors = true;
	public static String brand = "DemoScape";
	public static final String websiteUrl = "http://www.demoscape.example";
	public static final int cacheVersion = 24;
	public static final int configVersion = 1;
	/**
	 * Evaluated once during class initialization, after reportErrors has been set, so later
	 * changes to reportErrors do not alter gameHost.
	 */
	public static String gameHost = reportErrors ? "play.demoscape.example" : "play.demoscape.example";
	public static final String gameIp = "203.0.113.10";
	public static final int gamePort = 43595;
	public static final int jaggrabPort = 43595;
	public static final int httpPort = 43594;
	public static final int servicePort = 43599;
	public static final String europeHost = "europe1.demoscape.example";
	public static final int europePort = 43592;
	/**
	 * NativeLibraryLoader builds its cache path from its own literal, so renaming this folder does
	 * not move the native libraries.
	 */
	public static final String cacheFolderName = "demoscapecache";
	public static final int pvpPort = 43591;
	public static final String pvpHost = "pvp1.demoscape.example";
	public static final int pingInterval = 12;
	public static final int maxRetries = 20;
	public static final boolean assertionsDisabled = false;
	public static boolean debugLogging = false;
	public static final int timeoutSeconds = 22;
	public static final String cacheZipUrl = "https://www.demoscape.example/excludecf/cache222.zip";
	public static final String cacheZipMirrorUrl = "http://downloads.demoscape.example/cache222.zip";
	public static final String spritesDatUrl = "https://www.demoscape.example/excludecf/main_file_sprites.dat";
	public static final String spritesIdxUrl = "https://www.demoscape.example/excludecf/main_file_sprites.idx";
	public static final int updateMode = 1;
	public static final String backgroundUrl = "https://www.demoscape.example/excludecf/background.png";
	public static final String background2Url = "https://www.demoscape.example/excludecf/background2.png";
}
