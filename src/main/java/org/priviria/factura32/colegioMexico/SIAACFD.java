/*
 * Builds CFDI 3.2 invoices for school receipts from an Oracle database, seals and stamps or
 * rebuilds them, and stores, mails or cancels them. Each public entry point reads JDBC settings
 * for the requested database from jdbcEscuelas.properties, opens one connection and runs a fixed
 * sequence of private steps. Those steps run SQL templates from instrucciones.properties and fill
 * instance fields: PAC credentials, the WrapComponente headers in comprobantes, their concepts and
 * taxes, the school title, the logo and the mail settings. The last step loops over the headers to
 * seal or rebuild each one, render a PDF from a template, serialize the XML with the iedu
 * namespace, save both as blobs, and then flag or mail them. Results live in fields, and
 * comprobantes is created once in the constructor, so headers gathered by one call stay in the
 * list for later calls on the same instance.
 */
package org.priviria.factura32.colegioMexico;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import mx.bigdata.sat.cfdi.CFDv32;
import mx.bigdata.sat.cfdi.v32.schema.Comprobante;
import mx.bigdata.sat.cfdi.v32.schema.ObjectFactory;
import mx.bigdata.sat.cfdi.v32.schema.TUbicacion;
import mx.bigdata.sat.cfdi.v32.schema.TUbicacionFiscal;
import mx.bigdata.sat.cfdi.v32.schema.TimbreFiscalDigital;
import mx.bigdata.sat.common.iedu.schema.InstEducativas;

import org.apache.commons.codec.binary.Base64;
import org.priviria.factura32.CFDIUtilFiles;
import org.priviria.factura32.Converter;
import org.priviria.factura32.Util;

public class SIAACFD {

	/**
	 * Connection settings for the selected database, overwritten by every public entry point. Each
	 * key is built by appending the request's database name to a fixed prefix: a name of A1 gives
	 * jdbc.url_A1, jdbc.user_A1 and jdbc.password_A1.
	 */
	private String url;
	private String user;
	private String pass;

	/**
	 * Filled by getUsuarioPac from the last row it reads. userPAC and passPAC build every
	 * CFDIUtilFiles, and PAC is parsed with Integer.valueOf in timbrarArchivos, so it must hold
	 * digits when sealing.
	 */
	private String PAC;
	private String userPAC;
	private String passPAC;

	/**
	 * Headers added by generaEncabezados or generaEncabezadosTimbrados. Every later per-header
	 * step walks this list in insertion order and adds concepts, partidas and taxes to its
	 * entries.
	 */
	private List<WrapComponente> comprobantes;
	/**
	 * SQL templates and settings loaded once in the constructor. Each query template is passed
	 * through String.format with a single argument built from the request or the header, so the
	 * template must take exactly the value that argument provides.
	 */
	private Properties instrucciones;
	/**
	 * Starts empty, so the PDF's Escuela field and the mail subject get an empty title when
	 * TITULO_ESCUELA returns no rows.
	 */
	private String tituloEscuela = "";
	/**
	 * Set by getUUID and read only by cancelaCFDI, where it is both the value sent for
	 * cancellation and the text searched for in the response.
	 */
	private String UUID;
	/**
	 * Image bytes from LOGO_ESCUELA that generaPDF stamps near the top-left of the first template
	 * page. If the query gave no row, Image.getInstance fails and that header is recorded as an
	 * error.
	 */
	private byte[] logo;
	/**
	 * A value of exactly N means delivery is left to the database through ENVIA_CORREO. Any other
	 * value, including the initial one when ENVIAR_EMAIL returns no rows, makes the loop mail the
	 * files directly.
	 */
	private String enviaCorreo = "";
	/**
	 * Recipients for the header being mailed, reset by consultaListaCorreos just before each
	 * message is built.
	 */
	private String[] listaCorreos;
	/**
	 * HTML body used for every message. It comes from the last row of CONSULTA_MENSAJE_CORREO.
	 */
	private String mensajeCorreo;	
	
	/**
	 * Runs one crearComprobantes call with a fixed request and ignores the returned list.
	 */
	public static void main(String[] args) {
		SIAACFD siaacfd = new SIAACFD();
		siaacfd.crearComprobantes(new ReqCFD("1", "375669", null, null, 2, "STAANITA"));
	}
	
	/**
	 * The order of steps matters. getUsuarioPac must come before timbrarArchivos because sealing
	 * needs the PAC number and credentials. generaEncabezados must come first among the per-header
	 * steps because they iterate comprobantes. Title, logo and mail settings must be loaded before
	 * timbrarArchivos renders and delivers. The result is a one-element list: OK with the folio,
	 * or the -1/-2 error entry when an IOException, ClassNotFoundException or SQLException
	 * escapes.
	 */
	public List<ResCFD> crearComprobantes(ReqCFD req) {
		Properties prop = new Properties();
		List<ResCFD> listado = new ArrayList<ResCFD>();
		Connection conn = null;

		// Properties.load throws NullPointerException when the resource is missing. That exception
		// is not caught below, so it reaches the caller after the finally block runs.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("jdbcEscuelas.properties")) {
			prop.load(in);
			url = prop.getProperty("jdbc.url_" + req.getBdempresa());
			user = prop.getProperty("jdbc.user_" + req.getBdempresa());
			pass = prop.getProperty("jdbc.password_" + req.getBdempresa());

			// Loads the Oracle driver class by name. If it is absent, the ClassNotFoundException
			// lands in the catch below and the error entry is returned.
			Class.forName("oracle.jdbc.OracleDriver");
			conn = DriverManager.getConnection(url, user, pass);

			ObjectFactory of = new ObjectFactory();
			getUsuarioPac(req, conn);
			generaEncabezados(req, conn, of);
			generaConceptos(req, conn, of);
			generaRetenciones(req, conn, of);
			generaTraslados(req, conn, of);
			consultaTituloEscuela(req, conn);
			consultaLogoEscuela(req, conn);
			consultaEnvioCorreos(conn);
			consultaMensajeCorreos(conn);
			timbrarArchivos(req, conn, of);
			// Reached whenever the steps return normally. They catch their own failures, so OK
			// does not mean every header was stamped; per-header failures are written with
			// ERROR_TIMBRE instead.
			listado.add(new ResCFD(req.getFolio(), "OK", ""));
			return listado;
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Only reachable after one of the three caught exceptions, because success returns from
		// inside the try.
		listado.add(new ResCFD("-1", "-2", "Error al consultar"));
		return listado;
	}

	/**
	 * Runs the same pipeline as crearComprobantes for receipts that already carry a stamp. Headers
	 * come from CONSULTA_TIMBRE together with the stored seal and TimbreFiscalDigital.
	 * recuperaArchivos then rebuilds the PDF and XML without the sealing call made by
	 * timbrarArchivos, and saves and delivers them the same way.
	 */
	public List<ResCFD> generarArchivos(ReqCFD req) {
		Properties prop = new Properties();
		List<ResCFD> listado = new ArrayList<ResCFD>();
		Connection conn = null;

		try (InputStream in = getClass().getClassLoader().getResourceAsStream("jdbcEscuelas.properties")) {
			prop.load(in);
			url = prop.getProperty("jdbc.url_" + req.getBdempresa());
			user = prop.getProperty("jdbc.user_" + req.getBdempresa());
			pass = prop.getProperty("jdbc.password_" + req.getBdempresa());

			Class.forName("oracle.jdbc.OracleDriver");
			conn = DriverManager.getConnection(url, user, pass);

			ObjectFactory of = new ObjectFactory();
			getUsuarioPac(req, conn);
			generaEncabezadosTimbrados(req, conn, of);
			generaConceptos(req, conn, of);
			generaRetenciones(req, conn, of);
			generaTraslados(req, conn, of);
			consultaTituloEscuela(req, conn);
			consultaLogoEscuela(req, conn);
			consultaEnvioCorreos(conn);
			consultaMensajeCorreos(conn);			
			// Needs generaEncabezadosTimbrados above, because each rebuilt comprobante must
			// already hold its timbre complement for generaPDF to read.
			recuperaArchivos(req, conn, of);
			listado.add(new ResCFD(req.getFolio(), "OK", ""));
			return listado;
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		listado.add(new ResCFD("-1", "-2", "Error al consultar"));
		return listado;
	}	
	
	/**
	 * Loads the PAC credentials and the UUID of the requested folio, then delegates to cancelaCFDI
	 * and returns its result. Each caught exception returns its own error result straight from the
	 * catch, and the finally block still closes the connection before that result is handed back.
	 */
	public ResCFD cancelaComprobante(ReqCFD req) {
		Properties prop = new Properties();
		Connection conn = null;

		try (InputStream in = getClass().getClassLoader().getResourceAsStream("jdbcEscuelas.properties")) {
			prop.load(in);
			url = prop.getProperty("jdbc.url_" + req.getBdempresa());
			user = prop.getProperty("jdbc.user_" + req.getBdempresa());
			pass = prop.getProperty("jdbc.password_" + req.getBdempresa());

			Class.forName("oracle.jdbc.OracleDriver");
			conn = DriverManager.getConnection(url, user, pass);

			getUsuarioPac(req, conn);
			getUUID(req,conn);
			return cancelaCFDI(req,conn);
			
		} catch (IOException ex) {
			ex.printStackTrace();
			return new ResCFD("-1","-2", "Error al consultar");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return new ResCFD("-1","-2", "Error al consultar");
		} catch (SQLException e) {
			e.printStackTrace();
			return new ResCFD("-1","-2", "Error al consultar");
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}		
	
	
	/**
     * Constructor principal
     */
    public SIAACFD() {
        // comprobantes is created only after instrucciones loads without error. An IOException
        // leaves it null, and a missing resource makes load throw NullPointerException out of the
        // constructor.
        instrucciones = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("instrucciones.properties")) {
            instrucciones.load(in);
            comprobantes = new ArrayList<WrapComponente>();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads stamped headers matching req.toConsultaUUID() and adds one WrapComponente per row. The
     * column mapping matches generaEncabezados, plus the certificate, the seal and a rebuilt
     * TimbreFiscalDigital. A row that fails is printed and skipped while the remaining rows
     * continue, and a failure of the statement itself ends the method with whatever was already
     * added.
     */
    private void generaEncabezadosTimbrados(ReqCFD req, Connection conn, ObjectFactory of) {
        try {
            Statement stmt = conn.createStatement();
            try {
                System.out.println(String.format(instrucciones.getProperty("CONSULTA_TIMBRE"), req.toConsultaUUID()));
                // ALTER_SESSION runs first, so its session setting is in force for the query below
                // and for every later statement on this connection.
                stmt.execute(instrucciones.getProperty("ALTER_SESSION"));
                ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("CONSULTA_TIMBRE"), req.toConsultaUUID()));
                try {
                    while (rset.next()) {
                        try {
                            Comprobante comp = of.createComprobante();
                            comp.setVersion(rset.getString("VERSION"));
                            comp.setFecha(Util.fecha(rset.getString("FECHA"), instrucciones.getProperty("FORMATO_FECHA")));
                            comp.setFormaDePago(rset.getString("FORMADEPAGO"));
                            comp.setFolio(rset.getString("FOLIO"));
                            // A null tipoDeComprobante column makes toLowerCase throw, which drops
                            // this row through the inner catch.
                            comp.setTipoDeComprobante(rset.getString("tipoDeComprobante").toLowerCase());
                            comp.setCondicionesDePago(rset.getString("condicionesDePago"));
                            comp.setSubTotal(rset.getBigDecimal("subTotal"));
                            comp.setDescuento(rset.getBigDecimal("DESCUENTO"));
                            comp.setTotal(rset.getBigDecimal("total"));
                            comp.setMoneda(rset.getString("Moneda"));
                            comp.setTipoCambio(rset.getString("TipoCambio"));
                            comp.setMetodoDePago(rset.getString("metododepago"));
                            comp.setNumCtaPago(rset.getString("numcue"));
                            // Joins municipality and state with a comma and no space, so M and E
                            // give M,E.
                            comp.setLugarExpedicion(rset.getString("Lmunicipio") + "," + rset.getString("Lestado"));

                            Comprobante.Emisor emisor = of.createComprobanteEmisor();
                            emisor.setNombre(rset.getString("enombre"));
                            emisor.setRfc(rset.getString("erfc"));
                            // Column prefixes select the address: e is the issuer's fiscal
                            // address, L is the place of issue, and r is the receiver.
                            TUbicacionFiscal ubicacion = of.createTUbicacionFiscal();
                            ubicacion.setCalle(rset.getString("ecalle"));
                            ubicacion.setCodigoPostal(rset.getString("ecodigoPostal"));
                            ubicacion.setColonia(rset.getString("ecolonia"));
                            ubicacion.setEstado(rset.getString("eestado"));
                            ubicacion.setLocalidad(rset.getString("elocalidad"));
                            ubicacion.setMunicipio(rset.getString("emunicipio"));
                            ubicacion.setNoExterior(rset.getString("enoExterior"));
                            ubicacion.setPais(rset.getString("epais"));
                            emisor.setDomicilioFiscal(ubicacion);
                            
                            TUbicacion tUbicacion = of.createTUbicacion();
                            tUbicacion.setCalle(rset.getString("Lcalle"));
                            tUbicacion.setCodigoPostal(rset.getString("Lcodigopostal"));
                            tUbicacion.setColonia(rset.getString("Lcolonia"));
                            tUbicacion.setEstado(rset.getString("Lestado"));
                            tUbicacion.setLocalidad(rset.getString("Llocalidad"));
                            tUbicacion.setMunicipio(rset.getString("Lmunicipio"));
                            tUbicacion.setNoExterior(rset.getString("Lnoexterior"));
                            tUbicacion.setPais(rset.getString("Lpais"));
                            emisor.setExpedidoEn(tUbicacion);
                            Comprobante.Emisor.RegimenFiscal rfiscal = of.createComprobanteEmisorRegimenFiscal();
                            rfiscal.setRegimen(rset.getString("EREGIMEN"));
                            // Only one regime is added. generaPDF reads it back with get(0).
                            emisor.getRegimenFiscal().add(rfiscal);
                            comp.setEmisor(emisor);

                            Comprobante.Receptor receptor = of.createComprobanteReceptor();
                            receptor.setNombre(rset.getString("rnombre"));
                            receptor.setRfc(rset.getString("rrfc"));
                            tUbicacion = of.createTUbicacion();
                            tUbicacion.setCalle(rset.getString("rcalle"));
                            tUbicacion.setCodigoPostal(rset.getString("rcodigoPostal"));
                            tUbicacion.setColonia(rset.getString("rcolonia"));
                            tUbicacion.setEstado(rset.getString("restado"));
                            tUbicacion.setLocalidad(rset.getString("rlocalidad"));
                            tUbicacion.setMunicipio(rset.getString("rmunicipio"));
                            tUbicacion.setNoExterior(rset.getString("rnoExterior"));
                            tUbicacion.setPais(rset.getString("rpais"));
                            receptor.setDomicilio(tUbicacion);
                            comp.setReceptor(receptor);

                            // Only the totals are set here. generaRetenciones and generaTraslados
                            // attach the itemized lists later to this same Impuestos object.
                            Comprobante.Impuestos imp = of.createComprobanteImpuestos();
                            imp.setTotalImpuestosRetenidos(rset.getBigDecimal("totalRetenciones"));
                            imp.setTotalImpuestosTrasladados(rset.getBigDecimal("totalTraslados"));
                            comp.setImpuestos(imp);
                            
                            comp.setNoCertificado(rset.getString("NOCERTIFICADO"));
                            comp.setCertificado(rset.getString("CERTIFICADO"));
                            comp.setSello(rset.getString("SELLO"));
                            
                            // The timbre is placed as the only element of the complement list.
                            // generaPDF and timbrarArchivos cast get(0) of that list, so nothing
                            // may be inserted ahead of it.
                            Comprobante.Complemento complemento = of.createComprobanteComplemento();
                            TimbreFiscalDigital timbreFiscalDigital = of.createTimbreFiscalDigital();
                            timbreFiscalDigital.setSelloSAT(rset.getString("SELLOSAT"));
                            timbreFiscalDigital.setNoCertificadoSAT(rset.getString("NOCERTIFICADOSAT"));
                            timbreFiscalDigital.setSelloCFD(rset.getString("SELLOCFD"));
                            timbreFiscalDigital.setFechaTimbrado(Util.fecha(rset.getString("FECHATIMBRADO"), instrucciones.getProperty("FORMATO_FECHA")));
                            timbreFiscalDigital.setUUID(rset.getString("UUID"));
                            timbreFiscalDigital.setVersion(rset.getString("VERSIONTIMBRADO"));
                            complemento.getAny().add(timbreFiscalDigital);
                            comp.setComplemento(complemento);
                            
                            
                            // folioInterno is the key later passed to guardaArchivos,
                            // enviaArchivos and the ERROR_TIMBRE payload, and it is part of the
                            // attachment file names.
                            WrapComponente wrapComponente = new WrapComponente(rset.getInt("folioInterno"), comp);
                            // Surcharges, commissions, amount, discount reason and the
                            // preformatted addresses are kept outside the Comprobante and are used
                            // only by generaPDF.
                            wrapComponente.setRecargos(rset.getDouble("RECARGOS"));
                            wrapComponente.setComisiones(rset.getDouble("COMISIONES"));
                            wrapComponente.setImporte(rset.getDouble("importe"));
                            wrapComponente.setMotdes(rset.getString("motdes"));
                            wrapComponente.setEdomicilio(rset.getString("edomicilio"));
                            wrapComponente.setLdomicilio(rset.getString("ldomicilio"));
                            wrapComponente.setRdomicilio(rset.getString("rdomicilio"));
                            
                            comprobantes.add(wrapComponente);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println(e.getMessage());
                        }
                    }
                } finally {
                    rset.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }
	
    /**
     * Reads unstamped receipts matching req.toConsulta() and adds one WrapComponente per row. The
     * mapping is the same as generaEncabezadosTimbrados but without certificate, seal or timbre,
     * which timbrarArchivos obtains later. Failures are only printed by message, with no stack
     * trace.
     */
    private void generaEncabezados(ReqCFD req, Connection conn, ObjectFactory of) {
        try {
            Statement stmt = conn.createStatement();
            try {
                System.out.println(String.format(instrucciones.getProperty("CONSULTA_RECIBOS"), req.toConsulta()));
                // Runs before the receipt query so its session setting applies to it and to the
                // statements that follow on this connection.
                stmt.execute(instrucciones.getProperty("ALTER_SESSION"));
                ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("CONSULTA_RECIBOS"), req.toConsulta()));
                try {
                    while (rset.next()) {
                        try {
                            Comprobante comp = of.createComprobante();
                            comp.setVersion(rset.getString("VERSION"));
                            comp.setFecha(Util.fecha(rset.getString("FECHA"), instrucciones.getProperty("FORMATO_FECHA")));
                            comp.setFormaDePago(rset.getString("FORMADEPAGO"));
                            comp.setFolio(rset.getString("FOLIO"));
                            comp.setTipoDeComprobante(rset.getString("tipoDeComprobante").toLowerCase());
                            comp.setCondicionesDePago(rset.getString("condicionesDePago"));
                            comp.setSubTotal(rset.getBigDecimal("subTotal"));
                            comp.setDescuento(rset.getBigDecimal("DESCUENTO"));
                            comp.setTotal(rset.getBigDecimal("total"));
                            comp.setMoneda(rset.getString("Moneda"));
                            comp.setTipoCambio(rset.getString("TipoCambio"));
                            comp.setMetodoDePago(rset.getString("metododepago"));
                            comp.setNumCtaPago(rset.getString("numcue"));
                            comp.setLugarExpedicion(rset.getString("Lmunicipio") + "," + rset.getString("Lestado"));

                            Comprobante.Emisor emisor = of.createComprobanteEmisor();
                            emisor.setNombre(rset.getString("enombre"));
                            emisor.setRfc(rset.getString("erfc"));
                            TUbicacionFiscal ubicacion = of.createTUbicacionFiscal();
                            ubicacion.setCalle(rset.getString("ecalle"));
                            ubicacion.setCodigoPostal(rset.getString("ecodigoPostal"));
                            ubicacion.setColonia(rset.getString("ecolonia"));
                            ubicacion.setEstado(rset.getString("eestado"));
                            ubicacion.setLocalidad(rset.getString("elocalidad"));
                            ubicacion.setMunicipio(rset.getString("emunicipio"));
                            ubicacion.setNoExterior(rset.getString("enoExterior"));
                            ubicacion.setPais(rset.getString("epais"));
                            emisor.setDomicilioFiscal(ubicacion);
                            
                            TUbicacion tUbicacion = of.createTUbicacion();
                            tUbicacion.setCalle(rset.getString("Lcalle"));
                            tUbicacion.setCodigoPostal(rset.getString("Lcodigopostal"));
                            tUbicacion.setColonia(rset.getString("Lcolonia"));
                            tUbicacion.setEstado(rset.getString("Lestado"));
                            tUbicacion.setLocalidad(rset.getString("Llocalidad"));
                            tUbicacion.setMunicipio(rset.getString("Lmunicipio"));
                            tUbicacion.setNoExterior(rset.getString("Lnoexterior"));
                            tUbicacion.setPais(rset.getString("Lpais"));
                            emisor.setExpedidoEn(tUbicacion);
                            Comprobante.Emisor.RegimenFiscal rfiscal = of.createComprobanteEmisorRegimenFiscal();
                            rfiscal.setRegimen(rset.getString("EREGIMEN"));
                            emisor.getRegimenFiscal().add(rfiscal);
                            comp.setEmisor(emisor);

                            Comprobante.Receptor receptor = of.createComprobanteReceptor();
                            receptor.setNombre(rset.getString("rnombre"));
                            receptor.setRfc(rset.getString("rrfc"));
                            tUbicacion = of.createTUbicacion();
                            tUbicacion.setCalle(rset.getString("rcalle"));
                            tUbicacion.setCodigoPostal(rset.getString("rcodigoPostal"));
                            tUbicacion.setColonia(rset.getString("rcolonia"));
                            tUbicacion.setEstado(rset.getString("restado"));
                            tUbicacion.setLocalidad(rset.getString("rlocalidad"));
                            tUbicacion.setMunicipio(rset.getString("rmunicipio"));
                            tUbicacion.setNoExterior(rset.getString("rnoExterior"));
                            tUbicacion.setPais(rset.getString("rpais"));
                            receptor.setDomicilio(tUbicacion);
                            comp.setReceptor(receptor);

                            Comprobante.Impuestos imp = of.createComprobanteImpuestos();
                            imp.setTotalImpuestosRetenidos(rset.getBigDecimal("totalRetenciones"));
                            imp.setTotalImpuestosTrasladados(rset.getBigDecimal("totalTraslados"));
                            comp.setImpuestos(imp);
                            
                            // The amounts kept here feed the Importe, Cargo and Comision fields of
                            // the PDF, while descuento, subtotal and total come from the
                            // Comprobante itself.
                            WrapComponente wrapComponente = new WrapComponente(rset.getInt("folioInterno"), comp);
                            wrapComponente.setRecargos(rset.getDouble("RECARGOS"));
                            wrapComponente.setComisiones(rset.getDouble("COMISIONES"));
                            wrapComponente.setImporte(rset.getDouble("importe"));
                            wrapComponente.setMotdes(rset.getString("motdes"));
                            wrapComponente.setEdomicilio(rset.getString("edomicilio"));
                            wrapComponente.setLdomicilio(rset.getString("ldomicilio"));
                            wrapComponente.setRdomicilio(rset.getString("rdomicilio"));
                            
                            comprobantes.add(wrapComponente);
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }
                } finally {
                    rset.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }	
    
    /**
     * Fills PAC, userPAC and passPAC from USUARIO_PAC. With several rows the last one wins. With
     * none, the fields keep their earlier values, which are null on a fresh instance, and
     * Integer.valueOf(PAC) then fails for every header in timbrarArchivos.
     */
    private void getUsuarioPac(ReqCFD req, Connection conn) {
        try {
            Statement stmt = conn.createStatement();
            try {
                System.out.println(String.format(instrucciones.getProperty("USUARIO_PAC"), req.toConsultaArchivos()));
                ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("USUARIO_PAC"), req.toConsultaArchivos()));
                try {
                    while (rset.next()) {
                        try {
                            PAC = rset.getString("PAC");
                            userPAC = rset.getString("USUARI");
                            passPAC = rset.getString("PASSWO");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }
                } finally {
                    rset.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }    
    
    /**
     * Reads column 1 of UUID_FOLIO for the request; with several rows the last wins. If no row is
     * found UUID keeps its earlier value, and a null makes the indexOf check in cancelaCFDI throw,
     * which returns the Error al timbrar result.
     */
    private void getUUID(ReqCFD req, Connection conn) {
        try {
            Statement stmt = conn.createStatement();
            try {
                System.out.println(String.format(instrucciones.getProperty("UUID_FOLIO"), req.toConsultaUUID()));
                ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("UUID_FOLIO"), req.toConsultaUUID()));
                try {
                    while (rset.next()) {
                        try {
                        	UUID= rset.getString(1);
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }
                } finally {
                    rset.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }        
    
    
    /**
     * Sends the UUID with the certificate, private key and password to cancelaComprobante on a
     * fresh CFDIUtilFiles. The response counts as success only if it contains the UUID text. On
     * success it then runs CANCELA_FOLIO. The result is a failed save, Error al guardar
     * cancelacion, or a failed service call or key lookup, Error al timbrar.
     */
    private ResCFD cancelaCFDI(ReqCFD req, Connection conn) {
    	 CFDIUtilFiles cfdiUtilFiles = new CFDIUtilFiles(userPAC, passPAC, "");
         try {
             Base64 base64 = new Base64();
 			// The encodings differ by argument. The certificate is Base64-encoded to text and then
 			// turned into bytes, the key is passed as raw bytes, and the password is Base64 text.
 			// getKey throws when no key row exists, which falls to the outer catch.
 			String resultado = cfdiUtilFiles.cancelaComprobante(UUID, base64.encodeToString(getCer(req, conn)).getBytes() , getKey(req, conn),base64.encodeToString(getContra(req, conn).getBytes()));
 			// A substring test: any response that mentions the UUID anywhere is taken as a
 			// successful cancellation.
 			if (resultado.indexOf(UUID)== -1)
 				throw new Exception("Error al cancelar factura con PAC");
 			
 			 // The database update has its own try, so a failure after the service has accepted
 			 // the cancellation returns a save error instead of the service error.
 			 try {
 		            Statement stmt = conn.createStatement();
 		            try {
 		                System.out.println(String.format(instrucciones.getProperty("CANCELA_FOLIO"), req.toCancelaCFDI()));
 		                stmt.execute(String.format(instrucciones.getProperty("CANCELA_FOLIO"), req.toCancelaCFDI()));
 		            } finally {
 		                stmt.close();
 		            }
 		        } catch (Exception e) {
 		            System.out.println("Error al guardar cacelacion comprobante : " + req.getFolio());
 		            System.out.println(e.getMessage());
 		            return new ResCFD("-1","-2", "Error al guardar cancelacion");
 		        }	
 			return new ResCFD(req.getFolio(), "OK", "");
         } catch (Exception e) {
             System.out.println("Error al cancelar comprobante : " + req.getFolio());
             System.out.println(e.getMessage());
             return new ResCFD("-1","-2", "Error al timbrar");
         }
    }    
    
    /**
     * Stores column 1 of the last TITULO_ESCUELA row. With no rows, tituloEscuela keeps its
     * previous value.
     */
    private void consultaTituloEscuela(ReqCFD req, Connection conn) {
        try {
            Statement stmt = conn.createStatement();
            try {
                System.out.println(String.format(instrucciones.getProperty("TITULO_ESCUELA"), req.toConsultaArchivos()));
                ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("TITULO_ESCUELA"), req.toConsultaArchivos()));
                try {
                    while (rset.next()) {
                        try {
                            tituloEscuela= rset.getString(1);
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }
                } finally {
                    rset.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }       
    
    /**
     * Loads the recipients for one header from CONSULTA_CORREO_EMISOR using
     * wr.toConsultaDetalle(). Column 1 of the last row is split on commas, so a@x,b@y gives two
     * addresses and a@x, b@y keeps a leading space on the second. A null column makes split throw,
     * and the catch then leaves listaCorreos as it was.
     */
    private void consultaListaCorreos(WrapComponente wr, Connection conn) {
        String res = "";
        try {
            Statement stmt = conn.createStatement();
            try {
                System.out.println(String.format(instrucciones.getProperty("CONSULTA_CORREO_EMISOR"), wr.toConsultaDetalle()));
                ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("CONSULTA_CORREO_EMISOR"), wr.toConsultaDetalle()));
                try {
                    while (rset.next()) {
                        try {
                        	res= rset.getString(1);
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }
                } finally {
                    rset.close();
                }
                
                listaCorreos = res.split(",");
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }       
    
    /**
     * Stores column 1 of the last CONSULTA_MENSAJE_CORREO row as the mail body. The template gets
     * no value from the request, so the same body is used for every school and header.
     */
    private void consultaMensajeCorreos(Connection conn) {
        try {
            Statement stmt = conn.createStatement();
            try {
                System.out.println(String.format(instrucciones.getProperty("CONSULTA_MENSAJE_CORREO"), ""));
                ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("CONSULTA_MENSAJE_CORREO"), ""));
                try {
                    while (rset.next()) {
                        try {
                        	mensajeCorreo= rset.getString(1);
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }
                } finally {
                    rset.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }           
    
    /**
     * Stores column 1 of the last ENVIAR_EMAIL row in enviaCorreo. The loops compare it with N to
     * choose the delivery path.
     */
    private void consultaEnvioCorreos(Connection conn) {
        try {
            Statement stmt = conn.createStatement();
            try {
                System.out.println(String.format(instrucciones.getProperty("ENVIAR_EMAIL"), ""));
                ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("ENVIAR_EMAIL"), ""));
                try {
                    while (rset.next()) {
                        try {
                        	enviaCorreo=rset.getString(1);
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }
                } finally {
                    rset.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }   
    
    /**
     * Stores the logo bytes from column 1 of the last LOGO_ESCUELA row. req is not used to build
     * the query, unlike consultaTituloEscuela.
     */
    private void consultaLogoEscuela(ReqCFD req, Connection conn) {
        try {
            Statement stmt = conn.createStatement();
            try {
                System.out.println(String.format(instrucciones.getProperty("LOGO_ESCUELA"), ""));
                ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("LOGO_ESCUELA"), ""));
                try {
                    while (rset.next()) {
                        try {
                            logo = rset.getBytes(1);
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }
                } finally {
                    rset.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * For each header, runs CONSULTA_COMPROBANTES with wr.toConsulta(idEscuela). Each row yields a
     * Concept, an InstEducativas complement and a WrapPartida that holds both with the PDF
     * amounts. The Conceptos list is always set on the comprobante, even when empty. A failing row
     * is skipped, and a failing header leaves its Conceptos unset.
     */
    private void generaConceptos(ReqCFD req, Connection conn, ObjectFactory of) {
        for (WrapComponente wr : comprobantes) {
            try {
                Statement stmt = conn.createStatement();
                try {
                    System.out.println(String.format(instrucciones.getProperty("CONSULTA_COMPROBANTES"), wr.toConsulta(req.getIdEscuela())));
                    ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("CONSULTA_COMPROBANTES"), wr.toConsulta(req.getIdEscuela())));
                    try {
                        Comprobante.Conceptos conceptos = of.createComprobanteConceptos();
                        while (rset.next()) {
                            try {
                                Comprobante.Conceptos.Concepto concepto = of.createComprobanteConceptosConcepto();
                                concepto.setCantidad(rset.getBigDecimal("cantid"));
                                concepto.setDescripcion(rset.getString("descri"));
                                concepto.setImporte(rset.getBigDecimal("import"));
                                concepto.setNoIdentificacion(rset.getString("noIden"));
                                concepto.setUnidad(rset.getString("unidad"));
                                concepto.setValorUnitario(rset.getBigDecimal("valorU"));
                                // The concept is added before the iedu columns are read. If one of
                                // them throws, for example a null NIVDES at replaceAll, the
                                // concept stays in this list but gets no WrapPartida.
                                // generaXMLEducativas later rebuilds Conceptos from partidas only,
                                // so such a concept is dropped from the sealed XML.
                                conceptos.getConcepto().add(concepto);
                                
                                InstEducativas instEducativas = new  InstEducativas();
                                // Every complement is written with version 1.0.
                                instEducativas.setVersion("1.0");
                                instEducativas.setAutRVOE( rset.getString("RVOE"));
                                instEducativas.setCURP( rset.getString("CURP"));
                                // Replaces only the exact uppercase words, inside larger text too:
                                // PRIMARIA becomes Primaria, and SECUNDARIA TECNICA becomes
                                // Secundaria TECNICA. Any other level text is passed on unchanged.
                                String nivel = rset.getString("NIVDES").replaceAll("PRIMARIA", "Primaria");
                                nivel = nivel.replaceAll("SECUNDARIA", "Secundaria");
                                instEducativas.setNivelEducativo(nivel);
                                instEducativas.setNombreAlumno(rset.getString("NOMALU"));
                                instEducativas.setRfcPago(rset.getString("RFC"));
                                
                                // The partida shares the same Concept object that was added to
                                // conceptos, so later changes to it show up in both places.
                                WrapPartida wrapPartida = new WrapPartida(concepto);
                                wrapPartida.setPrecio(rset.getDouble("PRECIO"));                        
                                wrapPartida.setDescuento(rset.getDouble("DESCUN"));
                                wrapPartida.setRecargo(rset.getDouble("RECARG"));
                                wrapPartida.setComision(rset.getDouble("COMISI"));
                                wrapPartida.setInstEducativas(instEducativas);
                                wr.getPartidas().add(wrapPartida);
                            } catch (Exception e) {
                                System.out.println(e.getMessage());
                            }
                        }
                        // Set after the loop, so the list holds every row that got past the add
                        // above.
                        wr.getComprobante().setConceptos(conceptos);
                    } finally {
                        rset.close();
                    }
                } finally {
                    stmt.close();
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * Rebuilds each stamped header. It attaches the iedu complements, passes the comprobante to
     * generarComprobanteFromCFDv32, and takes getTimbrado and getCbb as the new comprobante and QR
     * bytes. It then renders the PDF, rewrites the XML schema location, saves both and delivers
     * them. Any exception for a header is printed, written as an ERROR_TIMBRE row, and the loop
     * moves on to the next header.
     */
    private void recuperaArchivos(ReqCFD req, Connection conn, ObjectFactory of) {
    	for (WrapComponente wr : comprobantes ) {
    	 	 try {
        		 // A new CFDIUtilFiles per header, so getTimbrado and getCbb are read from an
        		 // object that has handled only this header.
        		 CFDIUtilFiles cfdiUtilFiles = new CFDIUtilFiles(userPAC, passPAC, "");
        		 Comprobante compins = generaXMLEducativas(wr.getComprobante(), wr, of);
        		 wr.setComprobante(compins);
				 cfdiUtilFiles.generarComprobanteFromCFDv32(wr.getComprobante());
				 wr.setComprobante(cfdiUtilFiles.getTimbrado());
				 wr.setCbb(cfdiUtilFiles.getCbb());
				 ByteArrayOutputStream pdf = new ByteArrayOutputStream();
				 generaPDF(wr,wr.getCbb(),pdf);
				 ByteArrayOutputStream salidaXML = new ByteArrayOutputStream();
				 // Passing the iedu schema package lets the XML output include the InstEducativas
				 // complements, and addNamespace gives them the iedu prefix.
				 CFDv32 comprobante = new CFDv32(wr.getComprobante(), new String[] {"mx.bigdata.sat.common.iedu.schema"});
				 comprobante.addNamespace("http://www.sat.gob.mx/iedu", "iedu");       
				 comprobante.guardar(salidaXML);
				 // Appends the iedu schema pair to the schemaLocation value. The search text, with
				 // its two spaces, must match the serializer's output exactly; otherwise
				 // replaceAll changes nothing and the XML goes out without the iedu location.
				 String xml = salidaXML.toString("UTF-8").replaceAll("http://www.sat.gob.mx/cfd/3  http://www.sat.gob.mx/sitio_internet/cfd/3/cfdv32.xsd", "http://www.sat.gob.mx/cfd/3  http://www.sat.gob.mx/sitio_internet/cfd/3/cfdv32.xsd http://www.sat.gob.mx/iedu http://www.sat.gob.mx/sitio_internet/cfd/iedu/iedu.xsd");
				 // The edited bytes replace the original stream, so both the stored blob and the
				 // mail attachment carry the rewritten XML.
				 salidaXML = new ByteArrayOutputStream();
				 salidaXML.write(xml.getBytes("UTF-8"));
				 guardaArchivos(req, wr.getFolioInterno(), salidaXML, pdf,conn);
				 // Delivery runs after guardaArchivos has committed. A mail failure therefore
				 // still produces an ERROR_TIMBRE row even though the files were already saved.
				 if (enviaCorreo.equals("N"))
					 enviaArchivos(req,wr.getFolioInterno(),conn);
				 else{
					 enviaCorreosAplicacion(wr,conn,salidaXML,pdf);					 
				 }
		        } catch (Exception e) {	        	
		            System.out.println("Error al generar archivos : " + wr.getFolioInterno() );
		            System.out.println(e.getMessage());
					e.printStackTrace();
		        	try {
	        			 Statement stmt = conn.createStatement();
	        			 try {
	        				 // The error payload is folioInterno, idEscuela and the exception
	        				 // message joined by commas. For example, folio 15 in school 3 gives
	        				 // 15,3,message.
	        				 StringBuilder res = new StringBuilder();
	        				 res.append(wr.getFolioInterno());
	        				 res.append(",");
	        				 res.append(req.getIdEscuela());
	        				 res.append(",");
	        				 res.append(Util.stringNulo(e.getMessage()));
	        				 stmt.execute(String.format(instrucciones.getProperty("ERROR_TIMBRE"), res.toString()));
	        			 } finally {
	        				 stmt.close();
	        			 }
	        		 } catch (Exception ex) {
	        			 ex.printStackTrace();
	        	            System.out.println("Error al guardar error timbre comprobante : " + wr.getFolioInterno());
	        	            System.out.println(ex.getMessage());
	        	        }
		        } 
    	 	 }
    }
    
    /**
     * Seals and stamps each pending header. It attaches the iedu complements and calls
     * sellaComprobanteFromCFDv32 with the key, password, certificate and numeric PAC. It stores
     * the returned certificate, seals, stamp date and UUID with ACTUALIZA_TIMBRE, then renders,
     * saves and delivers the files as recuperaArchivos does. Any exception for a header becomes an
     * ERROR_TIMBRE row, and the loop continues.
     */
    private void timbrarArchivos(ReqCFD req, Connection conn, ObjectFactory of) {
    	for (WrapComponente wr : comprobantes ){
    		 try {
        		 CFDIUtilFiles cfdiUtilFiles = new CFDIUtilFiles(userPAC, passPAC, "");
        		 // The complements must be attached before sealing so that the sealed content
        		 // includes them.
        		 Comprobante compins = generaXMLEducativas(wr.getComprobante(), wr, of);
        		 wr.setComprobante(compins);
      		
				 // Arguments are evaluated left to right, so each header runs the key, password
				 // and certificate queries again. getKey throws when no key exists, and a null or
				 // non-numeric PAC throws NumberFormatException; both end up as ERROR_TIMBRE.
				 int resultado = cfdiUtilFiles.sellaComprobanteFromCFDv32(wr.getComprobante(),getKey(req, conn),getContra(req, conn),getCer(req, conn),Integer.valueOf(PAC));
				 // Any non-zero code is treated as failure. A code of 3 is stored as Error al
				 // sellar comprobante: 3.
				 if (resultado != 0)
					 throw new Exception("Error al sellar comprobante: " + resultado);
			     // Saving the stamp data has its own catch, so if ACTUALIZA_TIMBRE fails the error
			     // is only printed and the header still goes on to be rendered, saved and
			     // delivered.
			     try {
	        			Statement stmt = conn.createStatement();
	        			try {
	        			// The payload order is folioInterno, noCertificado, certificado, sello,
	        			// selloSAT, noCertificadoSAT, selloCFD, stamp date formatted with
	        			// FORMATO_FECHA, and UUID. The ACTUALIZA_TIMBRE template must expect
	        			// exactly this comma-joined sequence.
	        			StringBuilder res = new StringBuilder();
	        			res.append(wr.getFolioInterno());
	        			res.append(",");
	        			res.append(Util.stringNulo(cfdiUtilFiles.getTimbrado().getNoCertificado()));
	        			res.append(",");
	        			res.append(Util.stringNulo(cfdiUtilFiles.getTimbrado().getCertificado()));
	        			res.append(",");
	        			res.append(Util.stringNulo(cfdiUtilFiles.getTimbrado().getSello()));	
	        			res.append(",");
	        			res.append(Util.stringNulo(((TimbreFiscalDigital)cfdiUtilFiles.getTimbrado().getComplemento().getAny().get(0)).getSelloSAT()));	        			
	        			res.append(",");
	        			res.append(Util.stringNulo(((TimbreFiscalDigital)cfdiUtilFiles.getTimbrado().getComplemento().getAny().get(0)).getNoCertificadoSAT()));	        			
	        			res.append(",");
	        			res.append(Util.stringNulo(((TimbreFiscalDigital)cfdiUtilFiles.getTimbrado().getComplemento().getAny().get(0)).getSelloCFD()));
	        			res.append(",");
	        			res.append(Util.stringNulo(Util.fechaString(((TimbreFiscalDigital)cfdiUtilFiles.getTimbrado().getComplemento().getAny().get(0)).getFechaTimbrado(), instrucciones.getProperty("FORMATO_FECHA"))));	        			
	        			res.append(",");
	        			res.append(Util.stringNulo(((TimbreFiscalDigital)cfdiUtilFiles.getTimbrado().getComplemento().getAny().get(0)).getUUID()));
	        			
        			 System.out.println(String.format(instrucciones.getProperty("ACTUALIZA_TIMBRE"), res.toString()));
        			 stmt.execute(String.format(instrucciones.getProperty("ACTUALIZA_TIMBRE"), res.toString()));        		        			 
	        			} finally {
	        				stmt.close();
	        			}
        		 } catch (Exception e) {
        	            System.out.println("Error al guardar timbrar comprobante : " + wr.getFolioInterno());
        	            System.out.println(e.getMessage());
        	        }
				 
				 // From here on the header holds the stamped comprobante returned by the service,
				 // which is the one generaPDF and the XML output read.
				 wr.setComprobante(cfdiUtilFiles.getTimbrado());
				 wr.setCbb(cfdiUtilFiles.getCbb());
				 ByteArrayOutputStream pdf = new ByteArrayOutputStream();
				 generaPDF(wr,wr.getCbb(),pdf);
				 ByteArrayOutputStream salidaXML = new ByteArrayOutputStream();
				 CFDv32 comprobante = new CFDv32(wr.getComprobante(), new String[] {"mx.bigdata.sat.common.iedu.schema"});
				 comprobante.addNamespace("http://www.sat.gob.mx/iedu", "iedu");       
				 comprobante.guardar(salidaXML);
				 String xml = salidaXML.toString("UTF-8").replaceAll("http://www.sat.gob.mx/cfd/3  http://www.sat.gob.mx/sitio_internet/cfd/3/cfdv32.xsd", "http://www.sat.gob.mx/cfd/3  http://www.sat.gob.mx/sitio_internet/cfd/3/cfdv32.xsd http://www.sat.gob.mx/iedu http://www.sat.gob.mx/sitio_internet/cfd/iedu/iedu.xsd");
				 salidaXML = new ByteArrayOutputStream();
				 salidaXML.write(xml.getBytes("UTF-8"));				 
				 guardaArchivos(req, wr.getFolioInterno(), salidaXML, pdf,conn);
				 if (enviaCorreo.equals("N"))
					 enviaArchivos(req,wr.getFolioInterno(),conn);
				 else{
					 enviaCorreosAplicacion(wr,conn,salidaXML,pdf);					 
				 }
		        } catch (Exception e) {	        	
		            System.out.println("Error al timbrar comprobante : " + wr.getFolioInterno());
		            System.out.println(e.getMessage());
					e.printStackTrace();
		        	try {
	        			 Statement stmt = conn.createStatement();
	        			 try {
	        				 StringBuilder res = new StringBuilder();
	        				 res.append(wr.getFolioInterno());
	        				 res.append(",");
	        				 res.append(req.getIdEscuela());
	        				 res.append(",");
	        				 res.append(Util.stringNulo(e.getMessage()));	        			 	        			 
	        				 stmt.execute(String.format(instrucciones.getProperty("ERROR_TIMBRE"), res.toString()));
	        			 } finally {
	        				 stmt.close();
	        			 }
	        		 } catch (Exception ex) {
	        			 ex.printStackTrace();
	        	            System.out.println("Error al guardar error timbre comprobante : " + wr.getFolioInterno());
	        	            System.out.println(ex.getMessage());
	        	        }
		        }
    	}

    }    
  
    /**
     * Reloads listaCorreos for this header, then builds an authenticated SMTP session from
     * CORREO_USUARIO and CORREO_PASSWORD. It sends one message with the HTML body and the XML and
     * PDF as attachments. Every failure propagates to the calling loop, which records it with
     * ERROR_TIMBRE.
     */
    private void enviaCorreosAplicacion(WrapComponente wr, Connection conn, ByteArrayOutputStream xml, ByteArrayOutputStream pdf) throws Exception{
        consultaListaCorreos(wr,conn);
        
        // System.getProperties returns the live JVM-wide properties, so the SMTP settings put here
        // stay in effect for the whole process.
        Properties properties = System.getProperties();

        properties.put("mail.smtp.host", "mail.escuela.example");
        properties.put("mail.smtp.port", 25);
        properties.put("mail.smtp.auth", "true");
        
        
        Authenticator auth = new SMTPAuthenticator(instrucciones.getProperty("CORREO_USUARIO"), instrucciones.getProperty("CORREO_PASSWORD"));
        // A new Session is created for each message, and SMTPAuthenticator supplies the configured
        // user whenever the server asks for authentication.
        Session sessionMail = Session.getInstance(properties, auth);

   	 // Create a default MimeMessage object.
      MimeMessage message = new MimeMessage(sessionMail);

      // Set From: header field of the header.
      message.setFrom(new InternetAddress("envio@escuela.example"));

      // Set To: header field of the header.
      for (int i=0; i< listaCorreos.length; i++)
          message.addRecipient(Message.RecipientType.TO, new InternetAddress(listaCorreos[i]));

      // Set Subject: header field
      message.setSubject("Envío de Factura Electrónica " + tituloEscuela);

      // Now set the actual message
      BodyPart messageBodyPart = new MimeBodyPart();
      // Sent as UTF-8 HTML, so the stored text is inserted as the message body unchanged.
      messageBodyPart.setContent(mensajeCorreo, "text/html; charset=utf-8");
     
      
      // Create a multipar message
      Multipart multipart = new MimeMultipart();

      // Set text message part
      multipart.addBodyPart(messageBodyPart);

      // Part two is attachment

	   BodyPart adjunto = new MimeBodyPart();
	   // The XML attachment is built from the edited stream, so it includes the iedu schema
	   // location.
	   ByteArrayDataSource datos = new ByteArrayDataSource(xml.toByteArray(), "application/xml");
	   adjunto.setDataHandler(new DataHandler(datos));
	   // File names join the issuer RFC and the internal folio, so RFC AAA010101AAA with folio 15
	   // gives AAA010101AAA_15.xml, and the PDF below gets the matching name.
	   adjunto.setFileName(wr.getComprobante().getEmisor().getRfc() + "_" + wr.getFolioInterno() + ".xml");	
	   multipart.addBodyPart(adjunto);
	      
	   // Reassigning adjunto does not affect the part already added, because the multipart keeps
	   // its own reference to it.
	   adjunto = new MimeBodyPart();
	   datos = new ByteArrayDataSource(pdf.toByteArray(), "application/pdf");	   
	   adjunto.setDataHandler(new DataHandler(datos));
	   adjunto.setFileName(wr.getComprobante().getEmisor().getRfc() + "_" + wr.getFolioInterno() + ".pdf");	   	   
	   multipart.addBodyPart(adjunto);

      // Send the complete message parts
      message.setContent(multipart );

      // Send message
      Transport.send(message);    	
    }
    
    
    /**
     * Replaces the comprobante's Conceptos with a new list built only from the header's partidas,
     * in partida order. It attaches each InstEducativas as a ComplementoConcepto when the CURP is
     * neither null nor empty. It changes and returns the same object it was given, and the callers
     * store that object back on the header.
     */
    private Comprobante generaXMLEducativas(Comprobante sellado, WrapComponente wr, ObjectFactory of) {
        Comprobante.Conceptos conceptos = of.createComprobanteConceptos();
        for (WrapPartida partida : wr.getPartidas()) {
            Comprobante.Conceptos.Concepto concepto = partida.getConcepto();
            // A concept whose CURP is empty stays in the list but carries no iedu complement.
            if ((partida.getInstEducativas().getCURP() != null) && (!partida.getInstEducativas().getCURP().equals(""))) {
                Comprobante.Conceptos.Concepto.ComplementoConcepto complemento = of.createComprobanteConceptosConceptoComplementoConcepto();
                complemento.getAny().add(partida.getInstEducativas());
                concepto.setComplementoConcepto(complemento);
            }
            conceptos.getConcepto().add(concepto);
        }
        sellado.setConceptos(conceptos);       
        return sellado;
    }

    /**
     * Writes both files for one header with the prepared ACTUALIZA_BLOBS statement: parameter 1 is
     * idEscuela, 2 is folioInterno, 3 is the XML bytes and 4 is the PDF bytes. Errors, including a
     * non-numeric idEscuela, are only printed, and the caller goes on to delivery.
     */
    private void guardaArchivos(ReqCFD req, Integer folioInterno, ByteArrayOutputStream xml, ByteArrayOutputStream pdf, Connection conn) {
	     try {
    			 PreparedStatement prestmt = conn.prepareStatement(instrucciones.getProperty("ACTUALIZA_BLOBS"));
    			 try {
    				 // Only prints the template. The statement itself runs the raw template with
    				 // the four bound parameters.
    				 System.out.println(String.format(instrucciones.getProperty("ACTUALIZA_BLOBS"), ""));
                     prestmt.setInt(1, Integer.valueOf(req.getIdEscuela()));
                     prestmt.setInt(2, folioInterno);                 
                     ByteArrayInputStream xmlIN = new ByteArrayInputStream(xml.toByteArray());
                     prestmt.setBinaryStream(3, xmlIN, xml.toByteArray().length);
                     ByteArrayInputStream pdfIN = new ByteArrayInputStream(pdf.toByteArray());
                     prestmt.setBinaryStream(4, pdfIN, pdf.toByteArray().length);
                     prestmt.execute();
                     // With auto-commit off, this commits everything pending on the connection,
                     // including an earlier ACTUALIZA_TIMBRE for the same header.
                     conn.commit();
    			 } finally {
    				 prestmt.close();
    			 }
    		 } catch (Exception e) {
    	            System.out.println(e.getMessage());
    	        }
	}
    
    /**
     * Used when enviaCorreo is N. It runs ENVIA_CORREO with idEscuela and folioInterno, then
     * commits, and only prints any error so the loop carries on.
     */
    private void enviaArchivos(ReqCFD req, Integer folioInterno, Connection conn) {
	     try {
    			 PreparedStatement prestmt = conn.prepareStatement(instrucciones.getProperty("ENVIA_CORREO"));
    			 try {
    				 System.out.println(String.format(instrucciones.getProperty("ENVIA_CORREO"), ""));
                     prestmt.setInt(1, Integer.valueOf(req.getIdEscuela()));
                     prestmt.setInt(2, folioInterno);                 
                     prestmt.execute();
                     conn.commit();
    			 } finally {
    				 prestmt.close();
    			 }
    		 } catch (Exception e) {
    	            System.out.println(e.getMessage());
    	        }
	}
    
    
    /**
     * Renders in two stages. First it fills the AcroForm fields of plantilla.pdf, flattens them,
     * stamps the cbb image and logo on page 1, and copies that page into a single-page document.
     * Then it uses that page as a background drawn under every page of a new Letter document whose
     * only content is a seven-column table of partidas. The output goes to outPutStream, and any
     * failure is passed on to the caller.
     */
    private void generaPDF(WrapComponente wrapCom, byte[] cbb, ByteArrayOutputStream outPutStream) throws Exception {
        try {
        	Comprobante com1 = wrapCom.getComprobante();
        	//Leemos el formato pdf
            PdfReader pdfReaderFormato;
            // PdfReader reads the whole stream while it is being constructed, so the template
            // stream can be closed as soon as the reader exists.
            try (InputStream plantilla = getClass().getClassLoader().getResourceAsStream("plantilla.pdf")) {
                pdfReaderFormato = new PdfReader(plantilla);
            }
            Document document = new Document(PageSize.LETTER);
            // The order is left, right, top, bottom, so the table flows only between 200 points
            // from the top and 280 points from the bottom, leaving those bands for the template's
            // header and footer.
            document.setMargins(10, 10, 200, 280);
            PdfWriter writer = PdfWriter.getInstance(document, outPutStream);
            // Prevents document.close() from closing the caller's stream, which is read afterwards
            // for saving and mailing.
            writer.setCloseStream(false);
            document.open();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Document documentoImagenes = new Document(PageSize.LETTER);
            ByteArrayOutputStream baosCopia = new ByteArrayOutputStream();
            // This copy receives only the finished first template page and becomes the background
            // source further down.
            PdfCopy writerEnc = new PdfCopy(documentoImagenes, baosCopia);
            documentoImagenes.open();
            PdfStamper pdfStamperFormato = new PdfStamper(pdfReaderFormato, baos);
            
            
            // Built only to obtain the cadena original printed on the PDF. Passing the iedu
            // package lets that string be computed from a comprobante that carries iedu
            // complements.
            CFDv32 cfd = new CFDv32(com1, new String[] {"mx.bigdata.sat.common.iedu.schema"});
            cfd.addNamespace("http://www.sat.gob.mx/iedu", "iedu");            
            
            AcroFields forma = pdfStamperFormato.getAcroFields();
            forma.setField("Documento",  "Factura" );
            forma.setField("Folio",  com1.getFolio() );
            // Font size 18 and color RGB 0,69,134 are applied, and the field is regenerated before
            // its value is set so the value is drawn with that style.
            forma.setFieldProperty("Escuela", "textsize", 18f, null);
            forma.setFieldProperty("Escuela", "textcolor", new BaseColor(0, 69, 134), null);
            forma.regenerateField("Escuela");
            forma.setField("Escuela", tituloEscuela);
            // Needs the timbre as the first complement element. A comprobante with no complement
            // throws here, and the exception is passed to the caller.
            TimbreFiscalDigital timbre = (TimbreFiscalDigital) com1.getComplemento().getAny().get(0);           
            forma.setField("UUID",  timbre.getUUID() );          
            forma.setField("SelloDigitalEmisor",  timbre.getSelloCFD() );
            forma.setField("SelloDigitalSAT",  timbre.getSelloSAT() );
            forma.setField("FechaHoraCertificacion",  Util.fechaString(timbre.getFechaTimbrado(), instrucciones.getProperty("FORMATO_FECHA")));
            forma.setField("NumeroCertificadoSAT",  timbre.getNoCertificadoSAT() );
            forma.setField("CadenaOriginalSAT",  cfd.getCadenaOriginal() );
            forma.setField("NoCertificado",  com1.getNoCertificado() );
            // The same field is set again a few lines below from wrapCom.getMotdes(), and that
            // later value is the one that remains.
            forma.setField("MotivoDescuentoFactura",  com1.getMotivoDescuento() );
            forma.setField("Fecha",  Util.fechaString(com1.getFecha(), instrucciones.getProperty("FORMATO_FECHA")));
            forma.setField("MetodoPago",  com1.getMetodoDePago() );
            forma.setField("CondicionPago",  com1.getCondicionesDePago() );
            forma.setField("NoCuenta",  com1.getNumCtaPago());
            forma.setField("MotivoDescuentoFactura",  wrapCom.getMotdes() );
            Converter letras = new Converter();
            // Writes the total in words using Converter, from its double value.
            forma.setField("ImporteLetra", letras.getStringOfNumber(com1.getTotal().doubleValue()));
            
            // Importe, Cargo and Comision come from the wrapper's doubles, while Descuento,
            // Subtotal and Total come from the comprobante's BigDecimals. A null descuento throws
            // at doubleValue.
            forma.setField("Importe",  Util.formatCantidad(wrapCom.getImporte()));
            forma.setField("Descuento",  Util.formatCantidad(com1.getDescuento().doubleValue()));
            forma.setField("Cargo",  Util.formatCantidad(wrapCom.getRecargos()));
            forma.setField("Comision",  Util.formatCantidad(wrapCom.getComisiones()));
            forma.setField("Subtotal",  Util.formatCantidad(com1.getSubTotal().doubleValue()));
            // IVA is filled only when a transferred-tax total exists; otherwise the field keeps
            // whatever the template already has.
            if (com1.getImpuestos().getTotalImpuestosTrasladados() != null) {
                forma.setField("IVA",  Util.formatCantidad(com1.getImpuestos().getTotalImpuestosTrasladados().doubleValue()));
            }
            forma.setField("Total",  Util.formatCantidad(com1.getTotal().doubleValue()));       
            
            forma.setField("RFC",  com1.getReceptor().getRfc() );
            // The receiver block has four lines: name; street, exterior number and optional
            // interior number; neighborhood; then municipality, state and postal code. With street
            // Calle, number 12 and no interior number, the second line is Calle 12 followed by a
            // trailing space.
            StringBuilder tmp = new StringBuilder();
            tmp.append(com1.getReceptor().getNombre());
            tmp.append("\n");           
            tmp.append(com1.getReceptor().getDomicilio().getCalle());
            tmp.append(" ");
            if (!Util.stringCadenaNulo(com1.getReceptor().getDomicilio().getNoExterior()).equals("")){
            	 tmp.append(com1.getReceptor().getDomicilio().getNoExterior());
            	 tmp.append(" ");
            }
            if (!Util.stringCadenaNulo(com1.getReceptor().getDomicilio().getNoInterior()).equals("")){
           	 tmp.append(" interior ");
            	 tmp.append(com1.getReceptor().getDomicilio().getNoInterior());
           }
            tmp.append("\n");
            tmp.append(com1.getReceptor().getDomicilio().getColonia());
            tmp.append("\n");
            tmp.append(com1.getReceptor().getDomicilio().getMunicipio());
            tmp.append(", ");
            tmp.append(com1.getReceptor().getDomicilio().getEstado());
            tmp.append(" C.P. ");
            tmp.append(com1.getReceptor().getDomicilio().getCodigoPostal());
            
            forma.setField("Receptor", tmp.toString() );
            tmp = new StringBuilder();
            // The issuer block uses the wrapper's preformatted edomicilio and ldomicilio strings
            // rather than the address objects inside the comprobante.
            tmp.append(com1.getEmisor().getNombre());
            tmp.append("\n");
            tmp.append(wrapCom.getEdomicilio());
            tmp.append("\n");
            tmp.append( com1.getEmisor().getRfc() );
            tmp.append("\nRegimen Fiscal: ");            
            tmp.append(com1.getEmisor().getRegimenFiscal().get(0).getRegimen());
            tmp.append("\nLugar Expedición: ");            
            tmp.append(wrapCom.getLdomicilio());
            // The smaller 9-point size lets the five-line issuer block fit its field.
            forma.setFieldProperty("NombreFiscal", "textsize", 9f, null);
            forma.regenerateField("NombreFiscal");
            forma.setField("NombreFiscal", tmp.toString() );
            // Flattening turns the filled fields into fixed page content, so the values stay
            // visible once the page is imported as a background.
            pdfStamperFormato.setFormFlattening(true);
            // Coordinates are in points from the bottom-left corner. The cbb image is placed at
            // 30,28 and scaled to fit 110 by 110, and the logo at 30,700 is scaled to fit 90 by
            // 90.
            PdfContentByte over = pdfStamperFormato.getOverContent(1);
            Image imagenCBB = Image.getInstance(cbb);            
            imagenCBB.setAbsolutePosition(30, 28);
            imagenCBB.scaleToFit(110, 110);
            over.addImage(imagenCBB);
            Image imagenLogo = Image.getInstance(logo);
            imagenLogo.setAbsolutePosition(30, 700);
            imagenLogo.scaleToFit(90,90);
            over.addImage(imagenLogo);
            // Closing the stamper writes the filled page into baos, which has to happen before
            // baos is read just below.
            pdfStamperFormato.close();
            PdfReader reader = new PdfReader(baos.toByteArray());
            // Only page 1 of the filled template is copied, so any later template pages are left
            // out.
            writerEnc.addPage(writerEnc.getImportedPage(reader, 1));           
            documentoImagenes.close();
            // The copied page is read back so the main writer can import it as a template.
            reader = new PdfReader(new ByteArrayInputStream(baosCopia.toByteArray()));            
            // Widths are relative. They sum to 132, so the description column gets 66/132, half of
            // a table that spans 96 percent of the space between the margins.
            float[] widths1 = new float[] { 8f, 66f, 10f, 10f, 13f,13f, 12f};
            PdfPTable table = new PdfPTable(7);
            // Each partida adds seven borderless Courier 8 cells, in this order: quantity,
            // description, price, discount, surcharge, commission and amount. Quantity and
            // description are left-aligned, and the five money columns are right-aligned.
            for (WrapPartida partida : wrapCom.getPartidas()){   		  
            	Comprobante.Conceptos.Concepto detalle = partida.getConcepto(); 
            	PdfPCell cell = new PdfPCell();
            	cell.setBorder(Rectangle.NO_BORDER);
            	cell.addElement(generaContenidoFormateado(Util.formatCantidad(detalle.getCantidad()), Element.ALIGN_LEFT, "8"));
            	table.addCell(cell);
            	
            	cell = new PdfPCell();
            	cell.setBorder(Rectangle.NO_BORDER);
            	cell.addElement(generaContenidoFormateado(detalle.getDescripcion() + "\n", Element.ALIGN_LEFT, "8"));
            	table.addCell(cell);            	
            	
            	cell = new PdfPCell();
            	cell.setBorder(Rectangle.NO_BORDER);
            	cell.addElement(generaContenidoFormateado(Util.formatCantidad(partida.getPrecio()), Element.ALIGN_RIGHT, "8"));
            	table.addCell(cell);	
            	
            	cell = new PdfPCell();
            	cell.setBorder(Rectangle.NO_BORDER);
            	cell.addElement(generaContenidoFormateado(Util.formatCantidad(partida.getDescuento()), Element.ALIGN_RIGHT, "8"));
            	table.addCell(cell);  
            	
            	cell = new PdfPCell();
            	cell.setBorder(Rectangle.NO_BORDER);
            	cell.addElement(generaContenidoFormateado(Util.formatCantidad(partida.getRecargo()), Element.ALIGN_RIGHT, "8"));
            	table.addCell(cell);
            	
            	cell = new PdfPCell();
            	cell.setBorder(Rectangle.NO_BORDER);
            	cell.addElement(generaContenidoFormateado(Util.formatCantidad(partida.getComision()), Element.ALIGN_RIGHT, "8"));
            	table.addCell(cell);         	
            	
            	cell = new PdfPCell();
            	cell.setBorder(Rectangle.NO_BORDER);
            	cell.addElement(generaContenidoFormateado(Util.formatCantidad(detalle.getImporte().doubleValue()), Element.ALIGN_RIGHT, "8"));
            	table.addCell(cell);             	                                                  	
            }
            table.setWidthPercentage(96);
            table.setWidths(widths1);
            // Declared final so the anonymous page listener below can refer to it.
            final PdfImportedPage plantilla = writer.getImportedPage(reader, 1);
            // Registered before the table is added, so every page the table fills gets the filled
            // template drawn beneath its content when the page ends, repeating the header and
            // footer on overflow pages.
            writer.setPageEvent(new PdfPageEventHelper() {
                @Override
                public void onEndPage(PdfWriter writer, Document document) {
                    writer.getDirectContentUnder().addTemplate(plantilla, 0, 0);
                }
            });
            // Adding the table triggers page breaks within the margins. Closing the document ends
            // the last page, so the background is drawn on it as well.
            document.add(table);
            document.close();


        } catch (Exception e) {
            // Rethrows unchanged, so the calling loop records the failure in ERROR_TIMBRE.
            throw e;
        }

    }
    
    
    /**
     * Wraps text in a Courier paragraph whose size is parsed from the string, so 8 gives 8-point
     * text. A non-numeric size throws NumberFormatException.
     */
    private Paragraph generaContenidoFormateado(String texto, Integer alineacion, String sizeFont)
    {
        Font fuente = new Font(Font.FontFamily.COURIER, Integer.valueOf(sizeFont));
        Paragraph p = new Paragraph(texto, fuente);
        p.setAlignment(alineacion);
        return p;
    }       
    
    /**
     * For each header, runs CONSULTA_IMPUESTOS with type T and builds one Traslado per row from
     * its amount, tax name and rate. The list is then set on the Impuestos object created by the
     * header step. A failing row is skipped, and a failing header keeps no Traslados.
     */
    private void generaTraslados(ReqCFD req, Connection conn, ObjectFactory of) {
        for (WrapComponente wr : comprobantes) {
            try {
                Statement stmt = conn.createStatement();
                try {
                    System.out.println(String.format(instrucciones.getProperty("CONSULTA_IMPUESTOS"), wr.toConsultaImpuestos(req.getIdEscuela(), "T")));
                    ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("CONSULTA_IMPUESTOS"), wr.toConsultaImpuestos(req.getIdEscuela(), "T")));
                    try {
                        Comprobante.Impuestos.Traslados traslados = of.createComprobanteImpuestosTraslados();
                        while (rset.next()) {
                            try {
                                Comprobante.Impuestos.Traslados.Traslado traslado = of.createComprobanteImpuestosTrasladosTraslado();
                                traslado.setImporte(rset.getBigDecimal("import"));
                                traslado.setImpuesto(rset.getString("impues"));
                                traslado.setTasa(rset.getBigDecimal("tasa"));
                                traslados.getTraslado().add(traslado);
                            } catch (Exception e) {
                                System.out.println(e.getMessage());
                            }
                        }
                        wr.getComprobante().getImpuestos().setTraslados(traslados);
                    } finally {
                        rset.close();
                    }
                } finally {
                    stmt.close();
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }    
    
    /**
     * For each header, runs CONSULTA_IMPUESTOS with type R and builds one Retencion per row from
     * its amount and tax name. No rate is read for these. The list replaces any Retenciones
     * already on the header's Impuestos, and failures are handled as in generaTraslados.
     */
    private void generaRetenciones(ReqCFD req, Connection conn, ObjectFactory of) {
        for (WrapComponente wr : comprobantes) {
            try {
                Statement stmt = conn.createStatement();
                try {
                    System.out.println(String.format(instrucciones.getProperty("CONSULTA_IMPUESTOS"), wr.toConsultaImpuestos(req.getIdEscuela(), "R")));
                    ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("CONSULTA_IMPUESTOS"), wr.toConsultaImpuestos(req.getIdEscuela(), "R")));
                    try {
                        Comprobante.Impuestos.Retenciones retenciones = of.createComprobanteImpuestosRetenciones();
                        while (rset.next()) {
                            try {
                                Comprobante.Impuestos.Retenciones.Retencion retencion = of.createComprobanteImpuestosRetencionesRetencion();
                                retencion.setImporte(rset.getBigDecimal("import"));
                                // A null tax column defaults to IVA; any other value is copied as
                                // it is.
                                if (rset.getString("impues") == null)
                                	retencion.setImpuesto("IVA");
                                else
                                	retencion.setImpuesto(rset.getString("impues"));
                                retenciones.getRetencion().add(retencion);
                            } catch (Exception e) {
                                System.out.println(e.getMessage());
                            }
                        }
                        wr.getComprobante().getImpuestos().setRetenciones(retenciones);
                    } finally {
                        rset.close();
                    }
                } finally {
                    stmt.close();
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }   
    
    
    /**
     * Returns the private key bytes from the last CONSULTA_KEY row. Query errors are only printed,
     * but if no bytes were obtained it throws. That makes a missing key fail the current header or
     * the cancellation, unlike getCer and getContra, which return null.
     */
    private byte[] getKey(ReqCFD req, Connection conn) throws Exception {
    	byte[] res = null;
        try {
            Statement stmt = conn.createStatement();
            try {
                System.out.println(String.format(instrucciones.getProperty("CONSULTA_KEY"), req.toConsultaArchivos()));
                ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("CONSULTA_KEY"), req.toConsultaArchivos()));
                try {
                    while (rset.next()) {
                        try {
                        	res = rset.getBytes(1);
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }
                } finally {
                    rset.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        if (res == null)
            throw new Exception("Error al consultar llave privada");
        return res;
    }
    
  /**
   * Returns the certificate bytes from the last CONSULTA_CER row. It returns null when there is no
   * row or the query fails, and leaves that case to its callers.
   */
  private byte[] getCer(ReqCFD req, Connection conn) {
    byte[] res = null;
    try {
        Statement stmt = conn.createStatement();
        try {
            System.out.println(String.format(instrucciones.getProperty("CONSULTA_CER"), req.toConsultaArchivos()));
            ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("CONSULTA_CER"), req.toConsultaArchivos()));
            try {
                while (rset.next()) {
                    try {
                        res = rset.getBytes(1);
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
            } finally {
                rset.close();
            }
        } finally {
            stmt.close();
        }
    } catch (Exception e) {
        System.out.println(e.getMessage());
    }

    return res;
}    
  
  /**
   * Returns the key password from the last CONSULTA_CLAVE row, or null when there is no row or the
   * query fails.
   */
  private String getContra(ReqCFD req, Connection conn) {
	    String res = null;
	    try {
	        Statement stmt = conn.createStatement();
	        try {
	            System.out.println(String.format(instrucciones.getProperty("CONSULTA_CLAVE"), req.toConsultaArchivos()));
	            ResultSet rset = stmt.executeQuery(String.format(instrucciones.getProperty("CONSULTA_CLAVE"), req.toConsultaArchivos()));
	            try {
	                while (rset.next()) {
	                    try {
	                        res = rset.getString(1);
	                    } catch (Exception e) {
	                        System.out.println(e.getMessage());
	                    }
	                }
	            } finally {
	                rset.close();
	            }
	        } finally {
	            stmt.close();
	        }
	    } catch (Exception e) {
	        System.out.println(e.getMessage());
	    }

	    return res;
	}      
  
  
  /**
   * Supplies the fixed SMTP user name and password to JavaMail. It is created in
   * enviaCorreosAplicacion from the CORREO_USUARIO and CORREO_PASSWORD settings.
   */
  private class SMTPAuthenticator extends javax.mail.Authenticator
  {
      private String username; // usuario
      private String password; // clave

      public SMTPAuthenticator(String pusername, String ppassword)
      {
          username = pusername;
          password = ppassword;
      }

      /**
       * JavaMail calls this when the server asks for authentication, which mail.smtp.auth=true
       * enables. The same credentials are returned on every call.
       */
      public  PasswordAuthentication getPasswordAuthentication()
      {
          return new PasswordAuthentication(username, password);
      }
  }    
}
