// Stand-in for the ZBar library's ImageScanner, handing on to ZXing: scanImage decodes the
// image's luminance with ZXing's MultiFormatReader (several codes per picture) and keeps the
// results as Symbols.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
	private List<Symbol> results = new ArrayList<Symbol>();

	/** @return the number of codes found */
	public int scanImage(Image image) {
		results = new ArrayList<Symbol>();
		byte[] y = image.luminance();
		if (y == null) return 0;
		int w = image.getWidth(), h = image.getHeight();
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(y, w, h, 0, 0, w, h, false)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			for (Result r : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
				results.add(new Symbol(r.getText()));
			}
		} catch (Exception notFound) {
			// no code in the picture
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return new SymbolSet(results);
	}
}
