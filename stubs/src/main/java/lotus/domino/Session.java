/* Stand-in for the back-end class (not the real one): a session on the example host's document store. */
package lotus.domino;

import java.util.List;
import java.util.Vector;

public class Session extends Base {

	Session() {
	}

	public DbDirectory getDbDirectory(String server) throws NotesException {
		check();
		return new DbDirectory(server);
	}

	/**
	 * A plain evaluator: an item name gives that item's values, a quoted string itself, and any
	 * other formula throws.
	 */
	public Vector evaluate(String formula, Document doc) throws NotesException {
		check();
		String f = formula.trim();
		if (f.length() > 1 && f.startsWith("\"") && f.endsWith("\""))
			return new Vector(List.of(f.substring(1, f.length() - 1)));
		List<String> values = doc.items().get(f);
		if (values == null)
			throw new NotesException("Cannot evaluate formula: " + formula);
		return new Vector(values);
	}
}
