/*
 * Checks a subscriber ID against a remote SOAP service in one of two ways. validateIDb writes a
 * SOAP envelope by hand, POSTs it over HttpURLConnection, and prints the raw reply that
 * getResponse collects. validateID builds an Apache SOAP RPC Call with one Subscriber_ID string
 * parameter and either returns the result value or prints the fault. main runs the hand-built path
 * with the first command-line argument.
 */
package msso.validator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.jdom.Element;

public class MSSOSOAPClient {
    private static final String DEFAULT_SAX_DRIVER_CLASS
        = "org.apache.xerces.parsers.SAXParser";

    private static final String DEFAULT_SERVER
        = "http://www.subscriber-check.example/SOAPServer.asp";

    private static final String SOAP_ACTION = "http://www.subscriber-check.example/SOAPServer.asp";

    public MSSOSOAPClient() {
    }

    /**
     * Follows only the first child element at each level, ignoring its siblings. It stops at an
     * element named "validation" or at one with no child elements, and returns that element's own
     * text; for example, Envelope > Body > Response > validation yields the validation text.
     */
    private String extractReturnValue(Element parent) {
        if (!parent.getName().equals("validation")) {
            java.util.Iterator itr = parent.getContent().iterator();
            Object kid;
            while(itr.hasNext()) {
                kid = itr.next();
                if (kid instanceof Element)
                    return extractReturnValue((Element)kid);
            }
        }

        return parent.getText();
    }

    /**
     * Reads to end of stream in 500-byte chunks, decoding them together with the platform charset,
     * then closes the stream. On a read error it returns what was read so far.
     */
    private String getResponse(InputStream is) {
            byte[] buf = new byte[500];
			ByteArrayOutputStream response = new ByteArrayOutputStream();

			try { 
				int len = is.read(buf);
				while ( len != -1 ) { 
					response.write(buf, 0, len);
					len = is.read(buf);
				}
				is.close();
            } catch (Exception e) { 
				e.printStackTrace();
            }
            return response.toString();
    }

    // Escapes characters that would otherwise alter the XML request
    private String escapeXml(String text) {
            StringBuffer escaped = new StringBuffer();
            // The input is scanned once, so an entity produced here is never escaped again; for
            // example, "a<b&c" becomes "a&lt;b&amp;c".
            for (char c : text.toCharArray()) {
                switch (c) {
                    case '&': escaped.append("&amp;"); break;
                    case '<': escaped.append("&lt;"); break;
                    case '>': escaped.append("&gt;"); break;
                    case '"': escaped.append("&quot;"); break;
                    case '\'': escaped.append("&apos;"); break;
                    default: escaped.append(c);
                }
            }
            return escaped.toString();
    }


    /**
     * Returns an empty string on every path; the service reply is only written to standard output.
     */
    public String validateIDb (String subscriberID) throws Exception {
            String method = "ValidateUser"; 

            try { 
				// Prepare connection 
                URL url = new URL(DEFAULT_SERVER);
                HttpURLConnection connection =
                    (HttpURLConnection)url.openConnection();
  
				// Prepare the request 
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("SOAPAction", SOAP_ACTION);
                // getOutputStream needs setDoOutput(true) first and opens the connection, so the
                // method and the SOAPAction header must already be set at this point.
                OutputStream os = connection.getOutputStream();
                Writer osw = new OutputStreamWriter(os, "UTF-8");
				osw.write("<?xml version='1.0'?>");
				osw.write("<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"); 
				osw.write("<SOAP:Body>");
				osw.write("<m:"+method+" xmlns:m=\"urn:mssosoapserver\">");
				// String.valueOf turns a null ID into "null", so escapeXml never receives null;
				// escaping keeps markup characters in the ID as text inside Subscriber_ID.
				osw.write("<Subscriber_ID>"+escapeXml(String.valueOf(subscriberID))+"</Subscriber_ID>");
				osw.write("</m:"+method+">");
				osw.write("</SOAP:Body>");
				osw.write("</SOAP:Envelope>");
                osw.flush();
                // Closing ends the request body; getInputStream then sends the request and reads
                // the reply, throwing IOException on an HTTP error status.
                osw.close();
                
				// Make the call 
                InputStream is = connection.getInputStream();
                String response = getResponse (is);
				System.out.println (response);
                is.close();
            }
            catch(IOException e) { 
                // Only IOException is caught here, so network and HTTP failures still return "";
                // other exceptions reach the caller.
                System.err.println(e);
            }
            return "";
    }

    /**
     * Returns the server's return value, or "" when the call yields a SOAP fault or the endpoint
     * URL is malformed; a SOAPException from invoke propagates to the caller.
     */
    public String validateID (String subScriberID) throws SOAPException {
		String retValue = "";
		try { 
			URL endpointURL = new URL(DEFAULT_SERVER);
			String encodingStyleURI = "http://schemas.xmlsoap.org/soap/encoding/";

			Call call = new Call();
			call.setTargetObjectURI("urn:mssosoapserver");
			call.setMethodName("ValidateUser");
			call.setEncodingStyleURI(encodingStyleURI);

			Vector params = new Vector();
			params.addElement(new Parameter("Subscriber_ID", String.class, subScriberID, null));
			call.setParams(params);

			
			System.out.println("Calling server ...");
			// Passes an empty SOAPAction, unlike validateIDb, which sends the server URL in that
			// header.
			Response response = call.invoke(endpointURL, "");

			System.out.println("Exit invoke ...");
			if ( response.generatedFault() ) { 
				Fault fault = response.getFault();

				System.out.println("The call failed: ");
				System.out.println("Fault Code   = " + fault.getFaultCode());
				System.out.println("Fault String = " + fault.getFaultString());
			}
			else {
				Parameter result = response.getReturnValue();
				// The cast assumes the service returns a string; any other value type throws
				// ClassCastException.
				retValue = (String) result.getValue();
				System.out.println (result.getValue());
			}
		}
		catch (MalformedURLException m) { 
			m.printStackTrace();
	  	}
		return retValue;
	}

    /**
     * A missing argument makes args[0] throw ArrayIndexOutOfBoundsException, which is caught and
     * printed.
     */
    public static void main (String[] args) throws Exception {
            try { 
                    MSSOSOAPClient client = new MSSOSOAPClient();
                    client.validateIDb(args[0]); 
            }
            catch (Exception e) { 
               e.printStackTrace();
            }
    }
}
