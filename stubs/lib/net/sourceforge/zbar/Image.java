// Stand-in for the ZBar library's Image: a picture to scan, either "RGB4" pixels (one ARGB int
// each) or "Y800" luminance bytes; convert("Y800") turns pixels into luminance.
package net.sourceforge.zbar;

public class Image {
	private final int width, height;
	private int[] pixels;
	private byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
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

	/** The "Y800" luminance of the "RGB4" pixels. */
	public Image convert(String format) {
		Image grey = new Image(width, height, format);
		byte[] y = new byte[width * height];
		for (int i = 0; i < y.length; i++) {
			int p = pixels[i];
			y[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
		}
		grey.data = y;
		return grey;
	}

	/** The luminance bytes (null for "RGB4" pixels not converted). */
	byte[] luminance() {
		return data;
	}
}
