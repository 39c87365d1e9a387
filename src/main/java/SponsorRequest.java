/**
 * A TimeoutIF task that builds a request URL carrying Super.sponsorRequestCount, adding LC=02 when
 * context.lang is "E", and passes it to ServletUtil.showUrl with the name SITEMAP. It then stamps
 * GameController.lastKeepAlive; cancel does nothing.
 */
class SponsorRequest implements TimeoutIF {

    private String requestUrl;
    String responseText;
    AppletAssets context;

    /**
     * Every failure is swallowed. The counter advances and lastKeepAlive updates even when showing
     * the page fails.
     */
    public void exec()
        throws Exception
    {
        try {
            String url = "http://203.0.113.10/php/ad2.php?TYPE=SPONSOR&USER=RENJU&RC=" + Super.sponsorRequestCount;
            if ( context.lang.equals("E") )
                url += "&LC=02";
            Super.sponsorRequestCount++;
            try {
            ServletUtil.showUrl( context, url, "SITEMAP" );
            }
            catch( Exception e ){}

            GameController.lastKeepAlive = System.currentTimeMillis();
        }
        catch(Exception e) {
        }
    }

    public void cancel()
    {
    }

    SponsorRequest()
    {
    }
}
