// Stand-in for the product's io utilities: stream copying.
package com.hp.systinet.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils {

    private IOUtils() {
    }

    /** Copies until EOF and closes the input; the output stays open. */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in) {
            return input.transferTo(out);
        }
    }
}
