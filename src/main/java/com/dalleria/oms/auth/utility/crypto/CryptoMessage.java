/*
 * Builds and parses nested DER structures that carry signed and AES-encrypted payloads, all
 * through one BerCodec. encrypt gets a private key from SignatureService, then buildPacket signs
 * the data with RSA and wraps it, with an optional certificate block. buildMessage creates a
 * random 16-byte IV and 16-byte salt, sends the IV RSA-encrypted under the certificate's public
 * key, and AES-encrypts the padded data. decodeResponse walks the same layout back: it recovers
 * the IV with the static session key, reads the salt and decrypts into output. Steps share the
 * per-instance salt, iv and output fields, so each build or decode must finish before the next one
 * starts on the same instance.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.database.PaletteColumns;
import com.dalleria.oms.bioserver.context.BaseRequestContext;

public class CryptoMessage {
   /**
    * Plaintext left by the last successful decodeResponse, which returns it; it stays null until a
    * decode reaches decryptAndUnpad.
    */
   public byte[] output;
   public BerCodec codec = new BerCodec();
   /**
    * SignatureService's last result from the most recent encrypt call; getResult reads it.
    */
   SignedBlob result;
   /**
    * Written by buildSaltBlock when building and by readSaltBlock when decoding; encryptPadded and
    * decryptAndUnpad pass it to AesCipher, so it must be set before either runs.
    */
   private byte[] salt = null;
   /**
    * Time in milliseconds that signData took in the last encrypt call.
    */
   public long elapsedMillis = 0L;
   /**
    * Static, so one key set through setSessionKey serves every instance; readAndDeriveIv fails
    * while it is still null.
    */
   private static IntegerParser sessionKey;
   /**
    * Nonzero (the default) makes buildEnvelope include the certificate as a [0] block; zero leaves
    * it out.
    */
   int extraEnabled = 1;
   /**
    * Written by decryptBlock when building and by readAndDeriveIv when decoding, then used as the
    * AES IV argument.
    */
   private byte[] iv = null;

   public void setSessionKey(byte[] keyBytes) throws CryptoException {
      sessionKey = new IntegerParser(keyBytes);
   }

   /**
    * Checks the three arrays for null, though password is dereferenced first, so a null password
    * fails before those checks run. The key from signData goes straight to buildPacket.
    */
   public byte[] encrypt(byte[] data, byte[] certificate, byte[] keyData, String password) throws CryptoException {
      byte[] passwordBytes = password.getBytes();
      if (data == null) {
         throw new CryptoException(BaseRequestContext.decodeString(""));
      }
      if (certificate == null) {
         throw new CryptoException(PaletteColumns.decodeString(""));
      }
      if (keyData == null) {
         throw new CryptoException(BaseRequestContext.decodeString(""));
      }
      SignatureService signatureService = new SignatureService();
      long startMillis = System.currentTimeMillis();
      // Only this call is timed; building the packet is outside the measured interval.
      byte[] privateKey = signatureService.signData(keyData, passwordBytes);
      this.elapsedMillis = System.currentTimeMillis() - startMillis;
      this.result = signatureService.getLastResult();
      return this.buildPacket(data, certificate, privateKey);
   }

   /**
    * Output is SEQUENCE { tagI, [0] envelope }, the same shape buildMessage uses with tagVa.
    */
   public byte[] buildPacket(byte[] data, byte[] certificate, byte[] privateKey) throws CryptoException {
      byte[] tag = TagTable.tagI;
      byte[] envelope = this.buildEnvelope(data, certificate, privateKey);
      byte[] wrapped = this.codec.wrapContext0(envelope, (byte)0);
      byte[] packet = new byte[tag.length + wrapped.length];
      System.arraycopy(tag, 0, packet, 0, tag.length);
      System.arraycopy(wrapped, 0, packet, tag.length, wrapped.length);
      return this.codec.wrapSequence(packet);
   }

   /**
    * Output is SEQUENCE { tagVa, [0] request }. decodeResponse expects this outer shape, and it
    * also checks for tagVa.
    */
   public byte[] buildMessage(byte[] data, byte[] certificate) throws CryptoException {
      if (data == null) {
         throw new CryptoException(PaletteColumns.decodeString(""));
      }
      if (certificate == null) {
         throw new CryptoException(BaseRequestContext.decodeString(""));
      }
      byte[] tag = TagTable.tagVa;
      byte[] request = this.buildRequest(data, certificate);
      byte[] wrapped = this.codec.wrapContext0(request, (byte)0);
      byte[] message = new byte[tag.length + wrapped.length];
      System.arraycopy(tag, 0, message, 0, tag.length);
      System.arraycopy(wrapped, 0, message, tag.length, wrapped.length);
      return this.codec.wrapSequence(message);
   }

   /**
    * Needs setSessionKey first. It skips the outer sequence header, checks for tagVa, takes the
    * [0] wrapper and walks the inner request, which leaves the plaintext in output.
    */
   public byte[] decodeResponse(byte[] message) throws CryptoException {
      int contentOffset = this.codec.decodeSequence(message, 0).headerLength;
      int envelopeOffset = contentOffset + this.checkVaMarker(message, contentOffset);
      TlvInfo context = this.codec.decodeContextSpecific(message, envelopeOffset);
      // Any nonzero flags reported for the [0] wrapper are rejected before the inner request is
      // read.
      if (context.flags != 0) {
         throw new CryptoException(BaseRequestContext.decodeString(""));
      }
      this.skipEnvelope(message, envelopeOffset + context.headerLength);
      return this.output;
   }

   /**
    * Returns the number of bytes to skip past the marker, so callers can add it straight to their
    * offset.
    */
   public int checkVaMarker(byte[] message, int offset) throws CryptoException {
      if (this.codec.compareRange(message, offset, TagTable.tagVa, 0, TagTable.tagVa.length) != 0) {
         throw new CryptoException(PaletteColumns.decodeString(""));
      }
      return TagTable.tagVa.length;
   }

   /**
    * Reads fields in the order buildRequest writes them: version 0, the SET holding the key
    * section, then the salt and ciphertext block. It returns the sum of the advances the codec
    * reports.
    */
   public int skipEnvelope(byte[] message, int offset) throws CryptoException {
      int position = this.codec.decodeSequence(message, offset).headerLength + offset;
      position += this.readExpectedField(message, position, 0);
      position += this.skipSection(message, position);
      position += this.skipBlockPair(message, position);
      return position - offset;
   }

   /**
    * Layout inside the sequence is version 1, the tagY SET prefix, the data section, an optional
    * [0] certificate and the SET holding the signed block. The copy offsets below must follow this
    * order.
    */
   public byte[] buildEnvelope(byte[] data, byte[] certificate, byte[] privateKey) throws CryptoException {
      byte[] version = this.getVersionBytes();
      byte[] prefix = this.buildTlvPrefix();
      byte[] dataSection = this.buildDaSection(data);
      byte[] extraBlock;
      int extraLength;
      if (this.extraEnabled != 0) {
         extraBlock = this.codec.wrapContext0(certificate, (byte)0);
         extraLength = extraBlock.length;
      } else {
         extraBlock = null;
         extraLength = 0;
      }

      byte[] body = this.encryptBody(data, certificate, privateKey);
      byte[] envelope = new byte[version.length + prefix.length + dataSection.length + extraLength + body.length];
      System.arraycopy(version, 0, envelope, 0, version.length);
      int position = version.length;
      System.arraycopy(prefix, 0, envelope, position, prefix.length);
      position += prefix.length;
      System.arraycopy(dataSection, 0, envelope, position, dataSection.length);
      position += dataSection.length;
      if (extraLength != 0) {
         System.arraycopy(extraBlock, 0, envelope, position, extraBlock.length);
         position += extraLength;
      }

      System.arraycopy(body, 0, envelope, position, body.length);
      return this.codec.wrapSequence(envelope);
   }

   public byte[] getVersionBytes() {
      return this.buildVersionBytes(1);
   }

   /**
    * The decoded field's tagNumber must equal expectedTag; the decode path always passes 0, which
    * matches the version that buildRequest writes.
    */
   public int readExpectedField(byte[] message, int offset, int expectedTag) throws CryptoException {
      TlvInfo field = this.codec.decodeInteger(message, offset);
      if (field.tagNumber != expectedTag) {
         throw new CryptoException(PaletteColumns.decodeString(""));
      }
      return field.headerLength;
   }

   public int readFieldOffset(byte[] message, int offset) throws CryptoException {
      return this.codec.decodeInteger(message, offset).headerLength;
   }

   public int readFieldValue(byte[] message, int offset) throws CryptoException {
      return this.codec.decodeInteger(message, offset).tagNumber;
   }

   /**
    * The length byte is fixed, so it matches the content only while TagTable.tagY is 11 bytes
    * long.
    */
   public byte[] buildTlvPrefix() {
      byte[] tag = TagTable.tagY;
      byte[] prefix = new byte[2 + tag.length];
      // 0x31 is the DER SET tag, followed by a fixed length of 11
      prefix[0] = '1';
      prefix[1] = 11;
      System.arraycopy(tag, 0, prefix, 2, tag.length);
      return prefix;
   }

   /**
    * Produces SEQUENCE { tagDa, [0] OCTET STRING data }; the plaintext is carried here unencrypted
    * next to its signature.
    */
   public byte[] buildDaSection(byte[] data) {
      byte[] tag = TagTable.tagDa;
      byte[] octets = this.codec.wrapOctetString(data);
      byte[] wrapped = this.codec.wrapContext0(octets, (byte)0);
      byte[] section = new byte[tag.length + wrapped.length];
      System.arraycopy(tag, 0, section, 0, tag.length);
      System.arraycopy(wrapped, 0, section, tag.length, wrapped.length);
      return this.codec.wrapSequence(section);
   }

   public byte[] encryptBody(byte[] data, byte[] certificate, byte[] privateKey) throws CryptoException {
      return this.codec.wrapSet(this.buildSignedBlock(data, certificate, privateKey));
   }

   /**
    * Produces SEQUENCE { INTEGER 1, key block, tagY, tagWa, OCTET STRING signature }; the
    * signature covers the raw data, not the encoded envelope.
    */
   public byte[] buildSignedBlock(byte[] data, byte[] certificate, byte[] privateKey) throws CryptoException {
      byte[] version = this.getVersionBytes();
      byte[] keyBlock = this.encodeKeyBlock(certificate);
      byte[] tagY = TagTable.tagY;
      byte[] tagWa = TagTable.tagWa;
      byte[] signature = this.encryptWithSession(data, privateKey);
      byte[] block = new byte[version.length + keyBlock.length + tagY.length + tagWa.length + signature.length];
      System.arraycopy(version, 0, block, 0, version.length);
      int position = version.length;
      System.arraycopy(keyBlock, 0, block, position, keyBlock.length);
      position += keyBlock.length;
      System.arraycopy(tagY, 0, block, position, tagY.length);
      position += tagY.length;
      System.arraycopy(tagWa, 0, block, position, tagWa.length);
      position += tagWa.length;
      System.arraycopy(signature, 0, block, position, signature.length);
      return this.codec.wrapSequence(block);
   }

   /**
    * Sequence of the two byte arrays taken from the certificate by SignedRecord, with pBytes
    * first; it is used in both the signed and the encrypted layouts.
    */
   public byte[] encodeKeyBlock(byte[] certificate) throws CryptoException {
      SignedRecord record = new SignedRecord(certificate);
      byte[] pBytes = record.getPBytes();
      byte[] s3Bytes = record.getS3Bytes();
      byte[] block = new byte[pBytes.length + s3Bytes.length];
      System.arraycopy(pBytes, 0, block, 0, pBytes.length);
      System.arraycopy(s3Bytes, 0, block, pBytes.length, s3Bytes.length);
      return this.codec.wrapSequence(block);
   }

   /**
    * Unlike the other readers, this returns header plus value length, so the caller jumps over the
    * whole sequence without looking inside it.
    */
   public int readFieldEnd(byte[] message, int offset) throws CryptoException {
      TlvInfo field = this.codec.decodeSequence(message, offset);
      return field.headerLength + field.valueLength;
   }

   /**
    * A new IntegerParser is built from privateKey on each call, separate from the static
    * sessionKey.
    */
   public byte[] encryptWithSession(byte[] data, byte[] privateKey) throws CryptoException {
      IntegerParser key = new IntegerParser(privateKey);
      byte[] signed = new RsaCipher().signWithPrivateKey(key, data);
      return this.codec.wrapOctetString(signed);
   }

   /**
    * fBlock is built before encryptedBlock on purpose: decryptBlock sets iv, which encryptPadded
    * needs. Reversing the two would encrypt with a stale or null iv.
    */
   public byte[] buildRequest(byte[] data, byte[] certificate) throws CryptoException {
      byte[] version = this.buildVersionBytes(0);
      byte[] fBlock = this.encodeFBlock(certificate);
      byte[] encryptedBlock = this.buildEncryptedBlock(data);
      byte[] request = new byte[version.length + fBlock.length + encryptedBlock.length];
      System.arraycopy(version, 0, request, 0, version.length);
      int position = version.length;
      System.arraycopy(fBlock, 0, request, position, fBlock.length);
      position += fBlock.length;
      System.arraycopy(encryptedBlock, 0, request, position, encryptedBlock.length);
      return this.codec.wrapSequence(request);
   }

   public byte[] encodeFBlock(byte[] certificate) throws CryptoException {
      return this.codec.wrapSet(this.buildEncryptedSection(certificate));
   }

   /**
    * Counts the SET header plus the span that skipWaSection reports, measured from offset.
    */
   public int skipSection(byte[] message, int offset) throws CryptoException {
      int position = this.codec.decodeSet(message, offset).headerLength + offset;
      return position + this.skipWaSection(message, position) - offset;
   }

   public byte[] buildEncryptedSection(byte[] certificate) throws CryptoException {
      byte[] version = this.buildVersionBytes(0);
      byte[] keyBlock = this.encodeKeyBlock(certificate);
      byte[] tagWa = TagTable.tagWa;
      byte[] wrappedKey = this.decryptBlock(certificate);
      byte[] section = new byte[version.length + keyBlock.length + tagWa.length + wrappedKey.length];
      System.arraycopy(version, 0, section, 0, version.length);
      int position = version.length;
      System.arraycopy(keyBlock, 0, section, position, keyBlock.length);
      position += keyBlock.length;
      System.arraycopy(tagWa, 0, section, position, tagWa.length);
      position += tagWa.length;
      System.arraycopy(wrappedKey, 0, section, position, wrappedKey.length);
      return this.codec.wrapSequence(section);
   }

   /**
    * Mirrors buildEncryptedSection: it reads version 0, skips the key block, requires tagWa, then
    * recovers iv from the octet string that follows.
    */
   public int skipWaSection(byte[] message, int offset) throws CryptoException {
      int position = this.codec.decodeSequence(message, offset).headerLength + offset;
      position += this.readExpectedField(message, position, 0);
      position += this.readFieldEnd(message, position);
      if (this.codec.compareRange(message, position, TagTable.tagWa, 0, TagTable.tagWa.length) != 0) {
         throw new CryptoException(PaletteColumns.decodeString(""));
      }
      position += TagTable.tagWa.length;
      return position + this.readAndDeriveIv(message, position) - offset;
   }

   public byte[] decryptBlock(byte[] certificate) throws CryptoException {
      // a fresh random value, sent encrypted with the certificate's public key
      this.iv = new KeyStreamGenerator().generate(16);
      BigNumber publicKey = new SignedRecord(certificate).createCertificate();
      byte[] encrypted = new RsaCipher().encryptWithPublicKey(publicKey, this.iv);
      return this.codec.wrapOctetString(encrypted);
   }

   /**
    * Decrypts the octet string's contents with the static session key and stores the result as iv
    * for the later decryptAndUnpad call.
    */
   public int readAndDeriveIv(byte[] message, int offset) throws CryptoException {
      TlvInfo field = this.codec.decodeOctetString(message, offset);
      int position = field.headerLength + offset;
      if (sessionKey == null) {
         throw new CryptoException(BaseRequestContext.decodeString(""));
      }
      this.iv = new RsaCipher().decryptWithPrivateKey(sessionKey, field.value);
      return position - offset;
   }

   /**
    * buildSaltBlock runs before encryptPadded, so salt is set when the AES call reads it.
    */
   public byte[] buildEncryptedBlock(byte[] data) throws CryptoException {
      byte[] tag = TagTable.tagDa;
      byte[] saltBlock = this.buildSaltBlock();
      byte[] encrypted = this.encryptPadded(data);
      byte[] block = new byte[tag.length + saltBlock.length + encrypted.length];
      System.arraycopy(tag, 0, block, 0, tag.length);
      int position = tag.length;
      System.arraycopy(saltBlock, 0, block, position, saltBlock.length);
      position += saltBlock.length;
      System.arraycopy(encrypted, 0, block, position, encrypted.length);
      return this.codec.wrapSequence(block);
   }

   /**
    * Each call makes a new 16-byte salt, replacing any earlier one on this instance.
    */
   public byte[] buildSaltBlock() {
      byte[] tag = TagTable.tagU;
      byte[] generated = this.salt = new KeyStreamGenerator().generate(16);
      byte[] octets = this.codec.wrapOctetString(generated);
      byte[] block = new byte[tag.length + octets.length];
      System.arraycopy(tag, 0, block, 0, tag.length);
      System.arraycopy(octets, 0, block, tag.length, octets.length);
      return this.codec.wrapSequence(block);
   }

   /**
    * The salt is copied into a new array sized to the decoded length, so it need not be 16 bytes.
    */
   public int readSaltBlock(byte[] message, int offset) throws CryptoException {
      int position = this.codec.decodeSequence(message, offset).headerLength + offset;
      if (this.codec.compareRange(message, position, TagTable.tagU, 0, TagTable.tagU.length) != 0) {
         throw new CryptoException(BaseRequestContext.decodeString(""));
      }
      position += TagTable.tagU.length;
      TlvInfo field = this.codec.decodeOctetString(message, position);
      position += field.headerLength;
      this.salt = new byte[field.valueLength];
      System.arraycopy(field.value, 0, this.salt, 0, field.valueLength);
      return position - offset;
   }

   /**
    * Order matters here: readSaltBlock must set salt before decryptAndUnpad uses it.
    */
   public int skipBlockPair(byte[] message, int offset) throws CryptoException {
      int position = this.codec.decodeSequence(message, offset).headerLength + offset;
      if (this.codec.compareRange(message, position, TagTable.tagDa, 0, TagTable.tagDa.length) != 0) {
         throw new CryptoException(PaletteColumns.decodeString(""));
      }
      position += TagTable.tagDa.length;
      position += this.readSaltBlock(message, position);
      return position + this.decryptAndUnpad(message, position) - offset;
   }

   public byte[] encryptPadded(byte[] data) throws CryptoException {
      // pad to a multiple of 16 bytes, each pad byte holding the pad length
      int padLength = 16 - data.length % 16;
      int paddedLength = data.length + padLength;
      byte[] padded = new byte[paddedLength];
      System.arraycopy(data, 0, padded, 0, data.length);

      for(int index = data.length; index < paddedLength; ++index) {
         padded[index] = (byte)padLength;
      }

      byte[] encrypted = new AesCipher().encrypt(padded, this.salt, this.iv);
      return this.codec.wrapContextSpecific(encrypted, (byte)0);
   }

   public int decryptAndUnpad(byte[] message, int offset) throws CryptoException {
      TlvInfo field = this.codec.decodeContextSpecific(message, offset);
      int position = field.headerLength + offset;
      AesCipher cipher = new AesCipher();
      byte[] encrypted = new byte[field.valueLength];
      System.arraycopy(message, position, encrypted, 0, field.valueLength);
      byte[] decrypted = cipher.decrypt(encrypted, this.salt, this.iv);
      // The mask turns the signed byte into 0 to 255; a last byte of 0xF0 gives 240 and is
      // rejected, while 0x05 drops five bytes.
      int padLength = 255 & decrypted[decrypted.length - 1];
      if (padLength > 16) {
         throw new CryptoException(PaletteColumns.decodeString(""));
      }
      this.output = new byte[decrypted.length - padLength];
      System.arraycopy(decrypted, 0, this.output, 0, decrypted.length - padLength);
      return position - offset;
   }

   public void enableExtraBlock() {
      this.extraEnabled = 1;
   }

   public void disableExtraBlock() {
      this.extraEnabled = 0;
   }

   /**
    * Throws until encrypt has stored a non-null result.
    */
   public SignedBlob getResult() throws CryptoException {
      SignedBlob result = this.result;
      if (result == null) {
         throw new CryptoException(BaseRequestContext.decodeString(""));
      }
      return result;
   }

   // DER INTEGER holding a single byte
   public byte[] buildVersionBytes(int version) {
      return new byte[]{2, 1, (byte)version};
   }
}
