/*
 * Holds one invoice line item together with its printed amounts and an education complement. Only
 * the concepto is fixed at construction; the other fields start null and are filled through
 * setters.
 */
package org.priviria.factura32.colegioMexico;

import mx.bigdata.sat.cfdi.v32.schema.Comprobante;
import mx.bigdata.sat.common.iedu.schema.InstEducativas;

/**
 * Wraps one concepto of a receipt with the amounts printed in the PDF table and its iedu
 * complement.
 */
public class WrapPartida {
	private Comprobante.Conceptos.Concepto concepto;
	/**
	 * Boxed Doubles stay null until set, so code reading them must check for null before unboxing.
	 */
	private Double precio;
	private Double descuento;
	private Double recargo;
	private Double comision;
	private InstEducativas instEducativas;

	public WrapPartida(Comprobante.Conceptos.Concepto concepto) {
		this.concepto = concepto;
	}

	public Comprobante.Conceptos.Concepto getConcepto() {
		return concepto;
	}

	public Double getPrecio() {
		return precio;
	}

	public void setPrecio(Double precio) {
		this.precio = precio;
	}

	public Double getDescuento() {
		return descuento;
	}

	public void setDescuento(Double descuento) {
		this.descuento = descuento;
	}

	public Double getRecargo() {
		return recargo;
	}

	public void setRecargo(Double recargo) {
		this.recargo = recargo;
	}

	public Double getComision() {
		return comision;
	}

	public void setComision(Double comision) {
		this.comision = comision;
	}

	public InstEducativas getInstEducativas() {
		return instEducativas;
	}

	public void setInstEducativas(InstEducativas instEducativas) {
		this.instEducativas = instEducativas;
	}
}
