/*
 * Launches the local HTTP servers the tests call by running run_all.py with python3 in
 * stubs/servers, and skips the launch when the checked ports already accept connections. start is
 * synchronized, so test classes that call it at the same time share one launch.
 */
package com.garralin;

import java.io.File;
import java.net.Socket;

/** Starts the HTTP stand-ins of stubs/servers (python3) once per test run, unless they already listen. */
public final class StandIns {

	private static Process process;

	private StandIns() {
	}

	public static synchronized void start() {
		if (listening(18001) && listening(18080)) {
			return;
		}
		try {
			// Output and errors of the python process go into one log file under target.
			process = new ProcessBuilder("python3", "run_all.py").directory(new File("stubs/servers"))
					.redirectErrorStream(true).redirectOutput(new File("target/stand-ins.log")).start();
			// Kills the python process when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// Polls every 100 ms, at most 100 times (about 10 s); if the ports never open the loop
			// just ends, and the later calls fail on connection.
			for (int i = 0; i < 100 && !(listening(18001) && listening(18092)); i++) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-ins did not start", e);
		}
	}

	/**
	 * A successful connect counts as listening; any exception, such as a refused connection,
	 * counts as not listening.
	 */
	private static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
