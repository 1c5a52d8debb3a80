/*
 * Drives Factura32Archivos.timbrarCFDI with requests built by solicitud from the demo invoice. The
 * tests check four things: the stamped response fields with the PDF text and the mail received,
 * the sealed-only result when stamping is off, a multi-page PDF, and the error messages. Mail goes
 * to PACSimulado's SMTP port and is read back over IMAP with Simulado.correos. Each test varies
 * just one field or argument of the request, so each failure message is tied to one cause.
 */
package org.priviria.factura32.archivos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.priviria.factura32.TimbradoTest.recurso;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.priviria.factura32.Simulado;
import org.priviria.factura32.model.ReqFacturacionArchivos;
import org.priviria.factura32.model.ResFacturacionArchivos;

public class Factura32ArchivosTest {

    @BeforeAll
    public static void iniciaPAC() throws Exception {
        Simulado.iniciar();
    }

    /**
     * Uses the demo invoice bytes and the classpath key and certificate, and sends mail through
     * localhost port 25, where PACSimulado's mail server accepts any credentials. Callers vary the
     * stamping flag, the PAC user (empty for the credentials error) and the key password.
     */
    private static ReqFacturacionArchivos solicitud(String timbrar, String usuarioPAC, String clave) throws Exception {
        return new ReqFacturacionArchivos(Files.readAllBytes(Paths.get("stubs/demo/factura.xml")), "NORVIREX",
                usuarioPAC, "clave", recurso("emisor.key"), recurso("emisor.cer"), clave, timbrar,
                "S", "localhost", "envio@escuela.example", "secreto", 25, "Su factura", "<p>Adjuntamos su factura</p>",
                "padre@familia.example", null, null, "F");
    }

    @Test
    public void timbraGeneraPDFYEnviaCorreo() throws Exception {
        // The mailbox lives in the shared process and keeps messages from earlier tests. Counting
        // first lets the test take its own message at index antes.
        int antes = Simulado.correos("padre@familia.example").size();
        ResFacturacionArchivos res = new Factura32Archivos().timbrarCFDI(solicitud("S", "usuario", "12345678a"));

        assertEquals("Correcto", res.getMensaje());
        // 36 characters is a UUID with its four hyphens.
        assertEquals(36, res.getUUID().length());
        assertTrue(res.getFechaCertificado().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // This certificate number is the one PACSimulado puts in every stamp it adds.
        assertEquals("20001000000100005761", res.getCertificadoSAT());
        assertFalse(res.getSelloSAT().isEmpty() || res.getSello().isEmpty() || res.getCertificado().isEmpty());
        assertTrue(new String(res.getXML(), "UTF-8").contains(res.getUUID()));

        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(res.getPDF()), 1);
        assertTrue(texto.contains(res.getUUID()), texto);
        // The demo total 1234.50 in words, as ConverterTest spells it.
        assertTrue(texto.contains("MIL DOSCIENTOS TREINTA Y CUATRO PESOS 50/100 M.N."), texto);

        List<MimeMessage> recibidos = Simulado.correos("padre@familia.example");
        assertEquals(antes + 1, recibidos.size());
        MimeMultipart partes = (MimeMultipart) recibidos.get(antes).getContent();
        // The attachments are body parts 1 and 2, named from the emisor RFC and the same number
        // for both the XML and the PDF.
        assertEquals("ESC010101AB3_1001.xml", partes.getBodyPart(1).getFileName());
        assertEquals("ESC010101AB3_1001.pdf", partes.getBodyPart(2).getFileName());
        assertTrue(IOUtils.toString(partes.getBodyPart(1).getInputStream(), "UTF-8").contains(res.getUUID()));
    }

    @Test
    public void sinTimbrarDevuelveSoloElSellado() throws Exception {
        ReqFacturacionArchivos req = solicitud("N", "usuario", "12345678a");
        req.setEnviarEmail("N");
        ResFacturacionArchivos res = new Factura32Archivos().timbrarCFDI(req);
        assertEquals("Correcto", res.getMensaje());
        // With stamping off the answer is still Correcto, but with an empty UUID and only the
        // sealed XML.
        assertEquals("", res.getUUID());
        String xml = new String(res.getXML(), "UTF-8");
        assertTrue(xml.contains("noCertificado=\"20001000000300022815\""));
        assertFalse(xml.contains("<tfd:TimbreFiscalDigital"));
    }

    @Test
    public void pdfExentoSinDomicilioDeVariasPaginas() throws Exception {
        // Removing the transferred-tax total and every Domicilio element sends the PDF down its
        // exempt, no-address path.
        String xml = new String(Files.readAllBytes(Paths.get("stubs/demo/factura.xml")), "UTF-8")
                .replace(" totalImpuestosTrasladados=\"170.28\"", "").replaceAll("<cfdi:Domicilio [^>]*/>", "");
        // The slice runs from the first concept to the closing tag, so it covers every concept;
        // repeating it 60 times makes the table run over several pages.
        String concepto = xml.substring(xml.indexOf("<cfdi:Concepto "), xml.indexOf("</cfdi:Conceptos>"));
        ReqFacturacionArchivos req = solicitud("S", "usuario", "12345678a");
        req.setXML(xml.replace(concepto, concepto.repeat(60)).getBytes("UTF-8"));
        req.setEnviarEmail("N");
        ResFacturacionArchivos res = new Factura32Archivos().timbrarCFDI(req);
        assertEquals("Correcto", res.getMensaje());

        // SIAACFDTest reuses this check on the PDF it stores in the database.
        plantillaEnCadaPagina(res.getPDF(), res.getUUID());
    }

    /** The filled template is under every page of the concepts table, not only the last. */
    public static void plantillaEnCadaPagina(byte[] datos, String uuid) throws Exception {
        PdfReader pdf = new PdfReader(datos);
        // A single page would make the per-page check prove nothing, so more than one page is
        // required.
        assertTrue(pdf.getNumberOfPages() > 1);
        for (int pagina = 1; pagina <= pdf.getNumberOfPages(); pagina++) {
            assertTrue(PdfTextExtractor.getTextFromPage(pdf, pagina).contains(uuid), "pagina " + pagina);
        }
    }

    @Test
    public void errores() throws Exception {
        ReqFacturacionArchivos req = solicitud("S", "usuario", "12345678a");
        // A truncated document fails parsing and is reported as a structure error.
        req.setXML("<cfdi:Comprobante".getBytes("UTF-8"));
        assertTrue(new Factura32Archivos().timbrarCFDI(req).getMensaje().startsWith("Error en estructura archivo XML:"));

        // A wrong key password is reported as a failure to open the KEY.
        assertTrue(new Factura32Archivos().timbrarCFDI(solicitud("S", "usuario", "otra")).getMensaje()
                .startsWith("Error al abrir archivo .KEY:"));

        // The PAC's credentials status comes right after the prefix with no space between.
        assertEquals("Error al timbrar comprobante:Usuario o password invalidos",
                new Factura32Archivos().timbrarCFDI(solicitud("S", "", "12345678a")).getMensaje());

        req = solicitud("S", "usuario", "12345678a");
        // An unknown PAC name is reported inside the stamping error message.
        req.setPAC("OTRO");
        assertEquals("Error al timbrar comprobante:PAC no soportado OTRO", new Factura32Archivos().timbrarCFDI(req).getMensaje());
    }
}
