package m.framework.network;

import java.io.InputStream;

/** HTTP请求体的一个部分；多个部分可依次读出 */
public abstract class HTTPPart {

	/** 本部分内容的输入流 */
	protected abstract InputStream getInputStream() throws Throwable;

	/** 本部分内容的字节数 */
	protected abstract long length() throws Throwable;

	/** 以MultiPartInputStream读出本部分内容 */
	public InputStream toInputStream() throws Throwable {
		MultiPartInputStream mpis = new MultiPartInputStream();
		mpis.addInputStream(getInputStream());
		return mpis;
	}

	/** 本部分内容的字节数 */
	public long getLength() throws Throwable {
		return length();
	}
}
