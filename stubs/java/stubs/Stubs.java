/*
 * Starts the stand-ins, NOT the real server or device: BackendServer (the app's server) on
 * 127.0.0.1, port args[0] or property stub.port (default 18096), and UnlockModule (the Wi-Fi module
 * on the board) on 127.0.0.1, port args[1] (default 2880). They run until the process is killed.
 */
package stubs;

public class Stubs {

	public static void main(String[] args) throws Exception {
		int serverPort = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18096);
		int modulePort = args.length > 1 ? Integer.parseInt(args[1]) : 2880;
		BackendServer server = BackendServer.start(serverPort);
		UnlockModule module = UnlockModule.start(modulePort);
		System.out.println("stub server: " + server.getBaseUrl() + " (-Dserver.url=" + server.getBaseUrl() + ")");
		System.out.println("unlock module: 127.0.0.1:" + module.getPort() + " (-Dunlock.host=127.0.0.1)");
		Thread.currentThread().join();
	}
}
