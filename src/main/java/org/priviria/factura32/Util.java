/*
 * Static helpers for the invoicing code: quoting text for SQL, null and trim handling, date
 * parsing and formatting, money formatting, and the QR image for a stamped CFDI. GenerarCBB draws
 * that image at 500 by 500, passes it through invertirColores to get black modules on white, and
 * encodes it as PNG.
 */
package org.priviria.factura32;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;

public class Util {
    
    /**
     * Null or empty input gives the unquoted word null. Other input is trimmed and wrapped in
     * single quotes, with each quote spliced out as a chr call, so O'Hara becomes 'O' || chr(39)
     * || 'Hara'.
     */
    public static String paramCadenaBd(String param)    {
        
        StringBuffer      res = new StringBuffer();
        String            cad = "";
        
        if(StringUtils.isEmpty(param))  {
            res.append("null");
            return res.toString();
        }
        
        // Single quotes are replaced first. The double-quote pass then inserts new single quotes
        // that must stay as delimiters; with the order swapped, those would be split apart again.
        cad = param.replaceAll("'", "' || chr(39) || '"); //Comilla 
        cad = cad.replaceAll("\"", "' || chr(34) || '"); //Comilla doble
        res.append("'");
        res.append(cad.trim());
        res.append("'");
        
        return res.toString();
    }
    
    public static String stringNulo(String param)   {
        if(StringUtils.isEmpty(param))  {
            return null;
        }
        return paramCadenaBd(param.trim());
    }
        
    public static String stringCadenaNulo(String param)   {
        if(StringUtils.isEmpty(param))  {
            return "";
        }
        return param.trim();
    }
            
    /**
     * A new formatter is built for each call. A string that does not match the pattern prints its
     * stack trace and yields null, so callers must check for null.
     */
    public static Date fecha(String fecha, String formato)  {
        SimpleDateFormat formatter = new SimpleDateFormat(formato);
        try {
            return formatter.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public static String fechaString(Date fecha, String formato)    {
        SimpleDateFormat formatter = new SimpleDateFormat(formato);
        return formatter.format(fecha);
    }
    
    /**
     * The QR payload is a query string with values inserted as given and not escaped. For example,
     * emisor A, receptor B, total 10.00 and UUID U give ?re=A&rr=B&tt=10.00&id=U.
     */
    public static ByteArrayOutputStream GenerarCBB(String emisor, String receptor, String total, String uuid) throws Exception {

        Writer writer;
        BitMatrix bm;
        BufferedImage image = null;

        String datosi = "?re=" + emisor
                + "&rr=" + receptor
                + "&tt=" + total
                + "&id=" + uuid;

        try {
            writer = new QRCodeWriter();
            bm = writer.encode(datosi, BarcodeFormat.QR_CODE, 500, 500);
            image = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);

            for (int y = 0; y < 500; y++) {
                for (int z = 0; z < 500; z++) {
                    // A set module gives 1 and is painted white, and an empty one is painted
                    // black. The invertirColores call below swaps these so modules print black on
                    // a white field.
                    int grayValue = (bm.get(z, y) ? 1 : 0) & 0xff;
                    image.setRGB(z, y, (grayValue == 0 ? 0 : 0xFFFFFF));
                }
            }
            image = invertirColores(image, 500, 500);
        } catch (Exception ex) {
            throw new Exception("Ruta no valida CBB");
        }

        ByteArrayOutputStream qrcode = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", qrcode);
        } catch (IOException ex) {
            throw new Exception("Error al excribir CBB");
        }

        return qrcode;
    }

    /**
     * Works in place on the given image and returns it. A pixel exactly equal to opaque black
     * becomes opaque white and every other pixel becomes opaque black, so the two colours of the
     * QR image swap. In a TYPE_INT_RGB image getRGB reports black as 0xFF000000, which is why the
     * comparison matches.
     */
    public static BufferedImage invertirColores(BufferedImage imagen, int ancho, int alto) {
        int rgb;
        for (int x = 0; x < ancho; x++) {
            for (int y = 0; y < alto; y++) {

                rgb = imagen.getRGB(x, y);

                if (rgb == 0xFF000000) {
                    imagen.setRGB(x, y, 0xFFFFFFFF);
                } else {
                    imagen.setRGB(x, y, 0xFF000000);
                }
            }
        }
        return imagen;
    }  
    
    /**
     * Null gives an empty string. Only a boxed Double gets two decimals with a comma grouping
     * separator and a dot decimal separator, so 1234.5 gives 1,234.50. Any other type, such as
     * BigDecimal or Integer, falls back to toString.
     */
    public static String formatCantidad(Object data)  {
        
        if(data == null)    {
            return "";
        }
        
        if(data.getClass() == Double.class) {
            DecimalFormatSymbols separadores = new DecimalFormatSymbols();
            separadores.setDecimalSeparator('.');
            separadores.setGroupingSeparator(',');
            DecimalFormat myFormatter = new DecimalFormat("###,##0.00", separadores);
            return myFormatter.format(data);
        }

        return data.toString();
    }
}
