/*
 * Adapter that stamps a CFDI through a WSConecFM SOAP client and returns the stamped XML. Each
 * call builds a fresh client from the four stored connection values, checks its error flag, and
 * Base64-decodes the XML the client exposes in strXml. timbraCFDI also asks for the CBB image and
 * keeps its decoded bytes in cbb, which getCbb returns until the next such call.
 */
package org.priviria.factura32.pacs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import mx.bigdata.sat.cfdi.CFDv32;

import org.priviria.factura32.TimbrarPAC;
import org.priviria.facturacionModerna.WSConecFM;

import org.apache.commons.codec.binary.Base64;

public class TimbrarPACFacturacionModerna implements TimbrarPAC {
	private String urlSOAP;
	private String userId;
	private String userPass;
	private String rfcEmisor;
	
	/**
	 * Holds the CBB from the last timbraCFDI call; null until then, and timbraCFDIFile leaves it
	 * unchanged.
	 */
	private byte[] cbb;
	
	public TimbrarPACFacturacionModerna(String urlSOAP, String userId,
			String userPass, String rfcEmisor) {
		super();
		this.urlSOAP = urlSOAP;
		this.userId = userId;
		this.userPass = userPass;
		this.rfcEmisor = rfcEmisor;
	}

	/* (non-Javadoc)
	 * @see org.priviria.factura32.TimbrarPAC#timbraCFDIFile(java.lang.String)
	 */
	@Override
	public String timbraCFDIFile(String rutaXML) throws IOException, Exception {
		WSConecFM conecFM = new WSConecFM(urlSOAP, userId, userPass, rfcEmisor);
		String res = conecFM.timbrar(rutaXML);
		
		// The client signals failure by a flag rather than an exception; res then holds the error
		// text that goes into the thrown message.
		if (conecFM.error) 
			throw new Exception("Error al timbrar con pac: " + res); 
	
		try {
			// new String uses the platform default charset to turn the decoded bytes into text; a
			// RuntimeException while decoding is rethrown as an IOException.
			res = new String(Base64.decodeBase64(conecFM.strXml));
		} catch (RuntimeException e) {
			throw new IOException("Error al recuperar XML timbrado");
		}
		return res;
	}

	/* (non-Javadoc)
	 * @see org.priviria.factura32.TimbrarPAC#timbraCFDIXML(java.lang.String)
	 */
	@Override
	public String timbraCFDIXML(String XMLDoc) throws IOException, Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.priviria.factura32.TimbrarPAC#timbraCFDI(mx.bigdata.sat.cfdi.CFDv32)
	 */
	@Override
	public String timbraCFDI(CFDv32 comprobante) throws IOException, Exception {
		WSConecFM conecFM = new WSConecFM(urlSOAP, userId, userPass, rfcEmisor);
		String res;	

		 ByteArrayOutputStream salidaXML = new ByteArrayOutputStream();

		 // The flag is set before the call so the response carries strCbb, and it is read again
		 // afterwards so the image is decoded only while it is still true.
		 conecFM.generarCBB = true;
	        // The comprobante is serialised into memory and read back as UTF-8 text for
	        // timbrarXML.
	        comprobante.guardar(salidaXML);
	        
	        res = conecFM.timbrarXML(salidaXML.toString("UTF-8"));
		 
		if (conecFM.error) 
			throw new Exception("Error al timbrar con pac: " + res); 
	
		try {
			if (conecFM.generarCBB) {
				cbb = Base64.decodeBase64(conecFM.strCbb);
			}
			res = new String(Base64.decodeBase64(conecFM.strXml));
		} catch (RuntimeException e) {
			throw new IOException("Error al recuperar XML timbrado");
		}
		return res;
	}

	/* (non-Javadoc)
	 * @see org.priviria.factura32.TimbrarPAC#cancelaCFDI(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String cancelaCFDI(String RFC, String UUID, String certificado, String key, String pass) throws IOException, Exception {
		return null;
	}

	@Override
	public byte[] getCbb() {
		return cbb;
	}
	
}
