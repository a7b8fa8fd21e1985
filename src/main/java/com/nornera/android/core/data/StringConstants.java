/*
 * Five static methods each return one string that is rebuilt on every call from a fixed table of
 * int constants. Each method creates a throwaway anonymous object whose toString fills a byte
 * array of set length, one byte per constant. It then converts the array with new String(byte[]),
 * which uses the platform's default charset. Nothing is cached, so every call allocates a new
 * array and string. getSigningKey is public, while the other four are visible only within the
 * package.
 */
package com.nornera.android.core.data;

// Each value is assembled at runtime from bytes taken out of shifted int constants.
class StringConstants
{
    /**
     * Each call returns a new String instance built from four bytes.
     */
    static String getDateHeaderName() {
        return new Object() {
            // Scratch value that is overwritten before each byte is taken. It lives in a new
            // object per call, so calls share no state.
            int t;

            @Override
            public String toString() {
                // The array length fixes the string length: 4 bytes here, and 15, 32, 6 and 7 in
                // the other methods.
                byte[] buf = new byte[4];
                t = -933551545;
                // The unsigned shift moves the wanted bits to the bottom and the cast keeps only
                // the low 8. For example, 0x12345678 >>> 8 is 0x00123456, which casts to 0x56.
                buf[0] = (byte) (t >>> 7);
                t = 820652531;
                buf[1] = (byte) (t >>> 23);
                t = 977337419;
                buf[2] = (byte) (t >>> 23);
                t = 1885703716;
                buf[3] = (byte) (t >>> 16);
                // Decoded with the default charset, so any byte above 0x7F depends on that charset
                // rather than on a fixed encoding.
                return new String(buf);
            }
        }.toString();
    }

    static String getSignatureHeaderName() {
        return new Object() {
            int t;

            @Override
            public String toString() {
                // Same scheme with 15 bytes; changing any constant or shift amount changes that
                // character.
                byte[] buf = new byte[15];
                t = 1478164196;
                buf[0] = (byte) (t >>> 24);
                t = -1299862003;
                buf[1] = (byte) (t >>> 13);
                t = -644723657;
                buf[2] = (byte) (t >>> 11);
                t = -1456241378;
                buf[3] = (byte) (t >>> 18);
                t = 1295505976;
                buf[4] = (byte) (t >>> 24);
                t = -884846519;
                buf[5] = (byte) (t >>> 22);
                t = 559763045;
                buf[6] = (byte) (t >>> 10);
                t = 890390738;
                buf[7] = (byte) (t >>> 1);
                t = 295488740;
                buf[8] = (byte) (t >>> 5);
                t = 96121055;
                buf[9] = (byte) (t >>> 18);
                t = -1508093997;
                buf[10] = (byte) (t >>> 20);
                t = 440783436;
                buf[11] = (byte) (t >>> 10);
                t = 1912035613;
                buf[12] = (byte) (t >>> 12);
                t = -1907072567;
                buf[13] = (byte) (t >>> 2);
                t = 124070543;
                buf[14] = (byte) (t >>> 16);
                return new String(buf);
            }
        }.toString();
    }

    public static String getSigningKey() {
        return new Object() {
            int t;

            @Override
            public String toString() {
                // Built from 32 bytes the same way. Because the method is public, code outside the
                // package can request the value.
                byte[] buf = new byte[32];
                t = -2001280984;
                buf[0] = (byte) (t >>> 9);
                t = -49506923;
                buf[1] = (byte) (t >>> 18);
                t = 865434642;
                buf[2] = (byte) (t >>> 24);
                t = -1219600836;
                buf[3] = (byte) (t >>> 6);
                t = 428087018;
                buf[4] = (byte) (t >>> 1);
                t = 2046256462;
                buf[5] = (byte) (t >>> 24);
                t = -963983663;
                buf[6] = (byte) (t >>> 21);
                t = -1398519491;
                buf[7] = (byte) (t >>> 17);
                t = 1093110384;
                buf[8] = (byte) (t >>> 12);
                t = -988976749;
                buf[9] = (byte) (t >>> 14);
                t = -217693594;
                buf[10] = (byte) (t >>> 3);
                t = -1354546240;
                buf[11] = (byte) (t >>> 16);
                t = 374970901;
                buf[12] = (byte) (t >>> 20);
                t = -694611278;
                buf[13] = (byte) (t >>> 14);
                t = 446175693;
                buf[14] = (byte) (t >>> 7);
                t = 194224489;
                buf[15] = (byte) (t >>> 14);
                t = -1245006575;
                buf[16] = (byte) (t >>> 23);
                t = 299755210;
                buf[17] = (byte) (t >>> 10);
                t = -2086429818;
                buf[18] = (byte) (t >>> 15);
                t = 459838130;
                buf[19] = (byte) (t >>> 23);
                t = 625324425;
                buf[20] = (byte) (t >>> 10);
                t = -75435443;
                buf[21] = (byte) (t >>> 9);
                t = 1763834151;
                buf[22] = (byte) (t >>> 18);
                t = -1700200023;
                buf[23] = (byte) (t >>> 19);
                t = 513184081;
                buf[24] = (byte) (t >>> 9);
                t = -274087315;
                buf[25] = (byte) (t >>> 3);
                t = 467075792;
                buf[26] = (byte) (t >>> 19);
                t = 1290514543;
                buf[27] = (byte) (t >>> 17);
                t = 631801462;
                buf[28] = (byte) (t >>> 5);
                t = 774710797;
                buf[29] = (byte) (t >>> 15);
                t = 1276238485;
                buf[30] = (byte) (t >>> 14);
                t = 1722591162;
                buf[31] = (byte) (t >>> 20);
                return new String(buf);
            }
        }.toString();
    }

    static String getSignatureLabel() {
        return new Object() {
            int t;

            @Override
            public String toString() {
                // Six-byte value built the same way.
                byte[] buf = new byte[6];
                t = -807825168;
                buf[0] = (byte) (t >>> 10);
                t = 2061743260;
                buf[1] = (byte) (t >>> 7);
                t = 295642406;
                buf[2] = (byte) (t >>> 18);
                t = 831816952;
                buf[3] = (byte) (t >>> 18);
                t = -543374404;
                buf[4] = (byte) (t >>> 14);
                t = 1051054478;
                buf[5] = (byte) (t >>> 10);
                return new String(buf);
            }
        }.toString();
    }

    static String getKeyVersionLabel() {
        return new Object() {
            int t;

            @Override
            public String toString() {
                // Seven-byte value built the same way.
                byte[] buf = new byte[7];
                t = 1220733879;
                buf[0] = (byte) (t >>> 3);
                t = 1798068308;
                buf[1] = (byte) (t >>> 19);
                t = -1550782267;
                buf[2] = (byte) (t >>> 19);
                t = 1469217695;
                buf[3] = (byte) (t >>> 3);
                t = 1345622054;
                buf[4] = (byte) (t >>> 15);
                t = 767364814;
                buf[5] = (byte) (t >>> 18);
                t = -1219640050;
                buf[6] = (byte) (t >>> 23);
                return new String(buf);
            }
        }.toString();
    }
}
