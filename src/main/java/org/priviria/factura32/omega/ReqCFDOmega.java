/*
 * Mutable holder for the inputs of a seal or cancel request: XML, key file and its password,
 * certificate file, PAC credentials, PAC code, PAC URL, CBB path and UUID. Each of the two filled
 * constructors sets only the fields its operation reads, leaving the rest null or, for the three
 * PAC strings, empty.
 */
package org.priviria.factura32.omega;

public class ReqCFDOmega {
	private String xml;
	private String keyFile;
	private String pass;
	private String cerFile;
	private Integer pac;
	/**
	 * These three start as empty strings, so the no-argument constructor leaves them as "" while
	 * every other field stays null.
	 */
	private String usuarioPAC = "";
	private String passPAC = "";
	private String urlPAC = "";
	private String rutaCBB;
	private String UUID;

	/**
	 * Seal-request form: every field except UUID is set, so getUUID returns null on an object
	 * built this way.
	 */
	public ReqCFDOmega(String xml, String keyFile, String pass,
			String cerFile, Integer pac, String usuarioPAC, String passPAC, String urlPAC, String rutaCBB) {
		this.xml = xml;
		this.keyFile = keyFile;
		this.pass = pass;
		this.cerFile = cerFile;
		this.pac = pac;
		this.usuarioPAC = usuarioPAC;
		this.passPAC = passPAC;
		this.urlPAC = urlPAC;
		this.rutaCBB = rutaCBB;
	}
	
	
	

	public ReqCFDOmega() {
	}
	
	

	/**
	 * Cancel-request form: xml, pac and rutaCBB stay null and urlPAC stays empty; only the UUID,
	 * the signing files with their password and the PAC credentials are set.
	 */
	public ReqCFDOmega(String uUID, String keyFile,
			String pass, String cerFile, String usuarioPAC, String passPAC) {
		super();
		this.keyFile = keyFile;
		this.pass = pass;
		this.cerFile = cerFile;
		this.usuarioPAC = usuarioPAC;
		this.passPAC = passPAC;
		UUID = uUID;
	}




	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public String getUsuarioPAC() {
		return usuarioPAC;
	}

	public void setUsuarioPAC(String usuarioPAC) {
		this.usuarioPAC = usuarioPAC;
	}

	public String getPassPAC() {
		return passPAC;
	}

	public void setPassPAC(String passPAC) {
		this.passPAC = passPAC;
	}

	public String getUrlPAC() {
		return urlPAC;
	}

	public void setUrlPAC(String urlPAC) {
		this.urlPAC = urlPAC;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getKeyFile() {
		return keyFile;
	}

	public void setKeyFile(String keyFile) {
		this.keyFile = keyFile;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getCerFile() {
		return cerFile;
	}

	public void setCerFile(String cerFile) {
		this.cerFile = cerFile;
	}

	public Integer getPac() {
		return pac;
	}

	public void setPac(Integer pac) {
		this.pac = pac;
	}

	public String getRutaCBB() {
		return rutaCBB;
	}

	public void setRutaCBB(String rutaCBB) {
		this.rutaCBB = rutaCBB;
	}
}
