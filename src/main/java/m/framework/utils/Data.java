/*
 * Offers one static conversion from bytes to text.
 */
package m.framework.utils;

/** 数据转换工具 */
public class Data {

	/** 字节数组转为小写十六进制字符串，null为空字符串 */
	public static String byteToHex(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// High nibble then low nibble; & 0xf drops sign bits, e.g. byte -1 → "ff", 10 → "0a".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
