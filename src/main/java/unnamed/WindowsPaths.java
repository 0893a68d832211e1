/*
 * Reads the machine's BIOS serial number by running the wmic command, and caches it in a static
 * field for later calls. The output is scanned as whitespace-separated tokens; once the
 * SerialNumber header token appears, all remaining tokens are joined together. A RuntimeException
 * is thrown if the command cannot start, if its streams fail to close, or if no serial is found.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public final class WindowsPaths  {

    /**
     * The cached BIOS serial number.
     */
    private static String serialNumber = null;

    public final static String getSerialNumber() {
        if (serialNumber != null) {
            return serialNumber;
        }

        OutputStream outputStream = null;
        InputStream inputStream = null;

        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            process = runtime.exec(new String[]{"wmic", "bios", "get",
                    "serialnumber"});
        } catch (IOException e) {

            throw new RuntimeException(e);
        }
        outputStream = process.getOutputStream();
        inputStream = process.getInputStream();

        try {
            // The child's standard input is closed straight away because nothing is ever written
            // to it.
            outputStream.close();
        } catch (IOException e) {

            throw new RuntimeException(e);
        }

        Scanner scanner = new Scanner(inputStream);

        String serialNumber = "";

        try {
            while (scanner.hasNext()) {

                String next = scanner.next();

                if ("SerialNumber".equals(next)) {
                    while (scanner.hasNext()) {

                        // Tokens are joined with no separator, so any spaces inside a serial are
                        // lost; an empty result leaves the cache null.
                        serialNumber += scanner.next();
                    }

                    if (!serialNumber.equals("")) {
                        WindowsPaths.serialNumber = serialNumber.trim();
                    }

                    break;
                }
            }
        } finally {
            try {
                inputStream.close();
                process.getErrorStream().close();
            } catch (IOException e) {

                throw new RuntimeException(e);
            } finally {
                // The nested finally destroys the process even when closing a stream throws.
                process.destroy();
            }

            if (scanner != null) {
                try {
                    scanner.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (WindowsPaths.serialNumber == null) {
            throw new RuntimeException("Cannot find computer SN");
        }

        return WindowsPaths.serialNumber;
    }
}
