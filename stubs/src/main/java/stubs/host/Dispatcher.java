/*
 * Part of the example host (a stand-in for the host client's dispatcher service): a picker request
 * answers with the URL of the store's first database, or error 413 when the store has none.
 */
package stubs.host;

import com.ibm.workplace.notes.ipc.IDispatcherService;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class Dispatcher implements IDispatcherService {

	public void sendMessage(String request, byte[][] reply) {
		String answer = "<error>400</error>";
		if (request.contains("<picker>")) {
			List<String> databases = DocumentStore.databases();
			answer = databases.isEmpty() ? "<error>413</error>" : "<notesurl>notes:///" + databases.get(0) + "</notesurl>";
		}
		reply[0] = ("<response>" + answer + "</response>").getBytes(StandardCharsets.UTF_8);
	}
}
