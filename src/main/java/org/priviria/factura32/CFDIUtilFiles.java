/*
 * Seals a version 3.2 comprobante (CFDv32) with a private key and a certificate, sends it to one
 * of two stamping providers chosen by an integer (1 or 2), and keeps the stamped comprobante and
 * CBB bytes in fields for getTimbrado and getCbb; cancellation goes through the second provider's
 * client. Failures in the sealing steps come back as negative codes, while stamping errors are
 * rethrown. Provider credentials live in fields that, when empty, are filled from pac.properties
 * on the classpath and then kept for later calls. Depending on the method, key and certificate are
 * read from the file system or as classpath resources.
 */
package org.priviria.factura32;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import mx.bigdata.sat.cfdi.CFDv32;
import mx.bigdata.sat.cfdi.v32.schema.Comprobante;
import mx.bigdata.sat.cfdi.v32.schema.ObjectFactory;
import mx.bigdata.sat.cfdi.v32.schema.TimbreFiscalDigital;
import mx.bigdata.sat.security.KeyLoaderEnumeration;
import mx.bigdata.sat.security.factory.KeyLoaderFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.priviria.factura32.pacs.TimbrarPACFacturacionModerna;
import org.priviria.factura32.pacs.TimbrarPACNorviRex;

public class CFDIUtilFiles {

    /**
     * Client of the last provider used; each sealing or cancelling call replaces it.
     */
    private TimbrarPAC timbrarPAC;
    /**
     * Stamped comprobante left by the last seal-and-stamp or generarComprobanteFromCFDv32 call;
     * sellaComprobanteFromFiles sets neither this nor cbb.
     */
    private Comprobante timbrado;
    private byte[] cbb;

    /**
     * An empty string means the value is taken from pac.properties during
     * sellaComprobanteFromCFDv32; these must not be null, since that method calls equals on them.
     */
    private String usuarioPAC = "";
    private String passPAC = "";
    private String urlPAC = "";

    public CFDIUtilFiles(String usuarioPAC, String passPAC, String urlPAC) {
        this.usuarioPAC = usuarioPAC;
        this.passPAC = passPAC;
        this.urlPAC = urlPAC;
    }

    public CFDIUtilFiles() {
    }

    public TimbrarPAC getTimbrarPAC() {
        return timbrarPAC;
    }

    public void setTimbrarPAC(TimbrarPAC timbrarPAC) {
        this.timbrarPAC = timbrarPAC;
    }

    public Comprobante getTimbrado() {
        return timbrado;
    }

    /**
     * Callers can tell a missing file from any other failure only by the exception type, since
     * both are rethrown with fixed messages.
     */
    protected CFDv32 generaComprobanteFromXML(String file) throws FileNotFoundException, Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return new CFDv32(in, new String[0]);
        } catch (FileNotFoundException e) {
            throw new FileNotFoundException("Archivo XML no Encontrado");
        } catch (Exception e) {
            throw new Exception("Error General al abrir archivo");
        }
    }

    /**
     * The password is handed to the library's private-key loader; as with the XML loader, a
     * missing file is told apart from other failures only by exception type.
     */
    protected PrivateKey cargaKey(String file, String pass) throws FileNotFoundException, Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return KeyLoaderFactory.createInstance(KeyLoaderEnumeration.PRIVATE_KEY_LOADER, in, pass).getKey();
        } catch (FileNotFoundException e) {
            throw new FileNotFoundException("Archivo KEY no Encontrado");
        } catch (Exception e) {
            throw new Exception("Error General al abrir archivo");
        }

    }

    /**
     * In-memory variant that prints the loader's message to standard output before rethrowing with
     * a fixed message.
     */
    protected PrivateKey cargaKey(byte[] keyData, String pass) throws FileNotFoundException, Exception {
        try {
            return KeyLoaderFactory.createInstance(KeyLoaderEnumeration.PRIVATE_KEY_LOADER, new ByteArrayInputStream(keyData), pass).getKey();
        } catch (Exception e) {
            System.out.println("Error General al abrir archivo key");
            System.out.println(e.getMessage());
            throw new Exception("Error General al abrir archivo");
        }

    }

    /**
     * Loads the certificate through the library's public-key loader; a missing file is rethrown as
     * FileNotFoundException, anything else as a general Exception.
     */
    protected X509Certificate cargaCertificado(String file) throws FileNotFoundException, Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return KeyLoaderFactory.createInstance(KeyLoaderEnumeration.PUBLIC_KEY_LOADER, in).getKey();
        } catch (FileNotFoundException e) {
            throw new FileNotFoundException("Archivo CER no Encontrado");
        } catch (Exception e) {
            throw new Exception("Error General al abrir archivo");
        }
    }

    /**
     * In-memory variant that prints the loader's message before rethrowing with a fixed message.
     */
    protected X509Certificate cargaCertificado(byte[] file) throws FileNotFoundException, Exception {
        try {
            return KeyLoaderFactory.createInstance(KeyLoaderEnumeration.PUBLIC_KEY_LOADER, new ByteArrayInputStream(file)).getKey();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            System.out.println("Error General al abrir archivo CER");
            throw new Exception("Error General al abrir archivo");
        }
    }

    /**
     * Returns 0 after sealing, validating and stamping; negative codes mean -100 properties not
     * loaded, -11 or -12 comprobante not built, -15 or -16 certificate, -13 or -14 key, -1 sealing
     * or validation, and -21 a provider number other than 1 or 2, reported only after sealing.
     * Stamping failures are rethrown instead. pac also picks the property suffix, so pac 2 reads
     * USERID_2, USERPASS_2 and urlSOAP_2.
     */
    public int sellaComprobanteFromCFDv32(Comprobante com, byte[] keyFile, String pass, byte[] certFile, Integer pac) throws Exception {
        Properties prop = new Properties();
        Comprobante sellado;
        CFDv32 cfd;

        X509Certificate cert;
        PrivateKey key;
        System.out.println(System.getProperty("user.dir"));

        try (InputStream in = getClass().getClassLoader().getResourceAsStream("pac.properties")) {
            prop.load(in);
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
            return -100;
        }
        try {
            // Adds the iedu schema package to the binding and ties its namespace to the iedu
            // prefix for marshalling.
            cfd = new CFDv32(com,new String[] {"mx.bigdata.sat.common.iedu.schema"});
            cfd.addNamespace("http://www.sat.gob.mx/iedu", "iedu");
        } catch (FileNotFoundException e) {
            return -11;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return -12;
        }

        try {
            // The certificate is loaded before the key, so a bad certificate is reported even when
            // the key is also bad.
            cert = cargaCertificado(certFile);
        } catch (FileNotFoundException e) {
            return -15;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return -16;
        }

        try {
            key = cargaKey(keyFile, pass);
        } catch (FileNotFoundException e) {
            return -13;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return -14;
        }

        try {
            // sellarComprobante returns the sealed comprobante object that later receives the
            // stamp, while cfd itself is what gets sent to the provider; validation runs before
            // any network call, and the XML is echoed to standard output.
            sellado = cfd.sellarComprobante(key, cert);
            cfd.validar();
            cfd.guardar(System.out);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            System.out.println(e.getCause());
            return -1;
        }

        // Empty fields are filled once and then kept, so later calls on the same instance reuse
        // these values even with a different pac number.
        if(usuarioPAC.equals("")){
            usuarioPAC = prop.getProperty("USERID_"+pac);
        }
        
        if(passPAC.equals("")){
            passPAC = prop.getProperty("USERPASS_"+pac);
        }
        
        if(urlPAC.equals("")){
            urlPAC = prop.getProperty("urlSOAP_"+pac);
        }
        
        // Case 1 ends with Facturación Moderna's stamp and CBB; case 2 goes on to NorviRex below.
        switch (pac) {
            case 1:
                // The provider returns stamped XML; only the first element of its complement is
                // copied into a fresh Complemento that replaces the sealed comprobante's, and the
                // CBB comes from the provider client.
                timbrarPAC = new TimbrarPACFacturacionModerna(urlPAC, usuarioPAC, passPAC, sellado.getEmisor().getRfc());
                try {
                    String res = timbrarPAC.timbraCFDI(cfd);
                    CFDv32 t = new CFDv32(new ByteArrayInputStream(res.getBytes("UTF-8")),new String[0]);

                    ObjectFactory of = new ObjectFactory();
                    Comprobante.Complemento complemento = of.createComprobanteComplemento();

                    complemento.getAny().add(t.getComprobante().getComplementoGetAny().get(0));

                    sellado.setComplemento(complemento);
                    this.cbb = timbrarPAC.getCbb();
                    timbrado = sellado;

                    return 0;
                } catch (Exception e) {
                    throw e;
                }
            case 2:
                break;
            default:
                return -21;
        }

        // Same complement copy as in case 1, but here the CBB is built locally from emisor RFC,
        // receptor RFC, total and UUID; the cast requires the copied element to be a
        // TimbreFiscalDigital.
        timbrarPAC = new TimbrarPACNorviRex(usuarioPAC, passPAC);
        try {
            String res = timbrarPAC.timbraCFDI(cfd);
            CFDv32 t = new CFDv32(new ByteArrayInputStream(res.getBytes("UTF-8")),new String[0]);

            ObjectFactory of = new ObjectFactory();
            Comprobante.Complemento complemento = of.createComprobanteComplemento();

            complemento.getAny().add(t.getComprobante().getComplementoGetAny().get(0));

            sellado.setComplemento(complemento);

            timbrado = sellado;
            ByteArrayOutputStream fCbb = Util.GenerarCBB(timbrado.getEmisor().getRfc(), timbrado.getReceptor().getRfc(), timbrado.getTotal().toString(), ((TimbreFiscalDigital) timbrado.getComplemento().getAny().get(0)).getUUID());
            this.cbb = fCbb.toByteArray();

            return 0;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw e;
        }
    }

    /**
     * Takes a comprobante that is already stamped and only rebuilds the CBB; the first complement
     * element must be a TimbreFiscalDigital, or the index lookup or the cast throws. timbrado is
     * assigned before the CBB is built, so it stays set even if that step fails.
     */
    public int generarComprobanteFromCFDv32(Comprobante com) throws Exception {
        try{
            timbrado = com;
            ByteArrayOutputStream fCbb = Util.GenerarCBB(timbrado.getEmisor().getRfc(), timbrado.getReceptor().getRfc(), timbrado.getTotal().toString(), ((TimbreFiscalDigital) timbrado.getComplemento().getAny().get(0)).getUUID());
            this.cbb = fCbb.toByteArray();    
            return 0;
        }catch(Exception e){
            System.out.println(e.getMessage());
            throw e;
        }
    }
    
    /**
     * Uses whatever credentials the fields hold without reading pac.properties, so on a
     * no-argument instance they are empty unless an earlier seal filled them. The key bytes are
     * Base64-encoded (a line length of 1 rounds down to zero, so the output has no line breaks),
     * and the certificate bytes are turned into text with the platform charset.
     */
    public String cancelaComprobante(String UUID, byte[] certificado, byte[] keyFile, String pass) throws Exception {
        timbrarPAC = new TimbrarPACNorviRex(usuarioPAC, passPAC);
        try {
            Base64 b64 = new Base64(1);
            String certStr = b64.encodeToString(keyFile);
            return timbrarPAC.cancelaCFDI("", UUID, new String(certificado), certStr, pass);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw e;
        }
    }

    /**
     * Both paths are classpath resource names, not file system paths; the bytes go to
     * cancelaComprobante, which builds its own client again.
     */
    public String cancelaComprobanteUbicacion(String UUID, String rutaKeyFile, String pass, String rutaCertFile) throws Exception {
        timbrarPAC = new TimbrarPACNorviRex(usuarioPAC, passPAC);
        try (InputStream cer = getClass().getClassLoader().getResourceAsStream(rutaCertFile);
                InputStream llave = getClass().getClassLoader().getResourceAsStream(rutaKeyFile)) {
            return cancelaComprobante(UUID, IOUtils.toByteArray(cer), IOUtils.toByteArray(llave), pass);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw e;
        }
    }
    
    /**
     * xml is a file system path while the key and certificate are classpath resources; the stamped
     * comprobante is marshalled to a string, and the CBB bytes are written to rutaCBB, overwriting
     * any file already there.
     */
    public String sellaComprobanteFromXML(String xml, String rutaKeyFile, String pass,
                                String rutaCertFile, Integer pac, String rutaCBB) throws Exception {

        try (FileInputStream in = new FileInputStream(xml);
                InputStream llave = getClass().getClassLoader().getResourceAsStream(rutaKeyFile);
                InputStream cer = getClass().getClassLoader().getResourceAsStream(rutaCertFile)) {
            // A negative code from sealing or stamping stops here instead of saving a null or an
            // earlier timbrado.
            int resultado = sellaComprobanteFromCFDv32(CFDv32.newComprobante(in), 
                                        IOUtils.toByteArray(llave), 
                                        pass,
                                        IOUtils.toByteArray(cer), 
                                        pac);
            if (resultado != 0) {
                throw new Exception("Error al sellar comprobante: " + resultado);
            }

            ByteArrayOutputStream salidaXML = new ByteArrayOutputStream();
            // Marshals the stamped comprobante that the seal step left in timbrado, not the input
            // file.
            CFDv32 comprobante = new CFDv32(timbrado,new String[0]);
            comprobante.guardar(salidaXML);

            FileOutputStream fos = new FileOutputStream(rutaCBB);
            fos.write(cbb);
            fos.close();

            // Agrega la declaración del espacio de nombres tfd al nodo TimbreFiscalDigital
            return salidaXML.toString().replaceAll("tfd:TimbreFiscalDigital","tfd:TimbreFiscalDigital xmlns:tfd=\"http://www.sat.gob.mx/TimbreFiscalDigital\"");
            
        }catch(Exception e){
            System.out.println(e.getMessage());
            throw e;
        }
        
    }

    

    /**
     * Works purely on files: outPutFile first receives the sealed XML, the provider client reads
     * that file, and guardaTimbrado then overwrites it with the stamped XML, so the save must come
     * before stamping. Credentials come from the unsuffixed USERID and USERPASS properties (case 1
     * also uses urlSOAP) rather than from the fields. Codes follow sellaComprobanteFromCFDv32 for
     * the shared steps, plus -16 or -17 when writing outPutFile fails.
     */
    public int sellaComprobanteFromFiles(String file, String outPutFile, String rutaKeyFile, String pass,
            String rutaCertFile, Integer pac) throws Exception {
        Properties prop = new Properties();
        Comprobante sellado;
        CFDv32 cfd;
        PrivateKey key;
        X509Certificate cert;

        try (InputStream in = getClass().getClassLoader().getResourceAsStream("pac.properties")) {
            prop.load(in);
        } catch (IOException ex) {
            ex.printStackTrace();
            return -100;
        }
        try {
            cfd = generaComprobanteFromXML(file);
        } catch (FileNotFoundException e) {
            return -11;
        } catch (Exception e) {
            return -12;
        }

        try {
            key = cargaKey(rutaKeyFile, pass);
        } catch (FileNotFoundException e) {
            return -13;
        } catch (Exception e) {
            return -14;
        }

        try {
            cert = cargaCertificado(rutaCertFile);
        } catch (FileNotFoundException e) {
            return -15;
        } catch (Exception e) {
            return -16;
        }

        try {
            sellado = cfd.sellarComprobante(key, cert);
        } catch (Exception e) {
            return -1;
        }

        try (FileOutputStream fos = new FileOutputStream(outPutFile)) {
            cfd.guardar(fos);
        } catch (FileNotFoundException e) {
            return -16;
        } catch (Exception e) {
            return -17;
        }

        switch (pac) {
            case 1:
                timbrarPAC = new TimbrarPACFacturacionModerna(prop.getProperty("urlSOAP"), prop.getProperty("USERID"),
                        prop.getProperty("USERPASS"), sellado.getEmisor().getRfc());
                try {
                    guardaTimbrado(outPutFile, timbrarPAC.timbraCFDIFile(outPutFile));
                    return 0;
                } catch (Exception e) {
                    throw e;
                }
            case 2:
                break;
            default:
                return -21;
        }

        timbrarPAC = new TimbrarPACNorviRex(prop.getProperty("USERID"), prop.getProperty("USERPASS"));
        try {
            guardaTimbrado(outPutFile, timbrarPAC.timbraCFDIFile(outPutFile));
            return 0;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Truncates the file and rewrites it with the XML as UTF-8 bytes.
     */
    private void guardaTimbrado(String outPutFile, String xml) throws IOException {
        FileOutputStream fos = new FileOutputStream(outPutFile);
        fos.write(xml.getBytes("UTF-8"));
        fos.close();
    }

    /**
     * Null until a stamping or generarComprobanteFromCFDv32 call has produced the CBB; the array
     * itself is returned, not a copy.
     */
    public byte[] getCbb() {
        return cbb;
    }

    public void setCbb(byte[] cbb) {
        this.cbb = cbb;
    }
}
