/*
 * JAX-RPC service contract that yields stamping-service ports, either at the default address or at
 * a given URL, and exposes that default address.
 */
package com.norvirex;

public interface TimbradoServiceService extends javax.xml.rpc.Service {
    public String getTimbradoServicePortAddress();

    public com.norvirex.TimbradoService getTimbradoServicePort() throws javax.xml.rpc.ServiceException;

    public com.norvirex.TimbradoService getTimbradoServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
