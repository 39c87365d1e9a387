import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the applet host (a browser or applet viewer, none of which runs here). It does the
 * host's part and no more: a Frame holding a Super, an AppletStub with the NAME=VALUE parameters of
 * the command line and the code base folder (CODEBASE=dir, default ./codebase), and an
 * AppletContext whose showDocument and showStatus print to standard output. It calls init(), then
 * start().
 */
public class AppletHost implements AppletStub, AppletContext {
	final Map<String, String> params = new HashMap<String, String>();
	final URL codeBase;
	Applet applet;

	public AppletHost(String[] args) throws Exception {
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq > 0)
				params.put(arg.substring(0, eq).toUpperCase(), arg.substring(eq + 1));
		}
		String dir = params.containsKey("CODEBASE") ? params.get("CODEBASE") : "codebase";
		codeBase = new File(dir).getAbsoluteFile().toURI().toURL();
	}

	public static void main(String[] args) throws Exception {
		AppletHost host = new AppletHost(args);
		final Frame frame = new Frame("Applet host");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.dispose();
				System.exit(0);
			}
		});
		Super applet = new Super();
		host.applet = applet;
		applet.setStub(host);
		frame.add("Center", applet);
		frame.setSize(640, 520);
		frame.setVisible(true);
		applet.init();
		applet.start();
		frame.validate();
	}

	public boolean isActive() { return true; }
	/**
	 * The document base is the code base folder here, unlike a browser, where it is the page's own
	 * URL.
	 */
	public URL getDocumentBase() { return codeBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String name) { return params.get(name.toUpperCase()); }
	public AppletContext getAppletContext() { return this; }
	/**
	 * The requested size is ignored. The Frame keeps its 640 by 520.
	 */
	public void appletResize(int width, int height) { }

	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return applet; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
	public void showStatus(String status) { System.out.println("showStatus " + status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.<String>emptyList().iterator(); }
}
