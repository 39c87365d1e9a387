import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

class ServletCaller implements TimeoutIF {
	String url;
	String response;

	public void exec() throws Exception {
		// Reset first so a failed call leaves an empty string rather than a previous response.
		response = "";
		InputStreamReader in = null;
		try {
			URLConnection connection = (new URL(url)).openConnection();
			connection.setUseCaches(false);
			in =
				new InputStreamReader(connection.getInputStream());
			char cbuf[] = new char[2048];
			do {
				// Reads at most 2047 characters per call; -1 marks the end of the stream.
				int l = in.read(cbuf, 0, cbuf.length - 1);
				String p;
				if (l == -1)
					p = "";
				else
					p = new String(cbuf, 0, l);
				response += p;
				if (l == -1)
					break;
			}
			while (true);
			in.close();
		}
		catch (Exception e) {
			// Any failure is printed and thrown on, so a partial response is never taken for an answer.
			System.out.println("Exception in call servlet");
			if (in != null)
				in.close();
			throw e;
		}
	}

	public void cancel() {
	}
}
// end of class ServletCaller
