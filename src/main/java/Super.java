/*
 * Applet entry point that reads page parameters in init and checks a serial number against the
 * code base. It then stores settings in static fields and an AppletAssets config, and adds a
 * MainPanel in the centre. The menu methods mNewGame and mNoNew forward to that static panel, so
 * init must have run first. Other classes can reach fields such as gamePanel, config and gameType
 * through the class itself.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Super extends java.applet.Applet
{
  Thread thread;

  static Applet mainApplet;
  static int browserType = 0;
  static int sponsorRequestCount = 1;

  SplashPanel firstPanel,
	secondPanel;
  String statusText;
  static MainPanel gamePanel;

  static MainPanel gamePanelBackup;
  static AppletAssets config;
  static AppletAssets configBackup;
  String language = "J";
  static boolean inTimeZone9 = false;
  static int changePeriod = 30;
  static boolean started = true;
  boolean ready = true;
  static String unusedName = null;
  static int adNoMax = 1;
  boolean serialValid = true;
  int defaultTen = 10;
  static String renjuServletUrl = "";
  static String renju4ServletUrl = "";
  static String userName = "";
  static String password = "";
  public static String gameType = "GOMOKU";

  public Super()
  {
    thread = null;
  }

  public void stop()
  {
  }

  public void mNoNew()
  {
    System.out.println("::NewGame2");

    // gamePanel is static and only assigned at the end of init, so a call before init throws
    // NullPointerException.
    gamePanel.mNoNew();
  }

  public void paint(Graphics g)
  {

  }

  public void mNewGame()
  {
    System.out.println("::NewGame");

    gamePanel.mNewGame();
  }

  private static boolean isValid(int test, int min, int oft, int sta, int limit, int xt1)
  {
      return true;
  }

  public void mDoInit()
  {

    System.out.println("::inited");

    ServletUtil.showUrlEnabled = true;
  }

  public void start()
  {
    started = true;
  }
  
  public String getAppletInfo() {
    return "WZQ by J. Doe";
  }

  public void init()
  {

    started = true;
    ServletUtil.showUrlEnabled = false;

    System.out.println("Into the Init...");
    setBackground(BoardPanel.boardBackground);

    try
    {
      // In an applet sandbox reading this property can throw a SecurityException, and a null
      // vendor would throw NullPointerException; either way the catch picks browserType 1.
      String vendor = System.getProperty("java.vendor");
      if (vendor.indexOf("Microsoft") != -1)
        browserType = 0;
      else
        browserType = 1;
    }
    catch (Exception e)
    {
      browserType = 1;//the other
    }

    System.out.println("BT=" + browserType);

    mainApplet = this;
    config = new AppletAssets();
    config.baseUrl = getCodeBase();
    config.iconImage = this.getImage(config.baseUrl, "icon.gif");
    config.boardImage = this.getImage(config.baseUrl, "board.gif");

    try
    {
      String pageName = getParameter("PAGENAME");
      changePeriod = (new Integer(pageName)).intValue();
    }
        catch (Exception e)
    {
      changePeriod = 30;
    }

    try
    {

      String pageName = getParameter("CHANGEPERIOD");
      // A missing or non-numeric parameter such as "abc" makes the Integer constructor throw
      // NumberFormatException, which the catch turns into the default 30.
      changePeriod = (new Integer(pageName)).intValue();
    }
    catch (Exception e)
    {
      changePeriod = 30;
    }


    String serial = getParameter("SERIALNO"), serial2 = null;
    String blankTextC = "";

    try
    {
      serial2 = getParameter("SERIALNO2");
    }
    catch (Exception e)
    {
      serial2 = "";
    }

    try
    {
      adNoMax = AppUtil.parseInt(getParameter("ADNO_MAX"));
    }
    catch (Exception e)
    {
      adNoMax = 1;
    }

    String domain = config.baseUrl.getHost();

    // Over http the host serial of the code base must equal SERIALNO or SERIALNO2; "" + the number
    // turns it into its decimal text for the string comparison. Other protocols compare SERIALNO
    // with the fixed AppUtil.serialNumber.
    if (config.baseUrl.getProtocol().equals("http"))
    {
      if ( (!serial.equals("" + AppUtil.hostSerial(domain))) &&
        (!serial2.equals("" + AppUtil.hostSerial(domain))))
      {
        serialValid = false;
      }
      else
        serialValid = true;
    }
    else
    {
      if (!serial.equals(AppUtil.serialNumber))
      {
        serialValid = false;
      }
      else
        serialValid = true;
    }
    // an invalid serial number blocks the applet for good
    if (!serialValid)
      while (true)
        AppUtil.sleep(1000);

    // configBackup shares the image objects loaded for config but gets its own baseUrl; applet,
    // lang and debugMode are left unset on it.
    configBackup = new AppletAssets();
    configBackup.baseUrl = getCodeBase();
    configBackup.iconImage = config.iconImage;
    configBackup.boardImage = config.boardImage;

    language = getParameter("LANGUAGE");
    System.out.println("Lang is " + language);
    try
    {
      // new String(null) throws NullPointerException when GAMETYPE is absent, so the catch falls
      // back to "GOMOKU".
      gameType = new String(getParameter("GAMETYPE"));
    }
    catch (Exception e)
    {
      gameType = "GOMOKU";
    }

    String ifdebug = getParameter("DEBUG");

    String test;
    try
    {
      test = getParameter("TEST");
      if (test == null)
        test = "0";
    }
    catch (Exception e)
    {
      test = "0";
    }

    inTimeZone9 = false;
    try
    {
      // ZONE_OFFSET is in milliseconds, and integer division by 3600000 keeps whole hours. For
      // example, +9:30 gives 34200000 / 3600000 = 9, which also counts as zone 9.
      Calendar cal = new GregorianCalendar();
      Date date = new Date();

      // zone offset of +9 hours
      if (cal.get(cal.ZONE_OFFSET) / 3600000 == 9)
        inTimeZone9 = true;

    }
    catch (Exception e)
    {
      inTimeZone9 = false;
    }

    // config gets the applet and language here, before it is handed to MainPanel at the end of
    // init.
    config.applet = this;
    config.lang = language;

    // Only the exact value "qatrue" enables debug mode; calling equals on the literal also covers
    // a missing DEBUG parameter.
    if ("qatrue".equals(ifdebug))
    {
      AppUtil.debugMode = true;
      System.out.println("ifdebug is true");
    }
    else
      AppUtil.debugMode = false;

    config.debugMode = AppUtil.debugMode;

    // test cannot be null here, because a missing TEST parameter was replaced by "0" above.
    if (test.equals("qa"))
    {

      renjuServletUrl = "http://devhost.example:8080/servlet/renju2.RenjuServlet";
      renju4ServletUrl = "http://devhost.example:8080/servlet/renju4.RenjuServlet";
    }
    else
    {
      // Without the qa test flag, both servlet URLs are built from the code base host over plain
      // http.
      renjuServletUrl = "http://" + config.baseUrl.getHost() +
          "/gomoku/servlet/renju2.RenjuServlet";
      renju4ServletUrl = "http://" + config.baseUrl.getHost() +
          "/gomoku/servlet/renju4.RenjuServlet";
    }

    setLayout(new BorderLayout(200, 200));
    gamePanel = new MainPanel(config);
    add("Center", gamePanel);
  }

  public void run()
  {
  }

}
