/*
 * Holds an applet, three images, a base URL, a debug flag and language settings.
 */
import java.applet.Applet;
import java.awt.Image;
import java.net.URL;

class AppletAssets {
    Applet applet;
    Image iconImage;
    Image boardImage;
    Image image3;

    URL baseUrl;
    boolean debugMode = false;
    String lang = "J";
    int languageIndex = 0;
};
