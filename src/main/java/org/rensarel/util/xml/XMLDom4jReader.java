/*
 * Parses an XML document with dom4j once, either from the stored location or from a supplied
 * string, and caches the result so every later lookup reads the same tree. Lookups without a
 * parent start at the root and see only its direct children; the parent variants work on any
 * element. Changing the location after the first parse has no effect on the cached document.
 */
package org.rensarel.util.xml;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XMLDom4jReader {
 
    private Document xmlDocument = null;
    private String rutaDocumento = null;

    public XMLDom4jReader(String pRutaDocumento) {
        this.rutaDocumento = pRutaDocumento;
    }
    
    public String getRutaDocumento() {
        return rutaDocumento;
    }
    
    
    public void setRutaDocumento(String pRutaDocumento) {
        this.rutaDocumento = pRutaDocumento;
    }
    
    public Document getXmlDocument() throws DocumentException{
        // Parses only on the first call; later calls return the cached tree even if the location
        // has changed since.
        if(xmlDocument==null){
            openDocument();
        }
        
        return xmlDocument;
    }
    
    /**
     * Genera el documento a partir de la cadena si aún no se ha cargado.
     */
    public Document getXmlDocument(String cadena) throws DocumentException{
        // The string is ignored once any document is cached, including one parsed from the
        // location.
        if(xmlDocument==null){
            xmlDocument = crearLector().read(new StringReader(cadena));
        }
        
        return xmlDocument;
    }
    
    
    
    protected void openDocument() throws DocumentException{
        SAXReader reader = crearLector();
        xmlDocument = reader.read(rutaDocumento);
    }
    
    /**
     * Crea un lector SAX que no resuelve entidades externas.
     */
    private SAXReader crearLector() throws DocumentException {
        // The three features stop general entities, parameter entities and external DTDs from
        // being fetched during parsing; a parser that rejects any of them makes creation fail with
        // DocumentException.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        return reader;
    }
    
    public Element getElementoIDTag(String tagElemento) throws DocumentException {
        // Returns the first direct child of the root with that name, or null.
        return getXmlDocument().getRootElement().element(tagElemento);
    }
    
    public String getTextElementoIDTag(String tagElemento) throws DocumentException {
        String textoElemento = null;
        
        // A missing child yields null text rather than an exception.
        Element nodo =  getXmlDocument().getRootElement().element(tagElemento);
        
        if(nodo!=null){
            textoElemento = nodo.getText();
        }
        
        return textoElemento;
    }
    public Element getElementoIDTag(String tagElemento, Element nodoPadre) {
        return nodoPadre.element(tagElemento);
    }
    
    public String getTextElementoIDTag(String tagElemento, Element nodoPadre) {
        String textoElemento = null;
        Element nodo =  nodoPadre.element(tagElemento);
        
        if(nodo!=null){
            textoElemento = nodo.getText();
        }
        
        return textoElemento;
    }
    
    public String getTextAtributteID(String nombreAtributo, Element nodoPadre) {
        String textoAtributo = null;
        // Null when the element has no attribute of that name.
        Attribute atributo =  nodoPadre.attribute(nombreAtributo);
        
        if(atributo!=null){
            textoAtributo = atributo.getText();
        }
        
        return textoAtributo;
    }
    
    public List<Element> getElementosIDTag(String tagElemento) throws DocumentException {
        // Direct children of the root with that name, in document order; the list is empty when
        // none match.
        return getXmlDocument().getRootElement().elements(tagElemento);
    }
    
    public List<Element> getElementosIDTag(String tagElemento, Element nodoPadre) {
        return nodoPadre.elements(tagElemento);
    }
}
