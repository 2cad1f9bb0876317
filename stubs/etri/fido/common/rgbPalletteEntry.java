// Stand-in for the ETRI FIDO library's etri.fido.common.rgbPalletteEntry: one PNG palette entry of the
// FIDO metadata (JSON model).
package etri.fido.common;

public class rgbPalletteEntry {
    private short r;
    private short g;
    private short b;

    public short getR() { return r; }
    public short getG() { return g; }
    public short getB() { return b; }
}
