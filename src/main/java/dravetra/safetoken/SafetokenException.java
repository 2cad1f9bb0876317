package dravetra.safetoken;

public class SafetokenException extends Exception {

	public SafetokenException(String message) {
		super(message);
	}

	public SafetokenException(Exception cause) {
		super(cause);
	}
}
