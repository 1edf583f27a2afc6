/*
 * Holds an HTTP part body in memory; appends grow one buffer that the stream, length and hex text
 * all read.
 */
package m.framework.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import m.framework.utils.Data;

public class ByteArrayPart extends HTTPPart {
	private byte[] buffer;

	/**
	 * Each call copies the old buffer and the new array into a fresh array, so 3 bytes and then 2
	 * give a 5-byte buffer.
	 */
	public ByteArrayPart append(byte[] array) throws Throwable {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (buffer != null && buffer.length > 0) {
			bos.write(buffer);
		}

		bos.write(array);
		bos.flush();

		buffer = bos.toByteArray();
		bos.close();

		return this;
	}

	@Override
	protected InputStream getInputStream() throws Throwable {
		if (buffer != null && buffer.length > 0) {
			return new ByteArrayInputStream(buffer);
		} else {
			return new ByteArrayInputStream(new byte[0]);
		}
	}

	@Override
	public String toString() {
		return Data.byteToHex(buffer);
	}

	@Override
	protected long length() throws Throwable {
		// Zero when nothing was appended, matching the empty stream from getInputStream.
		return buffer == null ? 0 : buffer.length;
	}
}
