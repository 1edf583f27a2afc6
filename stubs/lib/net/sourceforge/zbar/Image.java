// Stand-in for the ZBar library's Image: a picture to scan, either "RGB4" pixels (one ARGB int
// each) or "Y800"/"GREY" luminance bytes; convert("Y800") turns pixels into luminance.
package net.sourceforge.zbar;

public class Image {
	private final int width, height;
	private final String format;
	private int[] pixels;
	private byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void setData(int[] pixels) {
		this.pixels = pixels;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Only grey conversion ("Y800"/"GREY") is supported. */
	public Image convert(String format) {
		if (!"Y800".equals(format) && !"GREY".equals(format)) throw new UnsupportedOperationException(format);
		Image grey = new Image(width, height, format);
		if (pixels == null) {
			grey.data = data;
			return grey;
		}
		byte[] y = new byte[width * height];
		for (int i = 0; i < y.length; i++) {
			int p = pixels[i];
			y[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
		}
		grey.data = y;
		return grey;
	}

	/** The luminance bytes, converting "RGB4" pixels when needed. */
	byte[] luminance() {
		return pixels != null ? convert("Y800").data : data;
	}
}
