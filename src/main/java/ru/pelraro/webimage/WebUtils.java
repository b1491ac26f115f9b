/*
 * Fetches a URL over HTTP, returning either the body text or one Set-Cookie header, and can stream
 * a URL into a file. getUrlContent is getUrlCookie called with a null cookie name. Errors are
 * printed and turned into an empty string or false instead of being thrown.
 */
package ru.pelraro.webimage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class WebUtils {	

	public static String getUrlCookie(String aUrl, String cookieName) {  
	  String res = "";
	  BufferedReader in = null;
	  URL url;
	  HttpURLConnection conn = null;
	  try {
	    url = new URL(aUrl);
	    conn = (HttpURLConnection)url.openConnection();
	    // 8 * 10000 is 80000 ms, so the connect and the read may each wait up to 80 seconds.
	    conn.setConnectTimeout(8 * 10000);
	    conn.setReadTimeout(8 * 10000);	    
	    if (cookieName == null) {
	      in = new BufferedReader(new InputStreamReader(conn.getInputStream()));  
  	      String inputLine;
	      StringBuffer response = new StringBuffer();
	      // readLine drops line breaks, so the returned body has its lines joined with no
	      // separators.
	      while ((inputLine = in.readLine()) != null) {
	        response.append(inputLine);
	      }	    
	      res = response.toString();    
	    } else {
  	      Map<String, List<String>> map = conn.getHeaderFields();
  	      List<String> cookies = map.get("set-cookie");
  	      String cook = cookieName + "=";
  	      if (cookies != null) {
  	        for (String s : cookies) {
  	          // Matching on "name=" rather than the bare name keeps a cookie such as "idx" from
  	          // matching a request for "id". The whole header line is returned, attributes
  	          // included.
  	          if (s.startsWith(cook)) {
  	            res = s;
  	            break;
  	          }
  	        }
  	      }	    	
	    }
	  } catch (Throwable e) {
	    e.printStackTrace();
	  } finally {	    
	    if (in != null) {
	      try { in.close();
	      } catch (Throwable e1) { }
	    }
	    if (conn != null) {
	      try {	    	
	        conn.disconnect();
	      } catch (Throwable e) { }
	    }
	  }
	  return res;
	}    
		
	public static String getUrlContent(String aUrl) {
	  return getUrlCookie(aUrl, null);
	}	
	
	public static boolean saveUrlToFile(String source, String dest) {
		boolean ok = false;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		File destFile = new File(dest);
		try {					
			// Removing the old file and creating the parent directories lets the write start
			// clean. Any later failure leaves ok false, so the finally block deletes the partial
			// file.
			destFile.delete();
			destFile.getParentFile().mkdirs();
			URL url = new URL(source);
			byte data[] = new byte[8192];
			in = new BufferedInputStream(url.openStream(), data.length);
			out = new BufferedOutputStream(new FileOutputStream(destFile));			
			int count;
			while ((count = in.read(data)) != -1) {
				out.write(data, 0, count);
			}
			out.close();
			ok = true;
		} 
		catch (Throwable e) { e.printStackTrace(); }
		finally {
			try { if (in != null) in.close(); } catch (Throwable e) { }
			try {
				if (out != null) out.close();
				if (!ok) destFile.delete(); // cleanup
			} 
			catch (Throwable e) { e.printStackTrace(); }
		}
		return ok;
	}	
		
}
