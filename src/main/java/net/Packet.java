package net;

import app.map.StreamReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** One message of the game protocol: its type and its body, being written (out) or read (reader). */
public final class Packet {
    public byte type;
    public ByteArrayOutputStream data;
    public DataOutputStream out;
    public StreamReader reader;

    /** An outgoing message; the body is written through out. */
    public Packet(byte type) {
        this.type = type;
        this.data = new ByteArrayOutputStream();
        this.out = new DataOutputStream(this.data);
    }

    /** A received message; the body is read through reader.input. */
    public Packet(byte type, byte[] body) {
        this.type = type;
        this.reader = new StreamReader(body, false);
    }

    /** Closes the streams; the written bytes stay in data, which the sender thread still reads. */
    public void release() {
        try {
            if (this.out != null) {
                this.out.close();
            }
            if (this.reader != null) {
                this.reader.close();
            }
        } catch (Exception e) {
        }
    }
}
