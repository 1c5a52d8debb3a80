/*
 * Carries one invoice XML as bytes with everything needed to process it: PAC name and credentials,
 * KEY and CER bytes, clavePrivada, a timbrar flag, a tipoCFDI value, and SMTP settings with
 * subject, message and recipients. It is a plain holder with no checks, so any field may be null
 * when the no-argument constructor and setters are used.
 */
package org.priviria.factura32.model;

public class ReqFacturacionArchivos {
	/**
	 * Property names stay XML and PAC under the JavaBeans rule, since each starts with two
	 * capitals.
	 */
	private byte[] XML;
	private String PAC;
	private String usuarioPAC;
	private String passwordPAC;
	private byte[] archivoKEY;
	private byte[] archivoCER;
	private String clavePrivada;
	/**
	 * timbrar and enviarEmail are Strings, not booleans, and nothing here limits their values.
	 */
	private String timbrar;
	private String enviarEmail;
	private String smtpEmail;
	private String usuarioEmail;
	private String passwordEmail;
	/**
	 * Boxed Integer: null until set, and unboxing a null value throws NullPointerException.
	 */
	private Integer portEmail;
	private String asunto;
	private String mensaje;
	private String enviarA;
	private String enviarACC;
	private String enviarACCO;
	/**
	 * The last field and the nineteenth, final constructor argument.
	 */
	private String tipoCFDI;
	
	
	public ReqFacturacionArchivos() {}

	/**
	 * Takes nineteen positional arguments, mostly Strings, so swapping neighbours such as
	 * usuarioPAC and passwordPAC, or asunto and mensaje, compiles without error. xML and pAC
	 * differ in case from their fields, so their assignments need no this.
	 */
	public ReqFacturacionArchivos(byte[] xML, String pAC,
			String usuarioPAC, String passwordPAC, byte[] archivoKEY,
			byte[] archivoCER, String clavePrivada, String timbrar,
			String enviarEmail, String smtpEmail, String usuarioEmail,
			String passwordEmail, Integer portEmail, String asunto,
			String mensaje, String enviarA, String enviarACC,
			String enviarACCO, String tipoCFDI) {
		XML = xML;
		PAC = pAC;
		this.usuarioPAC = usuarioPAC;
		this.passwordPAC = passwordPAC;
		this.archivoKEY = archivoKEY;
		this.archivoCER = archivoCER;
		this.clavePrivada = clavePrivada;
		this.timbrar = timbrar;
		this.enviarEmail = enviarEmail;
		this.smtpEmail = smtpEmail;
		this.usuarioEmail = usuarioEmail;
		this.passwordEmail = passwordEmail;
		this.portEmail = portEmail;
		this.asunto = asunto;
		this.mensaje = mensaje;
		this.enviarA = enviarA;
		this.enviarACC = enviarACC;
		this.enviarACCO = enviarACCO;
		this.tipoCFDI = tipoCFDI;
	}

	/**
	 * Returns the stored array itself, not a copy, as do getArchivoKEY and getArchivoCER, so
	 * writes through it change this request.
	 */
	public byte[] getXML() {
		return XML;
	}

	public void setXML(byte[] xML) {
		XML = xML;
	}

	public String getPAC() {
		return PAC;
	}

	public void setPAC(String pAC) {
		PAC = pAC;
	}

	public String getUsuarioPAC() {
		return usuarioPAC;
	}

	public void setUsuarioPAC(String usuarioPAC) {
		this.usuarioPAC = usuarioPAC;
	}

	public String getPasswordPAC() {
		return passwordPAC;
	}

	public void setPasswordPAC(String passwordPAC) {
		this.passwordPAC = passwordPAC;
	}

	public byte[] getArchivoKEY() {
		return archivoKEY;
	}

	public void setArchivoKEY(byte[] archivoKEY) {
		this.archivoKEY = archivoKEY;
	}

	public byte[] getArchivoCER() {
		return archivoCER;
	}

	public void setArchivoCER(byte[] archivoCER) {
		this.archivoCER = archivoCER;
	}

	public String getClavePrivada() {
		return clavePrivada;
	}

	public void setClavePrivada(String clavePrivada) {
		this.clavePrivada = clavePrivada;
	}

	public String getTimbrar() {
		return timbrar;
	}

	public void setTimbrar(String timbrar) {
		this.timbrar = timbrar;
	}

	public String getEnviarEmail() {
		return enviarEmail;
	}

	public void setEnviarEmail(String enviarEmail) {
		this.enviarEmail = enviarEmail;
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

	public String getTipoCFDI() {
		return tipoCFDI;
	}

	public void setTipoCFDI(String tipoCFDI) {
		this.tipoCFDI = tipoCFDI;
	}
	
}
