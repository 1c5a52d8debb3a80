/*
 * Parses a document with the standard DOM API on first use and caches it, offering tag-name
 * lookups anywhere in the tree and a name filter over node lists. Apart from the disabled external
 * entities the factory keeps its defaults, so it is not namespace-aware and names are matched with
 * their prefixes, as in prefix:Tag.
 */
package org.rensarel.util.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLReader {
    
    private Document xmlDocument = null;
    private String rutaDocumento = null;
    
    public XMLReader(String pRutaDocumento) {
        this.rutaDocumento = pRutaDocumento;
    }
    
    public String getRutaDocumento() {
        return rutaDocumento;
    }
    
    
    public void setRutaDocumento(String pRutaDocumento) {
        this.rutaDocumento = pRutaDocumento;
    }
    
    public Document getXmlDocument() throws SAXException, IOException, ParserConfigurationException{
        if(xmlDocument==null){
            openDocument();
        }
        return xmlDocument;
    }

    /**
     * An unsupported feature makes setFeature throw ParserConfigurationException before anything
     * is parsed; the stored path is handed to parse as a URI string.
     */
    protected void openDocument() throws SAXException, IOException, ParserConfigurationException{
        DocumentBuilderFactory factoryBuilder = DocumentBuilderFactory.newInstance();        
        // Sin resolución de entidades externas
        factoryBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factoryBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factoryBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = factoryBuilder.newDocumentBuilder();        
        xmlDocument = builder.parse(rutaDocumento);
    }
    
    public Node getElementoIDTag(String tagElemento) throws SAXException, IOException, ParserConfigurationException{
        // Searches all descendants in document order and returns the first match, or null when
        // there is none.
        NodeList elementos = getXmlDocument().getElementsByTagName(tagElemento);
        return elementos.item(0);
    }
    
    public NodeList getElementosIDTag(String tagElemento) throws SAXException, IOException, ParserConfigurationException{
        return getXmlDocument().getElementsByTagName(tagElemento);
    }
    
    public List<Node> getListaNodos(String nombreNodo, NodeList lista){
        ArrayList<Node> listaNodos = new ArrayList<>();
        
        // Keeps the nodes whose name equals nombreNodo exactly, in their original order; the
        // result is an empty list when none match.
        for(int i=0; i < lista.getLength() ; i++){
            Node nodo = lista.item(i);
            if(nodo.getNodeName().equals(nombreNodo)){
                listaNodos.add(nodo);
            }
        }
        return listaNodos;
    }
    
    
}
