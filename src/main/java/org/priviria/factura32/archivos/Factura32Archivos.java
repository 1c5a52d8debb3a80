/*
 * Turns a request holding CFDI XML, a .CER certificate and a .KEY private key into a sealed and
 * optionally stamped invoice, a PDF rendered from a classpath template, and an optional email
 * carrying both. timbrarCFDI runs the phases in order: parse, load certificate and key, seal,
 * stamp through the NORVIREX provider, build the PDF, serialise the XML, send mail. Most failures
 * become a ResFacturacionArchivos carrying an error message rather than an exception. The cbb
 * field is shared state: stamping stores the QR PNG there and generaPDFactura reads it, so
 * stamping must come before the PDF and one instance should not serve two requests at once.
 */
package org.priviria.factura32.archivos;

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
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import mx.bigdata.sat.cfdi.CFDv32;
import mx.bigdata.sat.cfdi.v32.schema.Comprobante;
import mx.bigdata.sat.cfdi.v32.schema.ObjectFactory;
import mx.bigdata.sat.cfdi.v32.schema.TimbreFiscalDigital;
import mx.bigdata.sat.security.KeyLoaderEnumeration;
import mx.bigdata.sat.security.factory.KeyLoaderFactory;

import org.priviria.factura32.Converter;
import org.priviria.factura32.TimbrarPAC;
import org.priviria.factura32.Util;
import org.priviria.factura32.model.ReqFacturacionArchivos;
import org.priviria.factura32.model.ResFacturacionArchivos;
import org.priviria.factura32.pacs.TimbrarPACNorviRex;

public class Factura32Archivos {
    
    /**
     * QR PNG bytes from the latest successful stamping. The field is not cleared between calls and
     * is read only when the request asks for stamping.
     */
    private byte[] cbb;
    private Properties instrucciones = new Properties();
    
    /**
     * Loads instrucciones.properties from the classpath once. Its FORMATO_FECHA entry is the
     * SimpleDateFormat pattern for every date this class prints. An IOException is only printed,
     * which leaves the properties empty.
     */
    public Factura32Archivos()  {
        try (InputStream in = this.getClass().getClassLoader().getResourceAsStream("instrucciones.properties")) {
            instrucciones.load(in);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Each phase catches its own exceptions and returns a response whose message is a phase prefix
     * plus the exception text, so processing stops at the first failure. Stamping runs only when
     * getTimbrar is S, the PDF only when getTipoCFDI is F, and the email only when getEnviarEmail
     * is S.
     */
    public ResFacturacionArchivos timbrarCFDI(ReqFacturacionArchivos archivos) throws Exception {
        
        ByteArrayOutputStream salidaXML = new ByteArrayOutputStream();
        
        CFDv32              comprobante;
        X509Certificate     cert        = null;
        PrivateKey          key         = null;
        Comprobante         sellado     = null;
        
        /* Cargar XML */
        try {
            // Parsing with the iedu schema package lets the iedu complement elements bind to their
            // schema classes. The namespace registration gives them the iedu prefix when the
            // document is written again.
            comprobante = new CFDv32(
                    new ByteArrayInputStream(archivos.getXML()), 
                    new String[] {"mx.bigdata.sat.common.iedu.schema"});
            comprobante.addNamespace( "http://www.sat.gob.mx/iedu", "iedu");
        } catch (Exception e) {
            return new ResFacturacionArchivos("Error en estructura archivo XML:" + e.getMessage());
        }
    
        /* Cargar Certificado */
        try {
            cert = cargaCertificado(archivos.getArchivoCER());
        } catch (Exception e) {
            return new ResFacturacionArchivos("Error al abrir archivo .CER:" + e.getMessage());
        }        
        
        /* Cargar Key */
        try {
            key = cargaKey(archivos.getArchivoKEY(), archivos.getClavePrivada());
        } catch (Exception e) {
            return new ResFacturacionArchivos("Error al abrir archivo .KEY:" + e.getMessage());
        }         

        /* Proceso de sellado */
        try {
            // sellarComprobante returns the sealed Comprobante, which is used afterwards for the
            // PDF, the email and the response's seal and certificate. validar then checks the
            // result, and the sealed XML is echoed to standard output.
            sellado = comprobante.sellarComprobante(key, cert);
            comprobante.validar();
            comprobante.guardar(System.out);
        } catch (Exception e) {
            return new ResFacturacionArchivos("Error al sellar comprobante:" + e.getMessage());
        }   
        
        /* Timbrado */
        if("S".equals(archivos.getTimbrar()))   {   
            
            String              xml = "";

            /* Generar xml para enviar a timbrar*/
            try {
                salidaXML = new ByteArrayOutputStream();
                comprobante.guardar(salidaXML);
                // The schemaLocation is extended with the iedu namespace and schema only where the
                // exact two-space cfdv32 pair appears. If the serialiser writes it any other way,
                // the text passes through unchanged.
                xml = salidaXML.toString("UTF-8").replaceAll("http://www.sat.gob.mx/cfd/3  http://www.sat.gob.mx/sitio_internet/cfd/3/cfdv32.xsd", 
                        "http://www.sat.gob.mx/cfd/3  http://www.sat.gob.mx/sitio_internet/cfd/3/cfdv32.xsd http://www.sat.gob.mx/iedu http://www.sat.gob.mx/sitio_internet/cfd/iedu/iedu.xsd");
            } catch (Exception e) {
                return new ResFacturacionArchivos("Error al generar xml para timbrar:" + e.getMessage());
            }            
            
            // Only NORVIREX stamps; any other PAC value is answered with an error, since the later
            // "S" branches read the complement and cbb.
            if("NORVIREX".equals(archivos.getPAC()))   {
                
                TimbrarPAC          timbrarPAC;
                
                // A new provider client is built for every request, using the caller's own
                // provider account.
                timbrarPAC = new TimbrarPACNorviRex(archivos.getUsuarioPAC(), archivos.getPasswordPAC());
 
                try {
                    xml = timbrarPAC.timbraCFDIXML(xml);

                    // The provider's answer is parsed without extra schema packages and replaces
                    // comprobante. As a result, the XML later written to salidaXML is the
                    // provider's stamped document, not the locally sealed one.
                    comprobante = new CFDv32(
                    new ByteArrayInputStream(xml.getBytes("UTF-8")), 
                            new String[] {});
                    
                    ObjectFactory               of = new ObjectFactory();
                    Comprobante.Complemento     complemento = of.createComprobanteComplemento();
                    
                    // The first element of the stamped document's complement list is taken as the
                    // stamp. It is put in a fresh Complemento that replaces any complement already
                    // on sellado.
                    complemento.getAny().add(comprobante.getComprobante().getComplementoGetAny().get(0));
                    sellado.setComplemento(complemento);                       

                    // The QR encodes the emisor RFC, receptor RFC, total and stamp UUID. If that
                    // first element is not a TimbreFiscalDigital, the cast fails and is reported
                    // as a stamping error.
                    ByteArrayOutputStream fCbb = Util.GenerarCBB(
                    sellado.getEmisor().getRfc(),
                    sellado.getReceptor().getRfc(),
                    sellado.getTotal().toString(),
                    ((TimbreFiscalDigital) sellado.getComplemento().getAny().get(0)).getUUID());
                    
                    cbb =  fCbb.toByteArray();
                    
                } catch (Exception e) {
                    return new ResFacturacionArchivos("Error al timbrar comprobante:" + e.getMessage());
                }
            } else {
                return new ResFacturacionArchivos("Error al timbrar comprobante:PAC no soportado " + archivos.getPAC());
            }
        }

        /* Generar PDF*/
        ByteArrayOutputStream       pdf = new ByteArrayOutputStream();

        try {
            
            // Only tipo F produces a PDF. For any other type pdf stays empty, so the response and
            // the email carry zero PDF bytes.
            if("F".equals(archivos.getTipoCFDI()))  {
                generaPDFactura(archivos.getTimbrar(), sellado, pdf, "Factura");
                System.out.print("PDFSIZE:" + pdf.size());
            }
            

        } catch (Exception e) {
            e.printStackTrace();
            return new ResFacturacionArchivos("Error al generar PDF:" + e.getMessage());
        }
        
        // This serialisation sits outside any try block, so a failure here is thrown to the caller
        // instead of being returned as a message.
        salidaXML = new ByteArrayOutputStream();
        comprobante.guardar(salidaXML);
        
        /* Enviar Email */
        
        try {
            
            // The attachments are the XML just written and the PDF built above. A mail failure
            // returns an error response even though sealing and stamping already succeeded.
            if ("S".equals(archivos.getEnviarEmail())) {
                envioCorreo(archivos.getUsuarioEmail(), 
                        archivos.getPasswordEmail(),
                        archivos.getPortEmail(), 
                        archivos.getSmtpEmail(), 
                        archivos.getAsunto(), 
                        archivos.getMensaje(), 
                        archivos.getEnviarA(), 
                        archivos.getEnviarACC(), 
                        archivos.getEnviarACCO(),
                        salidaXML,
                        pdf, 
                        sellado);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new ResFacturacionArchivos("Error al enviar archvos:" + e.getMessage());
        }

        // Stamp fields come from the first complement element set during stamping, with the stamp
        // date formatted by FORMATO_FECHA.
        if("S".equals(archivos.getTimbrar()))   {
            TimbreFiscalDigital     timbre = (TimbreFiscalDigital) sellado.getComplemento().getAny().get(0);
            
            return new ResFacturacionArchivos("Correcto", 
                pdf.toByteArray(), 
                salidaXML.toByteArray(), 
                timbre.getUUID(), 
                Util.fechaString(timbre.getFechaTimbrado(), instrucciones.getProperty("FORMATO_FECHA")), 
                timbre.getSelloSAT(), 
                timbre.getNoCertificadoSAT(),
                sellado.getSello(),
                sellado.getCertificado());           
        }
        
        // Unstamped results leave all six stamp, seal and certificate fields as empty strings.
        return new ResFacturacionArchivos("Correcto", pdf.toByteArray(), salidaXML.toByteArray(), 
                "", "", "", "", "", "");
    }

    /*************************************************************************** 
     * 
     * UTIL   
     * 
     ***************************************************************************/    


    /**
     * Procedimiento para leer el certificado
     *
     * @param file contenido del archivo .CER
     * @return Objeto con el certificado
     */
    private X509Certificate cargaCertificado(byte[] file) throws Exception {
        X509Certificate cert;
    
        try {
                cert = KeyLoaderFactory.createInstance(KeyLoaderEnumeration.PUBLIC_KEY_LOADER, new ByteArrayInputStream(file)).getKey();
        } catch (Exception e) {
            // The message is printed and the same exception is rethrown, so timbrarCFDI can add
            // its .CER prefix to that text.
            System.out.println(e.getMessage());
            throw e;
        }
        
        return cert;
    }
    
    /**
     * Procedimiento para leer el llave privada
     *
     * @param keyData contenido del archivo .KEY
     * @param pass clave de la llave privada
     * @return Objeto con la llave privada
     */
    private PrivateKey cargaKey(byte[] keyData, String pass) throws Exception {
        PrivateKey key;
        
        try {        
            // The password goes to the loader along with the key bytes. Any loader failure is
            // printed and rethrown for timbrarCFDI to report with the .KEY prefix.
            key = KeyLoaderFactory.createInstance(KeyLoaderEnumeration.PRIVATE_KEY_LOADER, new ByteArrayInputStream(keyData), pass).getKey();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw e;
        }
        
        return key;
    }
    
    
    /***************************************************************************
     * Procedimientos para generación del PDF CBB QR
     **************************************************************************/
    
    /**
     * Función que crea y llena un documento PDF a partir de la plantilla,
     * con los datos del comprobante
     *
     * @param timbrado "S" si el comprobante está timbrado
     * @param com1 Comprobante sellado
     * @param outPutStream Salida del PDF generado
     * @param documento Tipo de documento
     * @throws Exception
     */
    private void generaPDFactura(String timbrado, Comprobante com1, ByteArrayOutputStream outPutStream,
            String documento) throws Exception {

        /*Factura*/
        PdfReader pdfReaderFormato;
        // The template is read from the classpath resource plantilla.pdf, and the stream is closed
        // once the reader is built.
        try (InputStream plantilla = this.getClass().getClassLoader().getResourceAsStream("plantilla.pdf")) {
            pdfReaderFormato = new PdfReader(plantilla);
        }

        Document document;

        document = new Document(PageSize.LETTER);
        // Side margins of 10 points and top and bottom margins of 200 and 280 keep the concept
        // table in the middle band of each page. This leaves the top and bottom areas to the
        // template drawn underneath.
        document.setMargins(10, 10, 200, 280);
        
        PdfWriter writer;
        writer = PdfWriter.getInstance(document, outPutStream);
        // The caller's stream stays open after document.close, so timbrarCFDI can still read its
        // size and bytes.
        writer.setCloseStream(false);
        document.open();
        
        ByteArrayOutputStream baos;
        baos = new ByteArrayOutputStream();

        Document documentoImagenes;
        documentoImagenes = new Document(PageSize.LETTER);

        ByteArrayOutputStream baosCopia = new ByteArrayOutputStream();
        PdfCopy writerEnc;
        // This second output receives the filled template page so it can be reread from baosCopia
        // as a plain page. The copy document must be open before a page is added.
        writerEnc = new PdfCopy(documentoImagenes, baosCopia);
        documentoImagenes.open();

        PdfStamper pdfStamperFormato;
        // The stamper writes into baos and the PdfCopy into baosCopia, so each is reread on its own.
        pdfStamperFormato = new PdfStamper(pdfReaderFormato, baos);

        CFDv32 cfd;
        // The sealed comprobante is wrapped again with the iedu schema package to compute its
        // cadena original for the CadenaOriginalSAT field.
        cfd = new CFDv32(com1, new String[] {"mx.bigdata.sat.common.iedu.schema"});
        cfd.addNamespace("http://www.sat.gob.mx/iedu", "iedu");

        AcroFields forma;
        forma = pdfStamperFormato.getAcroFields();
        // Field names must match the AcroForm fields in plantilla.pdf. setField returns false for
        // an unknown name instead of throwing, so a misspelled name just leaves that field blank.
        forma.setField("Documento", documento);
        forma.setField("Folio", com1.getFolio());
        
        // Stamp fields are filled only for stamped invoices, and the cast again expects the
        // TimbreFiscalDigital as the first complement element.
        if("S".equals(timbrado))    {
            TimbreFiscalDigital timbre = (TimbreFiscalDigital) com1.getComplemento().getAny().get(0);
            
            forma.setField("UUID", timbre.getUUID());
            forma.setField("SelloDigitalEmisor", timbre.getSelloCFD());
            forma.setField("SelloDigitalSAT", timbre.getSelloSAT());
            forma.setField("FechaHoraCertificacion", Util.fechaString(timbre.getFechaTimbrado(), instrucciones.getProperty("FORMATO_FECHA")));
            forma.setField("NumeroCertificadoSAT", timbre.getNoCertificadoSAT()); 
        }
        
        forma.setField("CadenaOriginalSAT", cfd.getCadenaOriginal());        
        forma.setField("NoCertificado", com1.getNoCertificado());
        
        forma.setField("MotivoDescuentoFactura", com1.getMotivoDescuento());
        forma.setField("Fecha", Util.fechaString(com1.getFecha(), instrucciones.getProperty("FORMATO_FECHA")));
        forma.setField("MetodoPago", com1.getMetodoDePago());
        forma.setField("CondicionPago", com1.getCondicionesDePago());
        forma.setField("NoCuenta", com1.getNumCtaPago());

        Converter letras;
        letras = new Converter();
        forma.setField("ImporteLetra", letras.getStringOfNumber(com1.getTotal().doubleValue()));
        // Importe and Subtotal both show getSubTotal. Descuento and IVA are filled only when the
        // comprobante carries them; otherwise the template's own content for those fields remains.
        forma.setField("Importe", Util.formatCantidad(com1.getSubTotal().doubleValue()));
        
        if (com1.getDescuento() != null) {
            forma.setField("Descuento", Util.formatCantidad(com1.getDescuento().doubleValue()));
        }

        forma.setField("Subtotal", Util.formatCantidad(com1.getSubTotal().doubleValue()));
        if (com1.getImpuestos().getTotalImpuestosTrasladados() != null) {
            forma.setField("IVA", Util.formatCantidad(com1.getImpuestos().getTotalImpuestosTrasladados().doubleValue()));
        }
        forma.setField("Total", Util.formatCantidad(com1.getTotal().doubleValue()));     
        forma.setField("RFC", com1.getReceptor().getRfc());

        StringBuilder tmp;
        
        tmp = new StringBuilder();
        tmp.append(com1.getReceptor().getNombre());
        tmp.append("\n");
        // The address block is built only when a domicilio exists. Number parts are added only
        // when not blank, so calle Juarez with exterior 10 and interior B gives Juarez 10
        // interior B, with two spaces before interior.
        if (com1.getReceptor().getDomicilio() != null) {
            tmp.append(com1.getReceptor().getDomicilio().getCalle());
            tmp.append(" ");
        
            if (!Util.stringCadenaNulo(com1.getReceptor().getDomicilio().getNoExterior()).equals(""))    {
                tmp.append(com1.getReceptor().getDomicilio().getNoExterior());
                tmp.append(" ");
            }
        
            if (!Util.stringCadenaNulo(com1.getReceptor().getDomicilio().getNoInterior()).equals(""))    {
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
        }
        forma.setField("Receptor", tmp.toString());
        
        tmp = new StringBuilder();
        tmp.append(com1.getEmisor().getNombre());
        tmp.append("\n");
        tmp.append("\n");
        tmp.append(com1.getEmisor().getRfc());
        tmp.append("\nRegimen Fiscal: ");
        // Only the first regimen fiscal is shown, and an emisor with none makes get(0) throw.
        tmp.append(com1.getEmisor().getRegimenFiscal().get(0).getRegimen());
        tmp.append("\nLugar Expedición: ");
        tmp.append(com1.getLugarExpedicion());
        // The font size is set to 9 and the field regenerated before its value is set, so the text
        // is laid out at the new size.
        forma.setFieldProperty("NombreFiscal", "textsize", 9f, null );   
        forma.regenerateField("NombreFiscal" );    
        forma.setField("NombreFiscal", tmp.toString());    

        // Flattening turns the filled fields into page content, which is what is kept when page 1
        // is later imported as a template.
        pdfStamperFormato.setFormFlattening(true);
        
        // The QR from cbb goes on page 1 at x 30, y 28, scaled to fit a 110 by 110 box. It is
        // drawn only for stamped invoices, the only case in which timbrarCFDI sets cbb for this
        // request.
        if("S".equals(timbrado))    {
            PdfContentByte over = pdfStamperFormato.getOverContent(1);
            Image imagenCBB = Image.getInstance(cbb);
            imagenCBB.setAbsolutePosition(30, 28);
            imagenCBB.scaleToFit(110, 110);

            over.addImage(imagenCBB);
        }

        // Closing the stamper writes the filled page into baos, and this must happen before baos
        // is read below.
        pdfStamperFormato.close();
 
        
        PdfReader reader;
        reader = new PdfReader(baos.toByteArray());
        writerEnc.addPage(writerEnc.getImportedPage(reader, 1));
        
        // Closing the copy document completes baosCopia before it is reread as the template
        // source.
        documentoImagenes.close();
        
        reader = new PdfReader(new ByteArrayInputStream(baosCopia.toByteArray()));

        PdfPTable table;
        PdfPCell cell;
        
        float[] widths1;
        // The seven relative widths sum to 132, so the description column gets half of the table's
        // 96 percent page width.
        widths1 = new float[]{8, 66, 10, 10, 13, 13, 12 }; 
        table = new PdfPTable(7);
        
        // Each concepto adds one row of seven cells: quantity, description, four columns that
        // always show 0.00, and the importe.
        for(Comprobante.Conceptos.Concepto detalle : com1.getConceptos().getConcepto())    {

            cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.addElement(generaContenidoFormateado(Util.formatCantidad(detalle.getCantidad()), Element.ALIGN_LEFT , "8"));
            table.addCell(cell);

            cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.addElement(generaContenidoFormateado(detalle.getDescripcion() + "\n", Element.ALIGN_LEFT , "8"));
            table.addCell(cell);

            cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.addElement(generaContenidoFormateado(Util.formatCantidad(0.0), Element.ALIGN_RIGHT, "8"));
            table.addCell(cell);

            cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.addElement(generaContenidoFormateado(Util.formatCantidad(0.0), Element.ALIGN_RIGHT, "8"));
            table.addCell(cell);

            cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.addElement(generaContenidoFormateado(Util.formatCantidad(0.0), Element.ALIGN_RIGHT, "8"));
            table.addCell(cell);

            cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.addElement(generaContenidoFormateado(Util.formatCantidad(0.0), Element.ALIGN_RIGHT, "8"));
            table.addCell(cell);

            cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.addElement(generaContenidoFormateado(Util.formatCantidad(detalle.getImporte().doubleValue()), Element.ALIGN_RIGHT, "8"));
            table.addCell(cell);            
        }  
        
        table.setWidthPercentage(96);
        table.setWidths(widths1);

        // The template page is drawn under the content of every page as it ends.
        final PdfImportedPage plantilla = writer.getImportedPage(reader, 1);
        // The event is registered before document.add, so even the first page the table starts on
        // gets the template. The template page comes from the single-page copy reread from
        // baosCopia.
        writer.setPageEvent(new PdfPageEventHelper() {
            @Override
            public void onEndPage(PdfWriter writer, Document document) {
                writer.getDirectContentUnder().addTemplate(plantilla, 0, 0);
            }
        });
        document.add(table);
        // Closing fires the end-of-page event for the last page and writes the finished PDF into
        // outPutStream.
        document.close();
    }  
    
    /**
     * Procedimiento para un texto en el PDF
     * @param texto Cadena de texto para la salida del campo en PDF
     * @param alineacion Elemento estatico de Element, para dar forma o posición
     * @param sizeFont Cadena con el tamaño de la fuente
     * @return Objeto tipo párrafo con la información formateada
     */
    private Paragraph generaContenidoFormateado(String texto, Integer alineacion, String sizeFont)   {
        
        Font fuente;
        // The size string is parsed as an integer, so 8 gives 8-point Courier and a non-numeric
        // string throws NumberFormatException.
        fuente = new Font(Font.FontFamily.COURIER, Integer.valueOf(sizeFont));

        Paragraph p;
        p = new Paragraph(texto, fuente);
        p.setAlignment(alineacion);

        return p;
    }
    
    /**
     * Procedimiento para enviar Archivos por Email
     *
     * @param usuario Usuario que envía el correo
     * @param pass Es el password de autentificación al servidor smtp para el
     * envío del correo
     * @param port Puerto del servidor para el envío del correo
     * @param smtp Servidor de correo para el envío del correo
     * @param asunto Descripción del asunto del correo
     * @param mensaje Cuerpo del mensaje en HTML
     * @param enviarA Destino principal al que se le prentende enviar el correo
     * @param enviarACC Destino con copia del correo
     * @param enviarACCO Destino con copia oculta
     * @param xmle Contenido del archivo XML
     * @param pdfe Contenido del archivo PDF
     * @param sell Comprobante sellado, para el nombre de los adjuntos
     * @throws Exception
     */
    private void envioCorreo(String usuario, 
            String pass, 
            Integer port, 
            String smtp, 
            String asunto, 
            String mensaje, 
            String enviarA,
            String enviarACC, 
            String enviarACCO, 
            ByteArrayOutputStream xmle, 
            ByteArrayOutputStream pdfe,
            Comprobante sell) throws Exception   {
        
        Properties  properties; 
        // The SMTP settings are written into the JVM-wide system properties object, so they stay
        // set for the rest of the process.
        properties = System.getProperties();
        properties.put("mail.smtp.host", smtp);
        properties.put("mail.smtp.port", port);
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.starttls.enable", "true");
        properties.put("mail.smtp.EnableSSL.enable", "true");
        
        Authenticator   auth;
        auth = new SMTPAuthenticator(usuario, pass);
        
        Session         sessionMail;
        // A new session for each call, so each request's server and account are used.
        sessionMail = Session.getInstance(properties, auth);

        MimeMessage     message;
        message = new MimeMessage(sessionMail);
        
        // addRecipients with a String parses it as a comma-separated address list. The main
        // recipient is always added, while CC and BCC are added only when they are not null.
        message.addRecipients(Message.RecipientType.TO, enviarA);
        
        if (enviarACC != null) {
            message.addRecipients(Message.RecipientType.CC, enviarACC);
        }
        
        if (enviarACCO != null) {
            message.addRecipients(Message.RecipientType.BCC, enviarACCO);
        }
        
        message.setSubject(asunto);
        
        BodyPart messageBodyPart = new MimeBodyPart();
        // The HTML message is the first body part, followed by the XML and PDF attachments.
        messageBodyPart.setContent(mensaje, "text/html; charset=utf-8");
        
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(messageBodyPart);
        
        /* XML */
        messageBodyPart = new MimeBodyPart();
        ByteArrayDataSource datos;
        datos = new ByteArrayDataSource(xmle.toByteArray(), "application/xml");
        messageBodyPart.setDataHandler(new DataHandler(datos));
        // Attachments are named after the emisor RFC and folio, so RFC X with folio 15 gives
        // X_15.xml and X_15.pdf.
        messageBodyPart.setFileName(new StringBuilder().append(sell.getEmisor().getRfc()).append("_").append(sell.getFolio()).append(".xml").toString());
        multipart.addBodyPart(messageBodyPart);
        
        /* PDF */
        messageBodyPart = new MimeBodyPart();
        datos = new ByteArrayDataSource(pdfe.toByteArray(), "application/pdf");
        messageBodyPart.setDataHandler(new DataHandler(datos));
        messageBodyPart.setFileName(new StringBuilder().append(sell.getEmisor().getRfc()).append("_").append(sell.getFolio()).append(".pdf").toString());
        multipart.addBodyPart(messageBodyPart);
        
        message.setContent(multipart);
        // Transport.send connects using the session properties and authenticator. Any failure
        // reaches timbrarCFDI as an exception.
        Transport.send(message);
    }    
    
    /**
     * Clase que sobreescribe el procedimiento de autenticación para poder el
     * envío de correo por SMTP. El composición utiliza el objeto
     * PasswordAuthentication, y las variables globales que se ingresan por
     * parámetro, para autenticar la sesión con los datos de acceso de cuenta con
     * su password.
     */
    private class SMTPAuthenticator extends Authenticator {

        private String username;
        private String password;
    
        public SMTPAuthenticator(String pusername, String ppassword) {
            super();
            this.username = pusername;
            this.password = ppassword;
        }

        @Override
        public PasswordAuthentication getPasswordAuthentication() {
            // Returns the username and password given at construction each time the mail session
            // asks for credentials.
            return new PasswordAuthentication(this.username, this.password);
        }
    }
}
