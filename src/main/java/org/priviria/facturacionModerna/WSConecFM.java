/*
 * Stamps a CFDI by posting a hand-built SOAP 1.1 envelope to the configured URL and reading the
 * reply with DOM. timbrar reads a file and passes its text to timbrarXML, which does the HTTP
 * exchange and returns a message, while the outcome goes into the public fields error, strXml and
 * strCbb. Those fields are overwritten by each call, so read them right after a call and do not
 * share one instance between threads.
 */
package org.priviria.facturacionModerna;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * SOAP client of Facturacion Moderna's requestTimbrarCFDI. On success strXml holds the stamped
 * XML and, when generarCBB is set, strCbb the CBB PNG, both in Base64; on failure error is true and
 * the returned message is the service's.
 */
public class WSConecFM {

    public boolean error = false;
    public boolean generarCBB = false;
    public String strXml;
    public String strCbb;

    private String urlSOAP;
    private String userId;
    private String userPass;
    private String rfcEmisor;

    public WSConecFM(String urlSOAP, String userId, String userPass, String rfcEmisor) {
        this.urlSOAP = urlSOAP;
        this.userId = userId;
        this.userPass = userPass;
        this.rfcEmisor = rfcEmisor;
    }

    /**
     * Stamps the CFDI stored at rutaXML.
     */
    public String timbrar(String rutaXML) {
        try {
            return timbrarXML(new String(Files.readAllBytes(Paths.get(rutaXML)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Only error is set on a read failure; strXml and strCbb keep whatever an earlier call
            // left.
            error = true;
            return "Error al leer archivo XML: " + e.getMessage();
        }
    }

    /**
     * Sends the CFDI text to the service and keeps the answer in strXml and strCbb.
     */
    public String timbrarXML(String xml) {
        // error is cleared here, but strXml and strCbb are overwritten only once a reply without a
        // fault is parsed.
        error = false;
        try {
            // Credentials and RFC are XML-escaped, and the CFDI travels as Base64 of its UTF-8
            // bytes, which needs no escaping. urlSOAP serves both as the namespace of the
            // operation element and as the endpoint.
            String solicitud = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soapenv:Body><ns1:requestTimbrarCFDI xmlns:ns1=\"" + urlSOAP + "\"><request>"
                    + "<UserPass>" + StringEscapeUtils.escapeXml(userPass) + "</UserPass>"
                    + "<UserID>" + StringEscapeUtils.escapeXml(userId) + "</UserID>"
                    + "<emisorRFC>" + StringEscapeUtils.escapeXml(rfcEmisor) + "</emisorRFC>"
                    + "<text2CFDI>" + Base64.encodeBase64String(xml.getBytes(StandardCharsets.UTF_8)) + "</text2CFDI>"
                    + "<generarTXT>false</generarTXT><generarPDF>false</generarPDF>"
                    + "<generarCBB>" + generarCBB + "</generarCBB>"
                    + "</request></ns1:requestTimbrarCFDI></soapenv:Body></soapenv:Envelope>";

            HttpURLConnection con = (HttpURLConnection) new URL(urlSOAP).openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", urlSOAP + "#requestTimbrarCFDI");
            OutputStream out = con.getOutputStream();
            out.write(solicitud.getBytes(StandardCharsets.UTF_8));
            out.close();

            // Replies with status 400 or above are read from the error stream, so a SOAP fault
            // body can still be parsed.
            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            byte[] respuesta = in.readAllBytes();
            in.close();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(respuesta));
            // A faultstring anywhere in the reply wins over any other content.
            String falla = texto(doc, "faultstring");
            if (falla != null) {
                error = true;
                return falla;
            }
            strXml = texto(doc, "xml");
            // strCbb is null when the reply has no png element.
            strCbb = texto(doc, "png");
            if (strXml == null) {
                error = true;
                return "Respuesta sin XML timbrado";
            }
            return "Timbrado exitoso";
        } catch (Exception e) {
            error = true;
            return "Error de conexion con el PAC: " + e.getMessage();
        }
    }

    /**
     * The factory is not namespace aware, so tag names match elements exactly as written, prefix
     * included. Returns the trimmed text of the first match, or null when there is none.
     */
    private String texto(Document doc, String etiqueta) {
        NodeList nodos = doc.getElementsByTagName(etiqueta);
        return nodos.getLength() == 0 ? null : nodos.item(0).getTextContent().trim();
    }
}
