package com.prirovik.studentconnect.Util;

import com.prirovik.studentconnect.BuildConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one request on its own thread: a GET, or a POST of body as a form when body is set (which
 * keeps such fields out of the URL). run() leaves the body in output, which stays null until a
 * request succeeds.
 */
public class WebService extends Thread
{

    public String output;
    public String urlString;
    public String body;
    public byte[] b = new byte[65536];

    public WebService(String url)
    {
        urlString = url;
        // The app fields are added with '&', so the given url must already carry a query string.
        urlString += "&appSrc=Android";
        urlString += "&appVersion=" + BuildConfig.VERSION_NAME;
    }
    
    public String callRestfulWebService()
    {
        try {
            URL url = new URL(urlString);
           HttpURLConnection conn = (HttpURLConnection) url.openConnection();
           if (body != null) {
               conn.setDoOutput(true);
               conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
               conn.getOutputStream().write(body.getBytes("UTF-8"));
           }
           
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
            // A body cut off while it is read is no reply.
            return null;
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
