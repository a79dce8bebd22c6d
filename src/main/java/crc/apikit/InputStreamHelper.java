/*
 * Collects a stream's bytes in memory, then decodes them as UTF-8 in one step.
 */
package crc.apikit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class InputStreamHelper {
    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    @NotNull
    public static String getStringFromInputStream(@NotNull InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Only the n bytes each read returned are copied, and a result of -1 marks the end of
            // the stream.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            // Decoding only after all bytes are in keeps a multi-byte character from being split
            // across two buffers.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
