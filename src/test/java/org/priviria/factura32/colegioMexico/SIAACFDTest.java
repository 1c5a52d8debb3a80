/*
 * Runs SIAACFD against the PostgreSQL database named STAANITA. Before each test, cargaDatosDemo
 * opens a connection from jdbcEscuelas.properties and reloads the demo data script. Each test then
 * drives folio 375669 through crearComprobantes, generarArchivos or cancelaComprobante. It checks
 * the rows left in recibos, archivos, cola_correo, cancelaciones and errores_timbre, and the mail
 * in PACSimulado's IMAP mailbox.
 */
package org.priviria.factura32.colegioMexico;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.priviria.factura32.archivos.Factura32ArchivosTest.plantillaEnCadaPagina;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.priviria.factura32.Simulado;

/** SIAACFD against the STAANITA database (stubs/preparar-bd.sh) and the stand-ins. */
public class SIAACFDTest {

    private static final String CORREO = "padre@familia.example";
    /**
     * Each test gets its own connection, opened in cargaDatosDemo and closed in cierra.
     */
    private Connection conn;

    @BeforeAll
    public static void iniciaPAC() throws Exception {
        Simulado.iniciar();
    }

    @BeforeEach
    public void cargaDatosDemo() throws Exception {
        Properties prop = new Properties();
        prop.load(getClass().getClassLoader().getResourceAsStream("jdbcEscuelas.properties"));
        conn = DriverManager.getConnection(prop.getProperty("jdbc.url_STAANITA"), prop.getProperty("jdbc.user_STAANITA"),
                prop.getProperty("jdbc.password_STAANITA"));
        // The whole script goes in one execute call, which the PostgreSQL driver accepts with
        // several statements. It is reloaded before every test because the tests stamp, cancel and
        // delete rows of the same folio.
        conn.createStatement().execute(new String(Files.readAllBytes(Paths.get("stubs/datos-demo.sql")), "UTF-8"));
    }

    @AfterEach
    public void cierra() throws Exception {
        conn.close();
    }

    /**
     * Binds 375669 to the only placeholder, so every query passed here needs exactly one. Returns
     * the first column of the first row as text, or null when there are no rows.
     */
    private String consulta(String sql) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql);
        ps.setInt(1, 375669);
        ResultSet rs = ps.executeQuery();
        return rs.next() ? rs.getString(1) : null;
    }

    private static ReqCFD recibo() {
        // Every test uses folio 375669, the number consulta binds; the last argument names the
        // database whose settings the properties file holds.
        return new ReqCFD("1", "375669", null, null, 2, "STAANITA");
    }

    @Test
    public void timbraGuardaYEnviaPorCorreo() throws Exception {
        int antes = Simulado.correos(CORREO).size();
        List<ResCFD> res = new SIAACFD().crearComprobantes(recibo());
        assertEquals("OK", res.get(0).getEstatus());

        // A UUID comes back only when both seals were saved in the same row.
        String uuid = consulta("SELECT uuid FROM recibos WHERE folio = ? AND sello IS NOT NULL AND sellosat IS NOT NULL");
        assertEquals(36, uuid.length());
        assertTrue(consulta("SELECT convert_from(xml, 'UTF8') FROM archivos WHERE folio = ?").contains("UUID=\"" + uuid + "\""));
        // The first four bytes decoded as text must be %PDF, the PDF file header.
        assertTrue(consulta("SELECT convert_from(substr(pdf, 1, 4), 'UTF8') FROM archivos WHERE folio = ?").equals("%PDF"));

        List<MimeMessage> recibidos = Simulado.correos(CORREO);
        assertEquals(antes + 1, recibidos.size());
        MimeMultipart partes = (MimeMultipart) recibidos.get(antes).getContent();
        // Attachment names are the emisor RFC followed by the folio.
        assertEquals("ESC010101AB3_375669.xml", partes.getBodyPart(1).getFileName());
        assertEquals("ESC010101AB3_375669.pdf", partes.getBodyPart(2).getFileName());
    }

    @Test
    public void pdfExentoDeVariasPaginas() throws Exception {
        // Clearing totaltraslados selects the exempt layout. The INSERT copies each concept row
        // once for each n from 2 to 60, putting n in the second column, which gives 60 rows per
        // original and a PDF of several pages.
        conn.createStatement().execute("UPDATE recibos SET totaltraslados = NULL;"
                + " INSERT INTO conceptos SELECT folio, n, cantid, unidad, noiden, descri, valoru, import, precio, descun, recarg,"
                + " comisi, nomalu, curp, nivdes, rvoe, rfc FROM conceptos, generate_series(2, 60) n");
        // The result is ignored; success is judged by the stored PDF.
        new SIAACFD().crearComprobantes(recibo());

        String uuid = consulta("SELECT uuid FROM recibos WHERE folio = ?");
        PreparedStatement ps = conn.prepareStatement("SELECT pdf FROM archivos WHERE folio = ?");
        ps.setInt(1, 375669);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next(), "sin PDF guardado");
        plantillaEnCadaPagina(rs.getBytes(1), uuid);
    }

    @Test
    public void sinEnvioDeCorreoQuedaEnCola() throws Exception {
        // With enviar_email set to N the receipt lands in cola_correo, one row, and no message is
        // delivered.
        conn.createStatement().execute("UPDATE configuracion SET enviar_email = 'N'");
        int antes = Simulado.correos(CORREO).size();
        new SIAACFD().crearComprobantes(recibo());
        assertEquals("1", consulta("SELECT count(*) FROM cola_correo WHERE folio = ?"));
        assertEquals(antes, Simulado.correos(CORREO).size());
    }

    @Test
    public void generarArchivosRehaceXMLYPDFDelTimbre() throws Exception {
        new SIAACFD().crearComprobantes(recibo());
        String uuid = consulta("SELECT uuid FROM recibos WHERE folio = ?");
        // Deleting the stored files leaves only the stamp data in recibos, from which
        // generarArchivos has to rebuild the XML and PDF.
        conn.createStatement().execute("DELETE FROM archivos");

        assertEquals("OK", new SIAACFD().generarArchivos(recibo()).get(0).getEstatus());
        String xml = consulta("SELECT convert_from(xml, 'UTF8') FROM archivos WHERE folio = ?");
        // The rebuilt XML keeps the original UUID and the iedu complement.
        assertTrue(xml.contains("UUID=\"" + uuid + "\"") && xml.contains("iedu:instEducativas"), xml);
    }

    @Test
    public void cancelaComprobanteTimbrado() throws Exception {
        // Cancelling needs a stamped receipt, so crearComprobantes runs first.
        new SIAACFD().crearComprobantes(recibo());
        ResCFD res = new SIAACFD().cancelaComprobante(recibo());
        assertEquals("375669", res.getFolio());
        assertEquals("OK", res.getEstatus());
        assertEquals("S", consulta("SELECT cancelado FROM recibos WHERE folio = ?"));
        assertEquals("1", consulta("SELECT count(*) FROM cancelaciones WHERE folio = ?"));
    }

    @Test
    public void errores() throws Exception {
        // Cancelling before any stamp exists gives -2.
        assertEquals("-2", new SIAACFD().cancelaComprobante(recibo()).getEstatus());

        // A wrong key password in escuelas makes sealing fail with -14, the same code
        // CFDIUtilFiles returns. No UUID is stored and one error row holds the message.
        conn.createStatement().execute("UPDATE escuelas SET clave = 'otra'");
        new SIAACFD().crearComprobantes(recibo());
        assertNull(consulta("SELECT uuid FROM recibos WHERE folio = ?"));
        assertEquals("1", consulta("SELECT count(*) FROM errores_timbre WHERE folio = ?"));
        assertEquals("Error al sellar comprobante: -14", consulta("SELECT mensaje FROM errores_timbre WHERE folio = ?"));
    }
}
