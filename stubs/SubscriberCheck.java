// Stand-in for the subscriber-check service at www.subscriber-check.example, for running and
// testing the clients on this machine. Not the real service: it knows the IDs listed in
// stubs/subscribers.txt (read once at start) and answers OK for those, INVALID for any other.
// Run from the project root, as root for port 80: java stubs/SubscriberCheck.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SubscriberCheck {
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SERVICE = "urn:mssosoapserver";
    private static final String ENVELOPE_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV + "\""
        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
        + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><SOAP-ENV:Body>";
    private static final String ENVELOPE_END = "</SOAP-ENV:Body></SOAP-ENV:Envelope>";

    private static final Set<String> subscribers = new HashSet<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs", "subscribers.txt"))) {
            if (!line.isBlank())
                subscribers.add(line.strip());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/SOAPServer.asp", SubscriberCheck::soap);
        server.createContext("/SOAPvalidate.asp", SubscriberCheck::get);
        server.createContext("/NewWeb2003/validate.asp", SubscriberCheck::get);
        server.start();
        System.out.println("subscriber-check stand-in on port 80 with " + subscribers.size() + " subscribers");
    }

    private static String answer(String id) {
        return id != null && subscribers.contains(id) ? "OK" : "INVALID";
    }

    // GET ...?Subscriber_ID=ID
    private static void get(HttpExchange ex) throws IOException {
        String id = null;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("Subscriber_ID="))
                    id = URLDecoder.decode(pair.substring("Subscriber_ID=".length()), StandardCharsets.UTF_8);
            }
        }
        reply(ex, 200, "<?xml version=\"1.0\"?><response><validation>" + answer(id) + "</validation></response>");
    }

    // POST of a SOAP 1.1 envelope whose Body holds ValidateUser with a Subscriber_ID child
    private static void soap(HttpExchange ex) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(ex.getRequestBody());
        } catch (Exception e) {
            fault(ex, "The request body is not well-formed XML");
            return;
        }
        NodeList calls = doc.getElementsByTagNameNS(SERVICE, "ValidateUser");
        NodeList ids = calls.getLength() == 0 ? null
            : ((Element) calls.item(0)).getElementsByTagNameNS("*", "Subscriber_ID");
        String id = ids == null || ids.getLength() == 0 ? "" : ids.item(0).getTextContent();
        if (id.isEmpty()) {
            fault(ex, "ValidateUser has no or an empty Subscriber_ID");
            return;
        }
        reply(ex, 200, ENVELOPE_START
            + "<ns1:ValidateUserResponse xmlns:ns1=\"" + SERVICE + "\""
            + " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
            + "<validation xsi:type=\"xsd:string\">" + answer(id) + "</validation>"
            + "</ns1:ValidateUserResponse>" + ENVELOPE_END);
    }

    private static void fault(HttpExchange ex, String message) throws IOException {
        reply(ex, 500, ENVELOPE_START + "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode>"
            + "<faultstring>" + message + "</faultstring></SOAP-ENV:Fault>" + ENVELOPE_END);
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
