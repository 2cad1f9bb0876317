// Stand-in for the ETRI FIDO library's etri.fido.common.DisplayPNGCharacteristicsDescriptor: the FIDO
// metadata's PNG display characteristics (JSON model).
package etri.fido.common;

public class DisplayPNGCharacteristicsDescriptor {
    private int width;
    private int height;
    private byte bitDepth;
    private byte colorType;
    private byte compression;
    private byte filter;
    private byte interlace;
    private rgbPalletteEntry[] plte;

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public byte getBitDepth() { return bitDepth; }
    public void setBitDepth(byte b) { this.bitDepth = b; }
    public byte getColorType() { return colorType; }
    public void setColorType(byte b) { this.colorType = b; }
    public byte getCompression() { return compression; }
    public void setCompression(byte b) { this.compression = b; }
    public byte getFilter() { return filter; }
    public void setFilter(byte b) { this.filter = b; }
    public byte getInterlace() { return interlace; }
    public void setInterlace(byte b) { this.interlace = b; }
    public rgbPalletteEntry[] getPallettes() { return plte; }
}
