import java.net.URL;

class ServletUtil {

	static boolean showUrlEnabled = false;

	static void showUrl(AppletAssets assets, String url, String frame) {
		// Does nothing unless showUrlEnabled has been set to true.
		if (!showUrlEnabled) return;

		try {
			URL url1 = new URL(url);
			assets.applet.getAppletContext().showDocument(url1, frame);
		}
		catch (Exception e) {
			System.out.println("Exception in show URL");
		}
	}

	static String mCallServlet(String url) throws Exception {
		ServletCaller s = new ServletCaller();
		s.url = url;
		// The call is given 20000 ms; ServletCaller's own errors are printed and thrown on.
		TimeoutRunner t = new TimeoutRunner(s, 20000L);
		try {
			t.exec();
			return s.response;
		}
		catch (Exception e) {
			throw e;
		}
	}
}
// end of class ServletUtil
