/*
 * Checks Util's helpers, one group per test: building SQL literals, trimming to null, parsing and
 * formatting dates, generating the CBB QR image, and formatting amounts. leeQR reads a PNG's QR
 * text and is shared with the stamping tests, which compare it with expected query strings.
 */
package org.priviria.factura32;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

public class UtilTest {

    /** Reads the QR text of a PNG; the Omega tests use it too. */
    public static String leeQR(byte[] png) throws Exception {
        // The PNG is decoded to an image, reduced to luminance and binarised before QRCodeReader
        // reads it. An image with no readable code throws rather than giving null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(png)))))).getText();
    }

    @Test
    public void paramCadenaBdEscapaComillas() {
        // Each quote is cut out of the literal and rejoined as chr(39) or chr(34) with ||, so the
        // result holds no bare quote. An empty string becomes the SQL word null.
        assertEquals("'O' || chr(39) || 'Brien'", Util.paramCadenaBd("O'Brien"));
        assertEquals("'di' || chr(34) || 'jo'", Util.paramCadenaBd("di\"jo"));
        assertEquals("null", Util.paramCadenaBd(""));
        // stringNulo trims before quoting. For empty input it returns Java null, not the text
        // null.
        assertEquals("'abc'", Util.stringNulo("  abc "));
        assertNull(Util.stringNulo(""));
    }

    @Test
    public void fechaInvalidaDaNull() {
        // An unparsable month gives null instead of an exception.
        assertNull(Util.fecha("31/xx/2026", "dd/MM/yyyy"));
        assertEquals("2026-12-01", Util.fechaString(Util.fecha("01/12/2026", "dd/MM/yyyy"), "yyyy-MM-dd"));
    }

    @Test
    public void generarCBBCodificaLosDatos() throws Exception {
        // The arguments are emisor RFC, receptor RFC, total and id. The total 1234.50 goes into
        // the QR unpadded, exactly as passed.
        byte[] png = Util.GenerarCBB("ESC010101AB3", "PEGJ800101AB1", "1234.50", "ABC-123").toByteArray();
        assertEquals("?re=ESC010101AB3&rr=PEGJ800101AB1&tt=1234.50&id=ABC-123", leeQR(png));
    }

    @Test
    public void formatCantidadSoloAgrupaDouble() {
        // Only a double gets thousands separators and two decimals. A BigDecimal prints plain, and
        // null gives an empty string.
        assertEquals("1,234.50", Util.formatCantidad(1234.5));
        assertEquals("1234.5", Util.formatCantidad(new BigDecimal("1234.5")));
        assertEquals("", Util.formatCantidad(null));
    }
}
