/*
 * Holds the parameters of one CFD request for a school and folio, and turns them into comma-joined
 * argument strings for different queries. Each to* method picks its own subset of fields in a
 * fixed order, so a value's position in the string is what identifies it. clavePAC and bdempresa
 * travel with the request but appear in no string built here.
 */
package org.priviria.factura32.colegioMexico;

import org.priviria.factura32.Util;

public class ReqCFD {
	
	private String idEscuela;
	private String folio;
	private String fechaInicial;
	private String fechaFinal;
	private Integer clavePAC;
	private String bdempresa;
	private String usuario;
	
	public ReqCFD(){}
	
	/**
	 * usuario is left null here; set it with setUsuario before calling toCancelaCFDI.
	 */
	public ReqCFD(String idEscuela, String folio, String fechaInicial,
			String fechaFinal, Integer clavePAC, String bdempresa) {
		this.idEscuela = idEscuela;
		this.folio = folio;
		this.fechaInicial = fechaInicial;
		this.fechaFinal = fechaFinal;
		this.clavePAC = clavePAC;
		this.bdempresa = bdempresa;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getBdempresa() {
		return bdempresa;
	}

	public void setBdempresa(String bdempresa) {
		this.bdempresa = bdempresa;
	}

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

	public String getFechaInicial() {
		return fechaInicial;
	}

	public void setFechaInicial(String fechaInicial) {
		this.fechaInicial = fechaInicial;
	}

	public String getFechaFinal() {
		return fechaFinal;
	}

	public void setFechaFinal(String fechaFinal) {
		this.fechaFinal = fechaFinal;
	}

	/**
	 * Only the dates go through Util.stringNulo. idEscuela and folio are appended as they are, so
	 * a null one becomes the text null. For example, "7" and "A12" give "7,A12," followed by the
	 * two date values.
	 */
	public String toConsulta() {
		StringBuilder res=new StringBuilder();
		res.append(idEscuela);
		res.append(",");
		res.append(folio);
		res.append(",");
		res.append(Util.stringNulo(fechaInicial));
		res.append(",");
		res.append(Util.stringNulo(fechaFinal));
		return res.toString();
	}
	
	public String toConsultaUUID(){
		StringBuilder res=new StringBuilder();
		res.append(idEscuela);
		res.append(",");
		res.append(folio);
		return res.toString();
	}
	
	/**
	 * The last value is always the constant N passed through Util.stringNulo, whatever this
	 * request holds.
	 */
	public String toCancelaCFDI(){
		StringBuilder res=new StringBuilder();
		res.append(idEscuela);
		res.append(",");
		res.append(folio);
		res.append(",");
		res.append(Util.stringNulo(usuario));
		res.append(",");
		res.append(Util.stringNulo("N"));
		return res.toString();
	}

	public String toConsultaArchivos() {
		StringBuilder res=new StringBuilder();
		res.append(idEscuela);
		return res.toString();
	}

	public Integer getClavePAC() {
		return clavePAC;
	}

	public void setClavePAC(Integer clavePAC) {
		this.clavePAC = clavePAC;
	}
	
}
