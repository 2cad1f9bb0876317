package dravetra.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;

public class ImageIOHelper {

	private static final String JPEG_METADATA = "javax_imageio_jpeg_image_1.0";

	/**
	 * Encodes the image as JPEG whose JFIF header gives dpi dots per inch both ways.
	 */
	public static byte[] getRenderedJpegImageAsBytes(BufferedImage image, int dpi) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
		Element tree = (Element) metadata.getAsTree(JPEG_METADATA);
		Element jfif = (Element) tree.getElementsByTagName("app0JFIF").item(0);
		jfif.setAttribute("resUnits", "1");
		jfif.setAttribute("Xdensity", String.valueOf(dpi));
		jfif.setAttribute("Ydensity", String.valueOf(dpi));
		metadata.setFromTree(JPEG_METADATA, tree);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, metadata), param);
		} finally {
			ios.close();
			writer.dispose();
		}
		return bos.toByteArray();
	}
}
