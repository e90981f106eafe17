/*
 * Part of the example host (a stand-in, not the host client's code): the plain document store that
 * the document control, lotus.domino and the dispatcher read. Its folder is the setting
 * notes.store; each file REPLICAID.txt is a database: "[UNID]" starts a document, "name=value"
 * adds a value to an item (a repeated name makes a multi-value item), items in order.
 */
package stubs.host;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentStore {

	/** A stored document: where it is, and its items in order. */
	public static class Doc {

		public final String server;
		public final String replicaId;
		public final String unid;
		public final Map<String, List<String>> items;

		Doc(String server, String replicaId, String unid, Map<String, List<String>> items) {
			this.server = server;
			this.replicaId = replicaId;
			this.unid = unid;
			this.items = items;
		}

		public String url() {
			return "notes://" + server + "/" + replicaId + "/0/" + unid;
		}
	}

	private static File folder() {
		return new File(System.getProperty("notes.store", "stubs/store"));
	}

	/** The replica ids of the databases, sorted. */
	public static List<String> databases() {
		String[] files = folder().list((dir, name) -> name.endsWith(".txt"));
		List<String> ids = new ArrayList<>();
		for (String f : files == null ? new String[0] : files)
			ids.add(f.substring(0, f.length() - 4));
		ids.sort(null);
		return ids;
	}

	/** The documents of the database by UNID, in order, or null when there is no such database. */
	public static Map<String, Map<String, List<String>>> read(String replicaId) {
		File file = new File(folder(), replicaId + ".txt");
		if (!file.isFile())
			return null;
		Map<String, Map<String, List<String>>> docs = new LinkedHashMap<>();
		Map<String, List<String>> items = null;
		try {
			for (String line : Files.readAllLines(file.toPath())) {
				int eq = line.indexOf('=');
				if (line.startsWith("[") && line.endsWith("]"))
					docs.put(line.substring(1, line.length() - 1), items = new LinkedHashMap<>());
				else if (eq > 0 && items != null)
					items.computeIfAbsent(line.substring(0, eq), k -> new ArrayList<>()).add(line.substring(eq + 1));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return docs;
	}

	/**
	 * The document of a notes://SERVER/REPLICAID/0/UNID URL (any query left out), or the first
	 * document of a notes://SERVER/REPLICAID database URL; null when there is none.
	 */
	public static Doc find(String url) {
		if (url == null || !url.startsWith("notes://"))
			return null;
		List<String> path = Arrays.asList(url.substring("notes://".length()).split("[?]")[0].split("/"));
		Map<String, Map<String, List<String>>> docs = path.size() < 2 ? null : read(path.get(1));
		if (docs == null || docs.isEmpty())
			return null;
		String unid = path.size() > 3 ? path.get(3) : docs.keySet().iterator().next();
		return docs.containsKey(unid) ? new Doc(path.get(0), path.get(1), unid, docs.get(unid)) : null;
	}
}
