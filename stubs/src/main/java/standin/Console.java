// Stand-in host (not shipped): the example console; boots the host, then runs each line of standard input
// (a host action or a command, see Input.USAGE) and prints what came back.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Console {
	private Console() {}

	public static void main(String[] args) throws IOException {
		Host host = Host.boot();
		System.out.print(host.started);
		System.out.println("Ready. " + Input.USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		boolean echo = System.console() == null;
		for (String line; (line = in.readLine()) != null; ) {
			if (echo) System.out.println("> " + line);
			System.out.print(host.run(line));
			System.out.flush();
		}
	}
}
