/* Stand-in for the back-end class (not the real one). */
package lotus.domino;

public class NotesFactory {

	public static Session createSessionWithFullAccess() throws NotesException {
		return new Session();
	}
}
