package org.priviria.factura32.model;

/**
 * Result of Factura32Archivos.timbrarCFDI: the message, and on success the PDF, the XML and the
 * values of the timbre and of the emitter's seal.
 */
public class ResFacturacionArchivos {
	private String mensaje;
	private byte[] PDF;
	private byte[] XML;
	private String UUID;
	private String fechaCertificado;
	private String selloSAT;
	private String certificadoSAT;
	private String sello;
	private String certificado;

	/**
	 * Error result: only the message is set.
	 */
	public ResFacturacionArchivos(String mensaje) {
		// Every field except mensaje stays null in this form.
		this.mensaje = mensaje;
	}

	public ResFacturacionArchivos(String mensaje, byte[] pDF, byte[] xML,
			String uUID, String fechaCertificado, String selloSAT,
			String certificadoSAT, String sello, String certificado) {
		this.mensaje = mensaje;
		// The byte arrays are stored and returned by reference, not copied, so changes made
		// through them affect this result.
		PDF = pDF;
		XML = xML;
		UUID = uUID;
		this.fechaCertificado = fechaCertificado;
		this.selloSAT = selloSAT;
		this.certificadoSAT = certificadoSAT;
		this.sello = sello;
		this.certificado = certificado;
	}

	public String getMensaje() {
		return mensaje;
	}

	public byte[] getPDF() {
		return PDF;
	}

	public byte[] getXML() {
		return XML;
	}

	public String getUUID() {
		return UUID;
	}

	public String getFechaCertificado() {
		return fechaCertificado;
	}

	public String getSelloSAT() {
		return selloSAT;
	}

	public String getCertificadoSAT() {
		return certificadoSAT;
	}

	public String getSello() {
		return sello;
	}

	public String getCertificado() {
		return certificado;
	}
}
