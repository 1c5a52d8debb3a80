package org.priviria.factura32.omega;

import org.priviria.factura32.CFDIUtilFiles;

public class OmegaCancelaCFDI {

	public static void main(String[] args) {
		// args[0] UUID
		// args[1] keyfile
		// args[2] pass
		// args[3] cerfile
		// args[4] user PAC
		// args[5] pass PAC
		try {
			// Uses the six-argument constructor, so xml, pac and rutaCBB stay null.
			ReqCFDOmega reqCFDOmega = new ReqCFDOmega(args[0],args[1],args[2],args[3],args[4],args[5]);
			
			OmegaCancelaCFDI omegaCancelaCFDI = new OmegaCancelaCFDI();
			// Prints the PAC's acuse, or the error message that cancelaCFDI returns instead.
			System.out.println(omegaCancelaCFDI.cancelaCFDI(reqCFDOmega));
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		
	}
	
	/**
	 * Like sellaCFDI, failures come back as the exception message instead of being thrown.
	 */
	public String cancelaCFDI(ReqCFDOmega reqCFDOmega) {
		try {
			CFDIUtilFiles cFiles = new CFDIUtilFiles(reqCFDOmega.getUsuarioPAC(),reqCFDOmega.getPassPAC(),"");
			return cFiles.cancelaComprobanteUbicacion(reqCFDOmega.getUUID(), reqCFDOmega.getKeyFile(), reqCFDOmega.getPass(), reqCFDOmega.getCerFile());
		} catch (Exception e) {
			return e.getMessage();
		}
		
	}

}
