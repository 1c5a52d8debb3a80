package simulado;

/*
 * STAND-IN, not part of the product. It replaces the outside hosts that can't be had here:
 *  - NorviRex TimbradoService (SOAP over HTTPS, 127.0.0.1:443, /sefacturapac/TimbradoService)
 *  - Facturacion Moderna requestTimbrarCFDI (SOAP over HTTP, 127.0.0.1:8081, /timbrado/soap)
 *  - the school's SMTP server (GreenMail on 127.0.0.1:25, any user and password; IMAP on 143)
 * It stamps for real: checks the CFDI's seal, adds a TimbreFiscalDigital signed with its own test
 * certificate (stubs/pac), and cancels only the UUIDs it issued.
 */

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.internet.MimeMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import mx.bigdata.sat.cfdi.CFDv32;
import mx.bigdata.sat.cfdi.v32.schema.Comprobante;
import mx.bigdata.sat.cfdi.v32.schema.ObjectFactory;
import mx.bigdata.sat.cfdi.v32.schema.TimbreFiscalDigital;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PACSimulado {

    private static final String IEDU = "mx.bigdata.sat.common.iedu.schema";
    /** UUID emitido → cancelado */
    private static final Map<String, Boolean> emitidos = new ConcurrentHashMap<>();
    private static GreenMail correo;
    private static PrivateKey llaveSAT;
    private static String noCertificadoSAT;

    /**
     * Runs in its own JVM: JavaMail's default session, which the product uses with an
     * authenticator, can't be shared with GreenMail's.
     */
    public static void main(String[] args) throws Exception {
        iniciar();
        System.out.println("PAC simulado: NorviRex https://www.norvirex.com.mx:443, Facturacion Moderna http://localhost:8081/timbrado/soap, SMTP 127.0.0.1:25, IMAP 127.0.0.1:143");
        // getReceivedMessages() gathers every mailbox, in no fixed order: remember each stored message itself
        Set<MimeMessage> vistos = Collections.newSetFromMap(new IdentityHashMap<>());
        while (true) {
            Thread.sleep(1000);
            for (MimeMessage m : correo.getReceivedMessages()) {
                if (vistos.add(m)) {
                    System.out.println("Correo recibido para " + String.join(",", m.getHeader("To")) + ": " + m.getSubject());
                }
            }
        }
    }

    private static void iniciar() throws Exception {
        byte[] llave = Files.readAllBytes(Paths.get("stubs/pac/sat.key"));
        llaveSAT = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(llave));
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new FileInputStream("stubs/pac/sat.cer"));
        noCertificadoSAT = new String(cert.getSerialNumber().toByteArray(), StandardCharsets.US_ASCII);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream("stubs/pac/tls.p12"), "cambiame".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "cambiame".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer norvirex = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        norvirex.setHttpsConfigurator(new HttpsConfigurator(ssl));
        norvirex.createContext("/sefacturapac/TimbradoService", PACSimulado::atiendeNorviRex);
        norvirex.start();

        HttpServer fm = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
        fm.createContext("/timbrado/soap", PACSimulado::atiendeFM);
        fm.start();

        // IMAP on 143 lets the tests read what was delivered
        correo = new GreenMail(new ServerSetup[] {new ServerSetup(25, "127.0.0.1", "smtp"), new ServerSetup(143, "127.0.0.1", "imap")});
        correo.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        correo.start();
    }

    private static void atiendeNorviRex(HttpExchange ex) throws java.io.IOException {
        String respuesta;
        try {
            Element op = operacion(ex);
            String usuario = hijo(op, "usuario");
            String password = hijo(op, "password");
            boolean credenciales = !usuario.isEmpty() && !password.isEmpty();
            if ("timbrado".equals(op.getLocalName())) {
                String status = "";
                String timbre = "";
                if (!credenciales) {
                    status = "Usuario o password invalidos";
                } else {
                    try {
                        timbre = timbrar(hijo(op, "solicitud"));
                    } catch (Exception e) {
                        status = "CFDI rechazado: " + e.getMessage();
                    }
                }
                respuesta = "<ns2:timbradoResponse xmlns:ns2=\"http://norvirex.com\"><return>"
                        + (status.isEmpty() ? "" : "<status>" + StringEscapeUtils.escapeXml(status) + "</status>")
                        + "<timbre>" + StringEscapeUtils.escapeXml(timbre) + "</timbre></return></ns2:timbradoResponse>";
            } else {
                NodeList nodos = op.getElementsByTagName("uuids");
                List<String> uuids = new ArrayList<>();
                for (int i = 0; i < nodos.getLength(); i++) {
                    uuids.add(nodos.item(i).getTextContent().trim().toUpperCase());
                }
                StringBuilder acuse = new StringBuilder("<Acuse Fecha=\"" + fecha(new Date()) + "\">");
                boolean valido = credenciales && !uuids.isEmpty();
                for (int i = 0; valido && i < uuids.size(); i++) {
                    valido = Boolean.FALSE.equals(emitidos.get(uuids.get(i)));
                    acuse.append("<Folios><UUID>").append(uuids.get(i)).append("</UUID><EstatusUUID>201</EstatusUUID></Folios>");
                }
                String res;
                if (valido) {
                    for (String uuid : uuids) {
                        emitidos.put(uuid, Boolean.TRUE);
                    }
                    res = acuse.append("</Acuse>").toString();
                    System.out.println("Cancelado: " + res);
                } else {
                    res = "Error 205: folio no emitido por este PAC o ya cancelado";
                }
                respuesta = "<ns2:cancelacionResponse xmlns:ns2=\"http://norvirex.com\"><return>" + StringEscapeUtils.escapeXml(res)
                        + "</return></ns2:cancelacionResponse>";
            }
        } catch (Exception e) {
            respuesta = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + StringEscapeUtils.escapeXml(String.valueOf(e.getMessage()))
                    + "</faultstring></soapenv:Fault>";
        }
        responde(ex, respuesta);
    }

    private static void atiendeFM(HttpExchange ex) throws java.io.IOException {
        String respuesta;
        try {
            Element op = operacion(ex);
            if (hijo(op, "UserID").isEmpty() || hijo(op, "UserPass").isEmpty()) {
                throw new Exception("Usuario o password invalidos");
            }
            String xmlTimbrado = timbrar(new String(Base64.getMimeDecoder().decode(hijo(op, "text2CFDI")), StandardCharsets.UTF_8));
            StringBuilder res = new StringBuilder("<ns1:requestTimbrarCFDIResponse xmlns:ns1=\"urn:fm\"><return><xml>");
            res.append(Base64.getEncoder().encodeToString(xmlTimbrado.getBytes(StandardCharsets.UTF_8))).append("</xml>");
            if ("true".equals(hijo(op, "generarCBB"))) {
                Comprobante c = CFDv32.newComprobante(new ByteArrayInputStream(xmlTimbrado.getBytes(StandardCharsets.UTF_8)));
                String texto = "?re=" + c.getEmisor().getRfc() + "&rr=" + c.getReceptor().getRfc()
                        + "&tt=" + String.format("%017.6f", c.getTotal()) + "&id=" + ultimoUUID(xmlTimbrado);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 300, 300), "png", png);
                res.append("<png>").append(Base64.getEncoder().encodeToString(png.toByteArray())).append("</png>");
            }
            respuesta = res.append("</return></ns1:requestTimbrarCFDIResponse>").toString();
        } catch (Exception e) {
            respuesta = "<SOAP-ENV:Fault xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><faultcode>SOAP-ENV:Server</faultcode><faultstring>"
                    + StringEscapeUtils.escapeXml(String.valueOf(e.getMessage())) + "</faultstring></SOAP-ENV:Fault>";
        }
        responde(ex, respuesta);
    }

    /** Checks the seal and returns the whole CFDI with a new TimbreFiscalDigital. */
    static String timbrar(String cfdi) throws Exception {
        CFDv32 cfd = new CFDv32(new ByteArrayInputStream(cfdi.getBytes(StandardCharsets.UTF_8)), IEDU);
        cfd.verificar();
        Comprobante comprobante = (Comprobante) cfd.getComprobante().getComprobante();

        TimbreFiscalDigital tfd = new ObjectFactory().createTimbreFiscalDigital();
        tfd.setVersion("1.0");
        tfd.setUUID(UUID.randomUUID().toString().toUpperCase());
        tfd.setFechaTimbrado(new Date((System.currentTimeMillis() / 1000) * 1000));
        tfd.setSelloCFD(comprobante.getSello());
        tfd.setNoCertificadoSAT(noCertificadoSAT);
        String cadena = "||1.0|" + tfd.getUUID() + "|" + fecha(tfd.getFechaTimbrado()) + "|" + tfd.getSelloCFD() + "|" + noCertificadoSAT + "||";
        Signature firma = Signature.getInstance("SHA1withRSA");
        firma.initSign(llaveSAT);
        firma.update(cadena.getBytes(StandardCharsets.UTF_8));
        tfd.setSelloSAT(Base64.getEncoder().encodeToString(firma.sign()));

        if (comprobante.getComplemento() == null) {
            comprobante.setComplemento(new ObjectFactory().createComprobanteComplemento());
        }
        comprobante.getComplemento().getAny().add(tfd);
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        new CFDv32(comprobante, IEDU).guardar(salida);
        emitidos.put(tfd.getUUID(), Boolean.FALSE);
        System.out.println("Timbrado: " + tfd.getUUID());
        return salida.toString("UTF-8");
    }

    private static String ultimoUUID(String xml) {
        int i = xml.indexOf("UUID=\"") + 6;
        return xml.substring(i, xml.indexOf('"', i));
    }

    private static Element operacion(HttpExchange ex) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(ex.getRequestBody());
        Element body = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
        for (org.w3c.dom.Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new Exception("Solicitud SOAP vacia");
    }

    private static String hijo(Element op, String nombre) {
        NodeList l = op.getElementsByTagNameNS("*", nombre);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    private static void responde(HttpExchange ex, String cuerpo) throws java.io.IOException {
        byte[] datos = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + cuerpo + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(cuerpo.contains("Fault>") ? 500 : 200, datos.length);
        OutputStream out = ex.getResponseBody();
        out.write(datos);
        out.close();
    }

    private static String fecha(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(d);
    }
}
