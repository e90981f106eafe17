/* Stand-in for the back-end type (not the real one): an object that can be recycled, and is unusable after. */
package lotus.domino;

public abstract class Base {

	private boolean recycled;

	public void recycle() throws NotesException {
		recycled = true;
	}

	void check() throws NotesException {
		if (recycled)
			throw new NotesException("Object has been removed or recycled");
	}
}
