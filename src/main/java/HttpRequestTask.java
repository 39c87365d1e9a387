/*
 * Performs an HTTP GET of requestUrl and reads the whole body into responseText as a TimeoutIF
 * task. cancel does nothing, so once exec starts it runs until the read finishes or fails.
 */
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

class HttpRequestTask implements TimeoutIF {

    String requestUrl;
    String responseText;
    AppletAssets context;

    static int requestCount = 0;
    
    /**
     * Each call appends the browser type again, so reusing an instance lengthens requestUrl. Any
     * failure leaves responseText as "NOMATCH%".
     */
    public void exec()
        throws Exception
    {
        responseText = "";
        InputStreamReader in = null;
        try 
        {

                // The parameter is joined with &, so requestUrl is expected to already carry a
                // query string.
                requestUrl = requestUrl + "&BT=" + Super.browserType;

                URL url = new URL( requestUrl );
                URLConnection connection = url.openConnection();
                // Turning off caches makes each call fetch a fresh response.
                connection.setUseCaches(false);
                
                in = new InputStreamReader(connection.getInputStream());
                char buffer[] = new char[ 2048 ];
                int count = 0;
                do {
                    // Reads at most 2047 chars per pass and appends each chunk; -1 marks the end
                    // and ends the loop.
                    count = in.read( buffer , 0, 2047 );
                    String segment = "";
                    if ( count == -1 )
                        segment ="";
                    else
                        segment = new String( buffer, 0 , count );
                    responseText += segment;
                } while ( count != -1 );
                in.close();
        }
        catch(Exception e)
        {
            System.out.println("Exception in call servletxxx");
            responseText = "NOMATCH%";
            // Closing here can throw, which is why exec declares Exception.
            if (in != null)
                in.close();
        }

    }

    public void cancel()
    {
    }

    HttpRequestTask()
    {
    }
}
