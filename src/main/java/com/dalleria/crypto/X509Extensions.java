/*
 * Parses the DER SEQUENCE of X.509 certificate extensions starting at a given offset. The
 * constructor calls dExtensions, which walks the sequence and calls dExtension once per entry.
 * Each entry's OID bytes are matched against ExtensionOids. For a match, the value's OCTET STRING
 * contents are kept, either as a CertificatePolicies object or as a raw byte copy. ret holds the
 * number of bytes consumed, so the caller can move past the extensions.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class X509Extensions {
	public CertificatePolicies certificatePolicies = null;
	public byte[] subjectAltName = null;
	private byte[] issuerAltName = null;
	private byte[] crlDistributionPoint = null;
	private byte[] authorityKeyId = null;
	private byte[] subjectKeyId = null;
	private byte[] keyUsage = null;
	private byte[] authorityInfoAccess = null;
	public int ret;

	/**
	 * Returns how far reading moved past offset, which dExtensions adds to its cursor to reach the
	 * next extension.
	 */
	public int dExtension(byte[] buf, int offset) throws RSKSWException {
		DerElement x = null;
		int nextIdx = offset;
		x = DerDecoder.dSEQUENCE(buf, nextIdx);
		nextIdx += x.ret;
		
		// Each byteCompare checks the bytes at nextIdx against a stored OID encoding, and a match
		// skips exactly that many bytes. The two key-identifier branches read the OCTET STRING
		// straight after the OID.
		if( DerDecoder.byteCompare( ExtensionOids.authorityKeyIdentifier, 0, buf, nextIdx, ExtensionOids.authorityKeyIdentifier.length) == 0 ) {
			nextIdx += ExtensionOids.authorityKeyIdentifier.length;
			x = DerDecoder.dOCTETSTRING(buf, nextIdx);
			nextIdx += x.ret;
			authorityKeyId = new byte[x.dest.length];
			System.arraycopy(x.dest, 0, authorityKeyId, 0, x.dest.length);
		}
		else if( DerDecoder.byteCompare( ExtensionOids.subjectKeyIdentifier, 0, buf, nextIdx, ExtensionOids.subjectKeyIdentifier.length) == 0 ) {
			nextIdx += ExtensionOids.subjectKeyIdentifier.length;
			x = DerDecoder.dOCTETSTRING(buf, nextIdx);
			nextIdx += x.ret;
			subjectKeyId = new byte[x.dest.length];
			System.arraycopy(x.dest, 0, subjectKeyId, 0, x.dest.length);
		}
		else if( DerDecoder.byteCompare( ExtensionOids.keyUsage, 0, buf, nextIdx, ExtensionOids.keyUsage.length) == 0 ) {
			nextIdx += ExtensionOids.keyUsage.length;
			// A 0x01 byte is the DER BOOLEAN tag, so the optional critical flag is read and
			// skipped before the OCTET STRING.
			if( buf[nextIdx] == 0x01 ) {
				x = DerDecoder.dBOOLEAN(buf, nextIdx);
				nextIdx += x.ret;
			}
			x = DerDecoder.dOCTETSTRING(buf, nextIdx);
			nextIdx += x.ret;
			keyUsage = new byte[x.dest.length];
			System.arraycopy(x.dest, 0, keyUsage, 0, x.dest.length);
		}
		else if( DerDecoder.byteCompare( ExtensionOids.certificatePolicies, 0, buf, nextIdx, ExtensionOids.certificatePolicies.length) == 0 ) {
			nextIdx += ExtensionOids.certificatePolicies.length;
			if( buf[nextIdx] == 0x01 ) {
				x = DerDecoder.dBOOLEAN(buf, nextIdx);
				nextIdx += x.ret;
			}
			x = DerDecoder.dOCTETSTRING(buf, nextIdx);
			nextIdx += x.ret;
			// Policies are decoded into an object here; the other matched extensions keep only the
			// copied OCTET STRING contents.
			certificatePolicies = new CertificatePolicies(x.dest);
		}
		else if( DerDecoder.byteCompare( ExtensionOids.subjectAltName, 0, buf, nextIdx, ExtensionOids.subjectAltName.length) == 0 ) {
			nextIdx += ExtensionOids.subjectAltName.length;
			if( buf[nextIdx] == 0x01 ) {
				x = DerDecoder.dBOOLEAN(buf, nextIdx);
				nextIdx += x.ret;
			}
			x = DerDecoder.dOCTETSTRING(buf, nextIdx);
			nextIdx += x.ret;
			subjectAltName = new byte[x.dest.length];
			System.arraycopy(x.dest, 0, subjectAltName, 0, x.dest.length);
		}
		else if( DerDecoder.byteCompare( ExtensionOids.issuerAltName, 0, buf, nextIdx, ExtensionOids.issuerAltName.length) == 0 ) {
			nextIdx += ExtensionOids.issuerAltName.length;
			if( buf[nextIdx] == 0x01 ) {
				x = DerDecoder.dBOOLEAN(buf, nextIdx);
				nextIdx += x.ret;
			}
			x = DerDecoder.dOCTETSTRING(buf, nextIdx);
			nextIdx += x.ret;
			issuerAltName = new byte[x.dest.length];
			System.arraycopy(x.dest, 0, issuerAltName, 0, x.dest.length);
		}
		else if( DerDecoder.byteCompare( ExtensionOids.crlDistributionPoint, 0, buf, nextIdx, ExtensionOids.crlDistributionPoint.length) == 0 ) {
			nextIdx += ExtensionOids.crlDistributionPoint.length;
			if( buf[nextIdx] == 0x01 ) {
				x = DerDecoder.dBOOLEAN(buf, nextIdx);
				nextIdx += x.ret;
			}
			x = DerDecoder.dOCTETSTRING(buf, nextIdx);
			nextIdx += x.ret;
			crlDistributionPoint = new byte[x.dest.length];
			System.arraycopy(x.dest, 0, crlDistributionPoint, 0, x.dest.length);
		}
		else if( DerDecoder.byteCompare( ExtensionOids.authorityInfoAccess, 0, buf, nextIdx, ExtensionOids.authorityInfoAccess.length) == 0 ) {
			nextIdx += ExtensionOids.authorityInfoAccess.length;
			if( buf[nextIdx] == 0x01 ) {
				x = DerDecoder.dBOOLEAN(buf, nextIdx);
				nextIdx += x.ret;
			}
			x = DerDecoder.dOCTETSTRING(buf, nextIdx);
			nextIdx += x.ret;
			authorityInfoAccess = new byte[x.dest.length];
			System.arraycopy(x.dest, 0, authorityInfoAccess, 0, x.dest.length);
		}
		else {
			// An unmatched OID skips the content length of the extension SEQUENCE read at the
			// start, since x still holds that element.
			nextIdx += x.len;
		}					

		return nextIdx - offset;
	}
		
	public int dExtensions(byte[] buf, int offset) throws RSKSWException {
		DerElement x = null;
		int nextOffset = offset;
		x = DerDecoder.dSEQUENCE(buf, offset);
		nextOffset = offset + x.ret;
		// The body runs at least once and stops when the consumed bytes reach the outer header
		// plus content: with ret 2 and len 30, it ends once 32 bytes are consumed.
		do
		{
			nextOffset = nextOffset + dExtension(buf, nextOffset);
			// A negative cursor from a bad step ends parsing with an exception.
			if (nextOffset < 0) {
				throw new RSKSWException(SessionInfo.decodeString(""));
			}
		} while (nextOffset - offset < x.ret + x.len);
		
		return nextOffset -offset;        
	}

	public X509Extensions(byte[] buf, int offset) throws RSKSWException {
		this.ret = dExtensions(buf, offset);
	}
}
