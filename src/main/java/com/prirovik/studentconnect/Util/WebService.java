package com.prirovik.studentconnect.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one GET on its own thread. run() leaves the body in output, which stays null until a
 * request succeeds.
 */
public class WebService extends Thread
{

    public String output;
    public String urlString;
    public byte[] b = new byte[65536];

    public WebService(String url)
    {
        urlString = url;
        // The app fields are added with '&', so the given url must already carry a query string.
        urlString += "&appSrc=Android";
        urlString += "&appVersion=" + "1.2.2";
    }
    
    public String callRestfulWebService()
    {
        try {
            URL url = new URL(urlString);
           HttpURLConnection conn = (HttpURLConnection) url.openConnection();
           
            try {
                InputStream in = new BufferedInputStream(conn.getInputStream());
                output = readStream(in);
            } finally {
                conn.disconnect();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // After any failure the stack trace is printed and the current output, null if nothing
        // succeeded, is returned.
        return output;
    }

    private String readStream(InputStream is)
    {
        StringBuffer sb = new StringBuffer();
        BufferedReader r = null;

        try {
            r = new BufferedReader(new InputStreamReader(is));

            String line;
            while((line = r.readLine()) != null)
            {
                // readLine drops line terminators, so a multi-line body comes back joined with no
                // separators.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
           if (r!=null)
               try {
                   r.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
        }

        return sb.toString();
    }

    @Override
    public void run()
    {
        output =callRestfulWebService();

        super.run();
    }


}
