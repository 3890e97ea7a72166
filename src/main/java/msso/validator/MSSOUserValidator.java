package msso.validator;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;

import org.apache.soap.util.xml.XMLParserUtils;

public class MSSOUserValidator {
	DocumentBuilder xdb = XMLParserUtils.getXMLDocBuilder();

	public MSSOUserValidator () {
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

	/**
	 * Sends the ID as a UTF-8 URL-encoded query parameter; a null ID goes out as "null". Each
	 * chunk of up to 500 characters of the reply is printed on its own line.
	 */
	public String  validateID (String subscriberID) throws Exception {
		String destination = "http://www.subscriber-check.example/SOAPvalidate.asp";
		String getURL = destination+"?Subscriber_ID="+URLEncoder.encode(String.valueOf(subscriberID), "UTF-8");
		URL endpoint = new URL(getURL);

		InputStream is =  endpoint.openStream(); 
		printResponse (is);
		return "";
	} 	
	 	 
	public static void main (String[] args) throws Exception {
		MSSOUserValidator v = new MSSOUserValidator();
		v.validateID (args[0]); 
	}
}
