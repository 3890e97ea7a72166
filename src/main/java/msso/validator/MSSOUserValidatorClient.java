/*
 * Sends the subscriber ID as a URL-encoded query parameter in a GET to a fixed validation page.
 * The XML reply is parsed with JDOM's SAXBuilder over the Xerces SAX parser, and
 * extractReturnValue walks the parsed tree to pick out the result text, which is printed and
 * returned. main passes the first command-line argument.
 */
package msso.validator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class MSSOUserValidatorClient {
	private static final String DEFAULT_SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser";

	public MSSOUserValidatorClient () {
	}	

	private void printResponse (InputStream is) {
		char[] buf = new char[500];
		
     	try {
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
         * Walks down the first child element at each level until it reaches "validation" or a
         * leaf, then returns that element's direct text; siblings of the first child are never
         * visited.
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
		String destination = "http://www.subscriber-check.example/SOAPvalidate.asp";
		// A null ID is sent as "null"; URLEncoder turns spaces into '+' and reserved characters
		// into %XX escapes, so "a b&c" becomes "a+b%26c".
		String getURL = destination+"?Subscriber_ID="+URLEncoder.encode(String.valueOf(subscriberID), "UTF-8");
		URL endpoint = new URL(getURL);

		String retValue = "";


        InputStream is = endpoint.openStream();
        if( is == null ) {
            System.out.println("Unable to open InputStream -- program aborts.");
            // Ends the whole JVM with status 1 instead of throwing, so callers get no exception to
            // handle.
            System.exit(1);
        }

        SAXBuilder builder = new SAXBuilder(DEFAULT_SAX_DRIVER_CLASS);
        // Do not resolve external entities or DTDs from the remote response
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // These features must be set before build is called to take effect on the parse.
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Malformed XML makes build throw a JDOMException, which propagates out of validateID.
		org.jdom.Document soapResponse = builder.build(is);

        Element root = soapResponse.getRootElement();
		retValue = extractReturnValue (root);
		System.out.println (retValue);
		return retValue;
	} 	
	 	 
	public static void main (String[] args) throws Exception {
		MSSOUserValidatorClient v = new MSSOUserValidatorClient();
		v.validateID (args[0]); 
	}
}
