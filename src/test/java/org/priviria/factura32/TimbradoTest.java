/*
 * Runs sealing, stamping and cancelling against the PACSimulado process, which iniciaPAC starts
 * before any test. The code is driven in three ways: OmegaCFDI and OmegaCancelaCFDI through their
 * main methods, CFDIUtilFiles with numbered PACs, and TimbrarPACNorviRex directly. Results are
 * checked three ways: the stamped XML's UUID (uuid), the CBB's QR text (UtilTest.leeQR), and what
 * the cancel command prints (salida). Cancelling must follow stamping, because the PAC accepts
 * only UUIDs it issued and has not yet cancelled.
 */
package org.priviria.factura32;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mx.bigdata.sat.cfdi.CFDv32;
import mx.bigdata.sat.cfdi.v32.schema.Comprobante;
import mx.bigdata.sat.cfdi.v32.schema.TimbreFiscalDigital;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.priviria.factura32.omega.OmegaCFDI;
import org.priviria.factura32.omega.OmegaCancelaCFDI;
import org.priviria.factura32.pacs.TimbrarPACNorviRex;

/** Sealing, stamping and cancelling through both PACs, against the stand-in. */
public class TimbradoTest {

    /**
     * The invoice path is relative to the working directory.
     */
    static final String XML = "stubs/demo/factura.xml";
    /**
     * This is the password of emisor.key; the error test passes "otra" to make sealing fail.
     */
    static final String CLAVE = "12345678a";

    @BeforeAll
    public static void iniciaPAC() throws Exception {
        Simulado.iniciar();
    }

    /**
     * Loads a classpath resource fully into memory; Factura32ArchivosTest imports this method
     * statically.
     */
    public static byte[] recurso(String nombre) throws Exception {
        return IOUtils.toByteArray(TimbradoTest.class.getClassLoader().getResourceAsStream(nombre));
    }

    /**
     * Returns the first UUID attribute. When there is none the assertion fails, so a bare call, as
     * in the loop further down, works as a check that the XML was stamped.
     */
    static String uuid(String xml) {
        Matcher m = Pattern.compile("UUID=\"([^\"]+)\"").matcher(xml);
        assertTrue(m.find(), "sin TimbreFiscalDigital");
        return m.group(1);
    }

    /**
     * Replaces System.out with an autoflushing in-memory stream while the program runs, and
     * restores it in finally even if the program throws. The captured text is decoded with the
     * default charset.
     */
    static String salida(Runnable programa) {
        PrintStream consola = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(salida, true));
        try {
            programa.run();
        } finally {
            System.setOut(consola);
        }
        return salida.toString();
    }

    @Test
    public void omegaTimbraYCancela(@TempDir File dir) throws Exception {
        File xml = new File(dir, "timbrado.xml");
        File cbb = new File(dir, "cbb.png");
        // The arguments are, in order: the invoice, the key, its password, the certificate, the
        // PAC user and password, then the output paths for the stamped XML and the CBB image.
        OmegaCFDI.main(new String[] {XML, "emisor.key", CLAVE, "emisor.cer", "usuario", "clave", xml.getPath(), cbb.getPath()});

        String timbrado = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        String uuid = uuid(timbrado);
        // The QR text ends with the stamp's UUID, which ties the image to this invoice.
        assertTrue(UtilTest.leeQR(Files.readAllBytes(cbb.toPath())).endsWith("&id=" + uuid));

        String[] cancela = {uuid, "emisor.key", CLAVE, "emisor.cer", "usuario", "clave"};
        String acuse = salida(() -> OmegaCancelaCFDI.main(cancela));
        assertTrue(acuse.contains("<UUID>" + uuid + "</UUID>"), acuse);
        // a second cancellation of the same UUID is refused, and main prints the PAC's answer
        String rechazo = salida(() -> OmegaCancelaCFDI.main(cancela));
        // PACSimulado's refusal text holds no UUID, so output that is not blank and lacks the UUID
        // tells a refusal apart from a second acknowledgement.
        assertFalse(rechazo.isBlank() || rechazo.contains(uuid), rechazo);
    }

    @Test
    public void facturacionModernaDejaUnSoloTimbre() throws Exception {
        CFDIUtilFiles util = new CFDIUtilFiles();
        Comprobante com = CFDv32.newComprobante(new FileInputStream(XML));
        // 0 means success with PAC number 1. Afterwards getTimbrado and getCbb hold the stamped
        // invoice and its QR image.
        assertEquals(0, util.sellaComprobanteFromCFDv32(com, recurso("emisor.key"), CLAVE, recurso("emisor.cer"), 1));

        // The Complemento holds exactly one element, the TimbreFiscalDigital.
        assertEquals(1, util.getTimbrado().getComplemento().getAny().size());
        // The total 1234.5 is zero-padded in front to 17 characters with six decimals:
        // 0000001234.500000. GenerarCBB, as UtilTest shows, keeps the total exactly as passed.
        TimbreFiscalDigital tfd = (TimbreFiscalDigital) util.getTimbrado().getComplemento().getAny().get(0);
        // the CBB is the one Facturacion Moderna returned, with the SAT's 17-digit total
        assertTrue(UtilTest.leeQR(util.getCbb()).equals(
                "?re=ESC010101AB3&rr=PEGJ800101AB1&tt=0000001234.500000&id=" + tfd.getUUID()));
    }

    @Test
    public void sellaDesdeArchivosEscribeElTimbrado(@TempDir File dir) throws Exception {
        File salida = new File(dir, "salida.xml");
        // Both PAC numbers write the same output file, each run replacing it.
        // sellaComprobanteFromFiles takes file paths, hence the stubs/demo paths for key and
        // certificate.
        for (int pac = 1; pac <= 2; pac++) {
            assertEquals(0, new CFDIUtilFiles().sellaComprobanteFromFiles(XML, salida.getPath(),
                    "stubs/demo/emisor.key", CLAVE, "stubs/demo/emisor.cer", pac));
            uuid(new String(Files.readAllBytes(salida.toPath()), "UTF-8"));
        }
    }

    @Test
    public void erroresDeSelladoYTimbrado(@TempDir File dir) throws Exception {
        Comprobante com = CFDv32.newComprobante(new FileInputStream(XML));
        // Returns -14 for the wrong key password and -21 when PAC number 3 is passed. Each call
        // gets a newly parsed Comprobante.
        assertEquals(-14, new CFDIUtilFiles().sellaComprobanteFromCFDv32(com, recurso("emisor.key"), "otra", recurso("emisor.cer"), 2));
        com = CFDv32.newComprobante(new FileInputStream(XML));
        assertEquals(-21, new CFDIUtilFiles().sellaComprobanteFromCFDv32(com, recurso("emisor.key"), CLAVE, recurso("emisor.cer"), 3));

        // a wrong key password stops sellaComprobanteFromXML instead of returning the last invoice
        String cbb = new File(dir, "cbb.png").getPath();
        // Takes the PAC user and password and an empty third argument. One instance serves both
        // calls so the second can be checked against the state the first left.
        CFDIUtilFiles util = new CFDIUtilFiles("usuario", "clave", "");
        // The first call has to succeed, so that the instance holds a stamped invoice the failing
        // call could hand back.
        uuid(util.sellaComprobanteFromXML(XML, "emisor.key", CLAVE, "emisor.cer", 2, cbb));
        Exception e = assertThrows(Exception.class, () -> util.sellaComprobanteFromXML(XML, "emisor.key", "otra", "emisor.cer", 2, cbb));
        // The message carries the same -14 code that sellaComprobanteFromCFDv32 returns.
        assertEquals("Error al sellar comprobante: -14", e.getMessage());

        // With an empty user and password PACSimulado answers with a status and no stamp, and
        // timbraCFDIFile throws with that status as its message.
        e = assertThrows(Exception.class, () -> new TimbrarPACNorviRex("", "").timbraCFDIFile(XML));
        assertEquals("Usuario o password invalidos", e.getMessage());

        // A random upper-case UUID that PACSimulado never issued, so the cancellation is refused
        // and the result text does not contain it.
        String desconocido = UUID.randomUUID().toString().toUpperCase();
        String res = new CFDIUtilFiles("usuario", "clave", "").cancelaComprobanteUbicacion(desconocido, "emisor.key", CLAVE, "emisor.cer");
        assertFalse(res.contains(desconocido), res);
    }
}
