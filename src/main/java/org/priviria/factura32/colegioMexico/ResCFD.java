package org.priviria.factura32.colegioMexico;

/**
 * Result of a SIAACFD call: the folio (or "-1"), the status ("OK" or an error code) and a
 * message.
 */
public class ResCFD {
	/**
	 * Values are fixed at construction; there are no setters.
	 */
	private String folio;
	private String estatus;
	private String mensaje;

	public ResCFD(String folio, String estatus, String mensaje) {
		this.folio = folio;
		this.estatus = estatus;
		this.mensaje = mensaje;
	}

	public String getFolio() {
		return folio;
	}

	public String getEstatus() {
		return estatus;
	}

	public String getMensaje() {
		return mensaje;
	}
}
