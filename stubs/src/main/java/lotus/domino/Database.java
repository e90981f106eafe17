/* Stand-in for the back-end class (not the real one). */
package lotus.domino;

import java.util.List;
import java.util.Map;

public class Database extends Base {

	private final String replicaId;
	private final Map<String, Map<String, List<String>>> docs;

	Database(String replicaId, Map<String, Map<String, List<String>>> docs) {
		this.replicaId = replicaId;
		this.docs = docs;
	}

	/**
	 * Any file name passes here; Domino replica IDs have sixteen hex digits.
	 */
	public String getReplicaID() throws NotesException {
		check();
		return replicaId;
	}

	public Document getDocumentByUNID(String unid) throws NotesException {
		check();
		if (!docs.containsKey(unid))
			throw new NotesException("Document " + unid + " not found");
		return new Document(unid, docs.get(unid));
	}
}
