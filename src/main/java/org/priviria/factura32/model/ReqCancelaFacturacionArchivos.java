/*
 * Carries the data for one cancellation keyed by a UUID: PAC name and credentials, KEY and CER
 * file bytes, clavePrivada, and SMTP mail settings with subject, message and recipients. It has no
 * logic; each field is set by the full constructor or a setter and read back unchanged.
 */
package org.priviria.factura32.model;

public class ReqCancelaFacturacionArchivos {
	
	/**
	 * With the getter named getUUID, the JavaBeans rule keeps the property name as UUID because
	 * its first two letters are capitals; the same holds for PAC.
	 */
	private String UUID;
	private String PAC;
	private String usuarioPAC;
	private String passwordPAC;
	private byte[] archivoKEY;
	private byte[] archivoCER;
	private String clavePrivada;
	/**
	 * Kept as a String rather than a boolean, so no value is checked here.
	 */
	private String enviarEmail;
	private String smtpEmail;
	private String usuarioEmail;
	private String passwordEmail;
	/**
	 * Boxed Integer, so it stays null when the no-argument constructor is used, and unboxing it
	 * then throws NullPointerException.
	 */
	private Integer portEmail;
	private String asunto;
	private String mensaje;
	private String enviarA;
	private String enviarACC;
	private String enviarACCO;
	
	
	
	
	public ReqCancelaFacturacionArchivos() {}

	/**
	 * Takes seventeen positional arguments, most of them Strings, so a swapped pair such as
	 * enviarA and enviarACC still compiles. The parameters uUID and pAC differ in case from their
	 * fields, which is why those two assignments need no this.
	 */
	public ReqCancelaFacturacionArchivos(String uUID, String pAC,
			String usuarioPAC, String passwordPAC, byte[] archivoKEY,
			byte[] archivoCER, String clavePrivada, String enviarEmail,
			String smtpEmail, String usuarioEmail, String passwordEmail,
			Integer portEmail, String asunto, String mensaje, String enviarA,
			String enviarACC, String enviarACCO) {
		UUID = uUID;
		PAC = pAC;
		this.usuarioPAC = usuarioPAC;
		this.passwordPAC = passwordPAC;
		this.archivoKEY = archivoKEY;
		this.archivoCER = archivoCER;
		this.clavePrivada = clavePrivada;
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
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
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

	/**
	 * Returns the stored array itself, so writes to it change this request; the same goes for
	 * getArchivoCER.
	 */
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
}
