/*
 * Checks the two XML readers on one small receipt. XMLDom4jReader parses it from a string and
 * XMLReader loads it from a file with DOM. Tags and attributes are looked up, and missing ones
 * give null.
 */
package org.rensarel.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class XMLReadersTest {

    private static final String XML = "<recibo folio=\"7\"><alumno>Ana</alumno><pago>100</pago><pago>50</pago></recibo>";

    @Test
    public void lectorDom4j() throws Exception {
        // The constructor gets null, and the document then comes from the string overload
        // getXmlDocument(String).
        XMLDom4jReader lector = new XMLDom4jReader(null);
        lector.getXmlDocument(XML);
        Element raiz = lector.getXmlDocument().getRootElement();
        assertEquals("Ana", lector.getTextElementoIDTag("alumno"));
        assertEquals("7", lector.getTextAtributteID("folio", raiz));
        // getElementosIDTag returns every match, here both pago elements. A missing tag or
        // attribute gives null rather than an empty string.
        assertEquals(2, lector.getElementosIDTag("pago").size());
        assertNull(lector.getTextElementoIDTag("beca"));
        assertNull(lector.getTextAtributteID("serie", raiz));
    }

    @Test
    public void lectorDom(@TempDir File dir) throws Exception {
        File archivo = new File(dir, "recibo.xml");
        Files.write(archivo.toPath(), XML.getBytes("UTF-8"));
        XMLReader lector = new XMLReader(archivo.getAbsolutePath());
        assertEquals("Ana", lector.getElementoIDTag("alumno").getTextContent());
        // getListaNodos picks nodes by name from the root's children, which gives the two pago
        // elements.
        assertEquals(2, lector.getListaNodos("pago", lector.getXmlDocument().getDocumentElement().getChildNodes()).size());
        assertNull(lector.getElementoIDTag("beca"));
    }
}
