/*
 * Contract for a stamping provider client. Factura32Archivos uses it through TimbrarPACNorviRex:
 * it passes sealed CFDI XML to timbraCFDIXML and reparses the XML that comes back.
 */
package org.priviria.factura32;

import java.io.IOException;

import mx.bigdata.sat.cfdi.CFDv32;

public interface TimbrarPAC {
    String timbraCFDIFile(String xmlFile) throws IOException, Exception;
    String timbraCFDIXML(String XMLDoc) throws IOException, Exception;
    String timbraCFDI(CFDv32 comprobante) throws IOException, Exception;
    String cancelaCFDI(String RFC, String UUID, String certificado, String key, String pass) throws IOException, Exception;
    
    byte[] getCbb();
}
