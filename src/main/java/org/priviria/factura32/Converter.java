/*
 * Spells a money amount in upper-case Spanish words, with the cents as a two-digit fraction.
 * getStringOfNumber splits the amount into pesos and cents, and millones, miles, centenas and
 * decenas break the pesos into groups of a million, a thousand, a hundred and ten, each calling
 * the next smaller one. apocope trims a final UNO to UN where a larger unit or PESOS follows.
 */
package org.priviria.factura32;

/**
 * Writes an amount in Spanish words as Mexican invoices print it, for example 1234.5 gives
 * "MIL DOSCIENTOS TREINTA Y CUATRO PESOS 50/100 M.N.".
 */
public class Converter {

    private static final String[] UNIDADES = {"", "UNO", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE", "OCHO", "NUEVE",
        "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS", "DIECISIETE", "DIECIOCHO", "DIECINUEVE",
        "VEINTE", "VEINTIUNO", "VEINTIDOS", "VEINTITRES", "VEINTICUATRO", "VEINTICINCO", "VEINTISEIS", "VEINTISIETE",
        "VEINTIOCHO", "VEINTINUEVE"};
    private static final String[] DECENAS = {"", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA", "SETENTA", "OCHENTA", "NOVENTA"};
    private static final String[] CENTENAS = {"", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS", "QUINIENTOS",
        "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"};

    /**
     * The cents are rounded to two digits; "UNO" shortens to "UN" before MIL, MILLONES and PESOS,
     * and exact millions take "DE PESOS".
     */
    public String getStringOfNumber(double numero) {
        // Rounding to whole cents comes first, so 0.999 becomes 100 cents and prints as UN PESO
        // 00/100 M.N.
        long centavos = Math.round(numero * 100);
        long pesos = centavos / 100;
        StringBuilder res = new StringBuilder();

        if (pesos == 0) {
            res.append("CERO PESOS");
        } else if (pesos == 1) {
            res.append("UN PESO");
        } else {
            // Example 21000000: millones gives VEINTIUN MILLONES, and because the remainder modulo
            // a million is 0 the suffix is DE PESOS.
            res.append(apocope(millones(pesos))).append(pesos % 1000000 == 0 ? " DE PESOS" : " PESOS");
        }
        res.append(String.format(" %02d/100 M.N.", centavos % 100));
        return res.toString();
    }

    private String millones(long n) {
        long mill = n / 1000000;
        long resto = n % 1000000;
        if (mill == 0) {
            return miles(resto);
        }
        String res = mill == 1 ? "UN MILLON" : apocope(millones(mill)) + " MILLONES";
        return resto == 0 ? res : res + " " + miles(resto);
    }

    private String miles(long n) {
        long mil = n / 1000;
        long resto = n % 1000;
        if (mil == 0) {
            return centenas(resto);
        }
        // A single thousand is plain MIL, while 21 thousands give VEINTIUN MIL through apocope.
        String res = mil == 1 ? "MIL" : apocope(centenas(mil)) + " MIL";
        return resto == 0 ? res : res + " " + centenas(resto);
    }

    private String centenas(long n) {
        // Only exactly 100 is CIEN; 101 to 199 use CIENTO. Zero yields an empty string.
        if (n == 100) {
            return "CIEN";
        }
        String cen = CENTENAS[(int) (n / 100)];
        String dec = decenas((int) (n % 100));
        if (cen.isEmpty()) {
            return dec;
        }
        return dec.isEmpty() ? cen : cen + " " + dec;
    }

    private String decenas(int n) {
        // Below 30 each number has its own word in UNIDADES, so 21 is VEINTIUNO. From 30 up, 45
        // gives CUARENTA Y CINCO.
        if (n < 30) {
            return UNIDADES[n];
        }
        return n % 10 == 0 ? DECENAS[n / 10] : DECENAS[n / 10] + " Y " + UNIDADES[n % 10];
    }

    private String apocope(String letras) {
        return letras.endsWith("UNO") ? letras.substring(0, letras.length() - 1) : letras;
    }
}
