/*
 * Carries an XML as bytes together with the string values UUID, fechaCertificado, selloSAT,
 * certificadoSAT, sello, certificado and tipoCFDI, with no logic beyond accessors.
 */
package org.priviria.factura32.model;

public class ReqFacturacionGenerarArchivos {
	private byte[] XML;
	/**
	 * The JavaBeans rule keeps UUID and XML as property names because each begins with two
	 * capitals.
	 */
	private String UUID;
	/**
	 * Held as a String, so no date format is checked here.
	 */
	private String fechaCertificado;
	private String selloSAT;
	private String certificadoSAT;
	private String sello;
	private String certificado;
	private String tipoCFDI;

	public ReqFacturacionGenerarArchivos() {}

	/**
	 * Takes eight positional arguments, seven of them Strings, so sello and selloSAT, or
	 * certificado and certificadoSAT, can be swapped without a compile error.
	 */
	public ReqFacturacionGenerarArchivos(byte[] xML, String uUID,
			String fechaCertificado, String selloSAT, String certificadoSAT,
			String sello, String certificado, String tipoCFDI) {
		XML = xML;
		UUID = uUID;
		this.fechaCertificado = fechaCertificado;
		this.selloSAT = selloSAT;
		this.certificadoSAT = certificadoSAT;
		this.sello = sello;
		this.certificado = certificado;
		this.tipoCFDI = tipoCFDI;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getXML() {
		return XML;
	}

	public void setXML(byte[] xML) {
		XML = xML;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public String getFechaCertificado() {
		return fechaCertificado;
	}

	public void setFechaCertificado(String fechaCertificado) {
		this.fechaCertificado = fechaCertificado;
	}

	public String getSelloSAT() {
		return selloSAT;
	}

	public void setSelloSAT(String selloSAT) {
		this.selloSAT = selloSAT;
	}

	public String getCertificadoSAT() {
		return certificadoSAT;
	}

	public void setCertificadoSAT(String certificadoSAT) {
		this.certificadoSAT = certificadoSAT;
	}

	public String getSello() {
		return sello;
	}

	public void setSello(String sello) {
		this.sello = sello;
	}

	public String getCertificado() {
		return certificado;
	}

	public void setCertificado(String certificado) {
		this.certificado = certificado;
	}

	public String getTipoCFDI() {
		return tipoCFDI;
	}

	public void setTipoCFDI(String tipoCFDI) {
		this.tipoCFDI = tipoCFDI;
	}
}
