/*
 * Delegates the stamping and cancelling calls to a stub obtained from the service locator,
 * creating it lazily and keeping its endpoint property and the stored endpoint in step. Without an
 * endpoint argument the stub's default address is read back into the field; with one, it overrides
 * the stub's address.
 */
package com.norvirex;

public class TimbradoServiceProxy implements TimbradoService {
  private String _endpoint = null;
  private TimbradoService timbradoService = null;
  
  public TimbradoServiceProxy() {
    _initTimbradoServiceProxy();
  }
  
  public TimbradoServiceProxy(String endpoint) {
    _endpoint = endpoint;
    _initTimbradoServiceProxy();
  }
  
  /**
   * If the locator throws, the exception is swallowed and the stub stays null, so each later call
   * retries creation and then applies any endpoint stored in the meantime.
   */
  private void _initTimbradoServiceProxy() {
    try {
      timbradoService = (new TimbradoServiceServiceLocator()).getTimbradoServicePort();
      if (timbradoService != null) {
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)timbradoService)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)timbradoService)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * With no stub yet, the address is only stored and is pushed to the stub when it is next
   * created.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (timbradoService != null)
      ((javax.xml.rpc.Stub)timbradoService)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public TimbradoService getTimbradoService() {
    if (timbradoService == null)
      _initTimbradoServiceProxy();
    return timbradoService;
  }
  
  public String cancelacion(com.norvirex.SolCancelacion solicitud, java.lang.String usuario, java.lang.String password) throws java.rmi.RemoteException{
    if (timbradoService == null)
      _initTimbradoServiceProxy();
    return timbradoService.cancelacion(solicitud, usuario, password);
  }
  
  public com.norvirex.Resultado timbrado(java.lang.String solicitud, java.lang.String usuario, java.lang.String password) throws java.rmi.RemoteException{
    if (timbradoService == null)
      _initTimbradoServiceProxy();
    return timbradoService.timbrado(solicitud, usuario, password);
  }
  
  
}
