/* Stand-in for the back-end class (not the real one). */
package lotus.domino;

public class NotesException extends Exception {

	public NotesException(String message) {
		super(message);
	}
}
