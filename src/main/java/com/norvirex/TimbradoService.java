/*
 * Remote contract: stamping from a request string and cancelling from a request object, each with
 * user and password.
 */
package com.norvirex;

public interface TimbradoService extends java.rmi.Remote {
    public String cancelacion(com.norvirex.SolCancelacion solicitud, java.lang.String usuario, java.lang.String password) throws java.rmi.RemoteException;
    public com.norvirex.Resultado timbrado(java.lang.String solicitud, java.lang.String usuario, java.lang.String password) throws java.rmi.RemoteException;
}
