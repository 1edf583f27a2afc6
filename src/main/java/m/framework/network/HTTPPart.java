package m.framework.network;

import java.io.InputStream;

/** HTTP请求体的一个部分；多个部分可依次读出 */
public abstract class HTTPPart {

	/** 本部分内容的输入流 */
	protected abstract InputStream getInputStream() throws Throwable;

	/** 本部分内容的字节数 */
	protected abstract long length() throws Throwable;
}
