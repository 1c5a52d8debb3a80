/*
 * Command-line entry that seals a CFDI XML with a key and certificate through CFDIUtilFiles and
 * writes the result to a file. main builds a ReqCFDOmega from its arguments, sellaCFDI passes the
 * request's fields on, and the returned string is written to the path in args[6].
 */
package org.priviria.factura32.omega;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.priviria.factura32.CFDIUtilFiles;

public class OmegaCFDI {

	public static void main(String[] args) {
		// args[0] xml
		// args[1] keyfile
		// args[2] pass
		// args[3] cerfile
		// args[4] user PAC
		// args[5] pass PAC
		// args[6] path xml firmado
		// args[7] path ed cbb
		FileWriter fw = null;
		try {
			// The PAC code 2 and an empty PAC URL are fixed here; args[6] is not stored in the
			// request and serves only as the output path below.
			ReqCFDOmega reqCFDOmega = new ReqCFDOmega(args[0],args[1],args[2],args[3],2,args[4],args[5],"",args[7]);
			OmegaCFDI omegaCFDI = new OmegaCFDI();
			String xmlFirmado = omegaCFDI.sellaCFDI(reqCFDOmega);
			File newTextFile = new File(args[6]);
			fw = new FileWriter(newTextFile);
			fw.write(xmlFirmado);
		} catch (IOException ex) {
			System.out.println(ex.getMessage());
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException ex) {
				System.out.println(ex.getMessage());
			}
		}
	}

	/**
	 * On any exception the message is returned in place of XML, and main then writes that message
	 * to the output file.
	 */
	public String sellaCFDI(ReqCFDOmega reqCFDOmega) {
		try {
			CFDIUtilFiles cFiles = new CFDIUtilFiles(reqCFDOmega.getUsuarioPAC(),reqCFDOmega.getPassPAC(),"");
			return cFiles.sellaComprobanteFromXML(reqCFDOmega.getXml(), reqCFDOmega.getKeyFile(), reqCFDOmega.getPass(), reqCFDOmega.getCerFile(), 2, reqCFDOmega.getRutaCBB());
		} catch (Exception e) {
			return e.getMessage();
		}
	}

}
