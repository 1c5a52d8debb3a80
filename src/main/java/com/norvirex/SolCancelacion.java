/**
 * SolCancelacion.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis 1.4 Apr 22, 2006 (06:55:48 PDT) WSDL2Java emitter.
 */

package com.norvirex;

/**
 * Axis bean for the solCancelacion XML type, sent as the solicitud argument of the stub's
 * cancelacion call. It has three string fields and a string array, all optional.
 */
public class SolCancelacion  implements java.io.Serializable {
    private java.lang.String certificado;

    private java.lang.String key;

    private java.lang.String pass;

    private java.lang.String[] uuids;

    public SolCancelacion() {
    }

    public SolCancelacion(
           java.lang.String certificado,
           java.lang.String key,
           java.lang.String pass,
           java.lang.String[] uuids) {
           this.certificado = certificado;
           this.key = key;
           this.pass = pass;
           // The array reference is stored as given, so later changes to the caller's array show
           // through this object.
           this.uuids = uuids;
    }


    /**
     * Gets the certificado value for this SolCancelacion.
     * 
     * @return certificado
     */
    public java.lang.String getCertificado() {
        return certificado;
    }


    /**
     * Sets the certificado value for this SolCancelacion.
     * 
     * @param certificado
     */
    public void setCertificado(java.lang.String certificado) {
        this.certificado = certificado;
    }


    /**
     * Gets the key value for this SolCancelacion.
     * 
     * @return key
     */
    public java.lang.String getKey() {
        return key;
    }


    /**
     * Sets the key value for this SolCancelacion.
     * 
     * @param key
     */
    public void setKey(java.lang.String key) {
        this.key = key;
    }


    /**
     * Gets the pass value for this SolCancelacion.
     * 
     * @return pass
     */
    public java.lang.String getPass() {
        return pass;
    }


    /**
     * Sets the pass value for this SolCancelacion.
     * 
     * @param pass
     */
    public void setPass(java.lang.String pass) {
        this.pass = pass;
    }


    /**
     * Gets the uuids value for this SolCancelacion.
     * 
     * @return uuids
     */
    public java.lang.String[] getUuids() {
        // Returns the stored array itself, not a copy.
        return uuids;
    }


    /**
     * Sets the uuids value for this SolCancelacion.
     * 
     * @param uuids
     */
    public void setUuids(java.lang.String[] uuids) {
        this.uuids = uuids;
    }

    /**
     * Reads one element. Throws NullPointerException when uuids is null and
     * ArrayIndexOutOfBoundsException when i is outside 0 to length-1.
     */
    public java.lang.String getUuids(int i) {
        return this.uuids[i];
    }

    /**
     * Replaces one element in place. The array's length is fixed, so this cannot append.
     */
    public void setUuids(int i, java.lang.String _value) {
        this.uuids[i] = _value;
    }

    /**
     * While equals runs, this holds the object under comparison. A nested call on this instance
     * then only checks identity, and the field is cleared before returning.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof SolCancelacion)) return false;
        SolCancelacion other = (SolCancelacion) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Strings compare with equals and uuids with Arrays.equals, element by element and in
        // order, so two different arrays holding the same strings count as equal.
        _equals = true && 
            ((this.certificado==null && other.getCertificado()==null) || 
             (this.certificado!=null &&
              this.certificado.equals(other.getCertificado()))) &&
            ((this.key==null && other.getKey()==null) || 
             (this.key!=null &&
              this.key.equals(other.getKey()))) &&
            ((this.pass==null && other.getPass()==null) || 
             (this.pass!=null &&
              this.pass.equals(other.getPass()))) &&
            ((this.uuids==null && other.getUuids()==null) || 
             (this.uuids!=null &&
              java.util.Arrays.equals(this.uuids, other.getUuids())));
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Example: certificado "a" with every other field null gives 1 + 97 = 98.
        int _hashCode = 1;
        if (getCertificado() != null) {
            _hashCode += getCertificado().hashCode();
        }
        if (getKey() != null) {
            _hashCode += getKey().hashCode();
        }
        if (getPass() != null) {
            _hashCode += getPass().hashCode();
        }
        // Each non-null, non-array element of uuids adds its hash, and null elements are skipped.
        // Order does not change the sum, so {"a","b"} and {"b","a"} hash alike though equals tells
        // them apart.
        if (getUuids() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getUuids());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getUuids(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SolCancelacion.class, true);

    static {
        // Same QName the stub registers for SolCancelacion and uses as the type of the solicitud
        // parameter.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://norvirex.com", "solCancelacion"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("certificado");
        elemField.setXmlName(new javax.xml.namespace.QName("", "certificado"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("key");
        elemField.setXmlName(new javax.xml.namespace.QName("", "key"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("pass");
        elemField.setXmlName(new javax.xml.namespace.QName("", "pass"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("uuids");
        elemField.setXmlName(new javax.xml.namespace.QName("", "uuids"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        // uuids is the only field declared nillable. With maxOccurs unbounded the array maps to a
        // repeated uuids element, one per entry.
        elemField.setNillable(true);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // A new deserializer per request, sharing the static typeDesc with the serializer.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
