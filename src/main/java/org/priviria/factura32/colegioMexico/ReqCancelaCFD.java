/*
 * Carries the school id, folio, PAC key and company database name for a CFD cancellation, with no
 * logic beyond getters and setters.
 */
package org.priviria.factura32.colegioMexico;

public class ReqCancelaCFD {
	private String idEscuela;
	private String folio;
	private Integer clavePAC;
	private String bdempresa;
	
	
	/**
	 * Arguments are positional: three Strings and an Integer, so swapping idEscuela, folio or
	 * bdempresa still compiles.
	 */
	public ReqCancelaCFD(String idEscuela,String folio, Integer clavePAC,String bdempresa){
		this.idEscuela=idEscuela;
		this.folio=folio;
		this.clavePAC=clavePAC;
		this.bdempresa=bdempresa;
	}
	
	public ReqCancelaCFD(){}

	public String getIdEscuela() {
		return idEscuela;
	}

	public void setIdEscuela(String idEscuela) {
		this.idEscuela = idEscuela;
	}

	public String getFolio() {
		return folio;
	}

	public void setFolio(String folio) {
		this.folio = folio;
	}

	public Integer getClavePAC() {
		return clavePAC;
	}

	public void setClavePAC(Integer clavePAC) {
		this.clavePAC = clavePAC;
	}

	public String getBdempresa() {
		return bdempresa;
	}

	public void setBdempresa(String bdempresa) {
		this.bdempresa = bdempresa;
	}

}
