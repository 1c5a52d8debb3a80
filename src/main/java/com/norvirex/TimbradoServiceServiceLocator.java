/*
 * Builds Axis binding stubs for the service's single port, using an address field that starts at a
 * built-in default and can be changed. getTimbradoServicePort and both getPort variants create a
 * new stub on each call and name it with the WSDD service name, so an address change affects only
 * stubs created afterwards. The set of port names is built on first request and then cached.
 */
package com.norvirex;

public class TimbradoServiceServiceLocator extends org.apache.axis.client.Service implements com.norvirex.TimbradoServiceService {

    public TimbradoServiceServiceLocator() {
    }


    public TimbradoServiceServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public TimbradoServiceServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for TimbradoServicePort
    private java.lang.String TimbradoServicePort_address = "https://www.norvirex.com.mx:443/sefacturapac/TimbradoService";

    public java.lang.String getTimbradoServicePortAddress() {
        return TimbradoServicePort_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String TimbradoServicePortWSDDServiceName = "TimbradoServicePort";

    public java.lang.String getTimbradoServicePortWSDDServiceName() {
        return TimbradoServicePortWSDDServiceName;
    }

    public void setTimbradoServicePortWSDDServiceName(java.lang.String name) {
        TimbradoServicePortWSDDServiceName = name;
    }

    /**
     * Parses the stored address before delegating; a malformed address becomes a ServiceException.
     */
    public com.norvirex.TimbradoService getTimbradoServicePort() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(TimbradoServicePort_address);
        }
        catch (java.net.MalformedURLException e) {
           throw new javax.xml.rpc.ServiceException(e);
        }
        return getTimbradoServicePort(endpoint);
    }

    /**
     * An AxisFault while building the stub returns null rather than throwing, so callers such as
     * the proxy must cope with a null port.
     */
    public com.norvirex.TimbradoService getTimbradoServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.norvirex.TimbradoServicePortBindingStub _stub = new com.norvirex.TimbradoServicePortBindingStub(portAddress, this);
            _stub.setPortName(getTimbradoServicePortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Affects only stubs created after the call; existing stubs keep the URL they were built with.
     */
    public void setTimbradoServicePortEndpointAddress(java.lang.String address) {
        TimbradoServicePort_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Any failure here, including a malformed address or an AxisFault, is wrapped in a
        // ServiceException instead of yielding null; an interface outside TimbradoService's
        // hierarchy, or a null one, also ends in ServiceException.
        try {
            if (com.norvirex.TimbradoService.class.isAssignableFrom(serviceEndpointInterface)) {
                com.norvirex.TimbradoServicePortBindingStub _stub = new com.norvirex.TimbradoServicePortBindingStub(new java.net.URL(TimbradoServicePort_address), this);
                _stub.setPortName(getTimbradoServicePortWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // A null port name falls back to lookup by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a port of this name in any namespace goes through
        // getTimbradoServicePort and may come back null.
        if ("TimbradoServicePort".equals(inputPortName)) {
            return getTimbradoServicePort();
        }
        else  {
            // For any other name the interface decides the stub, which is then renamed to the
            // requested port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://norvirex.com", "TimbradoServiceService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // Created on the first call and reused afterwards, so every iterator walks the same
        // one-element set.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://norvirex.com", "TimbradoServicePort"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
if ("TimbradoServicePort".equals(portName)) {
            setTimbradoServicePortEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the local part of the QName is matched against the known port name.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
