import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's results server (the servlet at Super.renjuServletUrl, which is a real
 * game's server and not reachable here). A small HTTP server on the loopback address: it records
 * the path and query of each request it gets and answers "OK". Tests point Super.renjuServletUrl
 * at url(). Run alone (optional argument: port) it prints each request until stopped.
 */
public class ResultServer {
	final HttpServer server;
	final List<String> requests = new ArrayList<String>();

	public ResultServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String got = exchange.getRequestURI().toString();
			System.out.println("ResultServer got " + got);
			synchronized (requests) {
				requests.add(got);
				requests.notifyAll();
			}
			byte[] body = "OK".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/gomoku/servlet/renju2.RenjuServlet";
	}

	/** The requests received so far, once there are at least n or waitMillis has passed. */
	public List<String> requests(int n, long waitMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + waitMillis;
		synchronized (requests) {
			while (requests.size() < n && System.currentTimeMillis() < end)
				requests.wait(Math.max(1, end - System.currentTimeMillis()));
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ResultServer s = new ResultServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("ResultServer at " + s.url());
	}
}
