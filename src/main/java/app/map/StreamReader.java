/*
 * Wraps a byte array so it can be read with DataInputStream methods.
 */
package app.map;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StreamReader {
    public DataInputStream input;
    private DataOutputStream output;
    private boolean useOutput = false;

    /**
     * The second argument is not used and useOutput stays false, so close always closes the input.
     */
    public StreamReader(byte[] buffer, boolean useOutputStream) {
        this.input = new DataInputStream(new ByteArrayInputStream(buffer));
    }

    public final void close() throws IOException {
        if (this.useOutput) {
            this.output.close();
        } else {
            this.input.close();
        }
    }
}
