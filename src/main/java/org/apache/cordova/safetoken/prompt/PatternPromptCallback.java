/*
 * Receives PatternPrompt results; every hook has an empty default, so subclasses override only
 * what they need, and onError gets -1 counts except with code 3003.
 */
package org.apache.cordova.safetoken.prompt;

import dravetra.safetoken.SafetokenProof;

public abstract class PatternPromptCallback
{
    public void onStoreCredential(){};

    public void onCancel() {};

    public void onError(int errCode, int patternRegFailCnt, int patternMaxFailCount) {};

    public void onGenerateSign(SafetokenProof proof, String message) {};

    public void onRemoveCredential() {};

    public void onExceedFail( int patternVerifyFailCnt, int patternMaxFailCount){}


}
