package com.dalleria.oms.auth.utility.crypto;

public class TagTable {
    public static final byte[] tagA = {};
    public static final byte[] tagBa = {};
    public static final byte[] tagC = {};
    public static final byte[] tagD = {};
    public static final byte[] tagDa = {};
    public static final byte[] tagE = {};
    public static final byte[] tagF = {};
    public static final byte[] tagFa = {};
    public static final byte[] tagG = {};
    public static final byte[] tagGa = {};
    public static final byte[] tagH = {};
    public static final byte[] tagI = {};
    public static final byte[] tagIa = {};
    public static final byte[] tagJ = {};
    public static final byte[] tagJa = {};
    public static final byte[] tagK = {};
    public static final byte[] tagKa = {};
    public static final byte[] tagL = {};
    public static final byte[] tagM = {};
    public static final byte[] tagMa = {};
    public static final byte[] tagN = {};
    public static final byte[] tagNa = {};
    public static final byte[] tagO = {};
    public static final byte[] tagOa = {};
    public static final byte[] tagP = {};
    public static final byte[] tagQ = {};
    public static final byte[] tagQa = {};
    public static final byte[] tagR = {};
    public static final byte[] tagS = {};
    public static final byte[] tagSa = {};
    public static final byte[] tagT = {};
    public static final byte[] tagU = {};
    public static final byte[] tagV = {};
    public static final byte[] tagVa = {};
    public static final byte[] tagW = {};
    public static final byte[] tagWa = {};
    public static final byte[] tagX = {};
    public static final byte[] tagXa = {};
    public static final byte[] tagY = {};
    public static final byte[] tagYa = {};
    public static final byte[] tagZ = {};
    public static final byte[] tagZa = {};
    public static final byte[] tagB = {};

    // The tags that SignedDataParser and EnvelopeCipher read under these names: their values are
    // unknown, like the table's hidden values above, and stay empty.
    public static final byte[] signerIdTag = {};
    public static final byte[] contentTag = {};
    public static final byte[] attributeTag = {};
    public static final byte[] certificateTag = {};
    public static final byte[] oidDefaultScheme = {};
    public static final byte[] oidNestedScheme = {};
    public static final byte[] oidAlternateScheme = {};
    public static final byte[] oidKeyDerivation = {};

}
