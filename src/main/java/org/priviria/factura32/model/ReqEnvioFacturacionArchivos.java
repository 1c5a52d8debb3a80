/*
 * Carries an already built XML and PDF as bytes, together with SMTP settings, subject, message and
 * the enviarA, enviarACC and enviarACCO recipients for sending them by mail. It holds no PAC data
 * and no logic beyond accessors.
 */
package org.priviria.factura32.model;

public class ReqEnvioFacturacionArchivos {
	/**
	 * Under the JavaBeans rule the property names stay XML and PDF, since both start with two
	 * capitals.
	 */
	private byte[] XML;
	private byte[] PDF;
	private String smtpEmail;
	private String usuarioEmail;
	private String passwordEmail;
	/**
	 * Boxed, so it is null after the no-argument constructor until setPortEmail is called.
	 */
	private Integer portEmail;
	private String asunto;
	private String mensaje;
	private String enviarA;
	private String enviarACC;
	private String enviarACCO;
	
	
	public ReqEnvioFacturacionArchivos() {}

	/**
	 * The PDF parameter has the field's own name and so needs this, while xML differs in case from
	 * XML and is assigned directly.
	 */
	public ReqEnvioFacturacionArchivos(byte[] xML,byte[] PDF, String smtpEmail,
			String usuarioEmail, String passwordEmail, Integer portEmail,
			String asunto, String mensaje, String enviarA, String enviarACC,
			String enviarACCO) {
		XML = xML;
		this.PDF = PDF;
		this.smtpEmail = smtpEmail;
		this.usuarioEmail = usuarioEmail;
		this.passwordEmail = passwordEmail;
		this.portEmail = portEmail;
		this.asunto = asunto;
		this.mensaje = mensaje;
		this.enviarA = enviarA;
		this.enviarACC = enviarACC;
		this.enviarACCO = enviarACCO;
	}

	/**
	 * Returns the stored array, not a copy; getPDF does the same.
	 */
	public byte[] getXML() {
		return XML;
	}

	public void setXML(byte[] xML) {
		XML = xML;
	}

	public byte[] getPDF() {
		return PDF;
	}

	public void setPDF(byte[] pDF) {
		PDF = pDF;
	}

	public String getSmtpEmail() {
		return smtpEmail;
	}

	public void setSmtpEmail(String smtpEmail) {
		this.smtpEmail = smtpEmail;
	}

	public String getUsuarioEmail() {
		return usuarioEmail;
	}

	public void setUsuarioEmail(String usuarioEmail) {
		this.usuarioEmail = usuarioEmail;
	}

	public String getPasswordEmail() {
		return passwordEmail;
	}

	public void setPasswordEmail(String passwordEmail) {
		this.passwordEmail = passwordEmail;
	}

	public Integer getPortEmail() {
		return portEmail;
	}

	public void setPortEmail(Integer portEmail) {
		this.portEmail = portEmail;
	}

	public String getAsunto() {
		return asunto;
	}

	public void setAsunto(String asunto) {
		this.asunto = asunto;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getEnviarA() {
		return enviarA;
	}

	public void setEnviarA(String enviarA) {
		this.enviarA = enviarA;
	}

	public String getEnviarACC() {
		return enviarACC;
	}

	public void setEnviarACC(String enviarACC) {
		this.enviarACC = enviarACC;
	}

	public String getEnviarACCO() {
		return enviarACCO;
	}

	public void setEnviarACCO(String enviarACCO) {
		this.enviarACCO = enviarACCO;
	}
}
