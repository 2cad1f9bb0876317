// Stand-in for the ETRI FIDO library's etri.fido.common.Version: a UAF protocol version (JSON model).
package etri.fido.common;

public class Version {
    private short major;
    private short minor;

    public void setMajor(short major) { this.major = major; }
    public void setMinor(short minor) { this.minor = minor; }
}
