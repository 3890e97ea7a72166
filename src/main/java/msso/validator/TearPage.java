/*
 * Fetches a fixed page with a GET, passing the subscriber ID as a URL-encoded query parameter. It
 * prints the reply through printResponse and returns an empty string, and main passes the first
 * command-line argument.
 */
package msso.validator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;

import org.jdom.Element;

public class TearPage {
	private static final String DEFAULT_SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser";

	public TearPage () {
	}	

	/**
	 * Prints each chunk of up to 500 characters with println, so line breaks in the output fall at
	 * chunk boundaries, not where the reply has them.
	 */
	private void printResponse (InputStream is) {
		char[] buf = new char[500];
		
     	try {
			// With no charset given, the reader decodes using the platform default.
			Reader reader = new InputStreamReader(is);
			int len = reader.read(buf);
			while ( len != -1 ) { 
				System.out.println (new String(buf, 0, len));
				len = reader.read(buf);
			}
			is.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All bytes are kept and decoded once at the end, so a multibyte character split across two
	 * 500-byte reads is still decoded correctly.
	 */
	private String getResponse (InputStream is) {
		byte[] buf = new byte[500];
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		
     	try {
			int len = is.read(buf);
			while ( len != -1 ) { 
				response.write(buf, 0, len);
				len = is.read(buf);
			}
			is.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return response.toString();
	}

        /**
         * Returns the direct text of the first "validation" element or leaf reached by always
         * taking the first child element.
         */
        private String extractReturnValue(Element parent) {
			if (!parent.getName().equals("validation")) {
				java.util.Iterator itr = parent.getContent().iterator();
				Object kid;
				while(itr.hasNext()) {
						kid = itr.next();
						if(kid instanceof Element) 
							return extractReturnValue((Element)kid);
				}
			}
			return parent.getText();
        }

	public String validateID (String subscriberID) throws Exception {
		String destination = "http://www.subscriber-check.example/NewWeb2003/validate.asp";
		String getURL = destination+"?Subscriber_ID="+URLEncoder.encode(String.valueOf(subscriberID), "UTF-8");
		URL endpoint = new URL(getURL);

		InputStream is =  endpoint.openStream(); 
		printResponse (is);
		// The reply is only printed, so an empty string is returned whatever the page says.
		return "";
	} 	
	 	 
	public static void main (String[] args) throws Exception {
		TearPage v = new TearPage();
		v.validateID (args[0]); 
	}
}
