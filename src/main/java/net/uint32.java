/*
 * Holds one int that read fills from SockByteArrayInputStream.readUInt and write passes to
 * SockByteArrayOutputStream.write.
 */
package net;

import java.io.IOException;

public class uint32 {
	public int data = 0;

	public void read(SockByteArrayInputStream in) throws IOException {
		data = in.readUInt();
	}

	public void write(SockByteArrayOutputStream out) throws IOException {
		out.write(data);
	}
}
