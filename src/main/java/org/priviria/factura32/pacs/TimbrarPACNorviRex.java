/*
 * Adapter that sends CFDI documents to a SOAP stamping and cancellation service with a stored user
 * id and password. Every operation makes a new locator and proxy for the service's port address.
 * The file and XML entry points share timbraCFDIXML, while timbraCFDI serialises a CFDv32 itself
 * and extends its schemaLocation before sending. A non-empty status in the result is thrown as the
 * exception message; otherwise the timbre text is returned.
 */
package org.priviria.factura32.pacs;

import com.norvirex.Resultado;
import com.norvirex.SolCancelacion;
import com.norvirex.TimbradoServiceProxy;
import com.norvirex.TimbradoServiceService;
import com.norvirex.TimbradoServiceServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import mx.bigdata.sat.cfdi.CFDv32;

import org.priviria.factura32.TimbrarPAC;

public class TimbrarPACNorviRex implements TimbrarPAC {
	private String userId;
	private String userPass;
	private byte[] cbb;

	public TimbrarPACNorviRex(String userId, String userPass) {
		super();
		this.userId = userId;
		this.userPass = userPass;
	}

	/* (non-Javadoc)
	 * @see org.priviria.factura32.TimbrarPAC#timbraCFDIFile(java.lang.String)
	 */
	@Override
	public String timbraCFDIFile(String rutaXML) throws IOException, Exception {
		// The whole file is read into memory and decoded as UTF-8 before it is sent.
		return timbraCFDIXML(new String(Files.readAllBytes(Paths.get(rutaXML)), "UTF-8"));

	}

	/* (non-Javadoc)
	 * @see org.priviria.factura32.TimbrarPAC#timbraCFDIXML(java.lang.String)
	 */
	@Override
	public String timbraCFDIXML(String XMLDoc) throws IOException, Exception {
		TimbradoServiceService timbrado = new TimbradoServiceServiceLocator();
		TimbradoServiceProxy serviceProxy = new TimbradoServiceProxy(timbrado.getTimbradoServicePortAddress());
		Resultado res = serviceProxy.timbrado(XMLDoc, userId, userPass);

		// A null or empty status means success; any other status text becomes the exception
		// message, and the timbre is then not returned.
		if (res.getStatus()!=null && !res.getStatus().equals("")) 
			throw new Exception(res.getStatus()); 

		return res.getTimbre();				

	}

	/* (non-Javadoc)
	 * @see org.priviria.factura32.TimbrarPAC#timbraCFDI(mx.bigdata.sat.cfdi.CFDv32)
	 */
	@Override
	public String timbraCFDI(CFDv32 comprobante) throws IOException, Exception {
		TimbradoServiceService timbrado = new TimbradoServiceServiceLocator();
		TimbradoServiceProxy serviceProxy = new TimbradoServiceProxy(timbrado.getTimbradoServicePortAddress());

		ByteArrayOutputStream salidaXML = new ByteArrayOutputStream();
		comprobante.guardar(salidaXML);
		// guardar writes the comprobante into the in-memory stream, which is read back here as
		// UTF-8 text.
		String XMLDoc = salidaXML.toString("UTF-8");
		// replaceAll takes a regex, so the dots in the pattern match any character; when the text
		// matches, with its two spaces, the iedu namespace and its schema are appended after the
		// cfdv32 pair.
		XMLDoc = XMLDoc.replaceAll("http://www.sat.gob.mx/cfd/3  http://www.sat.gob.mx/sitio_internet/cfd/3/cfdv32.xsd", "http://www.sat.gob.mx/cfd/3  http://www.sat.gob.mx/sitio_internet/cfd/3/cfdv32.xsd http://www.sat.gob.mx/iedu http://www.sat.gob.mx/sitio_internet/cfd/iedu/iedu.xsd");


		Resultado res = serviceProxy.timbrado(XMLDoc, userId, userPass);

		if (res.getStatus()!=null && !res.getStatus().equals("")) 
			throw new Exception(res.getStatus()); 

		return res.getTimbre();				
	}

	/* (non-Javadoc)
	 * @see org.priviria.factura32.TimbrarPAC#cancelaCFDI(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String cancelaCFDI(String RFC, String UUID, String certificado, String key,
			String pass) throws IOException, Exception {
		TimbradoServiceService timbrado = new TimbradoServiceServiceLocator();
		TimbradoServiceProxy serviceProxy = new TimbradoServiceProxy(timbrado.getTimbradoServicePortAddress());
		// The service takes an array of UUIDs; this one-element array asks to cancel only the
		// given document.
		String can[] = new String[1];
		can[0] = UUID;

		SolCancelacion cancelacion = new SolCancelacion(certificado, key, pass, can);
		// The service's reply is returned as it comes back, with no status check like the stamping
		// methods make.
		return serviceProxy.cancelacion(cancelacion, userId, userPass);
	}
	
	@Override
	public byte[] getCbb() {
		return cbb;
	}
	

}
