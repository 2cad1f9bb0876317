package dravetra.util;

public class Format {

	/**
	 * Pads value with fill up to width characters: after it when leftAligned, else before it.
	 * Longer values are returned whole.
	 */
	public static String toString(String value, int width, char fill, boolean leftAligned) {
		StringBuilder sb = new StringBuilder();
		for (int i = value.length(); i < width; i++) {
			sb.append(fill);
		}
		return leftAligned ? value + sb : sb + value;
	}
}
