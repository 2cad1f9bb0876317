package dravetra.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageConfig;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * QR-Code-Wrapper-Class zum Erstellen von Qr-Codes anhand von <a
 * href="https://github.com/zxing/zxing">Zxing</a>.
 */
public class QRCode {

	public static final ErrorCorrectionLevel EC_L = ErrorCorrectionLevel.L; // 7%

	public static final ErrorCorrectionLevel EC_M = ErrorCorrectionLevel.M; // 15%

	public static final ErrorCorrectionLevel EC_Q = ErrorCorrectionLevel.Q; // 25%

	public static final ErrorCorrectionLevel EC_H = ErrorCorrectionLevel.H; // 30%

	/**
	 * Each of the four tables holds 30 ascending entries; isContentTooLong picks the one matching
	 * the current error correction level and compares the content length against it.
	 */
	private static int[] capacityL = { 17, 32, 53, 78, 106, 134, 154, 192, 230, 271, 321, 367, 425, 458, 520, 586, 644, 718, 792, 858, 929, 1003, 1091,
			1171, 1273, 1367, 1465, 1528, 1628, 1732 };
	private static int[] capacityM = { 14, 26, 42, 62, 84, 106, 122, 152, 180, 213, 251, 287, 331, 362, 412, 450, 504, 560, 624, 666, 711, 779, 857, 911,
			997, 1059, 1125, 1190, 1264, 1370 };
	private static int[] capacityQ = { 11, 20, 32, 46, 60, 74, 86, 108, 130, 151, 177, 203, 241, 258, 292, 322, 364, 394, 443, 482, 509, 565, 611, 661,
			715, 751, 805, 868, 908, 982 };
	private static int[] capacityH = { 7, 14, 24, 34, 44, 58, 64, 84, 98, 119, 137, 155, 177, 194, 220, 250, 280, 310, 338, 382, 403, 439, 461, 511,
			535, 593, 625, 658, 698, 742 };

	/**
	 * Must be set before rendering, since isContentTooLong calls content.length() directly.
	 */
	private String content;
	private int bgColor = Color.WHITE.getRGB();
	private int fgColor = Color.BLACK.getRGB();
	/**
	 * The writer counts the margin in modules, not pixels; 0 leaves no quiet zone around the code.
	 */
	private int margin = 0;
	private ErrorCorrectionLevel errorCorrectionLevel = EC_M;

	/**
	 * erstellt BitMatrix-Objekt, das pro Pixel eine 1 oder 0 enthält, ob der Punkt schwarz oder weiß ist
	 * 
	 * @param hints Map, welcher Optionen für den QR-Code enthält
	 * @throws WriterException
	 *             bei ungültigem Inhalt
	 * @return BitMatrix
	 */
	private BitMatrix createMatrix(Map<EncodeHintType, Object> hints) throws WriterException {

		QRCodeWriter writer = new QRCodeWriter();
		// Width and height 0 let the writer choose its smallest size, one pixel per module plus
		// the margin, so the matrix size depends on content and level.
		return writer.encode(content, BarcodeFormat.QR_CODE, 0, 0, hints);

	}

	/**
	 * erzeugt QR-Code
	 * 
	 * @param format
	 *            Format des QR-Codes, z.B. "JPG"
	 * @throws WriterException
	 *             bei ungültigem Inhalt
	 * @throws IOException
	 *             bei Problem beim Speichern
	 * @return byte[] des QR-Codes
	 */
	public byte[] getBytes(String format) throws WriterException, IOException {
		Map<EncodeHintType, Object> hints = new HashMap<>();
		// Every render method builds this same hint set; a change here has to be repeated in each
		// getImage variant.
		hints.put(EncodeHintType.CHARACTER_SET, "iso-8859-1");
		hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
		hints.put(EncodeHintType.MARGIN, margin);
		BitMatrix matrix = createMatrix(hints);

		MatrixToImageConfig config = new MatrixToImageConfig(fgColor, bgColor);
		ByteArrayOutputStream bbis = new ByteArrayOutputStream();
		try {
			// The format name goes to ImageIO; a name with no registered writer ends in an
			// IOException.
			MatrixToImageWriter.writeToStream(matrix, format, bbis, config);
			return bbis.toByteArray();
		}
		finally {
			try {
				// Closing a ByteArrayOutputStream has no effect; the try only satisfies the
				// IOException that close declares.
				bbis.close();
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * QR-Code als BufferedImage erzeugen
	 * 
	 * @throws WriterException
	 *             bei ungültigem Inhalt
	 * @return BufferedImage
	 */
	public BufferedImage getImage() throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<>();
		hints.put(EncodeHintType.CHARACTER_SET, "iso-8859-1");
		hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
		hints.put(EncodeHintType.MARGIN, margin);
		BitMatrix matrix = createMatrix(hints);

		return MatrixToImageWriter.toBufferedImage(matrix, new MatrixToImageConfig(fgColor, bgColor));
	}

	/**
	 * QR-Code als BufferedImage erzeugen (Skalierung)
	 * 
	 * @param scale
	 *            Faktor, mit dem die Breite des erzeugten QR-Codes multipliziert wird
	 * @throws WriterException
	 *             bei ungültigem Inhalt
	 * @return BufferedImage
	 */
	public BufferedImage getImage(double scale) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<>();
		hints.put(EncodeHintType.CHARACTER_SET, "iso-8859-1");
		hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
		hints.put(EncodeHintType.MARGIN, margin);
		BitMatrix matrix = createMatrix(hints);

		BufferedImage image = MatrixToImageWriter.toBufferedImage(matrix, new MatrixToImageConfig(fgColor, bgColor));

		// Truncated toward zero: a 29-pixel matrix at scale 2.5 gives 72. A result of 0 or less
		// makes the BufferedImage constructor throw.
		final int scaledSize = (int) (image.getWidth() * scale);
		final Image scaledImage = image.getScaledInstance(scaledSize, scaledSize, Image.SCALE_DEFAULT);

		// Redrawing into a new buffer turns the Image from getScaledInstance back into a
		// BufferedImage of the same type.
		final BufferedImage scaledBufferedImage = new BufferedImage(scaledSize, scaledSize, image.getType());
		final Graphics2D graphics2D = scaledBufferedImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.drawImage(scaledImage, 0, 0, null);
		graphics2D.dispose();

		return scaledBufferedImage;
	}

	/**
	 * QR-Code mit gewünschter Größe als BufferedImage erzeugen
	 * 
	 * @param size
	 *            Größe in Pixeln
	 * @throws WriterException
	 *             bei ungültigem Inhalt
	 * @return BufferedImage
	 */
	public BufferedImage getImage(int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<>();
		hints.put(EncodeHintType.CHARACTER_SET, "iso-8859-1");
		hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
		hints.put(EncodeHintType.MARGIN, margin);
		BitMatrix matrix = createMatrix(hints);

		BufferedImage image = MatrixToImageWriter.toBufferedImage(matrix, new MatrixToImageConfig(fgColor, bgColor));

		// The matrix is square, so size serves as both sides and must be positive.
		final Image scaledImage = image.getScaledInstance(size, size, Image.SCALE_DEFAULT);

		final BufferedImage scaledBufferedImage = new BufferedImage(size, size, image.getType());
		final Graphics2D graphics2D = scaledBufferedImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.drawImage(scaledImage, 0, 0, null);
		graphics2D.dispose();

		return scaledBufferedImage;
	}

	/**
	 * QR-Code mit maximal berechenbarer größe in Pixeln als Jpeg als ByteArray auf 25.4mm * 25.4mm bei 300dpi
	 * 
	 * @throws WriterException
	 *             bei ungültigem Inhalt
	 * @throws IOException
	 *             bei Problem beim Speichern
	 * @return byte[] des QR-Codes
	 */
	public byte[] getRenderedJpegImageAsBytes() throws WriterException, IOException {

		// 25.4 mm is one inch, so this renders 300 pixels wide at the default 300 dpi.
		return getRenderedJpegImageAsBytes(25.4);
	}

	/**
	 * QR-Code mit maximal berechenbarer größe in Pixeln als Jpeg als ByteArray bei 300dpi
	 * 
	 * @param widthInMM
	 * @throws WriterException
	 *             bei ungültigem Inhalt
	 * @throws IOException
	 *             bei Problem beim Speichern
	 * @return byte[] des QR-Codes
	 */
	public byte[] getRenderedJpegImageAsBytes(double widthInMM) throws WriterException, IOException {

		return getRenderedJpegImageAsBytes(widthInMM, 300);
	}

	/**
	 * QR-Code mit maximal berechenbarer größe in Pixeln als Jpeg als ByteArray
	 * 
	 * @param widthInMM
	 * @param dpi
	 * @throws WriterException
	 *             bei ungültigem Inhalt
	 * @throws IOException
	 *             bei Problem beim Speichern
	 * @return byte[] des QR-Codes
	 */
	public byte[] getRenderedJpegImageAsBytes(double widthInMM, int dpi) throws WriterException, IOException {
		// Millimetres to pixels, truncated: 25.4 mm at 300 dpi gives 300, 50 mm gives 590.
		int widthInPixel = (int) (widthInMM * dpi / 25.4);

		// Checked before rendering, so an oversized request fails without building an image.
		if (isContentTooLong(widthInPixel))
			throw new IOException("Content too long");

		return ImageIOHelper.getRenderedJpegImageAsBytes(getImage(widthInPixel), dpi);
	}

	/**
	 * ermittelt, ob bei gewünschter Größe eine Datenübertragung möglich ist
	 * 
	 * @param bitmapWidthPixel
	 *            Größe des QR-Codes
	 * @return boolean, ob Datenübertragung bei angegebener Größe möglich ist
	 */
	public boolean isContentTooLong(int bitmapWidthPixel) {
		int[] capacities;
		// Compared by identity with the enum constants; any other value, including null, falls
		// back to the M table.
		if (errorCorrectionLevel == QRCode.EC_L)
			capacities = capacityL;
		else if (errorCorrectionLevel == QRCode.EC_Q)
			capacities = capacityQ;
		else if (errorCorrectionLevel == QRCode.EC_H)
			capacities = capacityH;
		else
			capacities = capacityM;

		int i;

		// Stops at the first entry not smaller than the content length; if none fits, i ends at
		// 30.
		for (i = 0; i < capacities.length; i++) {
			if (content.length() <= capacities[i])
				break;
		}

		// Example: 20 characters at M stop at i = 1, and 2 is compared with (300 - 84) / 16 = 13
		// for 300 px, so it fits. Widths below 116 px reject it, and widths below 100 px reject
		// any content.
		return (i + 1) > (bitmapWidthPixel - 84) / 16;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;

	}

	public void setBgColor(Color bgColor) {
		// Stored as the packed ARGB int; a null Color throws here.
		this.bgColor = bgColor.getRGB();

	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setErrorCorrectionLevel(ErrorCorrectionLevel ecLevel) {
		this.errorCorrectionLevel = ecLevel;
	}

	public void setFgColor(int fgColor) {
		this.fgColor = fgColor;

	}

	public void setFgColor(Color fgColor) {
		this.fgColor = fgColor.getRGB();

	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	/**
	 * Setzt Hintergrundfarbe
	 * 
	 * @param bgColor
	 *            Hintergrundfarbe
	 * @return QRCode
	 */
	public QRCode withBgColor(int bgColor) {
		setBgColor(bgColor);
		// Returning this lets the with-calls be chained before rendering.
		return this;
	}

	/**
	 * Setzt Hintergrundfarbe
	 * 
	 * @param bgColor
	 *            Hintergrundfarbe
	 * @return QRCode
	 */
	public QRCode withBgColor(Color bgColor) {
		setBgColor(bgColor);
		return this;
	}

	/**
	 * Setzt Inhalt des QR-Codes
	 * 
	 * @param content
	 * @return QRCode
	 */
	public QRCode withContent(String content) {
		setContent(content);
		return this;
	}

	/**
	 * Setzt Error-Correction-Level des QR-Codes
	 * 
	 * @param ecLevel
	 *            Fehlerkorrekturlevel
	 * @return QRCode
	 */
	public QRCode withErrorCorrectionLevel(ErrorCorrectionLevel ecLevel) {
		setErrorCorrectionLevel(ecLevel);
		return this;
	}

	/**
	 * Setzt Vordergrundfarbe
	 * 
	 * @param fgColor
	 *            Vordergrundfarbe
	 * @return QRCode
	 */
	public QRCode withFgColor(int fgColor) {
		setFgColor(fgColor);
		return this;
	}

	/**
	 * Setzt Vordergrundfarbe
	 * 
	 * @param fgColor
	 *            Vordergrundfarbe
	 * @return QRCode
	 */
	public QRCode withFgColor(Color fgColor) {
		setFgColor(fgColor);
		return this;
	}

	/**
	 * Setzt Margin
	 * 
	 * @param margin
	 *            Randabstand des QR-Codes
	 * @return QRCode
	 */
	public QRCode withMargin(int margin) {
		setMargin(margin);
		return this;
	}
}
