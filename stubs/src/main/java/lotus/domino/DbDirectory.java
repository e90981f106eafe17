/* Stand-in for the back-end class (not the real one): the databases of a server, all in the local store. */
package lotus.domino;

import java.util.List;
import java.util.Map;

import stubs.host.DocumentStore;

public class DbDirectory extends Base {

	private final String name;

	DbDirectory(String name) {
		this.name = name;
	}

	public String getName() throws NotesException {
		check();
		return name;
	}

	public Database openDatabaseByReplicaID(String replicaId) throws NotesException {
		check();
		Map<String, Map<String, List<String>>> docs = DocumentStore.read(replicaId);
		if (docs == null)
			throw new NotesException("Database " + replicaId + " not found");
		return new Database(replicaId, docs);
	}
}
