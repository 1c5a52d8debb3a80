/**
 * Resultado.java
 *
 * This file was auto-generated from WSDL
 * by the Apache Axis 1.4 Apr 22, 2006 (06:55:48 PDT) WSDL2Java emitter.
 */

package com.norvirex;

/**
 * Axis bean for the XML type resultado. The stub returns an instance of it from timbrado, and
 * getSerializer and getDeserializer below build the bean serializers for it from typeDesc.
 */
public class Resultado  implements java.io.Serializable {
    /**
     * Stays null unless the setter or the deserializer fills it; the metadata below declares it
     * with minOccurs 0.
     */
    private java.lang.String status;

    private java.lang.String timbre;

    public Resultado() {
    }

    public Resultado(
           java.lang.String status,
           java.lang.String timbre) {
           this.status = status;
           this.timbre = timbre;
    }


    /**
     * Gets the status value for this Resultado.
     * 
     * @return status
     */
    public java.lang.String getStatus() {
        return status;
    }


    /**
     * Sets the status value for this Resultado.
     * 
     * @param status
     */
    public void setStatus(java.lang.String status) {
        this.status = status;
    }


    /**
     * Gets the timbre value for this Resultado.
     * 
     * @return timbre
     */
    public java.lang.String getTimbre() {
        return timbre;
    }


    /**
     * Sets the timbre value for this Resultado.
     * 
     * @param timbre
     */
    public void setTimbre(java.lang.String timbre) {
        this.timbre = timbre;
    }

    /**
     * Holds the object being compared while equals runs. A nested equals on this instance during
     * that time answers with an identity check instead of comparing fields again, and the field is
     * reset to null before returning.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        // A null argument also ends here, because instanceof is false for null.
        if (!(obj instanceof Resultado)) return false;
        Resultado other = (Resultado) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Each field matches when both sides are null or when this side's value equals the
        // other's; the leading true only starts the chain.
        _equals = true && 
            ((this.status==null && other.getStatus()==null) || 
             (this.status!=null &&
              this.status.equals(other.getStatus()))) &&
            ((this.timbre==null && other.getTimbre()==null) || 
             (this.timbre!=null &&
              this.timbre.equals(other.getTimbre())));
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    /**
     * Starts at 1 and adds the hash of each non-null field, so an instance with both fields null
     * hashes to 1, and int overflow wraps. Objects equal under equals get the same sum.
     */
    public synchronized int hashCode() {
        // A nested call made while this one is still running returns 0.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        if (getStatus() != null) {
            _hashCode += getStatus().hashCode();
        }
        if (getTimbre() != null) {
            _hashCode += getTimbre().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Resultado.class, true);

    static {
        // Same QName the stub registers for this class and names as timbrado's return type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://norvirex.com", "resultado"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("status");
        elemField.setXmlName(new javax.xml.namespace.QName("", "status"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 lets the element be missing, and it is not declared nillable.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("timbre");
        elemField.setXmlName(new javax.xml.namespace.QName("", "timbre"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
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
        // A new serializer per request, all sharing the static typeDesc; mechType is not used.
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
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
