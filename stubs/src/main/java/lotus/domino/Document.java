/* Stand-in for the back-end class (not the real one). */
package lotus.domino;

import java.util.List;
import java.util.Map;

public class Document extends Base {

	private final String unid;
	private final Map<String, List<String>> items;

	Document(String unid, Map<String, List<String>> items) {
		this.unid = unid;
		this.items = items;
	}

	/**
	 * Any name passes here; Domino UNIDs have thirty-two hex digits.
	 */
	public String getUniversalID() throws NotesException {
		check();
		return unid;
	}

	Map<String, List<String>> items() throws NotesException {
		check();
		return items;
	}
}
