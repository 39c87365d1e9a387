import java.applet.Applet;
import java.awt.Image;
import java.net.URL;

/**
 * Holds an applet's base URL, three images and language settings.
 */
class AppletAssets {
    Applet applet;
    Image image1;
    Image image2;
    Image image3;

    URL baseUrl;
    boolean loaded = false;
    String lang = "J";
    int languageIndex = 0;
};
