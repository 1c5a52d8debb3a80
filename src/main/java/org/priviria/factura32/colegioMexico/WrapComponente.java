/*
 * Wraps a Comprobante with its internal folio, extra amounts, addresses, line items and a byte
 * image, and builds comma-joined argument strings keyed by school id and folio. The to* methods
 * read only folioInterno plus their own parameters. Every other field is plain state for callers
 * to fill and read.
 */
package org.priviria.factura32.colegioMexico;

import java.util.ArrayList;
import java.util.List;

import mx.bigdata.sat.cfdi.v32.schema.Comprobante;

import org.priviria.factura32.Util;

public class WrapComponente {
	private Integer folioInterno;
	private Comprobante comprobante;
	private Double descuento;
	private Double recargos;
	private Double comisiones;
	private Double importe;
	private String motdes;
	/**
	 * Stored and returned by reference, with no copy.
	 */
	private byte[] cbb;
	/**
	 * Starts as an empty list, so getPartidas is non-null unless setPartidas is given null. The
	 * getter returns this same list, so callers that add to it change this object.
	 */
	private List<WrapPartida> partidas=new ArrayList<>();
	private String edomicilio;
	private String ldomicilio;
	private String rdomicilio;

	public WrapComponente() {}

	public WrapComponente(Integer folioInterno, Comprobante comprobante) {
		this.folioInterno = folioInterno;
		this.comprobante = comprobante;
	}

	public List<WrapPartida> getPartidas() {
		return partidas;
	}

	public void setPartidas(List<WrapPartida> partidas) {
		this.partidas = partidas;
	}

	public Integer getFolioInterno() {
		return folioInterno;
	}

	public void setFolioInterno(Integer folioInterno) {
		this.folioInterno = folioInterno;
	}


	public Comprobante getComprobante() {
		return comprobante;
	}

	public void setComprobante(Comprobante comprobante) {
		this.comprobante = comprobante;
	}

	/**
	 * A null folioInterno is appended by StringBuilder as the text null, giving for example
	 * "7,null".
	 */
	public String toConsulta(String idEscuela){
		StringBuilder res=new StringBuilder();
		res.append(idEscuela);
		res.append(",");
		res.append(folioInterno);
		return res.toString();
	}
	
	/**
	 * Always four values: the school id, the folio and two literal null texts. For example,
	 * idEscuela "7" and folio 15 give "7,15,null,null".
	 */
	public String toConsultaTimbrado(String idEscuela){
		StringBuilder res=new StringBuilder();
		res.append(idEscuela);
		res.append(",");
		res.append(folioInterno);
		res.append(",");
		res.append("null");
		res.append(",");
		res.append("null");
		return res.toString();
	}

	/**
	 * Returns the folio alone, with no school id.
	 */
	public String toConsultaDetalle() {
		StringBuilder res=new StringBuilder();
		res.append(folioInterno);
		return res.toString();
	}

	/**
	 * Only tipo passes through Util.stringNulo. For example, "7", folio 15 and tipo "T" give
	 * "7,15," followed by that call's result for "T".
	 */
	public String toConsultaImpuestos(String idEscuela, String tipo){
		StringBuilder res=new StringBuilder();
		res.append(idEscuela);
		res.append(",");
		res.append(folioInterno);
		res.append(",");
		res.append(Util.stringNulo(tipo));
		return res.toString();
	}
	
	public byte[] getCbb() {
		return cbb;
	}

	public void setCbb(byte[] cbb) {
		this.cbb = cbb;
	}

	public Double getDescuento() {
		return descuento;
	}

	public void setDescuento(Double descuento) {
		this.descuento = descuento;
	}

	public Double getRecargos() {
		return recargos;
	}

	public void setRecargos(Double recargos) {
		this.recargos = recargos;
	}

	public Double getComisiones() {
		return comisiones;
	}

	public void setComisiones(Double comisiones) {
		this.comisiones = comisiones;
	}

	public String getEdomicilio() {
		return edomicilio;
	}

	public void setEdomicilio(String edomicilio) {
		this.edomicilio = edomicilio;
	}

	public String getLdomicilio() {
		return ldomicilio;
	}

	public void setLdomicilio(String ldomicilio) {
		this.ldomicilio = ldomicilio;
	}

	public String getRdomicilio() {
		return rdomicilio;
	}

	public void setRdomicilio(String rdomicilio) {
		this.rdomicilio = rdomicilio;
	}

	public Double getImporte() {
		return importe;
	}

	public void setImporte(Double importe) {
		this.importe = importe;
	}

	public String getMotdes() {
		return motdes;
	}

	public void setMotdes(String motdes) {
		this.motdes = motdes;
	}

}
