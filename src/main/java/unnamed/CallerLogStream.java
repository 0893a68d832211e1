/*
 * Print stream that tags boolean, int, long, double, String and Object prints with the caller's
 * file name and line number before writing them to the wrapped stream. Each override makes a
 * throwaway Throwable to read the stack, formats the caller as name:line and hands the text to
 * logWithCaller.
 */
package unnamed;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final  class CallerLogStream extends PrintStream {
    public CallerLogStream(OutputStream out) {
        super(out);
    }

    @Override
    public void print(boolean value) {
    	// Frame 0 is this method and frame 1 its immediate caller, so index 2 reaches one level
    	// further out, such as the caller of a println that delegates here. When that frame has no
    	// file name, nothing is printed at all.
    	Throwable throwable = new Throwable();
		if (throwable.getStackTrace() != null)
			if (throwable.getStackTrace()[2] != null)
				if(throwable.getStackTrace()[2].getFileName() != null) {
					String fileName = throwable.getStackTrace()[2].getFileName().replaceAll(".java", "");
					String line = String.valueOf(throwable.getStackTrace()[2].getLineNumber());
					this.logWithCaller(fileName + ":" + line, "" + value);
				}
	}

	@Override
	public void print(int value) {
    	Throwable throwable = new Throwable();
		if (throwable.getStackTrace() != null)
			if (throwable.getStackTrace()[2] != null)
				if(throwable.getStackTrace()[2].getFileName() != null) {
					String fileName = throwable.getStackTrace()[2].getFileName().replaceAll(".java", "");
					String line = String.valueOf(throwable.getStackTrace()[2].getLineNumber());
					this.logWithCaller(fileName + ":" + line, "" + value);
				}
	}

	@Override
	public void print(double value) {
		Throwable throwable = new Throwable();
		if (throwable.getStackTrace()[2].getFileName() != null) {
			String fileName = throwable.getStackTrace()[2].getFileName().replaceAll(".java", "");
			String line = String.valueOf(throwable.getStackTrace()[2].getLineNumber());
			this.logWithCaller(fileName + ":" + line, "" + value);
		}
	}

	@Override
	public void print(long value) {
    	Throwable throwable = new Throwable();
		if (throwable.getStackTrace() != null)
			if (throwable.getStackTrace()[2] != null)
				if(throwable.getStackTrace()[2].getFileName() != null) {
					String fileName = throwable.getStackTrace()[2].getFileName().replaceAll(".java", "");
					String line = String.valueOf(throwable.getStackTrace()[2].getLineNumber());
					this.logWithCaller(fileName + ":" + line, "" + value);
				}
	}

	@Override
	public void print(String value) {
    	Throwable throwable = new Throwable();
		if (throwable.getStackTrace() != null)
			if (throwable.getStackTrace()[2] != null)
				if(throwable.getStackTrace()[2].getFileName() != null) {
					String fileName = throwable.getStackTrace()[2].getFileName().replaceAll(".java", "");
					String line = String.valueOf(throwable.getStackTrace()[2].getLineNumber());
					this.logWithCaller(fileName + ":" + line, "" + value);
				}
	}

	@Override
	public void print(Object value) {
    	Throwable throwable = new Throwable();
		if (throwable.getStackTrace() != null)
			if (throwable.getStackTrace()[2] != null)
				if(throwable.getStackTrace()[2].getFileName() != null) {
					String fileName = throwable.getStackTrace()[2].getFileName().replaceAll(".java", "");
					String line = String.valueOf(throwable.getStackTrace()[2].getLineNumber());
					this.logWithCaller(fileName + ":" + line, "" + value);
				}
	}

	private void logWithCaller(String caller, String message) {
		String text = '[' + caller + "] " + message;
		super.print(text);
		// Text containing ArrayIndexOutOfBoundsException or the substring Null, which also matches
		// words such as NullPointerException, additionally prints the current thread's stack trace
		// to standard error after the message.
		if (text.contains("ArrayIndexOutOfBoundsException") || text.contains("Null"))
			Thread.dumpStack();
	}

	/**
	 * Formats month/day/year with a 12-hour clock and no AM/PM marker, using a new formatter on
	 * each call.
	 */
	private String timestamp() {
    	return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss").format(new Date());
	}
}
