/*
 * Checks that Converter.getStringOfNumber writes a float amount as upper-case Spanish words, then
 * the cents as two digits over 100 and M.N. The cases run from units to millions, with cents and
 * the short UN forms.
 */
package org.priviria.factura32;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class ConverterTest {

    /**
     * JUnit Jupiter makes a new instance of the test class for each test method by default, so
     * each test gets its own Converter.
     */
    private final Converter letras = new Converter();

    @Test
    public void unidadesDecenasYCentenas() {
        // Zero is CERO and still takes the plural PESOS. 16 and 22 are single words, while 99 is
        // joined with Y.
        assertEquals("CERO PESOS 00/100 M.N.", letras.getStringOfNumber(0f));
        assertEquals("SIETE PESOS 00/100 M.N.", letras.getStringOfNumber(7f));
        assertEquals("DIECISEIS PESOS 00/100 M.N.", letras.getStringOfNumber(16f));
        assertEquals("VEINTIDOS PESOS 00/100 M.N.", letras.getStringOfNumber(22f));
        assertEquals("CUARENTA PESOS 00/100 M.N.", letras.getStringOfNumber(40f));
        assertEquals("NOVENTA Y NUEVE PESOS 00/100 M.N.", letras.getStringOfNumber(99f));
        // Exactly 100 is CIEN. With more digits after it a hundred takes its longer form, as 550
        // gives QUINIENTOS CINCUENTA.
        assertEquals("CIEN PESOS 00/100 M.N.", letras.getStringOfNumber(100f));
        assertEquals("QUINIENTOS CINCUENTA PESOS 00/100 M.N.", letras.getStringOfNumber(550f));
    }

    @Test
    public void milesMillonesYCentavos() {
        // Cents come from the fraction. 1234.5 is written 50/100, so a single decimal digit counts
        // as tens of cents, not as 05.
        assertEquals("MIL DOSCIENTOS TREINTA Y CUATRO PESOS 50/100 M.N.", letras.getStringOfNumber(1234.5f));
        assertEquals("DOS MIL PESOS 29/100 M.N.", letras.getStringOfNumber(2000.29f));
        assertEquals("CIENTO DIEZ MIL NOVECIENTOS PESOS 00/100 M.N.", letras.getStringOfNumber(110900f));
        // DE goes before PESOS only for whole millions: 2003000 has no DE, while 1000000 and
        // 3000000.5 both take it. 3000000.5 is exact in float, so the cents print as 50/100.
        assertEquals("DOS MILLONES TRES MIL PESOS 00/100 M.N.", letras.getStringOfNumber(2003000f));
        assertEquals("UN MILLON DE PESOS 00/100 M.N.", letras.getStringOfNumber(1000000f));
        assertEquals("TRES MILLONES DE PESOS 50/100 M.N.", letras.getStringOfNumber(3000000.5f));
    }

    @Test
    public void formasUnYUno() {
        // Only an amount of exactly one is singular. Elsewhere a trailing one is the short UN, as
        // in 21, before MIL in 31101, and after MILLON in 1000001.
        assertEquals("UN PESO 00/100 M.N.", letras.getStringOfNumber(1f));
        assertEquals("VEINTIUN PESOS 00/100 M.N.", letras.getStringOfNumber(21f));
        assertEquals("TREINTA Y UN MIL CIENTO UN PESOS 00/100 M.N.", letras.getStringOfNumber(31101f));
        assertEquals("UN MILLON UN PESOS 00/100 M.N.", letras.getStringOfNumber(1000001f));
    }
}
