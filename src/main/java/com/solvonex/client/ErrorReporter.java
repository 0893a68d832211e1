/*
 * Prints an error built from an optional message and a condensed stack trace. When
 * ServerAddresses.reportErrors is set, it also sends the error as a query parameter of an HTTP
 * GET, together with the user name and the ClientVersion numbers. Any failure while reporting is
 * printed and swallowed, so callers never see an exception.
 */
package com.solvonex.client;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import unnamed.ClientVersion;
import unnamed.TextUtils;

public final class ErrorReporter {
	/**
	 * Sent as the u parameter; a null value goes out as the text null through String.valueOf.
	 */
	public static String username;

	public static final void reportError(String message, Throwable throwable) {
		try {
			// With both inputs the report reads trace, then " | ", then message. With neither
			// input it stays empty and is still printed and sent.
			String report = "";
			if (throwable != null)
				report = stackTraceToString(throwable);
			if (message != null) {
				if (throwable != null)
					report += " | ";
				report += message;
			}
			// Turns any "%0a" sequences into real line breaks for the console copy only; the sent
			// copy keeps them.
			System.out.println("Error: " + TextUtils.replaceAll(report, "%0a", "\n"));
			if (!ServerAddresses.reportErrors)
				return;
			// The report and the user are URL-encoded so each stays inside its parameter of the query string.
			report = URLEncoder.encode(report, StandardCharsets.UTF_8);
			// The base comes from the velvitro.errors system property when it is set, and
			// error.php is resolved against it. The base therefore needs a trailing slash to keep
			// its last path segment.
			try (DataInputStream response = new DataInputStream(new URL(new URL(System.getProperty("velvitro.errors", "https://www.demoscape.example/excludecf/")), ("error.php?c1=24&c2=1&u=" + URLEncoder.encode(String.valueOf(username), StandardCharsets.UTF_8) + "&v1=" + ClientVersion.major + "&v2=" + ClientVersion.minor + "&e=" + report)).openStream())) {
				// The reply is read only far enough to get its first byte, and its content is
				// ignored.
				response.read();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	// Condenses a stack trace into a single line of frames followed by the exception line
	static final String stackTraceToString(Throwable throwable) throws IOException {
		String result = "";
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		printWriter.close();
		String trace = stringWriter.toString();
		BufferedReader reader = new BufferedReader(new StringReader(trace));
		String firstLine = reader.readLine();
		// A frame such as "\tat a.b.C.run(C.java:42)" works like this: the text before the paren
		// becomes a.b.C.run, and the part after ".java" adds ":42", giving "a.b.C.run:42 ".
		for (;;) {
			String line = reader.readLine();
			if (line == null)
				break;
			int openParen = line.indexOf('(');
			int closeParen = line.indexOf(')', 1 + openParen);
			String frame;
			if (openParen == -1)
				frame = line;
			else
				frame = line.substring(0, openParen);
			frame = frame.trim();
			frame = frame.substring(1 + frame.lastIndexOf(' '));
			frame = frame.substring(1 + frame.lastIndexOf('\t'));
			result = result + frame;
			if (openParen != -1 && closeParen != -1) {
				int index = line.indexOf(".java:", openParen);
				if (index >= 0)
					result += line.substring(5 + index, closeParen);
				else {
					// Without a .java file name, a colon inside the parentheses keeps the whole
					// text between them, wrapped in brackets.
					index = line.indexOf(":", openParen);
					if (index >= 0)
						result = (result + '(' + line.substring(1 + openParen, closeParen) + ')');
				}
			}
			result += ' ';
		}
		// The first line of the printStackTrace output, which holds the exception and its message,
		// goes last after a bar.
		result = result + "| " + firstLine;
		return result;
	}
}
