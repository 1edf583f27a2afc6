/*
 * Reads the added streams back to back as one stream, in the order they were added. curIs marks
 * the current stream and only moves forward when a read on it hits end of stream; close closes
 * them all and skip always fails.
 */
package m.framework.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MultiPartInputStream extends InputStream {
	private ArrayList<InputStream> isList;
	private int curIs;

	MultiPartInputStream() {
		isList = new ArrayList<InputStream>();
	}

	public void addInputStream(InputStream is) throws Throwable {
		isList.add(is);
	}

	private boolean isEmpty() {
		return isList == null || isList.size() <= 0;
	}

	@Override
	public int available() throws IOException {
		if (isEmpty() || curIs >= isList.size()) {
			return 0;
		} else {
			InputStream is = isList.get(curIs);
			return is.available();
		}
	}

	@Override
	public void close() throws IOException {
		for (InputStream is : isList) {
			is.close();
		}
	}

	@Override
	public long skip(long n) throws IOException {
		throw new IOException();
	}

	@Override
	public int read() throws IOException {
		// all parts already consumed
		if (isEmpty() || curIs >= isList.size()) {
			return -1;
		}

		InputStream is = isList.get(curIs);

		// move on to the next part when the current one is exhausted
		int data = is.read();
		// For parts of 3 and 2 bytes, the fourth read gets -1 from the first part, moves curIs to
		// 1 and returns the second part's first byte.
		while (data < 0 && ++curIs < isList.size()) {
			data = isList.get(curIs).read();
		}

		return data;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (isEmpty() || curIs >= isList.size()) {
			return -1;
		}

		InputStream is = isList.get(curIs);
		// A read with len 0 returns 0 and does not move on to the next stream.
		int readLen = is.read(b, off, len);
		while (readLen < 0 && ++curIs < isList.size()) {
			readLen = isList.get(curIs).read(b, off, len);
		}

		return readLen;
	}
}
