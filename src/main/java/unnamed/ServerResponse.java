package unnamed;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the response from the server's XML
 */
public final class ServerResponse {
    int statusCode;
    String xmlResponse;

    /**
     * Constructs a ServerResponse from the status code and the UTF-8 encoded response body
     *
     * @param statusCode
     * @param responseBytes
     */
    public ServerResponse(int statusCode, byte[] responseBytes) throws UnsupportedEncodingException {
        this.statusCode = statusCode;
        // A null body becomes "", which fails parsing, so parseAndApply() then returns false.
        this.xmlResponse = responseBytes == null ? "" : new String(responseBytes, "UTF-8");
    }

    /**
     * Parses the server response, stores the server time and checks that the status is OK
     */
    public final boolean parseAndApply(UsageStore settings) {
        boolean result = false;
        Document document = parseDocument(xmlResponse);
        if (document != null) {
            result = applyResponse(settings, document);
        }
        return result;
    }

    /**
     * Read-only cached date format
     */
    private DateFormat serverTimeFormat;

    /**
     * Same UTC pattern as the report's own timestamps, created lazily per instance.
     */
    private DateFormat getServerTimeFormat() {
        if (serverTimeFormat == null) {
            serverTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
            serverTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return serverTimeFormat;
    }


    /**
     * Parses the response string into a DOM document, or returns null on failure
     */
    private static Document parseDocument(String responseStr) {

        try {
            DocumentBuilderFactory domFactory =
                    DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations so the response cannot pull in external entities
            try {
                // setFeature throws when the parser lacks this feature. The fallback then only
                // turns off entity expansion.
                domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                domFactory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            CharArrayReader car = new CharArrayReader(new String(responseStr).toCharArray());
            return builder.parse(new InputSource(car));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Every parse failure prints a stack trace and returns null.
        return null;
    }

    /**
     * Parses the XML of the server response, applying results to the given local data store
     */
    private boolean applyResponse(UsageStore settings, Document doc) {

        // Sections parsed enclosed within root element, parse root
        Element rootElement = doc.getDocumentElement();
        if (!rootElement.getNodeName().contentEquals("mdmserver")) {
            Logger2.k(TAG, "Root is invalid: " + rootElement.getNodeName());
            return false;
        }

        // Get the response node
        NodeList responseNodes = rootElement.getElementsByTagName("response");
        if (responseNodes.getLength() == 0) {
            Logger2.k(TAG, "Response node is missing from reply");
            return false;
        }
        // Only the first response element is used, found at any depth under the root.
        Element responseElem = (Element) responseNodes.item(0);
        if (responseElem == null) {
            Logger2.k(TAG, "Response node is null");
            return false;
        }

        String statusCode = responseElem.getAttribute("status");
        if (statusCode == null || statusCode.isEmpty()) {
            Logger2.k(TAG, "Response is missing status code");
            return false;
        }

        // A missing attribute reads as "", which the parse below rejects.
        String serverTimeStr = responseElem.getAttribute("servertime");
        if (serverTimeStr == null) {
            Logger2.k(TAG, "Response is missing server time");
            return false;
        }

        Date serverTime;
        try {
            // parse() accepts a valid leading date and ignores trailing text.
            serverTime = getServerTimeFormat().parse(serverTimeStr);
        } catch (ParseException ex1) {
            Logger2.k(TAG, "Could not parse serverTimeStr: " + ex1.getMessage());
            return false;
        }

        // Reject a server time at or before the epoch
        long serverTimeMillis = serverTime.getTime();
        if (serverTimeMillis <= 0) {
            Logger2.k(TAG, "serverTimeMillis is invalid: " + serverTimeMillis);
            return false;
        }

        // Stored before the currentupdate and status checks, so it is kept even when this method
        // later returns false. prepare() reads it back for the next report's lastupdate.
        settings.updatePersistentContext("last_command_response_time", DateUtil.formatUtcDate(serverTime));

        // currentupdate element
        String currentUpdateStr = responseElem.getAttribute("currentupdate");
        try {
            // Only validated; the parsed value is discarded.
            getServerTimeFormat().parse(currentUpdateStr);
        } catch (Exception ex1) {
            Logger2.k(TAG, "Could not parse currentUpdateStr: " + ex1.getMessage());
            return false;
        }

        // Only an OK status counts as success
        if (!statusCode.equals("OK")) {
            Logger2.k(TAG, "Response status code is: " + statusCode);
            return false;
        }

        return true;
    }

    // Log tag for this class
    private static final String TAG = "ServerResponseParser";

}
