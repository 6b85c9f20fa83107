/**
 * Unchecked exception carrying an optional message.
 */
class Win32RegKeyException extends RuntimeException {
	public Win32RegKeyException() {}

	public Win32RegKeyException(String why) {
		super(why);
	}
}
