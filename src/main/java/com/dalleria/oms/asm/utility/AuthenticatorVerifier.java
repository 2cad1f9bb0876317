package com.dalleria.oms.asm.utility;

import android.content.Context;

import com.dalleria.oms.asm.command.Version;
import com.dalleria.oms.asm.storage.AsmDatabase;
import com.dalleria.oms.asm.storage.AuthInfoRecord;
import com.dalleria.oms.auth.database.AuthDatabase;

import etri.fido.common.MetadataStatement;

/**
 * The ASM's side of provisioning: the authenticator of a metadata statement listed in the ASM
 * database (at the config's next authenticator index), and the check that both databases know it.
 */
public class AuthenticatorVerifier {

    public static boolean saveAuthenticator(Context context, MetadataStatement statement, int userVerification,
            String title, String description) {
        AsmDatabase asmDb = AsmDatabase.getInstance(context);
        if (asmDb == null) {
            return false;
        }
        short index = asmDb.getConfigAuthIndex();
        if (index < 0) {
            return false;
        }
        short[] types = statement.getAttestationTypes();
        Short[] attestationTypes = new Short[types == null ? 0 : types.length];
        for (int i = 0; i < attestationTypes.length; i++) {
            attestationTypes[i] = types[i];
        }
        // the record's fields name the columns they fill (see AsmDatabase.insertAuthenticatorInfo)
        AuthInfoRecord info = new AuthInfoRecord();
        info.setTrId(statement.getAaid());
        info.setErrorCode(index);
        info.setDeviceId(JsonHelper.gson.toJson(new Version[] {new Version((short) 1, (short) 0)}));
        info.setActive(false);
        info.setLocked(false);
        info.setPackageName(statement.getAssertionScheme());
        info.setStatus(statement.getAuthenticationAlgorithm());
        info.setMessage(JsonHelper.gson.toJson(attestationTypes));
        info.setCount(userVerification);
        info.setVersion(statement.getKeyProtection());
        info.setAuthIndex(statement.getMatcherProtection());
        info.setResultCode(statement.getAttachmentHint());
        info.setValid(statement.isSecondFactorOnly());
        info.setEnabled(false);
        info.setAaid(JsonHelper.gson.toJson(new String[0]));
        info.setKeyIndex(statement.getTcDisplay());
        info.setKeyHandle(statement.getTcDisplayContentType());
        info.setTimestamp(title);
        info.setName(description);
        info.setSubjectDN(statement.getIcon());
        return asmDb.insertAuthenticatorInfo(info) && asmDb.updateConfigAuthIndex((short) (index + 1));
    }

    public static boolean verify(Context context, String aaid) {
        AsmDatabase asmDb = AsmDatabase.getInstance(context);
        AuthDatabase authDb = AuthDatabase.getInstance(context);
        return asmDb != null && authDb != null && asmDb.getAuthenticatorInfoByAaid(aaid) != null
                && authDb.loadAuthenticator(aaid.getBytes()) != null;
    }
}
